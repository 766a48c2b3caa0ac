package com.ralrovio.checkin.model

import com.adcentral.client.model.device.DeviceBasicInfo

/**
 * A trade-in: the device a store buys from a customer. total is the value as printed, e.g. "150.00".
 */
data class PrintInfoModel(
    val id: String,
    val date: String,
    val store: Store,
    val customer: Person?,
    val basicInfo: DeviceBasicInfo?,
    val total: String,
    val paymentMethod: String,
)
