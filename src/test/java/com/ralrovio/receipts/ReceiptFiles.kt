/*
 * Helpers shared by the receipt tests. All receipt files go to one temp folder, so each test names
 * its file with a fresh id and reads the items back from JSON.
 */
package com.ralrovio.receipts

import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.Country
import com.ralrovio.checkin.model.ReceiptItem
import com.ralrovio.checkin.model.Store
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID

fun newId(): String = UUID.randomUUID().toString().take(8)

fun readItems(fileName: String): List<ReceiptItem> =
    Json.decodeFromString(File(Resources.temp, fileName).readText())

fun store(currencyPrefix: String) =
    Store("Fix It Corner", "5551234567", "12 Main St", "Springfield", "IL", "62701", Country(currencyPrefix))
