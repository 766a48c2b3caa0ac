/*
 * Runs the three receipt builders on one set of sample data and echoes each result. Each builder
 * returns an Int and writes its receipt as a JSON array of items into the temp folder, under a
 * name made of the receipt kind and the id. show then reads that file back by name, so the name
 * passed to show must match the id in the model.
 */
package com.ralrovio.receipts.example

import com.adcentral.client.model.checkin.CheckinDiscountTypes
import com.adcentral.client.model.device.DeviceBasicInfo
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.Checkin
import com.ralrovio.checkin.model.Country
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.model.Person
import com.ralrovio.checkin.model.PrintInfoModel
import com.ralrovio.checkin.model.PrintTicketInfo
import com.ralrovio.checkin.model.Repair
import com.ralrovio.checkin.model.Store
import com.ralrovio.checkin.model.StorePrinterSettings
import com.ralrovio.checkin.model.Transaction
import com.ralrovio.receipts.Receipts
import java.io.File

/**
 * Lays out the three receipts for sample data and prints what each call wrote.
 */
fun main() {
    // A 10-digit phone number prints as (555) 123-4567, and "$" is the prefix for amounts.
    val store = Store("Fix It Corner", "5551234567", "12 Main St", "Springfield", "IL", "62701", Country("$"))
    val customer = Person("Jane Doe", "1", "5559876543")
    val contact = Person("John Doe", "1", "5550001111")
    val phone = DeviceBasicInfo("iPhone 15", "Apple", "356789012345678", "F2LXK0ABCD")
    // The ticket prints this check-in's last test. A check-in with no tests makes the ticket
    // builder return 0 and write nothing, and show would then fail to read the file.
    val checkin = Checkin("ab12cd", listOf(DeviceTest.IOS(phone)))

    show(
        "Device-Identifier-ab12cd.txt",
        Receipts.createDeviceIdentifierReceipt(
            DeviceIdentifierModel("ab12cd", "Dec 12, 2026", "07:06 AM", "iPhone 15", customer, contact)
        )
    )
    show(
        "TradeIns-Receipt-tr42.txt",
        Receipts.createTradeInsReceipt(
            PrintInfoModel("tr42", "Dec 12, 2026", store, customer, phone, "150.00", "Cash")
        )
    )
    // balanceDue is printed as passed, not worked out. 89.99 less a 10% discount of 9.00 is 80.99;
    // 8% tax of 6.48 brings it to 87.47; less 50.00 paid, that leaves 37.47.
    show(
        "Repairs-Receipt-t1001.txt",
        Receipts.createTicketReceipt(
            PrintTicketInfo(
                uuid = "t1001",
                date = "Dec 12, 2026",
                store = store,
                customer = customer,
                contact = contact,
                checkins = listOf(checkin),
                repairs = listOf(Repair("Screen replacement", 1, 89.99, true, checkin)),
                discountType = CheckinDiscountTypes.PERCENT,
                discount = 10.0,
                taxPercent = 8.0,
                transactions = listOf(Transaction(PaymentTypes.CARD, 50.0, "Visa", "4242", 1797059160000)),
                balanceDue = 37.47,
                ticketUrl = "https://example.com/tickets/t1001",
                storePrinterSettings = StorePrinterSettings(true, "Store Policy", "Devices left over 30 days are recycled."),
            )
        )
    )
    // The ticket builder also writes the ticket URL's QR image under this fixed name, so each
    // ticket replaces it.
    println("QR code: " + Resources.temp + "/receipt-qr.png")
}

private fun show(fileName: String, result: Int) {
    val file = File(Resources.temp, fileName)
    println("returned $result, wrote ${file.path}")
    println(file.readText())
    println()
}
