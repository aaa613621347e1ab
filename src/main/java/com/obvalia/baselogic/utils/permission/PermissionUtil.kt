package com.obvalia.baselogic.utils.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableArrayList
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.service.PermissionTipService

/**
 * Runtime permission checks and requests. A request shows the system dialog; while it is up, the
 * caller's descriptions (params: "title" for the heading, other keys for the rows) are shown in the
 * permission tip dialog. The host activity hands the system's answer to permissionRequestResult
 * (RendaVelBaseActivity does), which closes the tip and calls back with true only when every
 * requested permission was granted.
 */
object PermissionUtil {

    const val REQUEST_CODE = 0x5051

    /** Flag keys in params that are not shown as tips. */
    private const val KEEP_ACTIVITY = "keep_activity"

    val K_PERMISSION_CAMERA = Manifest.permission.CAMERA
    val K_PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO
    val K_PERMISSION_CALENDAR = Manifest.permission.WRITE_CALENDAR

    private class Pending(
        val permissions: Array<String>,
        val callback: (Boolean) -> Unit,
        val dismissTip: (() -> Unit?)?,
        val activity: Activity,
        val openSettingsIfDenied: Boolean
    )

    private var pending: Pending? = null

    fun checkPermission(context: Context?, permission: String): Boolean {
        return context != null &&
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun storagePermission(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }

    private fun mediaPermission(isImage: Boolean): String = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
            if (isImage) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_MEDIA_VIDEO
        else -> Manifest.permission.READ_EXTERNAL_STORAGE
    }

    fun checkStoragePermission(context: Context?): Boolean = checkPermission(context, storagePermission())

    fun checkFullMediaPermission(context: Context?, isImage: Boolean): Boolean =
        checkPermission(context, mediaPermission(isImage))

    /** Android 14 and above: only some pictures or videos were allowed. */
    fun checkPartialMediaPermission(context: Context?, isImage: Boolean): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            !checkFullMediaPermission(context, isImage) &&
            checkPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

    fun requestPermission(
        activity: Activity,
        permission: String,
        callback: (Boolean) -> Unit,
        params: Map<out String?, String?>? = null
    ) {
        requestPermission(activity, arrayOf(permission), params, callback)
    }

    fun requestPermission(
        activity: Activity,
        permissions: Array<String>,
        params: Map<out String?, String?>?,
        callback: (Boolean) -> Unit
    ) {
        request(activity, permissions, params, false, callback)
    }

    fun requestStoragePermission(
        activity: Activity,
        params: Map<out String?, String?>?,
        callback: (Boolean) -> Unit
    ) {
        request(activity, arrayOf(storagePermission()), params, false, callback)
    }

    fun requestCameraPermission(
        activity: Activity,
        params: Map<out String?, String?>?,
        callback: (Boolean) -> Unit
    ) {
        request(activity, arrayOf(K_PERMISSION_CAMERA), params, false, callback)
    }

    /**
     * Android 14 and above also asks for partial access; partial access counts as granted.
     * With openSettingsIfDenied, a denial the system will no longer ask about opens the app's
     * settings page.
     */
    fun requestMediaPermission(
        activity: Activity,
        isImage: Boolean,
        openSettingsIfDenied: Boolean,
        params: Map<out String?, String?>?,
        callback: (Boolean) -> Unit
    ) {
        if (checkPartialMediaPermission(activity, isImage)) {
            callback(true)
            return
        }
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            arrayOf(mediaPermission(isImage), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        } else {
            arrayOf(mediaPermission(isImage))
        }
        request(activity, permissions, params, openSettingsIfDenied) { granted ->
            callback(granted || checkPartialMediaPermission(activity, isImage))
        }
    }

    private fun request(
        activity: Activity,
        permissions: Array<String>,
        params: Map<out String?, String?>?,
        openSettingsIfDenied: Boolean,
        callback: (Boolean) -> Unit
    ) {
        if (permissions.all { checkPermission(activity, it) }) {
            callback(true)
            return
        }
        // A request still waiting for its answer is answered "denied" before the new one starts.
        finish(false)
        pending = Pending(permissions, callback, showTip(activity, params), activity, openSettingsIfDenied)
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    private fun showTip(activity: Activity, params: Map<out String?, String?>?): (() -> Unit?)? {
        val infos = ObservableArrayList<PermissionInfo>()
        params?.forEach { (name, tip) ->
            if (name != null && tip != null && name != KEEP_ACTIVITY) {
                infos.add(PermissionInfo(name, tip))
            }
        }
        if (infos.none { it.name != "title" }) {
            return null
        }
        val service = ARouter.getInstance().build("/permission/tip/diloag")
            .navigation() as? PermissionTipService ?: return null
        return service.showDialog(activity, -1, infos) {}
    }

    /**
     * The system's answer, from the host activity's onRequestPermissionsResult. An answer that is
     * not for the waiting request is ignored; an empty answer to this request's code (an
     * interrupted request) counts as denied.
     */
    fun permissionRequestResult(permissions: Array<String>, grantResults: IntArray, requestCode: Int = REQUEST_CODE) {
        val current = pending ?: return
        if (permissions.isEmpty()) {
            if (requestCode == REQUEST_CODE) {
                finish(false)
            }
            return
        }
        if (!current.permissions.all { it in permissions }) {
            return
        }
        val granted = grantResults.isNotEmpty() &&
            permissions.indices.all { i ->
                permissions[i] !in current.permissions ||
                    grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            }
        if (!granted && current.openSettingsIfDenied &&
            current.permissions.none { ActivityCompat.shouldShowRequestPermissionRationale(current.activity, it) }
        ) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", current.activity.packageName, null))
            current.activity.startActivity(intent)
        }
        finish(granted)
    }

    private fun finish(granted: Boolean) {
        val current = pending ?: return
        pending = null
        current.dismissTip?.invoke()
        current.callback(granted)
    }
}
