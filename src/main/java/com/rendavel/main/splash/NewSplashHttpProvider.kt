/*
 * Asks the fixed ads path for the ad type given at construction, then reads only the first entry
 * of ent.adlist. That entry is used only when its showtype is 300. Otherwise a default
 * SplashAdvertiseModel is returned unchanged.
 */
package com.rendavel.main.splash

import org.json.JSONException
import org.json.JSONObject

class NewSplashHttpProvider(private val adType: Int) : ISplashHttpProvider {

    override fun requestUrl(): String {
        return "/kidapi/studentoperation/getads"
    }


    @Throws(JSONException::class)
    override fun requestParams(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("adtype", adType)
        return jsonObject
    }

    override fun parseSplashConfigResult(result: JSONObject): SplashAdvertiseModel {
        val mSplashModel = SplashAdvertiseModel()
        val ent = result.optJSONObject("ent")
        val adList = ent?.optJSONArray("adlist")
        // JSONArray.isNull also returns true for an index that is out of range. A missing or empty
        // adlist therefore yields the defaults: splashTime 5 and empty URLs.
        if (adList != null && !adList.isNull(0)) {

            val first = adList.optJSONObject(0)

            //SHOWTYPE_SPLASH
            if (first.optInt("showtype", 0) == 300) {
                val jumpUrl = first.optString("jumpurl", "")
                val urls = first.optJSONArray("urls")
                if (urls != null) {
                    // The display duration falls back to 5 seconds when the key is absent.
                    val displayduration = first.optInt("displayduration", 5)
                    val count = urls.length()
                    for (i in 0 until count) {
                        val item = urls.optJSONObject(i)
                        val urlType = item.optInt("urltype", 0)
                        val url = item.optString("url", "")
                        // Each urls entry fills one field according to its urltype, and unknown
                        // types are ignored. Repeated types overwrite earlier ones, so two entries
                        // with urltype 300 leave imageUrl1 holding the second url.
                        when (urlType) {
                            //URLTYPE_PC
                            200 -> mSplashModel.imageUrlPad = url
                            //URLTYPE_MOBILE1
                            300 -> mSplashModel.imageUrl1 = url
                            //URLTYPE_MOBILE2
                            400 -> mSplashModel.imageUrl2 = url

                            //URLTYPE_PC_HOR
                            100 -> mSplashModel.imageUrlPadHor = url
                        }
                    }
                    // The route, time and type are set only when a urls array exists. The video
                    // fields are never filled by this provider.
                    mSplashModel.imageRoute = jumpUrl
                    mSplashModel.splashTime = displayduration
                    mSplashModel.splashType = 0
                }
            }
        }
        return mSplashModel
    }
}
