/*
 * Checks and requests Android runtime permissions through the one instance from getInstance. Every
 * has* check ends in the vararg hasPermissions, and every request* form ends in request, which
 * prompts only when something is missing. request and onRequestPermissionsResult share the single
 * pending slot, so the activity must forward its result for the callback to run, and a request
 * made before that result arrives replaces the one waiting.
 */
package com.obvalia.utils.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks and requests. A request asks the activity for the permissions and
 * keeps the callback until the activity forwards its result to [onRequestPermissionsResult].
 * Short names: b = hasAudioPermission, d = phone-state permission, i = requestAudioPermission.
 */
class PermissionHelper private constructor() {
    fun interface Callback {
        fun onResult(success: Boolean)
    }

    /**
     * Remembers what the waiting request asked for, so a result for other permissions can be
     * ignored.
     */
    private class Pending(val permissions: Array<String>, val callback: Callback?)

    private var pending: Pending? = null

    /**
     * From Android 13 (TIRAMISU) the media read permissions replace the external-storage pair, so
     * the set checked and asked for depends on the running API level.
     */
    private fun storagePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    /**
     * True only when the context is non-null and every permission is granted; with no permissions
     * passed, all() is true for any non-null context.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context == null) return false
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /** Phone-state permission (network type, operator). */
    fun hasPermissions(context: Context?): Boolean = hasPermissions(context, Manifest.permission.READ_PHONE_STATE)

    fun hasStoragePermission(context: Context?): Boolean = hasPermissions(context, *storagePermissions())

    fun hasAudioPermission(context: Context?): Boolean = hasPermissions(context, Manifest.permission.RECORD_AUDIO)

    fun hasCameraPermission(context: Context?): Boolean = hasPermissions(context, Manifest.permission.CAMERA)

    /** Asks [activity] for [permissions]; [callback] hears whether all were granted. */
    fun request(activity: Activity?, permissions: Array<String>, callback: Callback?) {
        // With no activity to ask, this reports failure at once and leaves any waiting request in
        // place.
        if (activity == null) {
            callback?.onResult(false)
            return
        }
        // When everything is already granted, this answers true at once with no prompt and no
        // change to pending.
        if (hasPermissions(activity, *permissions)) {
            callback?.onResult(true)
            return
        }
        // Stored before asking so that the result path can find it.
        pending = Pending(permissions, callback)
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    fun requestStorage(activity: Activity?, callback: Callback?) = request(activity, storagePermissions(), callback)

    fun requestCamera(activity: Activity?, callback: Callback?) =
        request(activity, arrayOf(Manifest.permission.CAMERA), callback)

    fun requestCameraPermission(activity: Activity?, callback: Callback?) = requestCamera(activity, callback)

    fun requestAudioPermission(activity: Activity?, callback: Callback?) =
        request(activity, arrayOf(Manifest.permission.RECORD_AUDIO), callback)

    /** The activity's permission result; answers the waiting request when it is for the same permissions. */
    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        val waiting = pending ?: return
        // Matching is by set: the result must name every pending permission, in any order, and
        // extra ones are allowed. For example, pending CAMERA with a result for CAMERA and
        // RECORD_AUDIO passes, but then both grants must succeed below.
        if (!permissions.toSet().containsAll(waiting.permissions.toList())) return
        pending = null
        // An empty grant array, which Android sends when the prompt is interrupted, counts as
        // denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        waiting.callback?.onResult(granted)
    }

    companion object {
        const val REQUEST_CODE = 0x5e1

        private val INSTANCE = PermissionHelper()

        @JvmStatic
        fun getInstance(): PermissionHelper = INSTANCE
    }
}
