package com.ralrovio.logger

/**
 * Writes each message as one tagged line to standard error.
 */
class Logger(private val tag: String) {
    fun d(message: () -> String) {
        System.err.println("D/$tag: ${message()}")
    }

    /**
     * Only the throwable's toString is printed after the message, not its stack trace.
     */
    fun w(throwable: Throwable, message: () -> String) {
        System.err.println("W/$tag: ${message()}: $throwable")
    }
}
