/*
 * Routes Weibo actions to SinaHelper. "shareImageText" shares text with a bitmap or a cached image
 * path and reports the outcome later through the returned result's onResult. "checkWeiBoInstall"
 * returns what SinaHelper.openWeiboApp reports, and "onActivityResult" passes the activity result
 * back to SinaHelper. parseData fills the fields these calls read: text becomes "" when it is
 * missing, and bitmap and data become null when the stored object has another type.
 */
package com.rendavel.sdk_init

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.sdk_init.sina.PUiError
import com.rendavel.sdk_init.sina.PWbShareCallback
import com.rendavel.sdk_init.sina.SinaHelper
import com.rendavel.sdk_init.utls.SdkInitLog
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

import org.json.JSONObject

@Route(path = "/sdk_init/init/sina")
class SinaInitProvider : RendaVelProvider() {

    private var text = ""
    private var bitmap: Bitmap? = null
    private var cachePath: String? = null
    private var requestCode: Int = 0
    private var resultCode: Int = 0
    private var data: Intent? = null

    override fun parseData(param: Param) {
        text = param.getString("text") ?: ""
        bitmap = param.getObject("bitmap") as? Bitmap
        cachePath = param.getString("cachePath")
        requestCode = param.getInt("requestCode")
        resultCode = param.getInt("resultCode")
        data = param.getObject("data") as? Intent
    }

    override fun startService(activity: Activity?): RouteResult {
        if (method == "shareImageText") {
            // This same object is returned now and later carries the share outcome. Because
            // onResult is invoked with ?., an outcome that arrives while it is still null is
            // dropped.
            val routeResult = RouteResult(true, JSONObject(), true)
            val pWbShareCallback = object : PWbShareCallback {
                override fun onComplete() {
                    routeResult.onResult?.invoke(true, JSONObject().apply {
                        put("action", "onComplete")
                    })
                }

                // A cancel also reports true; only the action field tells it apart from a
                // completed share.
                override fun onCancel() {
                    routeResult.onResult?.invoke(true, JSONObject().apply {
                        put("action", "onCancel")
                    })
                }

                override fun onError(error: PUiError?) {
                    routeResult.onResult?.invoke(false, JSONObject().apply {
                        // JSONObject.put with a null value removes the key, so a null error or
                        // errMsg sends an empty object.
                        put("message", error?.errMsg)
                    })
                }
            }
            when {
                // The bitmap wins when both are set; cachePath is used only when there is no
                // bitmap.
                bitmap != null -> {
                    SinaHelper.getInstance()
                        .shareWithBitmap(activity, text, bitmap!!, pWbShareCallback)
                }
                cachePath != null -> {
                    SinaHelper.getInstance()
                        .shareWithImagePath(activity, text, cachePath!!, pWbShareCallback)
                }
                else -> {
                    // Returns at once and the callback is never handed to SinaHelper, so onResult
                    // never fires for this call.
                    return RouteResult(false, JSONObject().apply {
                        put("message", "bitmap or cachePath is required")
                    }, false)
                }
            }
            return routeResult
        } else if (method == "checkWeiBoInstall") {
            SdkInitLog.log("checkWeiBoInstall: " + SinaHelper.openWeiboApp(activity))
            return RouteResult(SinaHelper.openWeiboApp(activity))
        } else if (method == "onActivityResult") {
            SinaHelper.getInstance()
                .handleActivityResult(activity, requestCode, resultCode, data)
        }
        // onActivityResult returns success without inspecting what SinaHelper did with the result.
        return RouteResult(true)
    }

}
