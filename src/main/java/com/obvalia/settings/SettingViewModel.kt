/*
 * Backs the settings screen with three LiveData values: two video switches derived from the server
 * account profile and an update-available flag. The profile is read only in parent builds, where
 * the view model subscribes to its updates in init and unsubscribes in onCleared; in other builds
 * both switches stay false. The flags hold values only after initData has run, and
 * showUpdateStatus relies on the canUpdate value that initData set. showUpdateStatus then shows
 * either a toast or an update dialog, and confirming the dialog starts the download through the
 * wrapper.
 */
package com.obvalia.settings

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obvalia.account.profile.IAccountProfile
import com.obvalia.account.profile.Privilege
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.checkupdate.CheckUpdateManager
import com.obvalia.baselogic.checkupdate.CheckUpdateManagerWrapper
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.dialog.SDAlertDlg

class SettingViewModel : RendaVelViewModel(), IAccountProfile.OnProfileUpdateListener {

    /**
     * Null outside parent builds, which makes every profile-derived switch false.
     */
    private var mProfile: ServerAccountProfile? = null
    private var mCheckUpdateManager: CheckUpdateManager? = null
    private var mCheckUpdateManagerWrapper: CheckUpdateManagerWrapper? = null

    private val freeTalkVideoSwitch = MutableLiveData<Boolean>()
    private val classRoomVideoSwitch = MutableLiveData<Boolean>()
    private val canUpdate = MutableLiveData<Boolean>()

    init {
        if (BaseApp.isParentBuild()) {
            mProfile =
                if (BaseApp.isParentBuild())
                    ServerAccountProfile.getInstance()
                else
                    null

            mProfile?.addListener(this)
        }

        mCheckUpdateManager = CheckUpdateManager.getInstance()
        mCheckUpdateManagerWrapper = CheckUpdateManagerWrapper.getInstance()
        // Registers the wrapper as the manager's listener here, before any checkVersion call can
        // be made.
        mCheckUpdateManager?.setListener(mCheckUpdateManagerWrapper)
    }

    fun checkUpdate() {
        mCheckUpdateManager?.checkVersion(getLifeCycleOwner())
    }

    fun getCanUpdate(): LiveData<Boolean> {
        return canUpdate
    }

    fun getClassRoomVideoSwitch(): LiveData<Boolean> {
        return classRoomVideoSwitch
    }

    fun getFreeTalkVideoSwitch(): LiveData<Boolean> {
        return freeTalkVideoSwitch
    }

    fun initData() {
        freeTalkVideoSwitch.value = mProfile?.isOpenVideo == true
        // On only when the privilege is kAuditThrough and the profile is official; a null profile
        // gives false.
        classRoomVideoSwitch.value =
            mProfile?.privilege == Privilege.kAuditThrough && mProfile?.isOfficial == true

        // True only when saved version data exists and the manager reports canUpdate as true; a
        // null manager gives false.
        canUpdate.value = CheckUpdateManager.VersionData.load() != null
                && mCheckUpdateManager?.canUpdate == true
    }

    fun logOut() {
        AccountHelper.getAccount().logout()
    }

    /**
     * Refreshes only the two switches and leaves canUpdate as initData or the update dialog set
     * it. Because it uses setValue, it must run on the main thread.
     */
    override fun onProfileUpdate() {
        freeTalkVideoSwitch.value = mProfile?.isOpenVideo == true
        classRoomVideoSwitch.value =
            mProfile?.privilege == Privilege.kAuditThrough && mProfile?.isOfficial == true
    }

    override fun onCleared() {
        mProfile?.removeListener(this)
        super.onCleared()
    }

    fun setFreeTalkVideoSwitch(activity: Activity) {
        // Puts the current switch value in the route, for example /settings/freetalkvideo/true; an
        // unset value gives false.
        RouterConstants.openUrl(activity, "/settings/freetalkvideo/${freeTalkVideoSwitch.value == true}")
    }

    fun showUpdateStatus(activity: Activity) {
        // While a download is in progress, only a toast is shown and the method returns before any
        // dialog or new download.
        if (mCheckUpdateManagerWrapper?.isDownloading == true) {
            RendavelToastUtils.showLENGTH_SHORT(R.string.update_downloading)
            return
        }
        if (canUpdate.value == true) {
            val data = CheckUpdateManager.VersionData.load()
            val listener = SDAlertDlg.SDAlertDlgClickListener {
                // Only a positive choice starts the download; canUpdate is then recomputed the
                // same way as in initData.
                if (it) {
                    mCheckUpdateManagerWrapper?.downloadAndInstall(activity, data?.link)
                    canUpdate.value = CheckUpdateManager.VersionData.load() != null
                            && mCheckUpdateManager?.canUpdate == true
                }
            }
            // An action of "force" shows the forced alert titled with the version; any other
            // action, or missing data, goes to the wrapper's regular alert.
            if (data?.action == "force") {
                SDAlertDlg.showForceAlert("Version ${data.version}", data.details, activity, listener)
            } else {
                mCheckUpdateManagerWrapper?.showUpdateAlert(activity, data, listener)
            }
        } else {
            RendavelToastUtils.showLENGTH_SHORT(R.string.update_latest_version)
        }
    }
}
