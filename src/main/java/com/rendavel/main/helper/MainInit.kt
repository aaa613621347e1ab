/*
 * Runs the startup tasks of the main screen and routes incoming intents. init initializes logging
 * if needed and schedules the notification-permission prompt. It then turns on offline-package
 * optimization, deletes the voice cache file and refreshes the cached QR code URL. Last, it
 * registers the log-optimization gray switch, checks coupons and reports device specs to the
 * server. handleIntent hands each intent to the open-activity service, replays a web URI and
 * forwards push data. Prompts go through PopupManager so they queue with other popups, and the
 * device check result is cached per account token in two private fields.
 */
package com.rendavel.main.helper

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import cn.cydevex.gray.FunctionGray
import cn.cydevex.gray.IGrayValueGetter
import cn.cydevex.offlinepackage.OfflinePkgManager
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.baselogic.device.NotificationPermissionUtil
import com.obvalia.baselogic.model.Action
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.utils.QrCodeModel
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.LogManager
import com.obvalia.log.Logger
import com.obvalia.log.LoggerMetrics
import com.obvalia.log.TKLog
import com.obvalia.log.monitor.MonitorManager
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.CouponMessageService
import com.obvalia.talk.baseservice.service.OpenActivityService
import com.obvalia.talk.baseservice.service.ThirdPushService
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONException
import org.json.JSONObject
import java.io.File

object MainInit {
    private fun showTipsDialog(title: String) {
        PopupManager.instance().push(
            false,
            104
        ) { content, popupDismissTask ->
            content?.let {
                // Nothing is shown when the popup manager supplies a null context, and in that
                // case the popup task is not dismissed here.
                SimpleAlert.Builder(content)
                    .setTitle(it.getString(com.rendavel.main.R.string.c))
                    .setMessage(title)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnSimpleAlert { popupDismissTask.onDismiss() }
                    .show()
            }
        }
    }

