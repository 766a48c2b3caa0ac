package com.adcentral.client.model.device

/**
 * A test run on a checked-in device: read from an iOS or Android device, or entered by hand.
 */
sealed class DeviceTest {
    data class IOS(val deviceBasicInfo: DeviceBasicInfo) : DeviceTest()
    data class Manual(val deviceModel: String?, val deviceId: String?) : DeviceTest()
    data class Android(val deviceBasicInfo: DeviceBasicInfo) : DeviceTest()
}

/**
 * Every field may be null; the trade-in test expects "SN: serialNumber" when imei is null.
 */
data class DeviceBasicInfo(
    val modelName: String?,
    val brand: String?,
    val imei: String?,
    val serialNumber: String?,
)
