package cn.obvalia.moments.model

import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.AccountHelper
import org.json.JSONObject

/**
 * The moments one member posted, page by page. The author's card comes in the reply's "ext"
 * ("users"), read before the page's items so that each moment gets its author.
 */
class PodcastByUidList(private val uid: Long) : BaseMomentList() {
    private val userMap: HashMap<Long, MemberInfo> = hashMapOf()

    override fun getQueryUrlSuffix(): String = "/ugc/live/list"

    override fun parseExtension(extension: JSONObject?) {
        val users = extension?.optJSONArray("users") ?: return
        for (i in 0 until users.length()) {
            users.optJSONObject(i)?.let { MemberInfo().parseJson(it).apply { userMap[uid()] = this } }
        }
    }

    override fun parseItem(itemJSON: JSONObject?): Podcast? =
        itemJSON?.let { Podcast().parse(it).apply { setMemberInfo(userMap[uid()]) } }

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("uid", uid)
    }

    companion object {
        private var myNewsList: PodcastByUidList? = null

        /**
         * The signed-in user's own list, shared by the screens that add, change or delete the
         * user's moments; a new list is made when another user signs in.
         */
        @JvmStatic
        @Synchronized
        fun getMyNewsList(): PodcastByUidList {
            val uid = AccountHelper.getAccount().uid
            myNewsList?.let {
                if (it.uid == uid) {
                    return it
                }
            }
            return PodcastByUidList(uid).also { myNewsList = it }
        }
    }
}
