package com.ralrovio.checkin.model

/**
 * A customer or a contact person as a receipt prints them.
 */
data class Person(
    val name: String,
    val phoneCode: String,
    val phoneNumber: String,
)
