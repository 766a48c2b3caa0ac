/*
 * Declares handles to the check-in receipt strings, one per key, each built by string() with MR's
 * class loader. Building a handle reads no bundle, so the text, or a key missing from the bundle,
 * only comes to light when a handle is resolved for a locale.
 */
package com.adcentral.localization

import dev.icerock.moko.resources.StringResource

/**
 * The shared strings, read from the bundle localization/MRStrings.
 */
object MR {
    /**
     * Property names match their keys letter for letter, so the name used in code is also the key
     * to add to the bundle.
     */
    object strings {
        val checkins_table_column_customer = string("checkins_table_column_customer")
        val checkins_device_customer_phone_number = string("checkins_device_customer_phone_number")
        val checkin_ticket_contact = string("checkin_ticket_contact")
        val checkin_ticket_repairs = string("checkin_ticket_repairs")
        val checkins_detail_qty = string("checkins_detail_qty")
        val checkin_ticket_amt = string("checkin_ticket_amt")
        val checkins_detail_subtotal = string("checkins_detail_subtotal")
        val checkins_detail_tax = string("checkins_detail_tax")
        val inventory_table_header_total = string("inventory_table_header_total")
        val checkin_ticket_balance_due = string("checkin_ticket_balance_due")
        val checkin_ticket_no_contact_person_assigned = string("checkin_ticket_no_contact_person_assigned")
        val checkin_ticket_no_checkins = string("checkin_ticket_no_checkins")
        val checkin_ticket_no_items_were_added = string("checkin_ticket_no_items_were_added")
        val checkin_ticket_scan_qr = string("checkin_ticket_scan_qr")
        val checkin_ticket_show_this_receipt_at_pick_up = string("checkin_ticket_show_this_receipt_at_pick_up")

        private fun string(key: String) = StringResource(MR::class.java.classLoader, "localization/MRStrings", key)
    }
}
