package com.adcentral.client.model.checkin

import com.adcentral.client.model.payment.PaymentTypes

/**
 * The type as a receipt shows it, e.g. CASH_REFUND gives "Cash Refund".
 */
fun PaymentTypes.toDisplayName(): String =
    name.split("_").joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) }
