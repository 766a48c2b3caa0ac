/*
 * Builds plain-text receipts for a device-identifier label, a trade-in and a repairs ticket, and
 * writes each one as serialized ReceiptItem lines to a file under Resources.temp named by the
 * record's id. The line width comes from two mutable settings, isPdfSupport and ticketPaperSize,
 * through maxLineSize(). The separators, the padding helpers and the default overflow width all
 * read it, so both settings must be set before a create call and left alone while it runs. Each
 * create method builds sections of items from top to bottom, joins them, writes the file and
 * returns 1 if the file exists afterwards, else 0. Any Throwable along the way is logged and
 * deletes the file. The ticket method also spreads the discount over the repairs, computes tax,
 * splits payments from refunds and writes a QR image for the ticket URL.
 */
package com.ralrovio.receipts

import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.checkin.toDisplayName
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.payment.PaymentTypes
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.format2Decimals
import com.ralrovio.checkin.base.formatLongV3
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.base.util.roundTo2Decimals
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.PrintTicketInfo
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.ReceiptItem
import com.ralrovio.checkin.model.ReceiptItemJustification
import com.ralrovio.checkin.model.ReceiptItemSize
import com.ralrovio.checkin.model.ReceiptItemType
import com.ralrovio.logger.Logger
import com.ralrovio.qrCodes.QrCodes
import java.io.File
import java.util.StringTokenizer

/**
 * A single shared instance, so isPdfSupport and ticketPaperSize are shared by every caller.
 * Changing either one between calls changes the widths and layouts of the next receipt built.
 */
object Receipts {
    private val logger = Logger(Receipts::class.simpleName!!)

    /**
     * Picks the PDF character budget instead of the ESC/POS one. In the ticket it also selects the
     * table-style total rows, the 100x100 QR call and printing the policy as one image item.
     */
    var isPdfSupport = false
    /**
     * Only TICKETS_80MM selects the 80mm widths; any other value falls back to the 58mm widths.
     */
    var ticketPaperSize = PrinterPaperSize.TICKETS_58MM

    /**
     * Characters per line for each printing mode and paper size. Several branches compare
     * maxLineSize() against these values to pick a layout, so all four must stay distinct. If two
     * were equal, for example PDF58 and ESCPOS80, the repairs column widths and the total-row
     * style would take the wrong branch.
     */
    private const val ESCPOS58 = 32
    private const val PDF58 = 54
    private const val ESCPOS80 = 48
    private const val PDF80 = 66

    private fun maxLineSizeFor58mm(): Int {
        return if (isPdfSupport) PDF58 else ESCPOS58
    }

    private fun maxLineSizeFor80mm(): Int {
        return if (isPdfSupport) PDF80 else ESCPOS80
    }

    /**
     * Combines both settings into one width. For example, 80mm paper with PDF gives 66, and 58mm
     * paper without PDF gives 32.
     */
    private fun maxLineSize(): Int {
        return if (ticketPaperSize == PrinterPaperSize.TICKETS_80MM) maxLineSizeFor80mm() else maxLineSizeFor58mm()
    }

