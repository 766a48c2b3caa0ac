/*
 * Renders text as a square QR code PNG with ZXing, sized in pixels.
 */
package com.ralrovio.qrCodes

import com.google.zxing.BarcodeFormat
import com.google.zxing.client.j2se.MatrixToImageWriter
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.file.Path

object QrCodes {
    /**
     * Writes qrCodeContent as a QR code PNG image to filePath.
     */
    fun createQR(filePath: String, qrCodeContent: String, imgWidth: Int = 200, imgHeight: Int = 200) {
        // encode throws WriterException if the content cannot be encoded.
        val matrix = QRCodeWriter().encode(qrCodeContent, BarcodeFormat.QR_CODE, imgWidth, imgHeight)
        // writeToPath replaces any file already at that path.
        MatrixToImageWriter.writeToPath(matrix, "PNG", Path.of(filePath))
    }
}
