/*
 * Shows a custom notification-permission prompt only when notifications are off and the prompt was
 * not shown within two days. showNotificationPermissionDialog checks the system setting and the
 * last-shown timestamp in the key-value store, and saves the new time before building the dialog.
 * Its callback receives false when nothing is shown or the user skips. It receives true after the
 * user chooses to enable notifications, which requests POST_NOTIFICATIONS on Android 13 and above
 * and opens the app details settings page on earlier versions.
 */
package com.rendavel.main.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.dialog.BYDialog
import com.obvalia.utils.storage.AppKeyValueStore

object TrainingNotificationUtil {

    private const val SPUtil_TAG = "sputil_tag_notification_permission_dialog"

    private fun areNotificationEnabled(context: Context): Boolean {
        // 使用 AndroidX 的 NotificationManagerCompat 检查通知权限
        val managerCompat = NotificationManagerCompat.from(context)
        return managerCompat.areNotificationsEnabled()
    }

    /**
     * 访问本地达到的值，并判断是否在 48 小时内
     */
    private fun isShownIn48Hours(mills: Long): Boolean {
        val lastShownTime = AppKeyValueStore.getLong(SPUtil_TAG)
        // A non-positive stored value means the prompt was never shown. Otherwise a gap under 2
        // days, as counted by TimeUtil.diffInDays, blocks it.
        if (lastShownTime > 0 && TimeUtil.diffInDays(lastShownTime, mills) < 2) {
            return true
        }
        return false
    }

    /**
     * 打开应用详情设置页面
     */
    private fun openNotificationSettings(activity: Activity) {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivity(intent)
    }

    /**
     * 保存弹窗展示的时间戳
     */
    private fun saveShowTag(mills: Long) {
        AppKeyValueStore.putLong(SPUtil_TAG, mills)
    }

    /**
     * The dialog cannot be cancelled, so onDismiss runs once, either at once when nothing is shown
     * or from one of the two buttons.
     */
    fun showNotificationPermissionDialog(activity: Activity, onDismiss: (Boolean) -> Unit) {
        val now = System.currentTimeMillis()
        if (areNotificationEnabled(activity) || isShownIn48Hours(now)) {
            onDismiss(false)
            return
        }
        // The time is saved before showing, so the two-day wait starts even if the user never taps
        // a button.
        saveShowTag(now)
        BYDialog.Builder(activity)
            .setLayout(com.rendavel.main.R.layout.c)
            .setWidthRatio(0.6f)
            .setHeightRatio(1f)
            .setMaxWidthRatio(1f)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setOnViewCreated { dialog, view, _ ->
                val tvSkip = view.findViewById<View>(com.rendavel.main.R.id.b)
                val tvOpen = view.findViewById<View>(com.rendavel.main.R.id.A)

                // In MainInit, false from here dismisses the popup task.
                tvSkip.setOnClickListener {
                    dialog.dismiss()
                    onDismiss(false)
                }

                tvOpen.setOnClickListener {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the
                    // user is sent to the app details settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // 请求权限
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            100
                        )
                    } else {
                        openNotificationSettings(activity)
                    }
                    // The dialog closes and true is reported right after the request is made. The
                    // permission result is not awaited here.
                    dialog.dismiss()
                    onDismiss(true)
                }
            }
            .show()
    }
}
