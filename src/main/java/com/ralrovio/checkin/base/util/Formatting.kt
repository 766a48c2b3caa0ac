package com.ralrovio.checkin.base.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A 10-digit number as (555) 123-4567, any other as given; with withPhoneCode and a code given,
 * "+code " comes first.
 */
fun formatPhoneNumber(phoneCode: String, phoneNumber: String, withPhoneCode: Boolean): String {
    // Only exactly ten digits are grouped, so "555123456" or "555-123-4567" come back as given.
    val number = if (phoneNumber.length == 10 && phoneNumber.all(Char::isDigit)) {
        "(${phoneNumber.substring(0, 3)}) ${phoneNumber.substring(3, 6)}-${phoneNumber.substring(6)}"
    } else phoneNumber
    return if (withPhoneCode && phoneCode.isNotEmpty()) "+$phoneCode $number" else number
}

/**
 * Rounds half up to two decimals.
 */
fun Double.roundTo2Decimals(): Double = BigDecimal.valueOf(this).setScale(2, RoundingMode.HALF_UP).toDouble()
