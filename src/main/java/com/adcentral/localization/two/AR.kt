/*
 * Declares handles to the receipt section and label strings, each tied by string() to AR's class
 * loader; no text is read until a handle is resolved.
 */
package com.adcentral.localization.two

import dev.icerock.moko.resources.StringResource

/**
 * The receipt strings, read from the bundle localization/ARStrings.
 */
object AR {
    object strings {
        val amount = string("amount")
        val transactions = string("transactions")
        val refunds = string("refunds")
        val discount = string("discount")
        val receipt_questions_inquiries = string("receipt_questions_inquiries")

        private fun string(key: String) = StringResource(AR::class.java.classLoader, "localization/ARStrings", key)
    }
}
