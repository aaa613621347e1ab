/*
 * Fills its lookup tables before each page's items: handleQuerySuccResult reads the authors into
 * userMap and the topic names into topicListJson, then passes the reply on to the base class, and
 * parseItem joins each Podcast with both.
 */
package cn.obvalia.moments.model

import android.text.TextUtils
import com.obvalia.account.image.MemberInfo
import org.json.JSONObject

/**
 * All members' moments, page by page ("filter" 1), or only those under one topic ("label") when
 * a topic id is given. Authors' cards and topic names come in the reply's "ext" as in
 * FansPodcastList.
 */
class GrowUpMomentsList @JvmOverloads constructor(private val labelId: Long = 0) : BaseMomentList() {
    /**
     * Never cleared, so cards from earlier pages stay; a later card with the same uid replaces the
     * older one.
     */
    private val userMap: HashMap<Long, MemberInfo> = hashMapOf()
    private var topicListJson: JSONObject? = null

    override fun getQueryUrlSuffix(): String = "/kidapi/ugc/live/getfans"

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("filter", 1)
        // With the default 0 no "label" key is sent.
        if (labelId != 0L) {
            postData?.put("label", labelId)
        }
    }

    override fun handleQuerySuccResult(result: JSONObject) {
        val extension = result.optJSONObject("ext")
        val users = extension?.optJSONArray("users")
        // The range is empty when users is null, so the !! only runs on an array.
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
        // Example: label 42 with an empty labelname takes labelinfos["42"] if that key is present;
        // label 0 skips the lookup.
        if (TextUtils.isEmpty(podcast.getActivityName()) && podcast.getActivity() != 0L) {
            val key = podcast.getActivity().toString()
            if (topicListJson?.has(key) == true) {
                podcast.setActivityName(topicListJson!!.optString(key))
            }
        }
        return podcast
    }
}