    /**
     * Builds the short device label: model, customer, contact, check-in id, then date and time. It
     * returns 1 when the file was written and 0 when building or writing failed.
     */
    fun createDeviceIdentifierReceipt(
        testReport: DeviceIdentifierModel,
    ): Int {
        // The name depends only on the id, so building a second label for the same id replaces the
        // first file.
        val filePath = Resources.temp + "/Device-Identifier-${testReport.id}.txt"

        val file = File(filePath)
        try {
            val customerName = testReport.customer.name
            // The customer number is always formatted, even when empty. The contact number below
            // skips formatPhoneNumber when empty and becomes a blank centred line.
            val customerPhoneNumber = formatPhoneNumber(
                testReport.customer.phoneCode,
                testReport.customer.phoneNumber,
                true
            )

            val contactName = testReport.contact.name
            val contactPhoneNumber = if (testReport.contact.phoneNumber.isEmpty()) "" else
                formatPhoneNumber(
                    testReport.contact.phoneCode,
                    testReport.contact.phoneNumber,
                    true
                )

            val checkInNumber = testReport.id
            val date = testReport.date

            val deviceModel = testReport.deviceModel
            val time = testReport.time

            // Rows top to bottom: bold centred model, customer name and phone, then the contact
            // line. A present contact name is prefixed and cut to the line width by overflowText;
            // a missing one becomes a fixed English notice. After a full-width bold dash rule come
            // the id row, with the label left and "#ID" (uppercased and cut) pushed right, and the
            // date row, with date left and time right. Three trailing blank items end the list.
            val items = listOf(
                ReceiptItem(
                    text = deviceModel,
                    bold = true,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = customerName,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = customerPhoneNumber,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(""),
                ReceiptItem(
                    text = if (contactName.isNotEmpty())
                        "Contact: $contactName".overflowText()
                    else "No contact person assigned!",
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = contactPhoneNumber,
                    justification = ReceiptItemJustification.CENTER
                ),

                ReceiptItem(text = "-".repeat(maxLineSize()), bold = true),
                ReceiptItem(
                    text = "CHECK-IN ID".receiptTextSpacesBetween("#${checkInNumber.overflowText().uppercase()}"),
                    bold = true
                ),
                ReceiptItem(""),
                ReceiptItem(
                    text = date.receiptTextSpacesBetween(time).overflowText(),
                    bold = true
                ),
                ReceiptItem(""),
                ReceiptItem(""),
                ReceiptItem(""),
            )

            // writeText replaces any earlier content, so the file always holds just this
            // serialization.
            file.writeText(ReceiptItem.serialize(items))

            logger.d { "Device Identifier Receipt Created" }
        } catch (e: Throwable) {
            // Catching Throwable covers Errors as well as Exceptions, so any failure while
            // building items or writing comes here. The delete then makes the method return 0.
            logger.w(e) { "Error Creating Device Identifier Receipt" }
            file.delete()
        }
        // A failed build deletes the file, so a file left from an earlier run with the same id
        // yields 0, not 1.
        return if (file.exists()) 1 else 0
    }

    /**
     * Builds the trade-in receipt from five sections joined in order: store and customer header, a
     * single rule, device info, value and payment rows, and the closing statement. It returns 1 or
     * 0 the same way as the label method.
     */
    fun createTradeInsReceipt(
        testReport: PrintInfoModel,
    ): Int {
        // Keyed by the trade-in id, so a rebuild for the same id overwrites the file.
        val filePath = Resources.temp + "/TradeIns-Receipt-${testReport.id}.txt"

        val file = File(filePath)
        try {
            val storeName = testReport.store.name.uppercase()
            val storePhoneNumber = formatPhoneNumber(
                "",
                testReport.store.phoneNumber,
                false
            )
            val date = testReport.date
            val basicInfo = testReport.basicInfo

            // Any?.toString() turns a missing basicInfo or modelName into the text "null" rather
            // than throwing.
            val deviceModel = basicInfo?.modelName.toString()

            // Names longer than 22 characters keep their first 19 characters plus "...". For
            // example, a 25-character name prints as 19 characters and "...", 22 in all.
            val customerName = testReport.customer?.name?.overflowText(22)
            val customerPhoneNumber = formatPhoneNumber(
                "",
                testReport.customer?.phoneNumber.toString(),
                false
            )

            // Only the label goes on this row; the id is printed on the next centred row as "#BB-"
            // plus the uppercased id.
            val buybackNumber = "Trade-In ID:"

            // Each address half is cut separately to the line width, so a long street line loses
            // its end rather than wrapping.
            val storeAddress = (testReport.store.address + ", " + testReport.store.cityName + ",")
                .overflowText()
            val storeAddress2 = (testReport.store.stateName + ", " + testReport.store.postalCode)
                .overflowText()

            val customer = MR.strings.checkins_table_column_customer.localized() + ": $customerName"
            val phoneNumber =
                MR.strings.checkins_device_customer_phone_number.localized() + ": $customerPhoneNumber"

            val total = testReport.total

            // A "€" prefix prints as "<total> EUR"; any other prefix is placed directly before the
            // total with no space, for example "$120.5". The total is interpolated as it is, not
            // through format2Decimals.
            val totalRow = "Trade-In Value".receiptTextSpacesBetween(
                if (testReport.store.country?.currencyPrefix == "€") "$total EUR" else testReport.store.country?.currencyPrefix + total
            )

            // An empty payment method prints as "-" so the right-hand side of the row is never
            // blank.
            val paymentMethod = testReport.paymentMethod.ifEmpty { "-" }
            val paymentRow = "Payment Method".receiptTextSpacesBetween(paymentMethod)

            // Three blank lines come first, then the bold centred store name, phone and two
            // address rows, the date, the trade-in label and id, a bold full-width rule, and the
            // localized customer and phone rows.
            val generalInfoSection = listOf(
                ReceiptItem(
                    text = "",
                ),
                ReceiptItem(
                    text = "",
                ),
                ReceiptItem(
                    text = "",
                ),
                ReceiptItem(
                    text = storeName,
                    bold = true,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = storePhoneNumber,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = storeAddress,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = storeAddress2,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(""),
                ReceiptItem(
                    text = date,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(""),
                ReceiptItem(
                    text = buybackNumber,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = "#BB-${testReport.id.uppercase()}",
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = "-".repeat(maxLineSize()),
                    bold = true
                ),
                ReceiptItem(""),
                ReceiptItem(
                    text = customer,
                ),
                ReceiptItem(
                    text = phoneNumber,
                ),
                ReceiptItem(""),
            )

            // Holds only a bold full-width rule that separates the customer rows from the device
            // info.
            val contactInfoSection = buildList {
                add(
                    ReceiptItem(
                        text = "-".repeat(maxLineSize()),
                        bold = true
                    )
                )
            }
            // The label follows the value printed below: IMEI when imei is present, otherwise SN
            // with the serial number shown instead.
            val imeiText = if (basicInfo?.imei != null) "IMEI:" else "SN:"

            val infoSection = buildList {
                add(
                    ReceiptItem(
                        text = "Trade-In Information",
                        justification = ReceiptItemJustification.CENTER
                    )
                )
                add(
                    ReceiptItem(
                        text = "-".repeat(maxLineSize()),
                        bold = true
                    )
                )

                add(ReceiptItem(""))
                // Model and brand share one row joined by " / ". The row is not cut, so a long
                // pair can run past the line width.
                add(
                    ReceiptItem(
                        text = deviceModel + " / " + basicInfo?.brand
                    )
                )
                add(
                    ReceiptItem(
                        text = "",
                        bold = true
                    )
                )
                add(
                    ReceiptItem(
                        text = "$imeiText ${basicInfo?.imei ?: basicInfo?.serialNumber}"
                    )
                )
                add(
                    ReceiptItem(
                        text = "",
                        bold = true
                    )
                )
                add(
                    ReceiptItem(
                        text = "-".repeat(maxLineSize()),
                        bold = true
                    )
                )
            }

            // The value and payment rows are framed by blank lines and closed by a bold rule.
            val totalsSection = listOf(
                ReceiptItem(""),
                ReceiptItem(
                    text = totalRow
                ),
                ReceiptItem(
                    text = paymentRow
                ),
                ReceiptItem(""),
                ReceiptItem(
                    text = "-".repeat(maxLineSize()),
                    bold = true
                )
            )

            // Wrapped into lines of at most 25 characters including each word's trailing space,
            // and centred below. The store name inside the sentence is the uppercased one.
            val textList =
                splitByLength(
                    "This device is now the sole property of $storeName. All previous data contained within has been securely erased for your privacy and protection.",
                    25
                )

            // The statement lines are centred, with one blank before them and six after.
            val textSection = buildList {
                add(ReceiptItem(""))
                textList.forEach {
                    add(
                        ReceiptItem(
                            text = it,
                            justification = ReceiptItemJustification.CENTER
                        )
                    )
                }
                add(ReceiptItem(""))
                add(ReceiptItem(""))
                add(ReceiptItem(""))
                add(ReceiptItem(""))
                add(ReceiptItem(""))
                add(ReceiptItem(""))
            }

            // This concatenation sets the printed order; the sections are built independently, so
            // reordering here reorders the receipt.
            val items = generalInfoSection + contactInfoSection + infoSection + totalsSection + textSection

            file.writeText(ReceiptItem.serialize(items))

            logger.d { "Trade Ins Receipt Created" }
        } catch (e: Throwable) {
            logger.w(e) { "Error Creating Trade Ins Receipt" }
            file.delete()
        }
        return if (file.exists()) 1 else 0
    }

    /**
     * Builds the repairs ticket. The sections are the store header, the customer and contact, the
     * repair lines, the check-ins, the totals, the payments and refunds, the balance, a QR code
     * with its notes and an optional policy. Amounts are computed before any section is built, and
     * the sections are joined at the end.
     */
    fun createTicketReceipt(
        data: PrintTicketInfo,
    ): Int {
        // Keyed by the ticket uuid; building the same ticket again overwrites the file.
        val filePath = Resources.temp + "/Repairs-Receipt-${data.uuid}.txt"

        val file = File(filePath)
        try {
            // "€" is replaced by "EUR"; any other prefix is used as it is. This value is placed
            // before every amount on the ticket.
            val currency =
                if (data.store.country?.currencyPrefix == "€") "EUR" else data.store.country?.currencyPrefix
            val storeName = data.store.name.uppercase()

            val storePhoneNumber = formatPhoneNumber(
                "",
                data.store.phoneNumber,
                false
            )
            val storeAddress = (data.store.address + ", " + data.store.cityName + ",")
                .overflowText()
            val storeAddress2 = (data.store.stateName + ", " + data.store.postalCode)
                .overflowText()

            val date = data.date

            // The uuid is used as given here, while check-in ids further down are uppercased.
            val ticketNumber = "Ticket #" + data.uuid

            // Empty when there is no customer. It is only printed inside the customer section,
            // which is skipped in that case.
            val customerName = data.customer?.let { customer ->
                "${MR.strings.checkins_table_column_customer.localized()}: ${customer.name}"
            } ?: ""
            val customerPhone = data.customer?.let { customer ->
                "${MR.strings.checkins_device_customer_phone_number.localized()}: ${
                    formatPhoneNumber(
                        "",
                        customer.phoneNumber,
                        false
                    )
                }"
            } ?: ""

            // Same pattern for the contact, using the contact label instead of the customer one.
            val contactName = data.contact?.let { contact ->
                "${MR.strings.checkin_ticket_contact.localized()}: ${contact.name}"
            } ?: ""
            val contactPhone = data.contact?.let { contact ->
                "${MR.strings.checkins_device_customer_phone_number.localized()}: ${
                    formatPhoneNumber(
                        "",
                        contact.phoneNumber,
                        false
                    )
                }"
            } ?: ""

            // The check-in count goes on the left and "ID" on the right, matching the ids placed
            // on the right of each check-in row below.
            val totalCheckins = data.checkins.size
            val checkinsHeader = "$totalCheckins Check-Ins".receiptTextSpacesBetween("ID")

            // Column widths are tuned per mode rather than derived; e.g. for ESC/POS 80mm 29+13+6
            // = 48, the paper width.
            val repairsHeader =
                receiptTableRow(
                    listOf(
                        ReceiptTableCell(
                            text = MR.strings.checkin_ticket_repairs.localized(),
                            size = if (maxLineSize() == ESCPOS80) {
                                29
                            } else if (maxLineSize() == ESCPOS58) {
                                // For ESC/POS 58mm the widths are 18+11+3 = 32, the full line. The
                                // PDF widths add up to less than a line: 26+10+12 = 48 of 54 and
                                // 19+8+12 = 39 of 66.
                                18
                            } else if (maxLineSize() == PDF58) {
                                26
                            } else {
                                19
                            }
                        ),
                        ReceiptTableCell(
                            text = MR.strings.checkins_detail_qty.localized(),
                            size = if (maxLineSize() == ESCPOS80) {
                                13
                            } else if (maxLineSize() == ESCPOS58) {
                                11
                            } else if (maxLineSize() == PDF58) {
                                10
                            } else {
                                8
                            }
                        ),
                        ReceiptTableCell(
                            text = if (maxLineSize() == ESCPOS80) {
                                // Only ESC/POS 80mm uses the longer amount label; the other modes
                                // use the short one. receiptTableRow then cuts either label to its
                                // cell width.
                                AR.strings.amount.localized()
                            } else {
                                MR.strings.checkin_ticket_amt.localized()
                            },
                            size = if (maxLineSize() == ESCPOS80) {
                                6
                            } else if (maxLineSize() == ESCPOS58) {
                                3
                            } else {
                                12
                            }
                        )
                    )
                )
            // Fixed cells of 22 and 10 (32 characters) whatever the paper width, so on wider modes
            // these headers do not reach the edge.
            val transactionsHeader =
                receiptTableRow(
                    listOf(
                        ReceiptTableCell(
                            text = AR.strings.transactions.localized(),
                            size = 22
                        ),
                        ReceiptTableCell(
                            text = "",
                            size = 10
                        )
                    )
                )
            val refundsHeader =
                receiptTableRow(
                    listOf(
                        ReceiptTableCell(
                            text = AR.strings.refunds.localized(),
                            size = 22
                        ),
                        ReceiptTableCell(
                            text = "",
                            size = 10
                        )
                    )
                )

            // All four totals are filled by the loops below. total holds the gross, unrounded sum
            // of unitPrice × quantity; subtotal, tax and discount are summed per repair after the
            // discount.
            var subtotal = 0.0
            var tax = 0.0
            var discount = 0.0
            var total = 0.0
            data.repairs.forEach {
                total += it.unitPrice * it.quantity
            }

            // The discount is spread over the repairs; the last one takes the rounding remainder
            var totalDiscount = 0.0
            // Each repair's line total is rounded to two decimals before its share is taken, while
            // total stays unrounded. A null data.discount counts as 0 in every branch.
            data.repairs.forEachIndexed { index, repair ->
                var repairTotal = (repair.unitPrice * repair.quantity).roundTo2Decimals()
                val repairTotalDiscount = when (data.discountType) {
                    CheckinDiscountTypes.NONE -> 0.0
                    CheckinDiscountTypes.PERCENT -> {
                        val repairDiscount = repairTotal * ((data.discount ?: 0.0) / 100)
                        if (index == data.repairs.indices.last) {
                            val overallDiscount = total * ((data.discount ?: 0.0) / 100)
                            (overallDiscount - totalDiscount).roundTo2Decimals()
                        } else {
                            repairDiscount.roundTo2Decimals().also {
                                totalDiscount += it
                            }
                        }
                    }

                    CheckinDiscountTypes.AMOUNT -> {
                        // A zero gross total gives every earlier repair a share of 0. The last
                        // repair still takes the whole discount, because only the non-last shares
                        // depend on this branch.
                        val repairDiscount = if (total == 0.0) {
                            0.0
                        } else {
                            (repairTotal / total * (data.discount ?: 0.0)).roundTo2Decimals()
                        }
                        if (index == data.repairs.indices.last) {
                            (data.discount ?: 0.0) - totalDiscount
                        } else {
                            repairDiscount.roundTo2Decimals().also {
                                totalDiscount += it
                            }
                        }
                    }
                }

                // The applied share is added to the printed discount and removed from the line
                // before tax, so tax is charged on the discounted amount.
                discount += repairTotalDiscount
                repairTotal -= repairTotalDiscount

                // Both branches add the net line to subtotal; only repairs flagged includeTax add
                // taxPercent/100 of that net line to tax.
                if (repair.includeTax) {
                    val repairTax = (data.taxPercent / 100) * repairTotal
                    subtotal += repairTotal
                    tax += repairTax
                } else {
                    subtotal += repairTotal
                }
            }

            // The PDF modes push the label to the right with receiptTextSpacesStart. The ESC/POS
            // modes use three left-padded fields of 10%, 45% and 45% of the width. For 32 these
            // are 3, 14 and 14 (31 characters); for 48 they are 4, 21 and 21 (46 characters),
            // because percent() truncates.
            val subTotalRow = if (maxLineSize() != ESCPOS80 && maxLineSize() != ESCPOS58) {
                MR.strings.checkins_detail_subtotal.localized().receiptTextSpacesStart(
                    "$currency ${subtotal.format2Decimals()}"
                )
            } else {
                // fillMaxSpace on a single space gives a blank indent of the requested width, for
                // example "   " for 3.
                val subTextStart =
                    " ".fillMaxSpace(maxLineSize().percent(10f))
                val subText =
                    MR.strings.checkins_detail_subtotal.localized()
                        .fillMaxSpace(maxLineSize().percent(45f))
                val value =
                    "$currency ${subtotal.format2Decimals()}"
                subTextStart + subText + value.fillMaxSpace(maxLineSize().percent(45f))
            }

            // Same layout as the subtotal row; the label also shows taxPercent as it is, followed
            // by "%".
            val taxRow = if (maxLineSize() != ESCPOS80 && maxLineSize() != ESCPOS58) {
                "${MR.strings.checkins_detail_tax.localized()} (${data.taxPercent}%)".receiptTextSpacesStart(
                    "$currency ${tax.format2Decimals()}"
                )
            } else {
                val subTextStart =
                    " ".fillMaxSpace(maxLineSize().percent(10f))
                val subText =
                    "${MR.strings.checkins_detail_tax.localized()} (${data.taxPercent}%)".fillMaxSpace(
                        maxLineSize().percent(45f)
                    )
                val value =
                    "$currency ${tax.format2Decimals()}"
                subTextStart + subText + value.fillMaxSpace(maxLineSize().percent(45f))
            }

            // The total is subtotal + tax, so it already includes the discount, which was taken
            // off each net line.
            val totalRow = if (maxLineSize() != ESCPOS80 && maxLineSize() != ESCPOS58) {
                MR.strings.inventory_table_header_total.localized().uppercase()
                    .receiptTextSpacesStart(
                        "$currency ${(subtotal + tax).format2Decimals()}"
                    )
            } else {
                val subTextStart =
                    " ".fillMaxSpace(maxLineSize().percent(10f))
                val subText =
                    MR.strings.inventory_table_header_total.localized().uppercase()
                        .fillMaxSpace(maxLineSize().percent(45f))
                val value =
                    "$currency ${(subtotal + tax).format2Decimals()}"
                subTextStart + subText + value.fillMaxSpace(maxLineSize().percent(45f))
            }

            // No row text at all when discount is null; the item is still added to the totals and
            // prints as a blank line. With type NONE the label is empty but the computed discount
            // amount still shows.
            val discountRow = if (data.discount != null) {
                if (maxLineSize() != ESCPOS80 && maxLineSize() != ESCPOS58) {
                    when (data.discountType) {
                        CheckinDiscountTypes.NONE -> ""
                        CheckinDiscountTypes.PERCENT -> AR.strings.discount.localized() + " -" + data.discount + "%"
                        // The AMOUNT label joins the currency directly to the raw discount with no
                        // space, for example "-EUR10.0", while the value on the right is formatted
                        // as "EUR 10.00".
                        CheckinDiscountTypes.AMOUNT -> AR.strings.discount.localized() + " -" + currency + data.discount
                    }.receiptTextSpacesStart(
                        "$currency ${discount.format2Decimals()}"
                    )
                } else {
                    val subTextStart =
                        " ".fillMaxSpace(maxLineSize().percent(10f))
                    val subText =
                        when (data.discountType) {
                            CheckinDiscountTypes.NONE -> ""
                            CheckinDiscountTypes.PERCENT -> AR.strings.discount.localized() + " -" + data.discount + "%"
                            CheckinDiscountTypes.AMOUNT -> AR.strings.discount.localized() + " -" + currency + data.discount
                        }.fillMaxSpace(maxLineSize().percent(45f))
                    val value =
                        "$currency ${discount.format2Decimals()}"
                    subTextStart + subText + value.fillMaxSpace(maxLineSize().percent(45f))
                }
            } else ""

            val url = data.ticketUrl
            val allRefundTypes = listOf(
                PaymentTypes.CASH_REFUND,
                PaymentTypes.CARD_REFUND,
                PaymentTypes.PAYPAL_REFUND,
                PaymentTypes.LINK_REFUND,
                PaymentTypes.TRANSFER_REFUND,
                PaymentTypes.CHECK_REFUND,
                PaymentTypes.OTHER_REFUND,
            )

            // A transaction is a refund only if its type is in the refund list; every other type,
            // including any new payment type, is listed as a payment. The two filters split the
            // list with no overlap.
            val onlyTransactions = data.transactions.filter { allRefundTypes.contains(it.type).not() }
            val onlyRefunds = data.transactions.filter { allRefundTypes.contains(it.type) }

            val balanceDue = data.balanceDue
            // A balance of zero or below prints as "0.00", so an overpaid ticket never shows a
            // negative balance.
            val balanceRow = MR.strings.checkin_ticket_balance_due.localized().receiptTextSpacesBetween(
                "$currency ${if (balanceDue > 0.0) balanceDue.roundTo2Decimals().format2Decimals() else "0.00"}"
            )

            // Three blank lines come first, then the bold centred store name, phone and address
            // rows, the ticket number and the date.
            val generalInfoSection = listOf(
                ReceiptItem(
                    text = "",
                ),
                ReceiptItem(
                    text = "",
                ),
                ReceiptItem(
                    text = "",
                ),
                ReceiptItem(
                    text = storeName,
                    bold = true,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = storePhoneNumber,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = storeAddress,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = storeAddress2,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(""),
                ReceiptItem(
                    text = ticketNumber,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(
                    text = date,
                    justification = ReceiptItemJustification.CENTER
                ),
                ReceiptItem(""),
            )

            // Built only when there is a customer: a rule, a blank line, the customer name wrapped
            // at 30 characters, then the phone row, which is not wrapped.
            val customerInfoSection = buildList {
                if (data.customer != null) {
                    add(ReceiptItem(text = "-".repeat(maxLineSize()), bold = true))
                    add(ReceiptItem(""))

                    val customerNameList =
                        splitByLength(customerName, 30)

                    customerNameList.forEach {
                        add(
                            ReceiptItem(
                                text = it,
                            )
                        )
                    }
                    add(
                        ReceiptItem(
                            text = customerPhone,
                        )
                    )

                }
            }
            // The contact prints only together with a customer. A customer with no contact gets a
            // "no contact person" line, and with no customer this section stays empty even when a
            // contact exists.
            val contactInfoSection = buildList {
                if (data.customer != null && data.contact != null) {
                    add(ReceiptItem(""))
                    val contactTextList =
                        splitByLength(contactName, 30)
                    contactTextList.forEach {
                        add(
                            ReceiptItem(
                                text = it,
                            )
                        )
                    }
                    add(
                        ReceiptItem(
                            text = contactPhone,
                        )
                    )
                } else if (data.customer != null) {
                    add(
                        ReceiptItem(
                            text = MR.strings.checkin_ticket_no_contact_person_assigned.localized(),
                        )
                    )
                }
            }

            // Starts with a blank line and a rule, then either the "no check-ins" line or the
            // count header and another rule, then one block per check-in.
            val checkinInfoSection = buildList {
                add(ReceiptItem(""))
                add(
                    ReceiptItem(
                        text = "-".repeat(maxLineSize()),
                        bold = true
                    )
                )
                if (data.checkins.isEmpty()) {
                    add(
                        ReceiptItem(
                            text = MR.strings.checkin_ticket_no_checkins.localized(),
                        )
                    )
                } else {
                    add(
                        ReceiptItem(
                            text = checkinsHeader,
                        )
                    )
                    add(
                        ReceiptItem(
                            text = "-".repeat(maxLineSize()),
                            bold = true
                        )
                    )
                }

                // Each check-in's last test supplies the model, label and serial. A check-in with
                // no tests makes last() throw, which the catch turns into a deleted file and a 0
                // result.
                data.checkins.forEach { checkin ->
                    val modelName = when (val test = checkin.tests.last()) {
                        is DeviceTest.IOS -> test.deviceBasicInfo.modelName
                        is DeviceTest.Manual -> test.deviceModel
                        is DeviceTest.Android -> test.deviceBasicInfo.modelName
                    } ?: "-"
                    val checkinUuid = "#" + checkin.uuid.uppercase()
                    // Manual tests always get "SN:"; the other test types get "IMEI:" only when an
                    // imei is present, matching the value chosen below.
                    val serialNumberText = when (val test = checkin.tests.last()) {
                        is DeviceTest.IOS -> if (test.deviceBasicInfo.imei != null) "IMEI:" else "SN:"
                        is DeviceTest.Android -> if (test.deviceBasicInfo.imei != null) "IMEI:" else "SN:"
                        else -> "SN:"
                    }
                    // IMEI is preferred over the serial number for IOS and Android tests; Manual
                    // tests print deviceId; a missing value prints "-".
                    val serialNumber = when (val test = checkin.tests.last()) {
                        is DeviceTest.IOS -> test.deviceBasicInfo.imei
                            ?: test.deviceBasicInfo.serialNumber
                            ?: "-"

                        is DeviceTest.Manual -> test.deviceId ?: "-"
                        is DeviceTest.Android -> test.deviceBasicInfo.imei
                            ?: test.deviceBasicInfo.serialNumber
                            ?: "-"
                    }

                    // The model is cut into 18-character chunks, or split on newlines if it has
                    // any. Only the first chunk carries the uppercased check-in id pushed to the
                    // right edge. For example, a 20-character model prints 18 characters with the
                    // id, then 2 characters on their own row.
                    processRepairForReceipt(modelName).forEachIndexed { index, s ->
                        when (index) {
                            0 -> add(ReceiptItem(s.receiptTextSpacesBetween(checkinUuid)))
                            else -> add(ReceiptItem(s))
                        }
                    }
                    // Padding against an empty right side fills the serial row out to the full
                    // line width.
                    add(
                        ReceiptItem(
                            "$serialNumberText $serialNumber".receiptTextSpacesBetween("")
                        )
                    )
                    add(ReceiptItem(""))
                }
            }

            // A blank line, a rule, the column headers and another rule, then one block per
            // repair. When there are no repairs, a wrapped notice and a rule are added instead.
            val repairInfoSection = buildList {
                add(ReceiptItem(""))
                add(
                    ReceiptItem(
                        text = "-".repeat(maxLineSize()),
                        bold = true
                    )
                )
                add(ReceiptItem(text = repairsHeader))
                add(
                    ReceiptItem(
                        text = "-".repeat(maxLineSize()),
                        bold = true
                    )
                )

                data.repairs.forEach { repair ->
                    add(ReceiptItem(""))

                    // The amount is the gross quantity × unit price; the discount shows only in
                    // the totals, so line amounts can add up to more than the subtotal.
                    val repairAmount = (repair.quantity * repair.unitPrice).format2Decimals()
                    // The width of the description chunks. PDF80 gives 66 × 33% = 21 and PDF58
                    // gives 54 × 33% = 17, both truncated; the ESC/POS widths are fixed at 25 and
                    // 14.
                    val maxSize = when (maxLineSize()) {
                        PDF80 -> {
                            maxLineSize().percent(33f)
                        }

                        ESCPOS80 -> {
                            25
                        }

                        ESCPOS58 -> {
                            14
                        }

                        else -> maxLineSize().percent(33f)
                    }
                    // Only the first chunk shares its row with the quantity and amount; later
                    // chunks get rows of their own.
                    processRepairForReceipt(repair.description, maxSize).forEachIndexed { index, s ->
                        when (index) {
                            0 -> {
                                add(
                                    ReceiptItem(
                                        text =
                                        if (maxLineSize() == PDF58 || maxLineSize() == PDF80) {
                                            receiptTableRow(
                                                listOf(
                                                    ReceiptTableCell(
                                                        text = s,
                                                        size = 27
                                                    ),
                                                    ReceiptTableCell(
                                                        text = repair.quantity.toString(),
                                                        size = 10
                                                    ),
                                                    ReceiptTableCell(
                                                        text = "$currency $repairAmount",
                                                        size = 12
                                                    ),
                                                )
                                            )
                                        } else if (maxLineSize() == ESCPOS80) {
                                            // ESC/POS 80mm uses 27 + 1 + 4 + 1 + 15 = 48
                                            // characters, the full line. fillMaxSpace never cuts,
                                            // so a longer quantity or amount makes the row wider.
                                            s.fillMaxSpace(27, fillStart = false) +
                                                    " " + repair.quantity.toString().fillMaxSpace(4) + " " +
                                                    "$currency $repairAmount".fillMaxSpace(15)
                                        } else {
                                            // The 58mm layout uses 14 + 1 + 4 + 1 + 12 = 32
                                            // characters; the PDF modes are handled by the table
                                            // branch above.
                                            s.fillMaxSpace(14, fillStart = false) +
                                                    " " + repair.quantity.toString().fillMaxSpace(4) + " " +
                                                    "$currency $repairAmount".fillMaxSpace(12)
                                        }
                                    )
                                )
                            }

                            else -> {
                                // Continuation chunks are right-padded to 16 characters with no
                                // quantity or amount.
                                add(ReceiptItem(text = s.fillMaxSpace(16, fillStart = false)))
                            }
                        }
                    }

                    // A linked check-in adds a row "(#ID)" through receiptTableRow. Characters
                    // other than letters, digits and $#(). become spaces there, so any hyphen in
                    // the id prints as a space.
                    repair.checkin?.let { checkin ->
                        val checkinLinked = "(#" + checkin.uuid.uppercase() + ")"
                        add(
                            ReceiptItem(
                                text = receiptTableRow(
                                    listOf(
                                        ReceiptTableCell(
                                            text = checkinLinked,
                                            size = 20
                                        ),
                                        ReceiptTableCell(
                                            text = "",
                                            size = 5
                                        ),
                                        ReceiptTableCell(
                                            text = "",
                                            size = 7
                                        ),
                                    )
                                )
                            )
                        )
                    }
                }
                // With no repairs the section shows the column headers, the wrapped notice at 30
                // characters and a closing rule.
                if (data.repairs.isEmpty()) {
                    val noItemsTextList =
                        splitByLength(MR.strings.checkin_ticket_no_items_were_added.localized(), 30)
                    noItemsTextList.forEach {
                        add(
                            ReceiptItem(
                                text = it,
                            )
                        )
                    }
                    add(
                        ReceiptItem(
                            text = "-".repeat(maxLineSize()),
                            bold = true
                        )
                    )
                }
            }

            // The rows print in the order discount, subtotal, tax, total. The ESC/POS rows are
            // right-justified to match their fixed-width fields; the PDF rows are left-justified
            // because their padding already pushes the text right.
            val totalsSection = listOf(
                ReceiptItem(
                    text = "-".repeat(maxLineSize()),
                    bold = true
                ),
                ReceiptItem(
                    text = discountRow,
                    justification = if (maxLineSize() == ESCPOS80 || maxLineSize() == ESCPOS58) {
                        ReceiptItemJustification.RIGHT
                    } else ReceiptItemJustification.LEFT
                ),
                ReceiptItem(
                    text = subTotalRow,
                    justification = if (maxLineSize() == ESCPOS80 || maxLineSize() == ESCPOS58) {
                        ReceiptItemJustification.RIGHT
                    } else ReceiptItemJustification.LEFT
                ),
                ReceiptItem(
                    text = taxRow,
                    justification = if (maxLineSize() == ESCPOS80 || maxLineSize() == ESCPOS58) {
                        ReceiptItemJustification.RIGHT
                    } else ReceiptItemJustification.LEFT
                ),
                ReceiptItem(
                    text = totalRow,
                    justification = if (maxLineSize() == ESCPOS80 || maxLineSize() == ESCPOS58) {
                        ReceiptItemJustification.RIGHT
                    } else ReceiptItemJustification.LEFT
                ),
            )

            val balanceSection = listOf(
                ReceiptItem(
                    text = "-".repeat(maxLineSize()),
                    bold = true
                ),
                ReceiptItem(
                    text = balanceRow,
                ),
                ReceiptItem(
                    text = "-".repeat(maxLineSize()),
                    bold = true
                ),
            )

            // The image always goes to the same file name in the temp folder, so each ticket
            // overwrites the previous QR image. PDF mode asks for 100x100; ESC/POS uses createQR's
            // defaults.
            if (maxLineSize() == PDF58 || maxLineSize() == PDF80) {
                QrCodes.createQR(
                    filePath = Resources.temp + "/receipt-qr.png",
                    qrCodeContent = url,
                    imgWidth = 100,
                    imgHeight = 100,
                )
            } else {
                QrCodes.createQR(filePath = Resources.temp + "/receipt-qr.png", qrCodeContent = url)
            }
            // One centred QR item that carries the ticket URL as its text, at MEDIUM size.
            val qrSection = listOf(
                ReceiptItem(
                    text = url,
                    size = ReceiptItemSize.MEDIUM,
                    justification = ReceiptItemJustification.CENTER,
                    type = ReceiptItemType.QR
                ),
            )

            // The three notes are wrapped at different widths (15, 30 and 27 characters) and each
            // is centred below the QR.
            val scanQrTextList =
                splitByLength(MR.strings.checkin_ticket_scan_qr.localized(), 15)
            val contactStoreTextList = splitByLength(
                AR.strings.receipt_questions_inquiries.localized(), 27
            )
            val showTicketTextList =
                splitByLength(MR.strings.checkin_ticket_show_this_receipt_at_pick_up.localized(), 30)

            val textAfterQrSection = buildList {
                add(ReceiptItem(""))
                scanQrTextList.forEach {
                    add(
                        ReceiptItem(
                            text = it,
                            justification = ReceiptItemJustification.CENTER
                        )
                    )
                }
                // A fixed-length centred divider that does not follow the paper width.
                add(
                    ReceiptItem(
                        text = "--------------------*",
                        justification = ReceiptItemJustification.CENTER,
                    )
                )
                add(ReceiptItem(""))
                showTicketTextList.forEach {
                    add(
                        ReceiptItem(
                            text = it,
                            justification = ReceiptItemJustification.CENTER
                        )
                    )
                }
                add(ReceiptItem(""))
                contactStoreTextList.forEach {
                    add(
                        ReceiptItem(
                            text = it,
                            justification = ReceiptItemJustification.CENTER
                        )
                    )
                }
                // Five extra blank lines are added only when settings exist and the policy is off.
                // When the policy is on, the policy section adds its own six trailing blanks
                // instead; with no settings neither applies.
                if (data.storePrinterSettings != null && data.storePrinterSettings.policyContentActive.not()) {
                    add(ReceiptItem(""))
                    add(ReceiptItem(""))
                    add(ReceiptItem(""))
                    add(ReceiptItem(""))
                    add(ReceiptItem(""))
                }
                add(ReceiptItem(""))
            }

            // Added only when there are payments. Each payment takes three rows: name and amount,
            // then the formatted date, then a blank line. The amount joins the currency with no
            // space, unlike the totals rows.
            val transactionsSection = buildList {
                if (onlyTransactions.isNotEmpty()) {
                    add(
                        ReceiptItem(
                            text = "-".repeat(maxLineSize()),
                            bold = true
                        )
                    )
                    add(
                        ReceiptItem(
                            text = transactionsHeader
                        )
                    )

                    onlyTransactions.forEach { transaction ->
                        add(
                            ReceiptItem(
                                text = (if (transaction.type == PaymentTypes.CARD) {
                                    // Card payments show the brand and the last four digits, if a
                                    // brand is recorded; without a brand, or for any other type,
                                    // the type's display name is used.
                                    transaction.cardBrand?.let { "$it ${transaction.lastFour.orEmpty()}" }
                                        ?: transaction.type.toDisplayName()
                                } else transaction.type.toDisplayName())
                                    .receiptTextSpacesBetween(
                                        "$currency${transaction.amount.format2Decimals()}"
                                    )
                            )
                        )
                        // Padding against five spaces keeps a five-character margin on the right
                        // of the date row; a missing date leaves only padding.
                        add(
                            ReceiptItem(
                                text = (transaction.createdOn?.formatLongV3() ?: "")
                                    .receiptTextSpacesBetween("     ")
                            )
                        )
                        add(
                            ReceiptItem(
                                text = ""
                            )
                        )
                    }
                }
            }

            // Same layout as the payments section, for the refund types only.
            val refundsSection = buildList {
                if (onlyRefunds.isNotEmpty()) {
                    add(
                        ReceiptItem(
                            text = "-".repeat(maxLineSize()),
                            bold = true
                        )
                    )
                    add(
                        ReceiptItem(
                            text = refundsHeader
                        )
                    )

                    onlyRefunds.forEach { transaction ->
                        add(
                            ReceiptItem(
                                text = (if (transaction.type == PaymentTypes.CARD || transaction.type == PaymentTypes.CARD_REFUND) {
                                    // Unlike the payments section, this check also matches
                                    // CARD_REFUND, so card refunds show their brand and last four
                                    // digits as well.
                                    transaction.cardBrand?.let { "$it ${transaction.lastFour.orEmpty()}" }
                                        ?: transaction.type.toDisplayName()
                                } else transaction.type.toDisplayName())
                                    .receiptTextSpacesBetween(
                                        "$currency${transaction.amount.format2Decimals()}"
                                    )
                            )
                        )
                        add(
                            ReceiptItem(
                                text = (transaction.createdOn?.formatLongV3() ?: "")
                                    .receiptTextSpacesBetween("     ")
                            )
                        )
                        add(
                            ReceiptItem(
                                text = ""
                            )
                        )
                    }
                }
            }

            // Added only when settings exist and the policy is active: a centred dash line, a
            // blank line, the centred title, a blank line, the policy text and six trailing blank
            // lines.
            val policySection = buildList {
                if (data.storePrinterSettings != null && data.storePrinterSettings.policyContentActive) {
                    add(
                        ReceiptItem(
                            text = "-".repeat(maxLineSize()),
                            justification = ReceiptItemJustification.CENTER
                        )
                    )
                    add(
                        ReceiptItem(
                            text = ""
                        )
                    )
                    add(
                        ReceiptItem(
                            text = data.storePrinterSettings?.policyTitle ?: "",
                            justification = ReceiptItemJustification.CENTER
                        )
                    )

                    // The wrap width is the ESC/POS line width; the PDF modes get 0, but their
                    // wrapped lines are never used because the PDF branch prints the raw text.
                    val size = when (maxLineSize()) {
                        ESCPOS58, ESCPOS80 -> maxLineSize()
                        else -> 0
                    }
                    val policyText = data.storePrinterSettings?.policyText ?: ""
                    val textList = formatLargeTextEscPos(policyText, size)
                    add(
                        ReceiptItem(
                            text = ""
                        )
                    )
                    // The PDF mode sends the whole policy as one centred image item; ESC/POS
                    // prints the hard-wrapped lines one item at a time.
                    if (isPdfSupport) {
                        add(
                            ReceiptItem(
                                text = data.storePrinterSettings?.policyText ?: "",
                                justification = ReceiptItemJustification.CENTER,
                                printAsImage = true
                            )
                        )
                    } else {
                        textList.forEach {
                            add(
                                ReceiptItem(
                                    text = it
                                )
                            )
                        }
                    }
                    add(ReceiptItem(text = ""))
                    add(ReceiptItem(text = ""))
                    add(ReceiptItem(text = ""))
                    add(ReceiptItem(text = ""))
                    add(ReceiptItem(text = ""))
                    add(ReceiptItem(text = ""))
                }
            }

            // The printed order is set here and differs from the build order: the repairs come
            // before the check-ins, and the balance comes after the payments and refunds.
            val items = generalInfoSection + customerInfoSection + contactInfoSection +
                    repairInfoSection + checkinInfoSection + totalsSection +
                    transactionsSection + refundsSection + balanceSection + qrSection +
                    textAfterQrSection + policySection

            file.writeText(ReceiptItem.serialize(items))

            logger.d { "Repairs Receipt Created" }
        } catch (e: Throwable) {
            logger.w(e) { "Error Creating Ticket Receipt" }
            file.delete()
        }
        return if (file.exists()) 1 else 0
    }

    /**
     * Joins the cells into one row in which each cell takes exactly its size in characters. Short
     * text is right-padded, and longer text is cut by overflowText to size − 3 characters plus
     * "...". Example: "Qty" in a size-10 cell becomes "Qty" followed by 7 spaces.
     */
    private fun receiptTableRow(
        cells: List<ReceiptTableCell>
    ): String {
        var item = ""

        cells.forEach {
            // Every character outside A–Z, a–z, digits and $#(). becomes a space before trimming,
            // so accented or non-Latin labels lose those letters.
            val cell = it.text.replace("[^A-Za-z0-9$#().]".toRegex(), " ").trim()
            val available = it.size - cell.length
            item += when {
                available > 0 -> {
                    // Pads to exactly the cell size; a text whose length equals the size goes to
                    // the overflow branch, where it is returned unchanged.
                    cell.padEnd(available + cell.length, ' ')
                }

                else -> {
                    // A cell size below 3 with longer text would make overflowText ask for a
                    // negative substring end and throw.
                    cell.overflowText(it.size)
                }
            }
        }

        return item
    }

    /**
     * Right-pads this string so the two texts together fill the line exactly. Example, width 32:
     * "CHECK-IN ID" (11) and "#AB12" (5) get 16 spaces between them. When the two fill or exceed
     * the width, they are joined by one space and the row runs one or more characters past the
     * line.
     */
    private fun String.receiptTextSpacesBetween(otherText: String): String {
        val availableSpace = maxLineSize() - (this.length + otherText.length)
        return when {
            availableSpace > 0 -> {
                this.padEnd(availableSpace + this.length, ' ') + otherText
            }

            else -> {
                // An exact fit also lands here, making the row one character longer than the line.
                this + " " + otherText
            }
        }
    }

    /**
     * Left-pads the label so label, a fixed five-space gap and the value end at the line edge.
     * Example, width 54: "Subtotal" (8) and "EUR 10.00" (9) leave 54 − 5 − 17 = 32 spaces in front
     * of the label.
     */
    private fun String.receiptTextSpacesStart(otherText: String): String {
        val availableSpace = maxLineSize() - 5 - (this.length + otherText.length)
        return when {
            availableSpace > 0 -> {
                // The five spaces reserved in availableSpace are added back here as the gap before
                // the value.
                this.padStart(availableSpace + this.length, ' ') + "     " + otherText
            }

            else -> {
                this + " " + otherText
            }
        }
    }

    /**
     * Cuts text longer than maxSize to maxSize − 3 characters plus "..."; shorter or equal text is
     * returned unchanged. Example, width 32: a 40-character string keeps 29 characters plus "...",
     * 32 in all.
     */
    private fun String.overflowText(maxSize: Int = maxLineSize()): String {
        val available = maxSize - this.length
        return when {
            available < 0 -> {
                this.substring(0, maxSize - 3) + "..."
            }

            else -> this
        }
    }

    /**
     * Breaks text into receipt rows. Text without a newline is cut into fixed-width chunks, even
     * mid-word, and each chunk is trimmed, so a row can be shorter than the width. Text with
     * newlines is split only on them, and each line is trimmed but not cut. An empty string gives
     * one empty row.
     */
    private fun processRepairForReceipt(
        repair: String,
        maxRepairLineLength: Int = 18
    ): List<String> {
        return buildList {
            val split = repair.split("\n")
            if (split.size == 1) {
                // Text at or under the limit stays on one row; text of 20 characters with limit 18
                // becomes rows of 18 and 2 characters.
                if (repair.length <= maxRepairLineLength) {
                    add(repair)
                } else {
                    (0 until repair.length step maxRepairLineLength).forEach {
                        // The last chunk is clamped to the end of the string so substring never
                        // reads past it.
                        val end =
                            if (it + maxRepairLineLength > repair.length) repair.length else it + maxRepairLineLength
                        add(repair.substring(it, end).trim())
                    }
                }
            } else {
                // Lines from a multi-line text are not checked against maxRepairLineLength, so one
                // long line prints at full length.
                split.forEach {
                    add(it.trim())
                }
            }
        }
    }

    /**
     * Greedy word wrap on spaces. Each word keeps a trailing space, which counts toward the limit.
     * Example, limit 15: "Scan the QR code to track" gives "Scan the QR " (12), because adding
     * "code " would make 17, then "code to track " (14). Empty input gives an empty list.
     */
    private fun splitByLength(
        input: String,
        maxLineLength: Int
    ): List<String> {
        val tok =
            StringTokenizer(input, " ")
        var words = ""
        val output = arrayListOf<String>()
        while (tok.hasMoreTokens()) {
            // Runs of spaces produce no empty tokens, so repeated spaces in the input collapse to
            // single spaces.
            val word = tok.nextToken() + " "
            val lineLength = words.length + word.length
            // A word that does not fit starts the next line. A word longer than the limit stays
            // whole on its own line, and if it is the first word an empty line is added before it.
            if (lineLength > maxLineLength) {
                if (lineLength > maxLineLength - 1) {
                    output.add(words)
                    words = word
                } else {
                    words += word
                    output.add(words)
                    words = ""
                }
            } else words += word
        }
        // Adds the last partial line, which the loop only collects without flushing.
        if (words.isNotEmpty()) output.add(words)

        return output
    }

    /**
     * Hard-wraps text for ESC/POS. Each newline-separated line shorter than maxCharacters is kept
     * as it is; longer lines are cut into chunks of exactly maxCharacters characters, even
     * mid-word. Example, limit 32: a 70-character line gives 32, 32 and 6 characters.
     */
    private fun formatLargeTextEscPos(
        text: String,
        maxCharacters: Int
    ): List<String> {
        val list = mutableListOf<String>()
        val lines = text.split("\n")
        lines.forEach {
            // A line of exactly maxCharacters characters goes to the chunking branch and comes out
            // as a single chunk of that length.
            if (it.length < maxCharacters) {
                list.add(it)
            } else {
                var newItem = ""
                // Characters are added until the chunk is full. The next character flushes it and
                // starts a new chunk, and the last character of the line always flushes whatever
                // is pending.
                it.forEachIndexed { index, c ->
                    if (newItem.length < maxCharacters) {
                        newItem += c
                        if (index == it.length - 1) {
                            list.add(newItem)
                            newItem = ""
                        }
                    } else {
                        list.add(newItem)
                        newItem = ""
                        newItem += c
                        if (index == it.length - 1) {
                            list.add(newItem)
                        }
                    }
                }
            }
        }

        return list
    }

    /**
     * Pads to maxLength on the left by default, or on the right when fillStart is false. It never
     * cuts, so text at or over maxLength comes back unchanged.
     */
    private fun String.fillMaxSpace(
        maxLength: Int,
        fillStart: Boolean = true
    ): String {
        return if (this.length < maxLength) {
            if (fillStart) {
                this.padStart(maxLength, ' ')
            } else {
                this.padEnd(maxLength, ' ')
            }
        } else this
    }

    /**
     * The fractional part is dropped: 48.percent(45f) is 21.6, which gives 21, and 32.percent(10f)
     * is 3.2, which gives 3.
     */
    private fun Int.percent(percent: Float): Int {
        return (this * percent / 100).toInt()
    }
}
