package com.ralrovio.checkin.base.util

/**
 * Receipt files and the QR image are written here, and the tests read them back from here.
 */
object Resources {
    /**
     * The folder receipts are written to: the JVM's temp folder.
     */
    val temp: String
        get() = System.getProperty("java.io.tmpdir")
}
