/*
 * Checks the trade-in receipt for two currencies and two devices, reading the texts back from the
 * written JSON.
 */
package com.ralrovio.receipts

import com.adcentral.client.model.device.DeviceBasicInfo
import com.ralrovio.checkin.model.Person
import com.ralrovio.checkin.model.PrintInfoModel
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

class TradeInsReceiptTest {
    private val customer = Person("Jane Doe", "1", "5559876543")

    private fun tradeIn(currencyPrefix: String, device: DeviceBasicInfo, paymentMethod: String): List<String> {
        val id = newId()
        val model = PrintInfoModel(id, "Dec 12, 2026", store(currencyPrefix), customer, device, "150.00", paymentMethod)
        assertEquals(1, Receipts.createTradeInsReceipt(model))
        return readItems("TradeIns-Receipt-$id.txt").map { it.text }
    }

    @Test
    fun printsValueDeviceNumberAndPaymentMethod() {
        // With "€", the amount ends in " EUR" and is padded so the row ends at column 32; an empty
        // payment method prints "-".
        val euro = tradeIn("€", DeviceBasicInfo("Galaxy S24", "Samsung", "356789012345678", "R5CX"), "")
        assertContains(euro, "Trade-In Value".padEnd(22) + "150.00 EUR")
        assertContains(euro, "IMEI: 356789012345678")
        assertContains(euro, "Payment Method".padEnd(31) + "-")
        assertContains(euro, "Customer: Jane Doe")

        // With "$", the prefix leads the amount. A null IMEI still leaves an SN line, and model
        // and brand share one line.
        val dollar = tradeIn("$", DeviceBasicInfo("iPhone 15", "Apple", null, "F2LXK0ABCD"), "Cash")
        assertContains(dollar, "Trade-In Value".padEnd(25) + "$150.00")
        assertContains(dollar, "SN: F2LXK0ABCD")
        assertContains(dollar, "iPhone 15 / Apple")
    }
}
