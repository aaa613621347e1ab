/*
 * Parses a new-user share push into a bean, taking the image URL from PictureMessageContent and
 * the share flags from a nested "shareoption" object.
 */
package com.rendavel.app.common.push.model

import cn.weldalor.im.picture.PictureMessageContent

import org.json.JSONObject

class PushNewUserShareBean(
    var img: String?,
    val route: String?,
    val title: String?,
    val desc: String?,
    val sharetext: String?,
    val sharewechatfriend: Boolean,
    val sharewechatmoments: Boolean,
    val sharetomomentstext: String?
) {

    companion object {

        fun parse(data: JSONObject): PushNewUserShareBean {
            val pictureMessageContent = PictureMessageContent().parse(data.optString("img"))
            // getJSONObject throws JSONException when "shareoption" is missing, unlike the
            // optString fields, which fall back to an empty string.
            return PushNewUserShareBean(
                pictureMessageContent.url(),
                data.optString("route"),
                data.optString("title"),
                data.optString("desc"),
                data.optString("sharetext"),
                data.getJSONObject("shareoption").optBoolean("sharewechatfriend"),
                data.getJSONObject("shareoption").optBoolean("sharewechatmoments"),
                data.optString("sharetomomentstext")
            )
        }
    }

}