    private fun checkDevicePerformance(content: RendaVelBaseActivity) {
        try {
            val currentToken = AccountImpl.getImpl().getToken()
            // At start the stored token is "", and a null current token is compared as "empty", so
            // the first run or any change of account clears the flag and the check runs again.
            if (!TextUtils.equals(token, currentToken ?: "empty")) {
                didCheckDevicePerformance = false
            }
            if (!didCheckDevicePerformance) {
                var body = JSONObject()
                body.put("os", "Android " + Build.VERSION.RELEASE)
                body.put("device", Build.MANUFACTURER + " " + Build.MODEL)
                var ams =
                    ContextUtil.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var info =
                    ActivityManager.MemoryInfo()
                ams.getMemoryInfo(info)
                body.put("ram", info.totalMem)
                // Posts the OS release, manufacturer and model, and total RAM in bytes. The
                // request is bound to the activity's lifecycle.
                HttpTaskBuilder("/rtc/status/device/check").setParams(body)
                    .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(content))
                    .setListener {
                        if (it.result.success) {
                            // The flag and token are stored only on a successful response, so a
                            // failed request is sent again on the next init.
                            didCheckDevicePerformance = true
                            token = AccountImpl.getImpl().getToken()
                            var ent = it.result.data.optJSONObject("ent")
                            if (ent != null) {
                                var isValid = ent.optBoolean("ok")
                                var title = ent.optString("tips", "")
                                // The tip appears only when the server marks the device not ok and
                                // also sends non-empty text.
                                if (!isValid && !TextUtils.isEmpty(title)) {
                                    showTipsDialog(title)
                                }
                            }
                        }
                    }.execute()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun checkoutToastPermission() {
        // The permission prompt is queued 2000 ms after init.
        Handler(Looper.getMainLooper()).postDelayed({
            PopupManager.instance().push(
                103
            ) { content, popupDismissTask ->
                val callback: (Boolean) -> Unit = { success ->
                    if (!success) {
                        popupDismissTask.onDismiss()
                    }
                }
                // Training style uses this module's own dialog, which shows at most once within
                // two days. Other styles use the shared util.
                if (UIStyleController.isTrainingStyle()) {
                    TrainingNotificationUtil.showNotificationPermissionDialog(content, callback)
                } else {
                    NotificationPermissionUtil.showNotificationPermissionDialog(content, callback)
                }
            }
        }, 2000)
    }

    private fun handleUriFromWeb(content: RendaVelBaseActivity, intent: Intent) {
        var uriString = intent.getStringExtra("uri")
        // A "uri" extra on the intent takes precedence over the URI stored under
        // web_uri_from_splash.
        if (uriString == null) {
            uriString = AppKeyValueStore.getString("web_uri_from_splash")
        }
        if (!TextUtils.isEmpty(uriString)) {
            // The stored key is removed even when the URI came from the extra, so a stored URI is
            // replayed at most once.
            AppKeyValueStore.remove("web_uri_from_splash")
            Action.handleUriFromWeb(content, Uri.parse(uriString))
            // This clears the data of the activity's current intent, not of the intent parameter.
            content.intent.setData(null)
        }
    }

    private fun handleNotifyCallbackParam(intent: Intent) {
        val svr =
            ARouter.getInstance().build("/baseui/third/push/service").navigation()
                // If no service of this type is registered at the path, the safe cast yields null
                // and push data is ignored.
                as? ThirdPushService
        svr?.handleThirdPushIntent(intent)
    }

    fun handleIntent(content: RendaVelBaseActivity, intent: Intent) {
        // Order of handling: the open-activity service first, then the web URI, then the push
        // data.
        val openService = ARouter.getInstance()
            .build("/app_common/service/open/activity").navigation() as? OpenActivityService
        openService?.handleIntent(content, intent)
        handleUriFromWeb(content, intent)
        handleNotifyCallbackParam(intent)
    }

    /**
     * MainInit is an object, so this flag lives for the whole process and is reset only when the
     * token changes.
     */
    private var didCheckDevicePerformance: Boolean = false

    private var token: String = ""

    private fun checkCoupon() {
        // Parent builds skip the coupon check.
        if (!BaseApp.isParentBuild()) {
            (ARouter.getInstance().build("/pay/service/coupon/message")
                .navigation() as? CouponMessageService)?.also {
                it.checkCoupon()
            }
        }
    }

    private fun setOptimizeLogConfig() {
        FunctionGray.register("optimize_log", object : IGrayValueGetter {
            override fun onError(grayKey: String) {
            }

            override fun onLaterError(grayKey: String) {
            }

            // A later success applies the value in the same way as an immediate one. Both error
            // callbacks leave the current log setting unchanged.
            override fun onLaterSuccess(grayKey: String, grayValue: Boolean) {
                onSuccess(grayKey, grayValue)
            }

            override fun onSuccess(grayKey: String, grayValue: Boolean) {
                LogManager.getInstance().isOptimizeLog = grayValue
                TKLog.info("optimizeLog", "optimize log result: $grayValue")
            }
        })
    }

    fun init(activity: RendaVelBaseActivity) {
        // The guard keeps repeated init calls from initializing Logger twice.
        if (!Logger.isInitialized()) {
            Logger.initialize()
        }
        checkoutToastPermission()
        MonitorManager.checkStoragePermissionAndUpload(activity)
        val decorView = activity.window.decorView
        // Posting through the decor view sets the flag 100 ms later on the UI thread.
        decorView.postDelayed({
            OfflinePkgManager.setOptimizeEnabled(true)
        }, 100)
        // File.delete removes a directory only when it is empty.
        val file = File(VoicePlayer.getCachePath())
        if (file.exists()) {
            file.delete()
        }
        QrCodeModel(activity) { qrCodeUrl ->
            val localUrl = BaseSPConstants.qrCodeUrl
            // The URL is stored and its image preloaded only when it is non-empty and differs from
            // the stored one. The load result is ignored.
            if (!TextUtils.isEmpty(qrCodeUrl) && !TextUtils.equals(localUrl, qrCodeUrl)) {
                BaseSPConstants.setQrCodeUrl(qrCodeUrl)
                ImageLoadUtil.getInstance()
                    .loadImage(qrCodeUrl) { _: Boolean, _: Bitmap?, _: String? -> }
            }
        }
        setOptimizeLogConfig()
        checkCoupon()
        checkDevicePerformance(activity)
    }

    fun reportLogs() {
        LoggerMetrics.report()
        Logger.uploadLogs()
    }
}
