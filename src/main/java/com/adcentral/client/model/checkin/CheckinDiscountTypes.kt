/*
 * How a ticket's discount figure is read: ignored, as a percent, or as a fixed amount.
 */
package com.adcentral.client.model.checkin

enum class CheckinDiscountTypes { NONE, PERCENT, AMOUNT }
