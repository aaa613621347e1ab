/*
 * Holds process-wide course state in a singleton. init replaces the major course list from
 * curriculum JSON and also stores that JSON under a per-user key. getCourseName and
 * startScheduleCourse read only that in-memory list, so they see an empty list until init has run.
 * bindTeacher sends a bind both as an EventBus event and to every listener added through
 * registerUserBindListener.
 */
package cn.obvalia.junior.appointment.component.data

import androidx.fragment.app.FragmentActivity

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.model.SelectCourseContent

import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.constants.SingleClassAppointmentUtilsEventType
import com.obvalia.baselogic.constants.UserBind
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.storage.AppKeyValueStore

import de.greenrobot.event.EventBus

import org.json.JSONObject

/**
 * 课程信息
 * 包含课程列表信息，以及选课后绑定用户的信息
 */
object SingleClassAppointmentUtils {
    /**
     * Built lazily on first use, so the uid is read once and the key stays fixed for as long as
     * this object lives.
     */
    private val kUserCourseList by lazy {
        "UserCourseList-${AccountImpl.getImpl().uid}"
    }

    //用户绑定回调列表
    private val userBindListeners = ArrayList<OnPurchaseCourseUserBind>()

    //大课程列表
    private var majorCourseList: List<SelectCourseContent> = ArrayList()

    /**
     * 绑定课程用户
     * @param kid 课程id
     * @param memberInfo 用户的信息
     * @param from 绑定的来源
     */
    fun bindTeacher(
        kid: Long,
        memberInfo: MemberInfo,
        from: String
    ) {
        //绑定用户广播
        val event = Event(SingleClassAppointmentUtilsEventType.ON_BIND)
        // The event carries only kid and memberInfo; the from value reaches only the registered
        // listeners.
        event.setData(UserBind(kid, memberInfo))
        EventBus.getDefault().post(event)
        // Listeners run after the event is posted, in registration order.
        userBindListeners.forEach {
            it.onBindFrom(kid, memberInfo, from)
        }
    }

    /**
     * 根据课程id（或子课程id）获取课程名称
     */
    fun getCourseName(kid: Long): String? {
        val courses = ArrayList<SelectCourseContent>()
        majorCourseList.forEach {
            // A major course matches on its own kid or, only when k12Grade > 0, on any sub-course
            // kid; for example, kid 12 matches a course with kid 5 and k12Grade 1 that has a
            // sub-course with kid 12.
            if (it.kid == kid || (it.k12Grade > 0 && it.subCourses.any { kc -> kc.kid == kid })) {
                courses.add(it)
            }
        }
        // Only the first match in list order gives the title; with no match the result is null.
        return if (courses.isNotEmpty()) {
            val course = courses[0]
            return course.courseTitle
        } else {
            null
        }
    }

    /**
     * 刷新大课程列表
     */
    fun init(curriculumInfo: JSONObject?) {
        majorCourseList =
            curriculumInfo?.let {
                SelectCourseContent.parse(it)
            } ?: ArrayList()
        // For a null curriculumInfo the list becomes empty, and Kotlin's toString on null stores
        // the text "null".
        AppKeyValueStore.putString(kUserCourseList, curriculumInfo.toString())
    }

    /**
     * 注册绑定监听器
     * @param listener 对应的监听器
     */
    fun registerUserBindListener(listener: OnPurchaseCourseUserBind) {
        // The contains check keeps a listener from being added twice, so it is called once per
        // bind.
        if (!userBindListeners.contains(listener)) {
            userBindListeners.add(listener)
        }
    }

    fun unregisterUserBindListener(listener: OnPurchaseCourseUserBind) {
        userBindListeners.remove(listener)
    }

    /**
     * Empty list: shows a toast. Exactly one course: shows its fixedforbidalert if fixedforbid is
     * set, calls more with the one-item list if k12Grade > 0, and calls fixed otherwise. Two or
     * more courses: always calls more.
     */
    fun startScheduleCourse(
        context: FragmentActivity,
        fixed: (content: SelectCourseContent) -> Unit,
        more: (courses: List<SelectCourseContent>) -> Unit
    ) {
        //要判断是1对1。还是1对多
        if (majorCourseList.isEmpty()) {
            RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.E0))
        } else if (majorCourseList.size == 1) { //如果有且只有一个，就不需要弹窗了
            val course = majorCourseList[0]
            if (course.fixedforbid) {
                RendavelToastUtils.showLENGTH_SHORT(course.fixedforbidalert)
            } else {
                //大课程只有一门的时候，1v1
                if (course.k12Grade > 0) {
                    more(majorCourseList)
                } else {
                    fixed(course)
                }
            }
        } else {
            more(majorCourseList)
        }
    }
}
