package com.rendavel.profile.model

import com.obvalia.talk.baseservice.query.QueryList
import com.rendavel.profile.domain.UserInfo
import org.json.JSONObject

/**
 * The students a teacher has taught, page by page from [urlSuffix], for the teacher [setUid] names.
 */
class TalkedStudentsList(private val urlSuffix: String) : QueryList<UserInfo>() {
    private var uid = 0L

    fun setUid(uid: Long) {
        this.uid = uid
    }

    override fun getQueryUrlSuffix(): String = urlSuffix

    override fun parseItem(itemJSON: JSONObject?): UserInfo? = itemJSON?.let { UserInfo().parseJson(it) }

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("uid", uid)
    }
}
