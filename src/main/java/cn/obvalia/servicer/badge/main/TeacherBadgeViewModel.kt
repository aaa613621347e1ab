/*
 * Fetches a badge owner's badge groups and a badge share picture over HTTP, binding each request
 * to the view model's lifecycle owner. getBadgeList returns a LiveData right away and fills it
 * later with the groups from BadgeTypeInfos.parse, or with null on failure, so observers must
 * handle null. getBadgeSharePicture reports through callbacks instead: success gets the QR code
 * value, the picture URL and a picture message built from the image URL, and error gets the
 * server's message.
 */
package cn.obvalia.servicer.badge.main

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import cn.weldalor.im.picture.PictureMessageContent
import cn.obvalia.servicer.badge.model.BadgeTypeInfos
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class TeacherBadgeViewModel : RendaVelViewModel() {
    /**
     * 获取勋章列表
     * @param owner 勋章拥有者
     * @return 勋章类型列表
     */
    fun getBadgeList(owner: Long): MutableLiveData<List<BadgeTypeInfos>> {
        // A new LiveData is made on every call, so each caller observes only the result of its own
        // request.
        val liveDate = MutableLiveData<List<BadgeTypeInfos>>()
        HttpTaskBuilder("/honour/badgetypeinfos")
            .addParam("owner", owner)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.success) {
                    liveDate.value = BadgeTypeInfos.parse(it.result.data)
                } else {
                    // Null rather than an empty list marks a failed request, so observers can tell
                    // failure from an owner with no badge groups.
                    liveDate.value = null
                }
            }.execute()
        return liveDate
    }

    /**
     * 获取分享图片 url
     * @param key 用户道具分享信息
     * @param success 二维码，图片 url, 图片消息对象
     * @param error 错误信息
     */
    fun getBadgeSharePicture(
        key: String?,
        success: (String, String, PictureMessageContent) -> Unit,
        error: (String) -> Unit,
    ) {
        HttpTaskBuilder("/honour/badge/info/share/img/v2")
            .addParam("key", key)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { result ->
                if (result.result.success) {
                    val data = result.result.data
                        .optJSONObject("ent")
                    // If "ent" is absent, data is null and both values fall back to empty strings,
                    // which sends the call to the error branch below.
                    val imgUrl = data?.optString("img") ?: ""
                    val url = data?.optString("qrcode") ?: ""
                    // With no image URL, error is invoked so callers still get a result for that
                    // response.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        val picture = PictureMessageContent()
                            .withUrl(imgUrl)
                        // The first argument is the "qrcode" value, and the second is read back
                        // from the picture object rather than passed as imgUrl.
                        success.invoke(url, picture.getPictureUrl(), picture)
                    } else {
                        error.invoke(result.result.errMsg())
                    }
                } else {
                    error.invoke(result.result.errMsg())
                }
            }.execute()
    }
}
