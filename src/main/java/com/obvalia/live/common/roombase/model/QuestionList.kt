package com.obvalia.live.common.roombase.model

import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.account.image.MemberInfo
import com.obvalia.live.common.model.Question
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/**
 * The questions of a live room, page by page from the given path (the answered or the unanswered
 * ones, as answered says; the path alone tells the server which).
 * The server's "count" is the number of questions in all; the askers the reply's "users" name are
 * cached, so rows can show their names.
 */
@Suppress("UNUSED_PARAMETER")
class QuestionList(private val suffix: String, private val liveId: Long, answered: Boolean) :
    QueryList<Question>() {

    var questionCount = 0
        private set

    override fun getQueryUrlSuffix(): String = suffix

    override fun parseItem(itemJSON: JSONObject?): Question? = itemJSON?.let { Question().parse(it) }

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("lid", liveId)
    }

    override fun parseNotItemEntityBeforeItems(entity: JSONObject?) {
        questionCount = entity?.optInt("count", questionCount) ?: questionCount
    }

    override fun parseExtension(extension: JSONObject?) {
        val users = extension?.optJSONArray("users") ?: return
        for (i in 0 until users.length()) {
            MemberInfoManager.getInstance().cacheMemberInfo(MemberInfo().parseJson(users.optJSONObject(i)))
        }
    }

    /** The question the room showed at time (in ms, as the recording plays), or null. */
    fun findQuestion(time: Long): Question? =
        items.firstOrNull { it.startTime * 1000L <= time && time < it.endTime * 1000L }

    /** Takes an answered or ignored question off the list; the count goes down with it. */
    fun remove(question: Question) {
        if (items.removeAll { it.questionId == question.questionId }) {
            if (questionCount > 0) questionCount--
            notifyListUpdate()
        }
    }
}
