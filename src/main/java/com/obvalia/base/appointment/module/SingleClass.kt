/*
 * Models one scheduled class. parse fills its fields from a JSON object and returns the same
 * instance, setTeacher and setCourseName add data from other sources, and the getters combine the
 * two. The teacher is found by matching the parsed teacher id against the profiles stored by id.
 * The derived flags come from the ctype, sectype and tp codes.
 */
package com.obvalia.base.appointment.module

import android.text.TextUtils
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.TimeUtil
import java.io.Serializable
import org.json.JSONObject

class SingleClass : Serializable {
    var mLessonId: Long = 0
        private set
    var mStamp: Long = 0
        private set
    var mCourseId: Long = 0
        private set
    var mTeacherId: Long = 0
        private set
    var mCourseWareId: Long = 0
        private set
    var mSectionId: Long = 0
        private set
    var mReviewId: Long = 0
        private set
    private var mTitle: String = ""
    var mClassType: Int = 0
        private set
    var mSecType: Int = 0
        private set // 1 复习课, 0 正式课
    private var mTp: Int = 0 // 1 试听课, 0 非试听课
    private var mCourseName: String? = null
    private var mGradeText: String? = null
    var mPreviewId: Long = 0
        private set
    private var mAiEntrance: String? = null
    private var mWordPreview: String? = null

    /**
     * Profiles keyed by their id(). getTeacher reads only the entry whose key equals mTeacherId.
     */
    private val mUsersMap: HashMap<Long, ServicerProfile>

    val isAiClass: Boolean
        get() = mClassType == 1

    val isEvaluation: Boolean
        get() = mTp == 1

    /**
     * Returns an empty string unless the third-party app id is "palfih-cn" or the instance is the
     * Chinese version. In those cases it returns the parsed ai_entrance value.
     */
    val aiEntrance: String?
        get() {
            // 仅 palfih-cn 或指定实例返回入口
            return if (BaseApp.getInstance().thirdPartyAppId != "palfih-cn"
                && !AppInstanceHelper.getInstance().isChineseVersion()
            )
                ""
            else
                mAiEntrance
        }

    init {
        mUsersMap = HashMap()
    }

    fun isReviewClass(): Boolean {
        return mSecType == 1
    }

    /**
     * Overwrites the fields in place and returns this for chaining. A null json leaves every field
     * as it was, and missing keys give 0 or empty strings.
     */
    fun parse(json: JSONObject?): SingleClass {
        json?.let {
            mLessonId = it.optLong("lessonid")
            mStamp = it.optLong("stamp")
            mCourseId = it.optLong("kid")
            mTeacherId = it.optLong("teaid")
            mCourseWareId = it.optLong("coursewareid")
            mReviewId = it.optLong("reviewid")
            mPreviewId = it.optLong("previewid")
            mSectionId = it.optLong("secid")
            mTitle = it.optString("title")
            mClassType = it.optInt("ctype")
            mSecType = it.optInt("sectype")
            mTp = it.optInt("tp")
            mGradeText = it.optString("gradekidtitle")
            mAiEntrance = it.optString("ai_entrance")
            mWordPreview = it.optString("word_preview_url")
        }
        return this
    }

    fun reserveTime(): String {
        // The stamp is in seconds and is scaled to milliseconds before it is formatted as hours
        // and minutes, e.g. 90 becomes 90000.
        return TimeUtil.getTimeStr(mStamp * 1000, "HH:mm")
    }

    fun setTeacher(servicerProfile: ServicerProfile?) {
        servicerProfile?.let {
            // Any earlier profile with the same id is replaced, so the map holds at most one
            // profile per id.
            if (mUsersMap.containsKey(it.id())) {
                mUsersMap.remove(it.id())
            }

            mUsersMap[it.id()] = it
        }
    }

    fun getTeacher(): ServicerProfile? {
        return mUsersMap[mTeacherId]
    }

    fun getTitle(): String {
        return if (TextUtils.isEmpty(mTitle)) {
            ""
        } else {
            mTitle.trim()
        }
    }

    fun getWordPreview(): String? {
        return mWordPreview
    }

    fun getCourseName(): String? {
        // The parsed grade text wins whenever it is non-empty. The name from setCourseName is used
        // only when it is empty.
        return if (TextUtils.isEmpty(mGradeText)) {
            mCourseName
        } else {
            mGradeText
        }
    }

    fun setCourseName(courseName: String?) {
        mCourseName = courseName
    }

    /**
     * Taken from the tp code, not from sectype: 1 when tp is 1, otherwise 0.
     */
    val reviewStatus: Int
        get() = if (isEvaluation) 1 else 0
}
