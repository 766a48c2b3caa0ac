package com.ralrovio.checkin.base

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Locale.US keeps month names and AM/PM in English, whatever the default locale of the JVM.
 */
private val dateTimeV3 = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a", Locale.US)

/**
 * Two decimals with a dot, e.g. "1234.50".
 */
fun Double.format2Decimals(): String = String.format(Locale.US, "%.2f", this)

/**
 * Epoch milliseconds as local date and time, e.g. "Dec 12, 2026 07:06 AM".
 */
fun Long.formatLongV3(): String = dateTimeV3.format(Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()))
