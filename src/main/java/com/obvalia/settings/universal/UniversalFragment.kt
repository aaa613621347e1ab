/*
 * This is the fragment form of the permission status screen and is reached by its own route.
 * initViews inflates one of two ViewStubs by build and finds the rows by id in the root view. It
 * sets the back action and writes each status label from the current grant state. onResume runs
 * initViews again, so the labels refresh after returning from system settings. Permission checks,
 * the dialog and navigation all use the host activity mActivity; when that is null, the labels and
 * the standard-build click handling are skipped. A click either opens settings or first shows a
 * confirm dialog, as in the activity form.
 */
package com.obvalia.settings.universal

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.log.TKLog
import com.obvalia.settings.R
import com.obvalia.settings.databinding.FragmentUniversalBinding
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.utils.AndroidPlatformUtil

@Route(path = "/rendavel_settings/universal/fragment")
class UniversalFragment : BaseFragment<FragmentUniversalBinding>() {
    /**
     * Setting a ViewStub visible inflates its layout on the first call. On later initViews calls
     * the stub may no longer be found by its id, and the ?. makes that a no-op.
     */
    private var vsJunior: ViewStub? = null
    private var vsService: ViewStub? = null

    private var tvCamera: TextView? = null
    private var tvMicrophone: TextView? = null
    private var tvStorage: TextView? = null
    private var tvNotice: TextView? = null
    private var tvCalendar: TextView? = null

    override fun getLayoutResId(): Int = R.layout.fragment_universal

    override fun getNavBar(): View? = rootView.findViewById<View>(R.id.nav_bar)

    override fun initData(): Boolean {
        return true
    }

    override fun initViews() {
        if (BaseApp.isStandardRelease()) {
            vsJunior = rootView.findViewById(R.id.vs_junior)
            vsJunior?.visibility = View.VISIBLE
        } else if (BaseApp.isParentBuild()) {
            vsService = rootView.findViewById(R.id.vs_service)
            vsService?.visibility = View.VISIBLE
        }

        // The rows are looked up after the stub is inflated, so they come from whichever layout
        // was inflated; an id missing from that layout gives null, and that row gets no label.
        tvCamera = rootView.findViewById(R.id.tv_camera)
        tvMicrophone = rootView.findViewById(R.id.tv_microphone)
        tvStorage = rootView.findViewById(R.id.tv_storage)
        tvNotice = rootView.findViewById(R.id.tv_notice)
        tvCalendar = rootView.findViewById(R.id.tv_calendar)

        // Back goes through the fragment transactor when one is set, and otherwise falls back to
        // the host activity's back handling.
        rootView.findViewById<NavigationBarNew>(R.id.nav_bar).setBackViewClickListener { view ->
            if (null != mFragmentTransactor) {
                mFragmentTransactor?.transactBack()
            } else {
                mActivity?.onBackPressed()
            }
        }

        // Every check below needs the host activity; if mActivity is null, the labels keep
        // whatever text they already had.
        mActivity?.let { activity ->
            val isOpenCamera =
                PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA)
            val isOpenAudio =
                PermissionUtil.checkPermission(activity, Manifest.permission.RECORD_AUDIO)
            // From API 33 the check is READ_MEDIA_IMAGES, below that WRITE_EXTERNAL_STORAGE,
            // matching the storage branch in onClick.
            val isOpenExternalStorage = PermissionUtil.checkPermission(
                activity, if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
            )
            // Both read and write calendar access must be granted for the row to count as open.
            val isOpenCalendar =
                PermissionUtil.checkPermission(
                    activity,
                    Manifest.permission.READ_CALENDAR
                ) && PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_CALENDAR)
            val isOpenPush = NotificationManagerCompat.from(activity).areNotificationsEnabled()

            tvCalendar?.text = setStatusText(isOpenCalendar)
            tvMicrophone?.text = setStatusText(isOpenAudio)
            tvCamera?.text = setStatusText(isOpenCamera)
            tvStorage?.text = setStatusText(isOpenExternalStorage)
            tvNotice?.text = setStatusText(isOpenPush)
        }
    }

    /**
     * Granted gives a label that depends on the build; denied gives the "go open" string, which is
     * also the dialog's confirm text.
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

    /**
     * The standard build acts only when the host activity is present and the id matches a row; the
     * parent build calls jump() for any view.
     */
    fun onClick(view: View) {
        val resId = view.id
        if (BaseApp.isStandardRelease()) {
            mActivity?.let { activity ->
                if (resId == R.id.tv_camera) {
                    // The state is re-read at click time, since it may have changed after the
                    // labels were drawn.
                    val isOpen = PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA)
                    val title = getString(R.string.permission_title_camera)
                    val content = getString(R.string.permission_tip_camera)
                    jumpSetting(false, isOpen, title, content)
                } else if (resId == R.id.tv_microphone) {
                    val isOpen =
                        PermissionUtil.checkPermission(activity, Manifest.permission.RECORD_AUDIO)
                    val title = getString(R.string.permission_title_microphone)
                    val content = getString(R.string.permission_tip_microphone)
                    jumpSetting(false, isOpen, title, content)
                } else if (resId == R.id.tv_notice) {
                    val isOpen = NotificationManagerCompat.from(activity).areNotificationsEnabled()

                    val title = getString(R.string.permission_title_notice)
                    val content = getString(R.string.permission_tip_notice)
                    jumpSetting(true, isOpen, title, content)
                } else if (resId == R.id.tv_storage) {
                    val isOpen = PermissionUtil.checkPermission(
                        activity, if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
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
                        activity,
                        Manifest.permission.READ_CALENDAR
                    ) && PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_CALENDAR)
                    val title = getString(R.string.permission_title_calendar)
                    val content = getString(R.string.permission_tip_calendar)
                    jumpSetting(false, isOpen, title, content)
                }
            }
        } else if (BaseApp.isParentBuild()) {
            jump()
        }
    }

    /**
     * Granted permissions navigate at once, with isNotice choosing the app details page over the
     * permission settings page; denied ones show a dialog first.
     */
    private fun jumpSetting(
        isNotice: Boolean,
        isOpen: Boolean,
        title: String,
        content: String,
    ) {
        if (isOpen) {
            if (isNotice) {
                jumpNotify()
            } else {
                jump()
            }
        } else {
            // The title is joined to the log message with no separator.
            TKLog.info("enter_classroom", "${title}permission rejected")
            // The dialog needs the activity as its context, so nothing is shown when mActivity is
            // null; only the confirm status navigates.
            mActivity?.let {
                SimpleAlert.Builder(it)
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
    }

    private fun jumpNotify() {
        // This opens the system app details page for the host's package, started through the
        // fragment's own startActivity.
        val intent = Intent()

        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.setData(Uri.fromParts("package", mActivity?.packageName, null))

        this.startActivity(intent)
    }

    // Falls back to the app details page when the permission settings page can't be opened.
    private fun jump() {
        try {
            AndroidPlatformUtil.openPermissionSetting(mActivity)
        } catch (e: Exception) {
            jumpNotify()
        }
    }

    /**
     * Running initViews again also repeats the view lookups and the back listener setup, and
     * refreshes every label after a return from settings.
     */
    override fun onResume() {
        super.onResume()

        initViews()
    }


}
