/*
 * Checks the device label with a named contact and with an empty one, reading the written JSON
 * items back. Each pass uses a fresh id, so it reads only its own file.
 */
package com.ralrovio.receipts

import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.model.Person
import com.ralrovio.checkin.model.ReceiptItemJustification
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DeviceIdentifierReceiptTest {
    private val customer = Person("Jane Doe", "1", "5559876543")

    @Test
    fun labelsTheDeviceWithAndWithoutAContact() {
        for (contact in listOf(Person("John Doe", "1", "5550001111"), Person("", "", ""))) {
            val id = newId()
            val model = DeviceIdentifierModel(id, "Dec 12, 2026", "07:06 AM", "iPhone 15", customer, contact)

            assertEquals(1, Receipts.createDeviceIdentifierReceipt(model))
            val items = readItems("Device-Identifier-$id.txt")
            val texts = items.map { it.text }

            assertEquals("iPhone 15", items[0].text)
            assertTrue(items[0].bold)
            assertEquals(ReceiptItemJustification.CENTER, items[0].justification)
            val idLine = texts.single { it.startsWith("CHECK-IN ID") }
            assertTrue(idLine.endsWith("#${id.uppercase()}"))
            // The id line spans exactly 32 columns, with #id uppercased at its right end.
            assertEquals(32, idLine.length)
            val customerPhone = texts.indexOf("+1 (555) 987-6543")
            // Skips the line right after the customer's phone and takes the next two. These hold
            // the contact's name and phone, or the notice and an empty line.
            val afterCustomer = texts.subList(customerPhone + 2, customerPhone + 4)
            if (contact.name.isEmpty()) {
                assertEquals(listOf("No contact person assigned!", ""), afterCustomer)
            } else {
                assertEquals(listOf("Contact: John Doe", "+1 (555) 000-1111"), afterCustomer)
            }
        }
    }
}
