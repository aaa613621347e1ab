/*
 * Keeps a per-model table of rotation and camera angles and looks up the running device's
 * Build.MODEL, returning 0 for models not registered.
 */
package com.rendavel.rtc.constants

import android.os.Build

object RotationDevice {
    private val deviceAngleList = HashMap<String, DeviceAngle>()

    /**
     * Registering a model again overwrites its two angles in place rather than adding an entry.
     */
    fun setDevice(deviceModel: String, rotationAngle: Int, cameraAngle: Int) {
        val device = deviceAngleList[deviceModel]
        if (device != null) {
            device.rotationAngle = rotationAngle
            device.cameraAngle = cameraAngle
        } else {
            deviceAngleList[deviceModel] = DeviceAngle(deviceModel, rotationAngle, cameraAngle)
        }
    }

    fun getRotationAngle(): Int {
        val device = deviceAngleList[Build.MODEL]
        if (device != null) {
            return device.rotationAngle
        }
        return 0
    }

    fun getCameraAngle(): Int {
        val device = deviceAngleList[Build.MODEL]
        if (device != null) {
            return device.cameraAngle
        }
        return 0
    }
}
