package com.ralrovio.checkin.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * One printed line of a receipt; a receipt is written as the JSON array of its items.
 */
@Serializable
data class ReceiptItem(
    val text: String,
    val bold: Boolean = false,
    val justification: ReceiptItemJustification = ReceiptItemJustification.LEFT,
    val size: ReceiptItemSize = ReceiptItemSize.NORMAL,
    val type: ReceiptItemType = ReceiptItemType.TEXT,
    val printAsImage: Boolean = false,
) {
    companion object {
        /**
         * The default Json leaves out fields that hold their defaults. Decoding into this class
         * fills them back in, so the defaults must stay the same on both sides.
         */
        fun serialize(items: List<ReceiptItem>): String = Json.encodeToString(items)
    }
}

enum class ReceiptItemJustification { LEFT, CENTER, RIGHT }

enum class ReceiptItemSize { NORMAL, MEDIUM }

enum class ReceiptItemType { TEXT, QR }
