package com.obvalia.settings.dialog

import android.app.Activity
import android.content.pm.PackageManager
import com.obvalia.baselogic.popup.dialog.SimpleAlert

/**
 * The settings page's hidden test of what a classroom needs on this phone: a camera and a
 * microphone. No file describes the classroom's own resource test, so this reports the device's
 * camera and microphone in an alert.
 */
class ClassRoomResourceTester {

    fun show(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val pm = activity.packageManager
        val camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        val microphone = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
        SimpleAlert.Builder(activity)
            .setMessage("Camera: ${if (camera) "yes" else "no"}\nMicrophone: ${if (microphone) "yes" else "no"}")
            .show()
    }
}
