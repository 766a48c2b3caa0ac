/*
 * Fields for a device label; a contact with an empty name prints a no-contact notice.
 */
package com.ralrovio.checkin.model

data class DeviceIdentifierModel(
    val id: String,
    val date: String,
    val time: String,
    val deviceModel: String,
    val customer: Person,
    val contact: Person,
)
