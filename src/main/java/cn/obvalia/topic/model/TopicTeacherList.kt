/*
 * Query list of profiles for one topic, loaded from /topic/gettopicteacherlist with the topic id
 * in the request body. parseExtension fills uid-keyed maps from the response's "users" and
 * "userviews" arrays, and parseItem builds each profile by looking up its uid in those maps. An
 * item can only be resolved if the maps were filled first; otherwise it becomes an empty
 * ServicerProfile.
 */
package cn.obvalia.topic.model

import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.profile.domain.UserViews
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

class TopicTeacherList(private val topicId: Long) : QueryList<ServicerProfile>() {
    private var mLimit: Long = 0L

    private val users = HashMap<Long, MemberInfo>()
    private val views = HashMap<Long, UserViews>()

    override fun parseItem(json: JSONObject?): ServicerProfile {
        // json must not be null, because the !! throws. A uid with no MemberInfo gives an empty
        // profile instead of being skipped.
        val info = users[json!!.optLong("uid")]
        return if (info != null) {
            val servicerProfile = ServicerProfile(info)
            // The views map may not hold this uid, so applyViews can receive null.
            servicerProfile.applyViews(views[servicerProfile.uid()])
            servicerProfile
        } else {
            ServicerProfile()
        }
    }

    override fun fillQueryBody(json: JSONObject?) {
        super.fillQueryBody(json)
        // The !! throws on a null body. The later put uses the smart-cast, non-null json.
        json!!.put("topicid", topicId)

        if (mLimit > 0L) {
            json.put("limit", mLimit)
        }
    }

    override fun getQueryUrlSuffix(): String {
        return "/topic/gettopicteacherlist"
    }

    override fun parseExtension(extension: JSONObject?) {
        extension?.optJSONArray("users")?.let { array ->
            if (array.length() > 0) {
                for (i in 0 until array.length()) {
                    val item = MemberInfo().parseJson(array.optJSONObject(i))
                    // A later entry with the same uid replaces an earlier one. Neither map is ever
                    // cleared, so entries stay in place across reloads.
                    users[item.uid()] = item
                }
            }
        }

        extension?.optJSONArray("userviews")?.let { array ->
            if (array.length() > 0) {
                for (i in 0 until array.length()) {
                    UserViews().parseJson(array.optJSONObject(i)).let { item ->
                        views[item.uid] = item
                    }
                }
            }
        }
    }

    /**
     * Only values above 0 are sent as the limit.
     */
    fun setLimit(limit: Long) {
        mLimit = limit
    }
}
