package cn.obvalia.moments.model

import android.text.TextUtils
import cn.obvalia.moments.compose.utls.RecommendShieldUserManager
import com.obvalia.account.image.MemberInfo
import org.json.JSONObject

/**
 * The recommended moments, page by page. The authors' cards come in the reply's "ext" ("users")
 * and the topic names in its "labelinfos"; both are read before the page's items so that each
 * moment gets its author and topic name. Moments of users the user shielded are left out.
 */
class RecommendMomentsList : BaseMomentList() {
    private val userMap: HashMap<Long, MemberInfo> = hashMapOf()
    private var topicListJson: JSONObject? = null

    override fun getQueryUrlSuffix(): String = "/kidapi/ugc/live/recomm/poollist"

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

    /** Remembers the user as shielded, so later pages leave out their moments. */
    fun addShieldUser(uid: Long) {
        RecommendShieldUserManager.addShieldUser(uid)
    }

    override fun parseItem(itemJSON: JSONObject?): Podcast? {
        if (itemJSON == null) {
            return null
        }
        val podcast = Podcast().parse(itemJSON)
        if (RecommendShieldUserManager.shieldUsers.contains(podcast.uid())) {
            return null
        }
        podcast.setMemberInfo(userMap[podcast.uid()])
        if (TextUtils.isEmpty(podcast.getActivityName()) && podcast.getActivity() != 0L) {
            val key = podcast.getActivity().toString()
            if (topicListJson?.has(key) == true) {
                podcast.setActivityName(topicListJson!!.optString(key))
            }
        }
        return podcast
    }
}
