package com.rendavel.profile.model

import com.obvalia.talk.baseservice.query.QueryList
import com.obvalia.talk.baseui.model.banner.Banner
import org.json.JSONObject

/**
 * The banners at the top of a teacher's profile, for the teacher [teacherId] names.
 */
class ServicerProfileTopBanners(private val teacherId: Long) : QueryList<Banner>() {
    override fun getQueryUrlSuffix(): String = "/profile/teacher/banners"

    override fun parseItem(itemJSON: JSONObject?): Banner? = itemJSON?.let { Banner().parseJson(it) }

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("teacher_id", teacherId)
    }
}
