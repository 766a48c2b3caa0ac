/*
 * Checks the ticket receipt by building it, reading the JSON items back and matching their texts.
 * Receipts holds the paper size and PDF mode as shared state, so resetLayout restores both after
 * each test. Most checks assume 58mm plain text, where a row is 32 columns wide, as line()
 * expects.
 */
package com.ralrovio.receipts

import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.payment.PaymentTypes
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.client.j2se.BufferedImageLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.Checkin
import com.ralrovio.checkin.model.Person
import com.ralrovio.checkin.model.PrintTicketInfo
import com.ralrovio.checkin.model.PrinterPaperSize
import com.ralrovio.checkin.model.ReceiptItem
import com.ralrovio.checkin.model.ReceiptItemJustification
import com.ralrovio.checkin.model.ReceiptItemType
import com.ralrovio.checkin.model.Repair
import com.ralrovio.checkin.model.StorePrinterSettings
import com.ralrovio.checkin.model.Transaction
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TicketReceiptTest {
    /**
     * Printed as #CK01AB, the id uppercased; its one iOS test supplies the model and IMEI lines.
     */
    private val iphone =
        Checkin("ck01ab", listOf(DeviceTest.IOS(DeviceBasicInfo("iPhone 15", "Apple", "356789012345678", "F2LX"))))

    /**
     * A fresh id per call keeps each receipt file and ticket URL apart. The base ticket has one
     * taxed 49.99 repair, no discount, no tax, no payments and a zero balance.
     */
    private fun ticket(): PrintTicketInfo {
        val uuid = newId()
        return PrintTicketInfo(
            uuid, "Dec 12, 2026", store("$"), Person("Jane Doe", "1", "5559876543"), null, listOf(iphone),
            listOf(Repair("Battery", 1, 49.99, true, iphone)), CheckinDiscountTypes.NONE, null, 0.0,
            emptyList(), 0.0, "https://example.com/tickets/$uuid", null,
        )
    }

    private fun print(data: PrintTicketInfo): List<ReceiptItem> {
        // A return of 1 means the file was written; the items are then read back by the same uuid.
        assertEquals(1, Receipts.createTicketReceipt(data))
        return readItems("Repairs-Receipt-${data.uuid}.txt")
    }

    private fun texts(data: PrintTicketInfo) = print(data).map { it.text }

    /** A label and a value on one 32-column line. */
    private fun line(label: String, value: String) = label.padEnd(32 - value.length) + value

    /** The value printed after a label in a totals row. */
    private fun value(texts: List<String>, label: String) =
        texts.map { it.trim() }.single { it.startsWith(label) }.removePrefix(label).trim()

    @AfterTest
    fun resetLayout() {
        // Runs after every test, failed ones included, so a changed layout cannot carry into the
        // next test.
        Receipts.isPdfSupport = false
        Receipts.ticketPaperSize = PrinterPaperSize.TICKETS_58MM
    }

    @Test
    fun printsTheTicketWithItsQrCode() {
        // 2 × 50.00 gives 100.00, and 10% tax adds 10.00 for a total of 110.00; balanceDue is set
        // to match.
        val data = ticket().copy(
            contact = Person("John Doe", "1", "5550001111"),
            repairs = listOf(Repair("Screen and battery replaced!", 2, 50.0, true, iphone)),
            taxPercent = 10.0,
            balanceDue = 110.0,
        )
        val items = print(data)
        val texts = items.map { it.text }

        assertContains(texts, "FIX IT CORNER")
        assertContains(texts, "Ticket #${data.uuid}")
        assertContains(texts, "Contact: John Doe ")
        // A 28-character description is cut into two lines, then the linked check-in follows.
        val repair = texts.indexOf("Screen and bat    2     $ 100.00")
        // The rest of the description, 14 characters, padded to 16 columns.
        assertEquals("tery replaced!  ", texts[repair + 1])
        assertTrue(texts[repair + 2].startsWith("(#CK01AB)"))
        assertContains(texts, line("iPhone 15", "#CK01AB"))
        assertContains(texts, line("IMEI: 356789012345678", ""))
        assertEquals("$ 10.00", value(texts, "Tax (10.0%)"))
        assertEquals("$ 110.00", value(texts, "TOTAL"))
        assertContains(texts, line("Balance Due", "$ 110.00"))

        val qr = items.single { it.type == ReceiptItemType.QR }
        assertEquals(data.ticketUrl, qr.text)
        // The QR image always goes to receipt-qr.png, so decoding it checks the PNG of the last
        // ticket printed.
        val image = ImageIO.read(File(Resources.temp, "receipt-qr.png"))
        val decoded = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(BufferedImageLuminanceSource(image))))
        assertEquals(data.ticketUrl, decoded.text)
    }

    @Test
    fun spreadsTheDiscountOverRepairsAndTaxesOnlyMarkedOnes() {
        // Three untaxed 3.33 repairs sum to 9.99. Ten percent of that is 0.999, rounded to 1.00,
        // so both discount kinds leave a subtotal of 8.99.
        val threeRepairs = List(3) { Repair("Part $it", 1, 3.33, false, null) }
        // The label shows a percent discount as -10.0% and an amount as -$1.0, the raw Double
        // after the prefix.
        for ((type, discount, label) in listOf(
            Triple(CheckinDiscountTypes.PERCENT, 10.0, "Discount -10.0%"),
            Triple(CheckinDiscountTypes.AMOUNT, 1.0, "Discount -$1.0"),
        )) {
            val texts = texts(ticket().copy(repairs = threeRepairs, discountType = type, discount = discount))
            assertEquals("$ 1.00", value(texts, label))
            assertEquals("$ 8.99", value(texts, "Subtotal"))
        }

        // The 15.00 discount is 10% of 150.00. Tax is 10% of the taxed Screen after its own 10.00
        // share: 10% of 90.00 is 9.00, so the total is 135.00 + 9.00 = 144.00.
        val taxed = texts(
            ticket().copy(
                repairs = listOf(Repair("Screen", 1, 100.0, true, null), Repair("Case", 1, 50.0, false, null)),
                discountType = CheckinDiscountTypes.PERCENT,
                discount = 10.0,
                taxPercent = 10.0,
            )
        )
        assertEquals("$ 15.00", value(taxed, "Discount -10.0%"))
        assertEquals("$ 135.00", value(taxed, "Subtotal"))
        assertEquals("$ 9.00", value(taxed, "Tax (10.0%)"))
        assertEquals("$ 144.00", value(taxed, "TOTAL"))
    }

    @Test
    fun printsPaymentsAndRefundsApartAndNoNegativeBalance() {
        // Payments are 20 + 30 and refunds 5 + 2; a negative balanceDue of -3.0 still prints as
        // 0.00.
        val texts = texts(
            ticket().copy(
                transactions = listOf(
                    Transaction(PaymentTypes.CASH, 20.0, null, null, null),
                    Transaction(PaymentTypes.CARD, 30.0, "Visa", "4242", null),
                    Transaction(PaymentTypes.CASH_REFUND, 5.0, null, null, null),
                    Transaction(PaymentTypes.CARD_REFUND, 2.0, null, null, null),
                ),
                balanceDue = -3.0,
            )
        )
        val payments = texts.map { it.trim() }.indexOf("Transactions")
        val refunds = texts.map { it.trim() }.indexOf("Refunds")
        assertTrue(payments in 0 until refunds)
        assertTrue(texts.indexOf(line("Cash", "$20.00")) in payments until refunds)
        // A card payment prints by brand and last four, and refunds print their type's display
        // name. These rows put no space after the prefix.
        assertTrue(texts.indexOf(line("Visa 4242", "$30.00")) in payments until refunds)
        assertTrue(texts.indexOf(line("Cash Refund", "$5.00")) > refunds)
        assertTrue(texts.indexOf(line("Card Refund", "$2.00")) > refunds)
        assertContains(texts, line("Balance Due", "$ 0.00"))
    }

    @Test
    fun rulesAndPolicyFollowTheLayout() {
        // The first line is 56 characters: that is 32 + 24 columns on 58mm and 48 + 8 on 80mm, and
        // the line break starts a new item.
        val policy = "Devices left over thirty days are recycled by the store.\nNo refunds."
        // PDF layouts are wider, at 54 and 66 columns, than the 32 and 48 of plain text.
        for ((pdf, paper, width) in listOf(
            Triple(false, PrinterPaperSize.TICKETS_58MM, 32),
            Triple(false, PrinterPaperSize.TICKETS_80MM, 48),
            Triple(true, PrinterPaperSize.TICKETS_58MM, 54),
            Triple(true, PrinterPaperSize.TICKETS_80MM, 66),
        )) {
            Receipts.isPdfSupport = pdf
            Receipts.ticketPaperSize = paper
            val items = print(ticket().copy(storePrinterSettings = StorePrinterSettings(true, "Policy", policy)))

            // Every all-dash rule on the receipt must have exactly the layout's width.
            assertEquals(setOf(width), items.filter { it.text.matches(Regex("-+")) }.map { it.text.length }.toSet())
            // Skips the policy title and the item after it, then takes items up to the first empty
            // one.
            val policyItems = items.drop(items.indexOfFirst { it.text == "Policy" } + 2).takeWhile { it.text.isNotEmpty() }
            if (pdf) {
                // In PDF mode the whole policy, line break included, is one centered item printed
                // as an image.
                val image = ReceiptItem(policy, justification = ReceiptItemJustification.CENTER, printAsImage = true)
                assertEquals(listOf(image), policyItems)
            } else {
                // In plain text, each policy line is cut into width-sized items with no word
                // wrapping.
                assertEquals(policy.lines().flatMap { it.chunked(width) }, policyItems.map { it.text })
            }
        }
    }

    @Test
    fun printsNoticesForNoCheckinsAndNoRepairs() {
        val texts = texts(ticket().copy(checkins = emptyList(), repairs = emptyList()))
        assertContains(texts, "No check-ins")
        // The texts are joined because the no-items notice may span more than one item.
        assertContains(texts.joinToString(""), "No items were added to this ticket")
    }

    @Test
    fun checkinWithoutTestsWritesNoTicket() {
        val data = ticket().copy(checkins = listOf(Checkin("empty", emptyList())))
        // A check-in with no tests makes the builder return 0 and leave no file; the fresh uuid
        // rules out a file from an earlier run.
        assertEquals(0, Receipts.createTicketReceipt(data))
        assertFalse(File(Resources.temp, "Repairs-Receipt-${data.uuid}.txt").exists())
    }
}
