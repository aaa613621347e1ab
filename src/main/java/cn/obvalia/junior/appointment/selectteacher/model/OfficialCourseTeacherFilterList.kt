/*
 * Queries teachers for one course with optional filters, returning FilterableTeacher items.
 * fillQueryBody writes the current filters into each request. parseExtension stores the response's
 * user profiles by id, and parseItem keeps only the entries whose uid already has a stored
 * profile. All setters except setSingle trigger refresh(), so setSingle must come before a
 * refreshing setter to reach the next query. The profile map is never cleared, so profiles build
 * up across refreshes.
 */
package cn.obvalia.junior.appointment.selectteacher.model

import android.text.TextUtils
import androidx.annotation.IntRange
import com.obvalia.talk.baseservice.query.QueryList
import com.rendavel.profile.domain.ServicerProfile
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OfficialCourseTeacherFilterList(private val mCourseId: Long, private val suffix: String) : QueryList<FilterableTeacher>() {

    companion object {
        const val FEATURE_TYPE_TAGS = 1
        const val FEATURE_TYPE_VOICE = 2
    }

    private var mCountry: String = ""
    private var mGender: Int = 0
    private val mTagIdList = ArrayList<Int>()
    private val mUsers = HashMap<Long, ServicerProfile>()
    private var mStamps: Long = 0
    private var isSingle = true
    /**
     * Holds the first id given to setTagIdList while featureType is FEATURE_TYPE_VOICE.
     */
    private var voice = 0

    /**
     * Set this before calling setTagIdList, because that setter routes ids by the current value.
     */
    @IntRange(from = FEATURE_TYPE_TAGS.toLong(), to = FEATURE_TYPE_VOICE.toLong())
    var featureType = FEATURE_TYPE_TAGS

    override fun parseItem(jsonObject: JSONObject?): FilterableTeacher? {
        if (jsonObject == null) {
            return null
        }
        // The uid comes from "uid", then "_id", and falls back to 0.
        val uid = if (jsonObject.has("uid")) jsonObject.optLong("uid") else if (jsonObject.has("_id")) jsonObject.optLong("_id") else 0L
        val teacher = mUsers[uid]
        if (teacher != null) {
            val teacherIsFollow = jsonObject.optBoolean("isfollow")
            // The third flag is read from "isperferred" and the fourth from "isdefault".
            val isfollow = jsonObject.optBoolean("isperferred")
            return FilterableTeacher(teacher, teacherIsFollow, isfollow,
                    jsonObject.optBoolean("isdefault"))
        }
        return null
    }

    @Throws(JSONException::class)
    override fun fillQueryBody(jsonObject: JSONObject?) {
        super.fillQueryBody(jsonObject)
        // kid is always sent; a gender of 0 or less and an empty country are left out, so they do
        // not filter.
        jsonObject?.put("kid", mCourseId)
        if (mGender > 0) {
            jsonObject?.put("gender", mGender)
        }

        if (!TextUtils.isEmpty(mCountry)) {
            jsonObject?.put("country", mCountry)
        }
        if (featureType == FEATURE_TYPE_TAGS) {
            if (!mTagIdList.isEmpty()) {
                val tagIds = JSONArray()
                for (id in mTagIdList) {
                    tagIds.put(id)
                }
                jsonObject?.put("tagids", tagIds)
            }
        } else if (featureType == FEATURE_TYPE_VOICE) {
            jsonObject?.put("voice", voice)
        }
        // For example, mStamps 5 with isSingle false sends "appointstamps": [5], while 0 or less
        // sends nothing.
        if (mStamps > 0) {
            val ss = JSONArray()
            ss.put(mStamps)
            jsonObject?.put(if (isSingle) "stamps" else "appointstamps", ss)
        }
        jsonObject?.put("isperferred", true)
    }

    override fun getQueryUrlSuffix(): String {
        return suffix
    }

    override fun parseExtension(jsonObject: JSONObject?) {
        val userinfos = jsonObject?.optJSONArray("userinfos")
        if (userinfos != null && userinfos.length() > 0) {
            val usersCount = userinfos.length()
            for (i in 0 until usersCount) {
                val user = ServicerProfile().apply { parseJson(userinfos.optJSONObject(i)) }
                // A later profile with the same id replaces the earlier one.
                mUsers[user.id()] = user
            }
        }
    }

    fun setCountry(country: String) {
        mCountry = country
        refresh()
    }

    fun setGender(gender: Int) {
        this.mGender = gender
        refresh()
    }

    fun setSingle(isSingle: Boolean) {
        this.isSingle = isSingle
    }

    fun setStamps(stamps: Long) {
        this.mStamps = stamps
        refresh()
    }

    /**
     * In voice mode only tagIds[0] is used, and an empty list keeps the previous voice. Both
     * branches refresh.
     */
    fun setTagIdList(tagIds: ArrayList<Int>) {
        if (featureType == FEATURE_TYPE_TAGS) {
            mTagIdList.clear()
            mTagIdList.addAll(tagIds)
        } else if (!tagIds.isEmpty()) {
            voice = tagIds[0]
        }
        refresh()
    }
}
