/*
 * Store heading data for receipts; Country carries only the currency prefix printed with amounts.
 */
package com.ralrovio.checkin.model

data class Store(
    val name: String,
    val phoneNumber: String,
    val address: String,
    val cityName: String,
    val stateName: String,
    val postalCode: String,
    val country: Country?,
)

data class Country(val currencyPrefix: String?)
