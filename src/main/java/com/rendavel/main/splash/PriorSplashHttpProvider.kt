/*
 * Sends the caller's URL a body with the package name and the screen size. It copies
 * ent.splash_action into a SplashAdvertiseModel field by field. If ent or splash_action is
 * missing, every field keeps its default.
 */
package com.rendavel.main.splash

import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.ContextUtil
import org.json.JSONException
import org.json.JSONObject

class PriorSplashHttpProvider(private val url: String) : ISplashHttpProvider {
    override fun requestUrl(): String {
        return url
    }

    @Throws(JSONException::class)
    override fun requestParams(): JSONObject {
        val jsonObject = JSONObject()
        // A package named a.b.c is sent as a.b.c_android.
        jsonObject.put("product", ContextUtil.getContext().packageName + "_android")
        jsonObject.put("width", AndroidPlatformUtil.getScreenWidth(ContextUtil.getContext()))
        jsonObject.put("height", AndroidPlatformUtil.getScreenHeight(ContextUtil.getContext()))
        return jsonObject
    }

    override fun parseSplashConfigResult(result: JSONObject): SplashAdvertiseModel {
        val mSplashModel = SplashAdvertiseModel()
        result.optJSONObject("ent")?.let { jsonEntity ->
            jsonEntity.optJSONObject("splash_action")?.let { jsonSplash ->
                mSplashModel.apply {
                    // The opt calls fall back to 0, false or an empty string when a key is absent.
                    // Once splash_action exists, a missing splash_time therefore gives 0, not the
                    // model's default of 5.
                    this.splashType = jsonSplash.optInt("splash_type")
                    this.splashTime = jsonSplash.optInt("splash_time")
                    this.expiredTs = jsonSplash.optLong("expired_ts")
                    this.toThirdParty = jsonSplash.optBoolean("to_third_party")
                    // Both phone image fields read image_url, so SimpleSplashResourceProvider
                    // returns the same image whichever phone ratio wins.
                    this.imageUrl1 = jsonSplash.optString("image_url")
                    this.imageUrl2 = jsonSplash.optString("image_url")
                    this.imageUrlPad = jsonSplash.optString("image_url_ipad")
                    this.imageUrlPadHor = jsonSplash.optString("image_url_ipad_horizontal")
                    this.imageRoute = jsonSplash.optString("route")
                    this.videoUrl = jsonSplash.optString("video_url")
                    this.videoUrlPad = jsonSplash.optString("video_url_ipad")
                    this.videoUrlPadHor = jsonSplash.optString("video_url_ipad_horizontal")
                    this.videoRoute = jsonSplash.optString("video_route")
                    this.videoLogoUrl = jsonSplash.optString("video_logo_url")
                    this.videoLogoUrlPad = jsonSplash.optString("video_logo_url_ipad")
                    this.adPlanId = jsonSplash.optLong("ad_plan_id")
                }
            }
        }
        return mSplashModel
    }
}
