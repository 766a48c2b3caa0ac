/*
 * Pairs cell text with an integer size, compared by value as a data class.
 */
package com.ralrovio.receipts

/**
 * Neither field is checked, so any string or Int is accepted, including negatives.
 */
data class ReceiptTableCell(val text: String, val size: Int)
