package cn.obvalia.moments.model

import com.obvalia.baselogic.base.AccountHelper
import org.json.JSONObject

/**
 * The moments one member posted, page by page.
 */
class PodcastByUidList(private val uid: Long) : BaseMomentList() {

    override fun getQueryUrlSuffix(): String = "/ugc/live/list"

    override fun parseItem(itemJSON: JSONObject?): Podcast? = itemJSON?.let { Podcast().parse(it) }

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
