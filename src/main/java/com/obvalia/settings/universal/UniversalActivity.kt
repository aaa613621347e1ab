/*
 * Shows whether camera, microphone, storage, notification and calendar access are granted, with
 * each row opening the matching system settings page. getViews shows the embedded layout that
 * matches the build and points the shared TextView fields at its rows. initViews reads the current
 * grant state and writes each label; onResume runs it again, so returning from system settings
 * refreshes the labels. In the standard build a click on a row checks its permission again, then
 * either opens settings directly or first shows a confirm dialog. In the parent build any click
 * goes straight to jump().
 */
package com.obvalia.settings.universal

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.log.TKLog
import com.obvalia.settings.R
import com.obvalia.settings.databinding.ActivityUniversalBinding
import com.obvalia.settings.databinding.LayoutSettingPermissionJuniorBinding
import com.obvalia.settings.databinding.LayoutSettingPermissionServiceBinding
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AndroidPlatformUtil

@Route(path = "/rendavel_settings/universal")
class UniversalActivity : BaseBindingActivity<RendaVelViewModel, ActivityUniversalBinding>(),
    View.OnClickListener {
    /**
     * At most one of these two bindings is set by getViews, depending on which build check passes.
     */
    private var juniorBinding: LayoutSettingPermissionJuniorBinding? = null
    private var serviceBinding: LayoutSettingPermissionServiceBinding? = null

    /**
     * These row references point into whichever layout is visible and stay null when neither build
     * check matches, so every later use goes through ?. and a null row gets no listener and no
     * label.
     */
    private var tvCamera: TextView? = null
    private var tvMicrophone: TextView? = null
    private var tvStorage: TextView? = null
    private var tvNotice: TextView? = null
    private var tvCalendar: TextView? = null

    override fun getLayoutResId(): Int = R.layout.activity_universal

    override fun getViews() {
        // Both layouts are hidden first so that only the one chosen below shows; if neither build
        // check passes, the screen shows neither.
        mBindingView.layoutJunior.root.visibility = View.GONE
        mBindingView.layoutService.root.visibility = View.GONE

        if (BaseApp.isStandardRelease()) {
            juniorBinding = mBindingView.layoutJunior
            juniorBinding?.root?.visibility = View.VISIBLE

            tvCamera = juniorBinding?.tvCamera
            tvMicrophone = juniorBinding?.tvMicrophone
            tvStorage = juniorBinding?.tvStorage
            tvNotice = juniorBinding?.tvNotice
            tvCalendar = juniorBinding?.tvCalendar
        } else if (BaseApp.isParentBuild()) {
            serviceBinding = mBindingView.layoutService
            serviceBinding?.root?.visibility = View.VISIBLE

            tvCamera = serviceBinding?.tvCamera
            tvMicrophone = serviceBinding?.tvMicrophone
            tvStorage = serviceBinding?.tvStorage
            // Notice and calendar are left null here, so in this build those two rows get no click
            // listener and no status text.
            tvNotice = null
            tvCalendar = null
        }

        // Every row shares this activity as its listener; onClick tells them apart by view id.
        tvCamera?.setOnClickListener(this)
        tvMicrophone?.setOnClickListener(this)
        tvStorage?.setOnClickListener(this)
        tvNotice?.setOnClickListener(this)
        tvCalendar?.setOnClickListener(this)
    }

    override fun initData(): Boolean {
        return true
    }

    override fun registerListeners() {
    }

    override fun initViews() {
        // Each permission is read fresh on every call, so a change made in system settings shows
        // up the next time onResume runs.
        val isOpenCamera = PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)
        val isOpenAudio = PermissionUtil.checkPermission(this, Manifest.permission.RECORD_AUDIO)
        // Calendar counts as open only if both read and write are granted; with read granted and
        // write denied, the row shows the "go open" label.
        val isOpenCalendar =
            PermissionUtil.checkPermission(
                this,
                Manifest.permission.READ_CALENDAR
            ) && PermissionUtil.checkPermission(this, Manifest.permission.WRITE_CALENDAR)
        val isOpenPush = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // From API 33 (TIRAMISU) the storage row checks READ_MEDIA_IMAGES, and below that
        // WRITE_EXTERNAL_STORAGE; onClick repeats the same choice, so the label and the click
        // agree.
        val isOpenExternalStorage = PermissionUtil.checkPermission(
            this, if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
        )

        tvCalendar?.text = setStatusText(isOpenCalendar)
        tvMicrophone?.text = setStatusText(isOpenAudio)
        tvCamera?.text = setStatusText(isOpenCamera)
        tvStorage?.text = setStatusText(isOpenExternalStorage)
        tvNotice?.text = setStatusText(isOpenPush)
    }

    /**
     * A granted permission gets a label that depends on the build, and a denied one gets the same
     * string the dialog uses for its confirm button.
     */
    private fun setStatusText(isOpen: Boolean): String {
        return if (isOpen) {
            if (BaseApp.isStandardRelease()) {
                getString(R.string.permission_status_open_junior)
            } else {
                getString(R.string.permission_status_opened)
            }
        } else {
            getString(R.string.permission_status_go_open)
        }
    }

    override fun onClick(view: View?) {
        // A null view becomes id 0, which matches no row in the standard build; the parent build
        // calls jump() no matter which view was clicked.
        val resId = view?.id ?: 0
        if (BaseApp.isStandardRelease()) {
            if (resId == R.id.tv_camera) {
                // The state is checked again at click time rather than taken from the label,
                // because the user may have changed it since initViews ran.
                val isOpen = PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)
                val title = getString(R.string.permission_title_camera)
                val content = getString(R.string.permission_tip_camera)
                jumpSetting(false, isOpen, title, content)
            } else if (resId == R.id.tv_microphone) {
                val isOpen = PermissionUtil.checkPermission(this, Manifest.permission.RECORD_AUDIO)
                val title = getString(R.string.permission_title_microphone)
                val content = getString(R.string.permission_tip_microphone)
                jumpSetting(false, isOpen, title, content)
            } else if (resId == R.id.tv_notice) {
                val isOpen = NotificationManagerCompat.from(this).areNotificationsEnabled()

                val title = getString(R.string.permission_title_notice)
                val content = getString(R.string.permission_tip_notice)
                jumpSetting(true, isOpen, title, content)
            } else if (resId == R.id.tv_storage) {
                val isOpen = PermissionUtil.checkPermission(
                    this,
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        Manifest.permission.READ_MEDIA_IMAGES
                    } else {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
                )
                val title = getString(R.string.permission_title_storage)
                val content = getString(R.string.permission_tip_storage)
                jumpSetting(false, isOpen, title, content)
            } else if (resId == R.id.tv_calendar) {
                val isOpen = PermissionUtil.checkPermission(
                    this,
                    Manifest.permission.READ_CALENDAR
                ) && PermissionUtil.checkPermission(this, Manifest.permission.WRITE_CALENDAR)
                val title = getString(R.string.permission_title_calendar)
                val content = getString(R.string.permission_tip_calendar)
                jumpSetting(false, isOpen, title, content)
            }
        } else if (BaseApp.isParentBuild()) {
            jump()
        }
    }

    /**
     * If the permission is granted, it navigates at once; if denied, it explains first and
     * navigates only on confirm. isNotice picks the app details page instead of the permission
     * settings page.
     */
    private fun jumpSetting(isNotice: Boolean, isOpen: Boolean, title: String, content: String) {
        if (isOpen) {
            if (isNotice) {
                jumpNotify()
            } else {
                jump()
            }
        } else {
            // The title is joined to the message with no space between them.
            TKLog.info("enter_classroom", "${title}permission rejected")
            // The dialog can be cancelled, and only the confirm status leads to navigation;
            // cancelling or dismissing it leaves the user on this screen.
            SimpleAlert.Builder(this)
                .setTitle(title)
                .setCancelable(true)
                .setMessage(content)
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.permission_status_go_open))
                .setOnSimpleAlert { status ->
                    if (SimpleAlert.SimpleAlertStatus.kConfirm == status) {
                        if (isNotice) {
                            jumpNotify()
                        } else {
                            jump()
                        }
                    }
                }.show()
        }
    }

    private fun jumpNotify() {
        // This opens the system app details page for this package, using a "package" scheme URI
        // built from packageName.
        val intent = Intent()

        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.setData(Uri.fromParts("package", packageName, null))

        this.startActivity(intent)
    }

    // Falls back to the app details page when the permission settings page can't be opened.
    private fun jump() {
        try {
            AndroidPlatformUtil.openPermissionSetting(this)
        } catch (e: Exception) {
            jumpNotify()
        }
    }

    /**
     * Running initViews here updates the labels after the user comes back from any settings page
     * opened by this screen.
     */
    override fun onResume() {
        super.onResume()

        initViews()
    }
}
