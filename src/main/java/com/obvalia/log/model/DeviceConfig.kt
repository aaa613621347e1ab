package com.obvalia.log.model

/**
 * 设备配置【必须】
 * @property deviceId String 设备ID
 * @property phoneDeviceID String 设备ID
 * @property macAddress String Mac地址
 * @property netType String 网络类型
 * @property imsi String
 */
data class DeviceConfig(
    val deviceId: String,
    val phoneDeviceID: String,
    val macAddress: String,
    val netType: String,
    val imsi: String
)
