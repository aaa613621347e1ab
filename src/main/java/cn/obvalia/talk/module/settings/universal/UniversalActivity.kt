/*
 * Settings screen that shows whether camera, microphone, storage, notification and calendar access
 * are granted, and sends the user to system settings to change them. getViews inflates the stub
 * for the app flavour and finds the status rows. initViews writes each row's status, and onResume
 * reruns it so changes made in system settings show on return. In the junior app a click goes
 * through showPermissionDialog for that row; in the servicer app any click opens the permission
 * page directly. openPermissionSettings falls back to openAppDetails.
 */
package cn.obvalia.talk.module.settings.universal

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.dialog.ConfirmDialog
import com.obvalia.talk.baseui.utils.common.PermissionHelper
import lib.device.permission.PermissionPageUtils
import lib.ui.res.R
import com.talk.log.ClassRoomLogger
import com.talk.ui.base.activity.ActivityContext

@Route(path = "/talk/setting/universal")
class UniversalActivity : ActivityContext() {
    /**
     * The status rows are nullable because findViewById returns null when no view matches, and
     * every use goes through a safe call.
     */
    private var cameraText: TextView? = null
    private var microphoneText: TextView? = null
    private var storageText: TextView? = null
    private var noticeText: TextView? = null
    private var calendarText: TextView? = null
    private var juniorStub: ViewStub? = null
    private var serviceStub: ViewStub? = null


    override val layoutResId: Int = R.layout.activity_universal

    override fun initData(): Boolean {
        return true
    }

    override fun getViews() {
        // Setting a ViewStub to VISIBLE inflates its layout. At most one stub is inflated, and
        // junior takes precedence. This runs before the row lookups below.
        if (BaseApp.isJuniorApp()) {
            juniorStub = findViewById(R.id.vsJunior)
            juniorStub?.visibility = View.VISIBLE
        } else if (BaseApp.isServicer()) {
            serviceStub = findViewById(R.id.vsService)
            serviceStub?.visibility = View.VISIBLE
        }

        cameraText = findViewById(R.id.universal_tv_camera)
        microphoneText = findViewById(R.id.universal_tv_microphone)
        storageText = findViewById(R.id.universal_tv_storage)
        noticeText = findViewById(R.id.universal_tv_notice)
        calendarText = findViewById(R.id.universal_tv_calendar)
    }

