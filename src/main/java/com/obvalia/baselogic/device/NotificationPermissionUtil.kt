/*
 * Shows a full-window prompt asking the user to turn notifications on, but only while they are off
 * and no prompt time is stored from fewer than 2 days ago, as measured by TimeUtil.daysBetween.
 * The time of each prompt is kept in AppKeyValueStore under one key, and it is the only state
 * shared between calls. The caller learns the outcome through onDismiss: true when the user picks
 * the enable button, false when they cancel or when no prompt is shown.
 */
package com.obvalia.baselogic.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.obvalia.talk.baselogic.R
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.dialog.BYDialog
import com.obvalia.utils.storage.AppKeyValueStore

object NotificationPermissionUtil {

    /**
     * Key under which the time of the last shown prompt is stored.
     */
    private const val SPUtil_TAG = "sputil_tag_notification_permission_dialog"

    /**
     * 检查是否已经开启通知权限
     */
    private fun areNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * 检查是否在48小时内已经弹出弹框
     */
    private fun isShownIn48Hours(mills: Long): Boolean {
        val time = AppKeyValueStore.getLong(SPUtil_TAG)
        // Only a positive stored time counts as an earlier prompt; a prompt at time T blocks new
        // ones until daysBetween(T, now) reaches 2.
        return time > 0 && TimeUtil.daysBetween(time, mills) < 2
    }

    /**
     * 跳转到设置页面
     */
    private fun openNotificationSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Targets this app's own details page in system Settings, where notifications can be
        // switched on.
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }

    /**
     * 保存弹窗显示的时间
     */
    private fun saveShowTag(mills: Long) {
        AppKeyValueStore.putLong(SPUtil_TAG, mills)
    }

    /**
     * 显示通知权限弹框
     */
    fun showNotificationPermissionDialog(activity: Activity, onDismiss: (Boolean) -> Unit) {
        val currentTime = System.currentTimeMillis()

        // Both checks must pass, so an app that already has notifications enabled is never
        // prompted, however long ago the last prompt was.
        if (!areNotificationEnabled(activity) && !isShownIn48Hours(currentTime)) {
            // 保存弹窗显示的时间
            saveShowTag(currentTime)

            // The time was saved just before this, so even a prompt the user cancels starts the
            // waiting period.
            BYDialog.Builder(activity)
                .setLayout(R.layout.g)  // 弹出框布局资源
                .setDimAmount(0.6f)
                .setWidth(activity.window.decorView.width) // 窗口总宽
                .setHeight(activity.window.decorView.height) // 窗口总高
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)  // 点外不可关闭
                .setOnViewCreatedListener { dialog, container, _ ->
                    val pickTv = container.findViewById<View>(R.id.z) // 取消按钮
                    val okTv = container.findViewById<View>(R.id.x1) // 开启按钮

                    // 点击取消
                    pickTv.setOnClickListener {
                        dialog.dismiss()
                        onDismiss(false)  // 不开启
                    }

                    // 点击开启
                    okTv.setOnClickListener {
                        // From Android 13 (TIRAMISU), POST_NOTIFICATIONS is a runtime permission
                        // that can be requested in place; older versions can only send the user to
                        // settings. The result arrives later with request code 100 and is not
                        // awaited here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(
                                activity,
                                arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                                100
                            )
                        } else {
                            openNotificationSettings(activity)
                        }

                        dialog.dismiss()
                        // True reports only the user's choice, not that the permission was
                        // actually granted.
                        onDismiss(true)  // 选择开启
                    }
                }
                .show()  // 显示对话框
        } else {
            // Callers get the same false whether notifications are already on or a prompt was
            // shown recently.
            onDismiss(false)  // 不显示弹框
        }
    }
}
