/*
 * Lists the courses the logged-in user created by giving DataListViewModel a URL, a request body
 * and an item parser. parseExtension fills a uid-to-MemberInfo map, and parseItem uses that map to
 * set each course's owner. The map must be filled before items are parsed, and refresh clears it.
 */
package com.obvalia.course.create.list

import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.course.base.Course
import com.obvalia.talk.baseservice.course.CourseType
import org.json.JSONObject

class MyCreatedCourseViewModel : DataListViewModel<Course>() {
    private val users = HashMap<Long, MemberInfo>()

    override fun parseItem(item: JSONObject?): Course? {
        if (item != null) {
            return Course().parse(item).apply {
                // owner stays null when no user in the extension has a uid equal to ownerId.
                owner = users[ownerId]
            }
        }
        return null
    }

    override fun getPostData(): JSONObject {
        return JSONObject().apply {
            // The body asks for courses owned by the current user, of all course types, with
            // official set to 1.
            put("owner", AccountImpl.getImpl().userId)
            put("ctype", CourseType.kAll.value)
            put("official", 1)
        }
    }

    override fun getSuffixUrl(): String {
        return "/ugc/curriculum/get"
    }

    override fun parseExtension(extension: JSONObject?) {
        if (extension != null) {
            val array = extension.optJSONArray("users")
            if (array != null) {
                val length = array.length()
                for (i in 0 until length) {
                    val obj = array.optJSONObject(i)
                    if (obj != null) {
                        MemberInfo().parseJson(obj).also {
                            // A later entry with the same uid replaces the earlier one.
                            users[it.uid] = it
                        }
                    }
                }
            }
        }
    }

    override fun refresh() {
        users.clear()
        super.refresh()
    }
}
