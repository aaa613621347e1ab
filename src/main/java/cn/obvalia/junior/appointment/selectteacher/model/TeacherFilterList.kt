/*
 * Pages through teacher search results from the appoint teacher endpoint, building each request
 * from the course, grade and current filters. Profiles from the response's extension block fill a
 * uid-keyed map, and parseItem joins each item row to that map by uid, so it needs that uid
 * already stored. All setters route through setTripleMessage, which stores the filter, single flag
 * and stamp, then refreshes at once. A server-sent isfollow flag is read before items and sent
 * back on later requests, while refresh resets it to true.
 */
package cn.obvalia.junior.appointment.selectteacher.model

import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONArray
import org.json.JSONObject

class TeacherFilterList(private val mCourseId: Long, private val k12Grade: Int) : QueryList<FilterableTeacher>() {
    /**
     * When null, no voice, gender or country fields are added to the request.
     */
    private var teacherFilterData: TeacherFilterData? = null
    /**
     * Entries are added but never removed here, so profiles from earlier responses stay available
     * for lookups.
     */
    private val mUsers = HashMap<Long, ServicerProfile>()
    /**
     * Chooses the key the stamp is sent under: true gives stampsbyone, false gives appointstamps.
     */
    private var isSingle = true
    private var isFollow = true
    /**
     * Zero or negative means no stamp array is sent.
     */
    private var mStamps = 0L

    override fun parseItem(data: JSONObject?): FilterableTeacher? {
        if (data == null) {
            return null
        }
        val uid = data.optLong("uid")
        // A row whose uid has no stored profile yields null; a missing uid reads as 0.
        mUsers[uid]?.run {
            val isFollowed = data.optBoolean("isfollow")
            val isPreferred = data.optBoolean("isperferred")
            val isDefault = data.optBoolean("isdefault")
            return FilterableTeacher(this, isFollowed, isPreferred, isDefault)
        } ?: return null
    }

    /**
     * 参数组装
     *
     * 1、支持单独筛选每个字段
     * 2、支持单独传入 stamps
    以上两种条件都符合，直接请求后端筛选接口
     *
     * @param postData 请求参数
     */
    override fun fillQueryBody(postData: JSONObject?) {
        // Base class fields go in first; a later put with the same key would replace them.
        super.fillQueryBody(postData)
        postData?.put("kid", mCourseId)
        postData?.put("isfollow", isFollow)
        postData?.put("grade", k12Grade)
        postData?.put("limit", 5)

        teacherFilterData?.run {
            // NONE (0) means no preference, so the key is left out rather than sent as 0.
            if (voice != TeacherVoice.NONE) {
                postData?.put("voice", voice)
            }
            if (gender != TeacherGender.NONE) {
                postData?.put("gender", gender)
            }

            // Both country arrays are always sent while filter data exists, even when empty, e.g.
            // ["CN"] becomes "countries":["CN"].
            val countries = this.countries
            val arrayCountries = JSONArray()
            for (country in countries) {
                arrayCountries.put(country)
            }
            postData?.put("countries", arrayCountries)

            val notCountries = this.notCountries
            val arrayNotCountries = JSONArray()
            for (notCountry in notCountries) {
                arrayNotCountries.put(notCountry)
            }
            postData?.put("notcountries", arrayNotCountries)
        }
        // Example: isSingle true and stamps 1000 add "stampsbyone":[1000].
        if (mStamps > 0) {
            val stamps = JSONArray()
            stamps.put(mStamps)
            postData?.put(if (isSingle)"stampsbyone" else "appointstamps", stamps)
        }
    }

    override fun getQueryUrlSuffix(): String {
        return "/teacherapi/teachermg/appoint/teacher/get"
    }

    override fun parseExtension(extension: JSONObject?) {
        extension?.let {
            val jsonArray = it.optJSONArray("userinfos")
            // A null or empty array leaves the map as it was; a repeated uid overwrites the
            // earlier profile.
            if (jsonArray != null && jsonArray.length() > 0) {
                val len = jsonArray.length()
                for (i in 0 until len) {
                    val serviceProfile: MemberInfo =
                        ServicerProfile().parseJson(jsonArray.optJSONObject(i))
                    // The cast lets the MemberInfo-typed result go into the profile map that
                    // parseItem reads back.
                    @Suppress("UNCHECKED_CAST")
                    (mUsers as MutableMap<Long, MemberInfo>)[serviceProfile.uid()] = serviceProfile
                }
            }
        }
    }

    override fun parseNotItemEntityBeforeItems(entity: JSONObject?) {
        // A null entity or missing key falls back to true.
        isFollow = entity?.optBoolean("isfollow", true) ?: true
    }

    /**
     * Keeps the current single flag and stamp, so only the filter changes before the refresh.
     */
    fun setFilterData(filterData: TeacherFilterData?) {
        setTripleMessage(isSingle, mStamps, filterData)
    }

    /**
     * Keeps the current filter data and replaces only the single flag and stamp.
     */
    fun setSingleAndStamps(isSingle: Boolean, stamps: Long) {
        setTripleMessage(isSingle, stamps, teacherFilterData)
    }

    /**
     * Fields are set before refresh so the new request's fillQueryBody sees all three.
     */
    fun setTripleMessage(isSingle: Boolean, stamps: Long, filterData: TeacherFilterData?) {
        this.teacherFilterData = filterData
        this.isSingle = isSingle
        mStamps = stamps
        refresh()
    }

    /**
     * Clears loaded items before the base class fetches the next page, so earlier rows don't stay
     * in items beside new ones.
     */
    override fun queryMore() {
        items.clear()
        super.queryMore()
    }

    /**
     * Resets isFollow before the base refresh so a fresh query starts with isfollow true, whatever
     * the server last sent.
     */
    override fun refresh() {
        isFollow = true
        super.refresh()
    }
}
