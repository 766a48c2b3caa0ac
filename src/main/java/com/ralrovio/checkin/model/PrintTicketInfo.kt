package com.ralrovio.checkin.model

import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.payment.PaymentTypes

/**
 * A repair ticket; ticketUrl is printed as the ticket's QR code.
 */
data class PrintTicketInfo(
    val uuid: String,
    val date: String,
    val store: Store,
    val customer: Person?,
    val contact: Person?,
    val checkins: List<Checkin>,
    val repairs: List<Repair>,
    val discountType: CheckinDiscountTypes,
    val discount: Double?,
    val taxPercent: Double,
    val transactions: List<Transaction>,
    val balanceDue: Double,
    val ticketUrl: String,
    val storePrinterSettings: StorePrinterSettings?,
)

/**
 * A checked-in device; the receipt prints its last test.
 */
data class Checkin(val uuid: String, val tests: List<DeviceTest>)

/**
 * Only repairs with includeTax are taxed, after their share of the discount. For example, 100
 * taxed plus 50 untaxed at 10% off gives subtotal 135, tax 9.00 on 90, and total 144.
 */
data class Repair(
    val description: String,
    val quantity: Int,
    val unitPrice: Double,
    val includeTax: Boolean,
    val checkin: Checkin?,
)

/**
 * A payment or a refund; createdOn is in epoch milliseconds.
 */
data class Transaction(
    val type: PaymentTypes,
    val amount: Double,
    val cardBrand: String?,
    val lastFour: String?,
    val createdOn: Long?,
)

/**
 * The ticket tests find policyText two items after policyTitle, split at newlines and at the line
 * width.
 */
data class StorePrinterSettings(
    val policyContentActive: Boolean,
    val policyTitle: String?,
    val policyText: String?,
)
