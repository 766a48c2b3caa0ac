/*
 * Ways a ticket is paid; each *_REFUND entry is a refund, which receipts list apart from payments.
 */
package com.adcentral.client.model.payment

enum class PaymentTypes {
    CARD,
    CASH,
    PAYPAL,
    LINK,
    TRANSFER,
    CHECK,
    OTHER,
    CARD_REFUND,
    CASH_REFUND,
    PAYPAL_REFUND,
    LINK_REFUND,
    TRANSFER_REFUND,
    CHECK_REFUND,
    OTHER_REFUND,
}
