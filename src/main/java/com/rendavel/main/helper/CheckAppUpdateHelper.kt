/*
 * Checks for a newer app version and queues an update prompt through PopupManager. checkAppUpdate
 * skips channels named in the online config and asks the update wrapper for version data. It
 * compares that data with the locally saved copy, passes the chosen data to showUpdateDialog and
 * then saves it. Because of this saved copy, the same version and action is shown again only for
 * "alert" or "force". showUpdateDialog shows a plain alert for "force" and the wrapper's update
 * alert otherwise. Confirming downloads and installs the update, and declining dismisses the popup
 * task.
 */
package com.rendavel.main.helper

import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.checkupdate.CheckUpdateManager
import com.obvalia.baselogic.checkupdate.CheckUpdateManagerWrapper
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.dialog.SDAlertDlg

object CheckAppUpdateHelper {

    private fun showUpdateDialog(versionData: CheckUpdateManager.VersionData) {
        // Other actions queue no popup, but the caller still saves the data afterwards.
        if (versionData.action != "alert" &&
            versionData.action != "alertone" &&
            versionData.action != "force"
        ) {
            return
        }
        PopupManager.instance().push(303) { activty, popupDismissTask ->
            SDAlertDlg.SDAlertDlgClickListener { confirm ->
                if (confirm) {
                    CheckUpdateManagerWrapper.getInstance().downloadAndInstall(
                        activty, versionData.link
                    )
                } else {
                    // Only the decline path dismisses the popup task. After confirming, the task
                    // is not dismissed here.
                    popupDismissTask.onDismiss()
                }
            }.apply {
                if (versionData.action == "force") {
                    SDAlertDlg.show("Version ${versionData.version}",
                        versionData.details,
                        activty,
                        this)
                } else {
                    CheckUpdateManagerWrapper.getInstance()
                        .showUpdateAlert(
                            activty,
                            versionData,
                            this
                        )
                }
            }
        }
    }

    fun checkAppUpdate(activty: RendaVelBaseActivity) {
        val disableAppUpdateChannels = OnlineConfig.getInstance().getString("disable_app_update_channels")
        val packageChannel = AppInstanceHelper.getInstance().packageChannel()
        // If the config value is a String, this is a substring test, so a channel whose name
        // appears inside the listed text also matches.
        if (disableAppUpdateChannels.contains(packageChannel)) {
            return
        }
        CheckUpdateManagerWrapper.getInstance().checkUpdate(activty) { done, success,
                                                                     updateData,
                                                                     collectData ->
            if (!done || !success) {
                return@checkUpdate
            }
            // Example: saved version and action equal the fresh ones with action "alertone", which
            // gives null, so nothing is shown or saved again. A differing version or action, or no
            // saved copy, uses the fresh data.
            val localVersionData = CheckUpdateManager.VersionData.load()
            val versionData =
                if (localVersionData?.version != null
                    && localVersionData.version.equals(updateData.version)
                    && localVersionData.action == updateData.action
                ) {
                    // Repeated "alert" and "force" prompts reuse the saved copy and are shown
                    // every time.
                    if (localVersionData.action == "alert"
                        || localVersionData.action == "force"
                    ) {
                        localVersionData
                    } else {
                        null
                    }
                } else {
                    updateData
                }
            versionData?.also { data ->
                showUpdateDialog(data)
                data.save()
            }
        }
    }
}
