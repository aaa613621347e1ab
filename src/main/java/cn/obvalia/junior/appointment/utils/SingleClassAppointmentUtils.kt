/*
 * Keeps the latest course-list response in object-wide fields and turns it into a booking action.
 * setData must run before handleCoursePurchase, which reads only the in-memory array, while
 * getMajorCurriculumInfo falls back to text saved under a per-account key. Bind results go both to
 * EventBus and to each registered listener.
 */
package cn.obvalia.junior.appointment.utils

import androidx.fragment.app.FragmentActivity

import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.constants.SingleClassAppointmentUtilsEventType
import com.obvalia.baselogic.constants.UserBind
import com.obvalia.course.R
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.SPUtil

import de.greenrobot.event.EventBus

import org.json.JSONArray
import org.json.JSONObject

object SingleClassAppointmentUtils {

    interface OnPurchaseCourseUserBind {
        fun onUserBind(userId: Long, memberInfo: MemberInfo)

        /**
         * Has an empty default body, so implementers may override only onUserBind.
         */
        fun onUserBindFrom(userId: Long, memberInfo: MemberInfo, from: String) {

        }
    }

    private var data: JSONObject? = null
    private var majorCurriculumInfo: JSONArray? = null
    private var userInfos: JSONObject? = null

    /**
     * The key is built from the current account value each time it is read.
     */
    private val userCourseListKey: Lazy<String> = object : Lazy<String> {
        override val value: String
            get() = "UserCourseList-${AccountImpl.L().b()}"

        // Always true, so the key never counts as pending.
        override fun isInitialized(): Boolean = true
    }


    private val listeners = ArrayList<OnPurchaseCourseUserBind>()

    /**
     * Posts to EventBus first, then calls each listener's onUserBindFrom before its onUserBind.
     */
    fun notifyUserBind(userId: Long, memberInfo: MemberInfo, from: String) {
        val event = Event(SingleClassAppointmentUtilsEventType.ON_BIND)
        event.c(UserBind(userId, memberInfo))
        EventBus.getDefault().post(event)
        listeners.forEach {
            it.onUserBindFrom(userId, memberInfo, from)
            it.onUserBind(userId, memberInfo)
        }
    }

    fun getMajorCurriculumInfo(): JSONArray? {
        // The parsed array is returned without being stored, so each call while the field is null
        // parses again; a parse failure returns null.
        if (majorCurriculumInfo == null) {
            val majorCurriculumListJson = SPUtil.h(userCourseListKey.value)
            try {
                return JSONArray(majorCurriculumListJson)
            } catch (e: Exception) {
            }
        }
        return majorCurriculumInfo
    }

    fun setData(jsonData: JSONObject?) {
        data = jsonData
        userInfos = jsonData?.optJSONObject("ext")?.optJSONObject("userinfos")
        majorCurriculumInfo = jsonData?.optJSONObject("ent")?.optJSONArray("majorcurriculuminfo")
        // With no array, toString gives "null", which JSONArray cannot parse, so
        // getMajorCurriculumInfo then returns null.
        SPUtil.n(userCourseListKey.value, majorCurriculumInfo.toString())
    }

    /**
     * Duplicate registrations are ignored, so each listener is called once per notification.
     */
    fun addBindListener(listener: OnPurchaseCourseUserBind) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Chooses by course count: more than one passes the whole response text to more; exactly one
     * calls fixed unless that course is forbidden; zero or no array shows the R.string.u2 text.
     * The analytics call runs in every case.
     */
    fun handleCoursePurchase(
        context:FragmentActivity,
        fixed: (MemberInfo, Long, Long, Int, Int) -> Unit,
        more: (String) -> Unit
    ) {
        majorCurriculumInfo?.apply {
            if (this.length() > 1) {
                more.invoke(data.toString())
            } else if (this.length() == 1) {
                // The first element must be a JSON object or the cast throws; missing numbers read
                // as 0 and a missing flag as false.
                val kid = (get(0) as JSONObject).optLong("kid")
                val teaid = (get(0) as JSONObject).optLong("teaid")
                val sid = (get(0) as JSONObject).optLong("sid")
                val stype = (get(0) as JSONObject).optInt("stype")
                val ctype = (get(0) as JSONObject).optInt("ctype")
                val fixedForbid = (get(0) as JSONObject).optBoolean("fixedforbid")
                val fixedForbidAlert = (get(0) as JSONObject).optString("fixedforbidalert")
                if (fixedForbid) {
                    RendavelToastUtils.e(fixedForbidAlert)
                } else {
                    fixed.invoke(MemberInfo(teaid), kid, sid, stype, ctype)
                }
            } else {
                RendavelToastUtils.e(context.getString(R.string.u2))
            }
        } ?: run {
            RendavelToastUtils.e(context.getString(R.string.u2))
        }
        UMAnalyticsHelper.f(context, "Home_Kid_Page", "点击课程-预约按钮-跳预约")
    }

    fun removeBindListener(listener: OnPurchaseCourseUserBind) {
        listeners.remove(listener)
    }

}
