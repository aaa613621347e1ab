/*
 * Backs a settings screen with three LiveData flags (free talk video, certification, new version)
 * and passes user actions to account, update-checker and downloader singletons. The init block
 * registers this view model as a listener on the server account profile, but only when
 * AppController.isServicer() is true. It also registers on the update checker, and onCleared
 * removes both registrations. The flags stay unset until refreshStates runs. After that,
 * onProfileUpdate recomputes certification and onCheckUpdateFinish recomputes the new-version
 * flag.
 */
package cn.obvalia.talk.module.settings

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import cn.cydevex.ui.widget.AlertDlg.AlertDialogClickListener
import cn.obvalia.talk.AppResource
import cn.obvalia.talk.common.AppController
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.utils.update.UpdateChecker
import cn.obvalia.talk.utils.update.UpdateDownloader
import com.obvalia.navigation.NavigationHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.profile.account.AccountAuditState
import com.obvalia.talk.profile.account.AccountProfile
import com.obvalia.talk.profile.account.ServerAccountProfile
import com.obvalia.utils.toast.ToastHelper

class SettingViewModel : RendaVelViewModel(), UpdateChecker.UpdateCheckListener, AccountProfile.OnProfileUpdateListener {
    /**
     * Stays null for non-servicers, so every flag derived from it falls back to false.
     */
    private var account: ServerAccountProfile? = null

    private var updateChecker: UpdateChecker? = null
    private var downloader: UpdateDownloader? = null

    init {
        if (AppController.isServicer()) {
            account = AppInstances.getServerAccountProfile()
            account?.addOnProfileUpdateListener(this)
        }

        updateChecker = UpdateChecker.getInstance()
        downloader = UpdateDownloader.getInstance()
        updateChecker?.addListener(this)
    }

    fun refreshStates() {
        freeTalkVideo.value = account?.isFreeTalkVideoEnabled() ?: false
        // Elvis binds tighter than && here, so this reads as state == kAuditThrough &&
        // (isCertified() ?: false). With a null account, null == kAuditThrough is false.
        certified.value = account?.getAuditState() == AccountAuditState.kAuditThrough
                && account?.isCertified() ?: false
        // Both must hold: a cached UpdateInfo instance exists and the checker reports hasUpdate.
        hasNewVersion.value = UpdateChecker.UpdateInfo.getInstance() != null && updateChecker?.hasUpdate ?: false
    }

    private val freeTalkVideo = MutableLiveData<Boolean>()

    fun getFreeTalkVideo(): LiveData<Boolean> {
        return freeTalkVideo
    }

    private val certified = MutableLiveData<Boolean>()

    fun getCertified(): LiveData<Boolean> {
        return certified
    }

    private val hasNewVersion = MutableLiveData<Boolean>()

    fun getHasNewVersion(): LiveData<Boolean> {
        return hasNewVersion
    }

    fun logout() {
        AppInstances.getAccount()?.logout()
    }

    fun openFreeTalkVideo(activity: Activity) {
        // The last path segment is the current flag as text, for example
        // "/settings/freetalkvideo/true", or "false" if refreshStates has not yet run.
        NavigationHelper.getInstance().open(activity, "/settings/freetalkvideo/" + (freeTalkVideo.value
                ?: false))
    }

    fun checkUpdate() {
        updateChecker?.check()
    }

    fun startUpdate(activity: Activity) {
        // An active download stops here with a toast, so a second download is never started.
        if (downloader?.isDownloading() == true) {
            ToastHelper.show(AppResource.string.downloading)
            return
        }

        // Depends on hasNewVersion. If neither refreshStates nor a successful check has set it,
        // the user is told they already have the latest version.
        if (hasNewVersion.value == true) {
            val info = UpdateChecker.UpdateInfo.getInstance()
            // ask the user first, download only after confirmation
            downloader?.showUpdateDialog(activity, info, object : AlertDialogClickListener {
                override fun onAlertDlgClicked(confirmed: Boolean) {
                    if (confirmed) {
                        // The download starts only from the dialog callback and only on
                        // confirmation. A cancel does nothing.
                        downloader?.download(activity, info?.downloadUrl)
                    }
                }
            })
        } else {
            ToastHelper.show(AppResource.string.latest_version)
        }
    }

    override fun onProfileUpdate() {
        certified.value = account?.getAuditState() == AccountAuditState.kAuditThrough
                && account?.isCertified() ?: false
    }

    override fun onCleared() {
        account?.removeOnProfileUpdateListener(this)
        updateChecker?.removeListener(this)
        super.onCleared()
    }

    override fun onCheckUpdateFinish(isSuccess: Boolean, hasNew: Boolean, info: UpdateChecker.UpdateInfo?, errorMessage: String?) {
        // Failed checks, and checks that find no new version, leave hasNewVersion as it was rather
        // than resetting it to false.
        if (isSuccess) {
            if (hasNew) {
                info?.show()
                hasNewVersion.value = UpdateChecker.UpdateInfo.getInstance() != null && updateChecker?.hasUpdate ?: false
            }
        }
    }
}