    override fun initViews() {
        val hasCamera = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.CAMERA)
        val hasMic = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.RECORD_AUDIO)
        val hasStorage = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val calendarRead = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.READ_CALENDAR)
        // Calendar counts as granted only when both read and write are held: read granted and
        // write denied gives false. The write check is skipped when read is missing.
        val hasCalendar = calendarRead && PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.WRITE_CALENDAR)
        // Notifications are an app-level switch, not a runtime permission, so they are read from
        // NotificationManagerCompat.
        val hasNotice = NotificationManagerCompat.from(this).areNotificationsEnabled()

        calendarText?.text = getPermissionStatusText(hasCalendar)
        microphoneText?.text = getPermissionStatusText(hasMic)
        cameraText?.text = getPermissionStatusText(hasCamera)
        storageText?.text = getPermissionStatusText(hasStorage)
        noticeText?.text = getPermissionStatusText(hasNotice)
    }

    override fun registerListeners() {

    }

    fun onClick(view: View) {
        val id = view.id

        // Each junior row re-checks its permission at click time rather than trusting the
        // displayed text. Ids outside the five rows do nothing, and flavours other than junior and
        // servicer ignore clicks.
        if (BaseApp.isJuniorApp()) {
            if (id == R.id.universal_tv_camera) {
                val hasCamera = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.CAMERA)
                showPermissionDialog(false, hasCamera,
                        getString(R.string.universal_permissions_title_camera),
                        getString(R.string.universal_permissions_tip_camera)
                )
            } else if (id == R.id.universal_tv_microphone) {
                val hasMic = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.RECORD_AUDIO)
                showPermissionDialog(false, hasMic,
                        getString(R.string.universal_permissions_title_mic),
                        getString(R.string.universal_permissions_tip_mic)
                )
            } else if (id == R.id.universal_tv_notice) {
                val hasNotice = NotificationManagerCompat.from(this).areNotificationsEnabled()
                // Notice passes true, so both paths lead to the app details page instead of the
                // permission page.
                showPermissionDialog(true, hasNotice,
                        getString(R.string.universal_permissions_title_notice),
                        getString(R.string.universal_permissions_tip_notice)
                )
            } else if (id == R.id.universal_tv_storage) {
                val hasStorage = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                showPermissionDialog(false, hasStorage,
                        getString(R.string.universal_permissions_title_storage),
                        getString(R.string.universal_permissions_tip_storage)
                )
            } else if (id == R.id.universal_tv_calendar) {
                val calendarRead = PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.READ_CALENDAR)
                val hasCalendar = calendarRead && PermissionHelper.PermissionRequester.hasPermission(this, Manifest.permission.WRITE_CALENDAR)
                showPermissionDialog(false, hasCalendar,
                        getString(R.string.universal_permissions_title_calendar),
                        getString(R.string.universal_permissions_tip_calendar)
                )
            }
        } else if (BaseApp.isServicer()) {
            openPermissionSettings()
        }
    }


    /**
     * If the permission is already held, this goes straight to settings with no dialog. Otherwise
     * it logs the refusal and asks for confirmation first. isJumpToAppSetting picks the app
     * details page over the permission page in both paths.
     */
    private fun showPermissionDialog(isJumpToAppSetting: Boolean,
                                     hasPermission: Boolean,
                                     tipTitle: String,
                                     tipDesc: String) {
        if (hasPermission) {
            if (isJumpToAppSetting) {
                openAppDetails()
            } else {
                openPermissionSettings()
            }
            return
        }
        ClassRoomLogger.log("enter_classroom", "${tipTitle}permission rejected")
        val builder = ConfirmDialog.Builder(this)
        builder.setTitle(tipTitle)
        builder.setCancelable(true)
        builder.setMessage(tipDesc)
        builder.setCancelText(getString(R.string.cancel))
        builder.setConfirmText(getString(R.string.to_set))
        // Only confirm navigates; cancel and any other status take no action.
        builder.setOnActionListener { status ->
            if (ConfirmDialog.Action.kConfirm.equals(status)) {
                if (isJumpToAppSetting) {
                    openAppDetails()
                } else {
                    openPermissionSettings()
                }
            } else if (ConfirmDialog.Action.kCancel.equals(status)) {
                //cancel
            }
        }
        builder.show()
    }

    /**
     * The granted wording differs between the junior app and every other flavour. Not granted
     * always shows to_set, which is the same text as the dialog's confirm button.
     */
    private fun getPermissionStatusText(hasPermission: Boolean): String {
        return if (hasPermission) {
            getString(if (BaseApp.isJuniorApp()) {
                R.string.universal_permissions_has
            } else {
                R.string.universal_permissions_has_service
            })
        } else {
            getString(R.string.to_set)
        }
    }

    /**
     * Refreshes the statuses every time the screen comes back, for example after the user toggles
     * a permission in system settings.
     */
    override fun onResume() {
        super.onResume()
        initViews()
    }

    private fun openPermissionSettings() {
        // Any exception while opening the permission page falls back to the standard app details
        // screen.
        try {
            PermissionPageUtils.openPermissionPage(this)
        } catch (error: Exception) {
            openAppDetails()
        }
    }

    private fun openAppDetails() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // The package URI points the details screen at this app.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun openUniversalPage() {
            // This path must match the @Route annotation on this class, or navigation finds no
            // target.
            ARouter.getInstance().build("/talk/setting/universal").navigation()
        }
    }
}
