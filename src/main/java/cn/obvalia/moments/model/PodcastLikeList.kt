package cn.obvalia.moments.model

import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/**
 * The members who liked one podcast, page by page. The users the reply names in "ext" go to
 * MemberInfoManager, where the liker adapters look them up by id.
 */
class PodcastLikeList(private val podcastId: Long) : QueryList<PodcastLike>() {
    /** Page size; 0 leaves it to the server. */
    private var limit = 0

    fun setmLimit(limit: Int) {
        this.limit = limit
    }

    override fun getQueryUrlSuffix(): String = "/ugc/live/like/list"

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("lid", podcastId)
        if (limit > 0) {
            postData?.put("limit", limit)
        }
    }

    override fun parseExtension(extension: JSONObject?) {
        val users = extension?.optJSONArray("users") ?: return
        for (i in 0 until users.length()) {
            users.optJSONObject(i)?.let {
                MemberInfoManager.getInstance().updateMemberInfo(MemberInfo().parseJson(it))
            }
        }
    }

    override fun parseItem(itemJSON: JSONObject?): PodcastLike? = itemJSON?.let { PodcastLike().parse(it) }
}
