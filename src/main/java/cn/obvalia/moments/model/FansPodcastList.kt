package cn.obvalia.moments.model

import android.text.TextUtils
import com.obvalia.account.image.MemberInfo
import org.json.JSONObject

/**
 * The moments of the people the user follows, page by page ("filter" 2). The authors' cards come
 * in the reply's "ext" ("users") and the topic names in its "labelinfos"; both are read before the
 * page's items so that each moment gets its author and topic name.
 */
class FansPodcastList : BaseMomentList() {
    private val userMap: HashMap<Long, MemberInfo> = hashMapOf()
    private var topicListJson: JSONObject? = null

    override fun getQueryUrlSuffix(): String = "/kidapi/ugc/live/getfans"

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("filter", 2)
    }

    override fun handleQuerySuccResult(result: JSONObject) {
        val extension = result.optJSONObject("ext")
        val users = extension?.optJSONArray("users")
        for (i in 0 until (users?.length() ?: 0)) {
            users!!.optJSONObject(i)?.let { json ->
                MemberInfo().parseJson(json).apply { userMap[uid()] = this }
            }
        }
        topicListJson = extension?.optJSONObject("labelinfos")
        super.handleQuerySuccResult(result)
    }

    override fun parseItem(itemJSON: JSONObject?): Podcast? {
        if (itemJSON == null) {
            return null
        }
        val podcast = Podcast().parse(itemJSON)
        podcast.setMemberInfo(userMap[podcast.uid()])
        // A moment without its own topic name takes it from "labelinfos" by its topic id.
        if (TextUtils.isEmpty(podcast.getActivityName()) && podcast.getActivity() != 0L) {
            val key = podcast.getActivity().toString()
            if (topicListJson?.has(key) == true) {
                podcast.setActivityName(topicListJson!!.optString(key))
            }
        }
        return podcast
    }
}
