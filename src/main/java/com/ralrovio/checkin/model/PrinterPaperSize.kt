/*
 * Ticket roll widths: plain-text rules span 32 columns on 58mm and 48 on 80mm.
 */
package com.ralrovio.checkin.model

enum class PrinterPaperSize { TICKETS_58MM, TICKETS_80MM }
