/*
 * Query list of topics loaded from /topic/gettopiclist, with each item parsed into a Topic. The
 * ids in the response extension's "topics" array are kept for isMeJoined to look up.
 */
package cn.obvalia.topic.model

import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

class TopicList : QueryList<Topic>() {

    var mLimit = 0

    private val topicList = ArrayList<Long>()

    override fun parseItem(json: JSONObject?): Topic {
        return Topic().parse(json)
    }

    override fun fillQueryBody(json: JSONObject?) {
        super.fillQueryBody(json)
        // The limit is sent only when it is positive, so 0 leaves the key out.
        if (mLimit > 0) {
            json?.put("limit", mLimit)
        }
    }

    override fun getQueryUrlSuffix(): String {
        return "/topic/gettopiclist"
    }

    fun isMeJoined(topicId: Long): Boolean {
        return topicList.contains(topicId)
    }

    override fun parseExtension(extension: JSONObject?) {
        val array = extension?.optJSONArray("topics")
        var i = 0
        while (array != null && i < array.length()) {
            // Ids build up across responses and duplicates are kept. getLong throws if an entry
            // cannot be read as a number.
            topicList.add(array.getLong(i))
            i++
        }
    }
}
