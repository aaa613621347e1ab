/*
 * Loads the followed users' podcast list from "/kidapi/ugc/live/getfans" through DataListViewModel
 * and caches it in a per-user file. parseExtension fills userMap and topicListJson from each
 * response. parseItem then reads both to attach member info and fill in missing activity names,
 * and it copies each podcast's follow state into FollowManager.
 */
package cn.obvalia.moments.compose.viewmodel

import android.text.TextUtils
import cn.obvalia.moments.model.Podcast
import com.rendavel.profile.domain.FollowManager
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.compose.extension.forEach
import com.obvalia.utils.storage.AppStoragePaths
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 *描述：关注的人的发现列表
 */
class MomentFollowedListViewModel : DataListViewModel<Podcast>() {

    /**
     * Grows across responses. A later entry with the same uid replaces the earlier one.
     */
    private val userMap: HashMap<Long, MemberInfo> = hashMapOf()

    private var topicListJson: JSONObject? = null

    override fun addToList(list: ArrayList<Podcast>, item: Podcast) {
        // 与列表第一条相同则不重复添加
        if (list.isNotEmpty() && list[0].podcastId() == item.podcastId()) {
            return
        }
        super.addToList(list, item)
    }

    override fun parseItem(item: JSONObject?): Podcast? {
        val podcast = Podcast().parse(item)
        if (podcast != null) {
            // The lookup yields null for a uid that no parsed "users" array has contained.
            podcast.setMemberInfo(userMap[podcast.uid()])
            // Example: activity 42 with an empty name and labelinfos {"42": "X"} gets the name
            // "X". Activity 0, or a key missing from labelinfos, leaves the name as it is.
            if (TextUtils.isEmpty(podcast.getActivityName()) && podcast.getActivity() != 0L) {
                if (topicListJson?.has(podcast.getActivity().toString()) == true) {
                    podcast.setActivityName(topicListJson!!.optString(podcast.getActivity().toString()))
                }
            }
            podcast.memberInfo()?.apply {
                FollowManager.getInstance().setFollowed(uid(), podcast.isFollowed())
            }
            return podcast
        }
        return null
    }

    companion object {
        private const val K_FILE_NAME_SUFFIX = ".dat"
        private const val K_CACHE_FILE_NAME = "FansPodcastList"
    }

    override fun getCachePath(): String =
        "${AppStoragePaths.internalDataDir()}$K_CACHE_FILE_NAME${AccountImpl.getImpl().userId}$K_FILE_NAME_SUFFIX"

    override fun getPostData(): JSONObject {
        val ret = JSONObject()
        ret.put("filter", 2)
        return ret
    }

    override fun getSuffixUrl(): String = "/kidapi/ugc/live/getfans"

    override fun parseExtension(extension: JSONObject?) {
        extension?.optJSONArray("users")?.forEach { any ->
            if (any is JSONObject) {
                MemberInfo().parseJson(any).apply {
                    userMap[this.uid()] = this
                }
            }
        }
        // Replaced on every call, and set to null when the extension has no "labelinfos".
        topicListJson = extension?.optJSONObject("labelinfos")
    }
}
