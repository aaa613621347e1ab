/*
 * Combines the junior homepage's data from two server requests, a paged course purchase list, a
 * homework list and the course status listener into one HomepageData posted on homepageLive. Each
 * source sets its own loaded flag in its callback and then calls publishIfReady, so data is posted
 * only once all five flags are true, in whatever order the callbacks arrive. refresh clears four
 * of the flags and restarts the loads. nextClassroomLive separately reports whether a next
 * classroom was found, and each course list update also copies the first purchase into
 * AppInstances.courseInfo.
 */
package cn.obvalia.talk.module.homepage.junior.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.appointment.model.TeacherCourseInfo
import cn.obvalia.talk.module.course.model.CourseListItem
import cn.obvalia.talk.module.course.model.CoursePurchase
import cn.obvalia.talk.module.course.model.list.CoursePurchaseList
import cn.obvalia.talk.module.homepage.junior.model.HomepageData
import cn.obvalia.talk.module.homepage.junior.model.LessonCn
import cn.obvalia.talk.module.homepage.junior.model.NextClassroom
import cn.obvalia.talk.module.homepage.junior.model.NextClassroom.NextLessonInfo
import cn.obvalia.talk.module.homework.HomeworkList
import cn.obvalia.talk.module.trade.course.CourseStatusManager
import cn.obvalia.talk.utils.tracking.EventTracker
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseui.utils.AccountHelper
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.profile.model.ProfileInfo
import com.obvalia.utils.AppContext
import org.json.JSONObject

class HomepageViewModel : RendaVelViewModel() {

    /**
     * There is one completion flag per source, and publishIfReady needs all five to be true;
     * refresh never clears tradeLoaded, so after the first status callback it stays true.
     */
    private var nextClassroomLoaded = false
    private var lessonCnLoaded = false
    private var courseListLoaded = false
    private var homeworkListLoaded = false
    private var tradeLoaded = false
    private var nextClassroom: NextClassroom? = null
    private var lessonCn: LessonCn? = null
    /**
     * Holds the last validity reported by CourseStatusManager, which is handed to HomepageData as
     * the trade flag.
     */
    private var hasTrade = false

    /**
     * Receives true only when a NextClassroom exists with a non-zero classroomId, and false
     * otherwise.
     */
    val nextClassroomLive = MutableLiveData<Boolean>()
    val homepageLive = MutableLiveData<HomepageData>()

    private var courseList: CoursePurchaseList? = null
    private var homeworkList: HomeworkList? = null

    init {
        // The lists are built once here with the account's userId at construction time, and
        // refresh only reloads them.
        courseList = CoursePurchaseList(AppInstances.getAccount().userId, 1)
        courseList?.autoLoadMore = true
        // Listeners fire even after a failed load, so a list error still sets its flag and cannot
        // hold back publishIfReady forever.
        courseList?.setNotifyListUpdateWhenError(true)
        courseList?.setStartIndex(1)
        // With autoLoadMore on, this can fire again for later pages, and each time it republishes
        // and rewrites the account course.
        courseList?.registerOnListUpdateListener {
            courseListLoaded = true
            publishIfReady()
            updateAccountCourse()
        }
        homeworkList = HomeworkList(true)
        homeworkList?.setNotifyListUpdateWhenError(true)
        homeworkList?.setStartIndex(1)
        homeworkList?.registerOnListUpdateListener {
            homeworkListLoaded = true
            publishIfReady()
        }
    }


    /**
     * Resets the per-source flags and then starts every load; results come back asynchronously
     * through the callbacks below.
     */
    fun refresh() {
        nextClassroomLoaded = false
        lessonCnLoaded = false
        courseListLoaded = false
        homeworkListLoaded = false

        loadNextClassroom()
        loadLessonCn()

        homeworkList?.refresh()
        courseList?.refresh()

        // Course status arrives only through this listener, which records it in hasTrade and marks
        // the trade source loaded.
        CourseStatusManager.addListener(object : CourseStatusManager.CourseStatusListener {
            override fun onCourseStatusChanged(isValid: Boolean) {
                tradeLoaded = true
                hasTrade = isValid
                publishIfReady()
            }
        })
    }

    private fun loadNextClassroom() {
        // The request body carries only the student id from the account.
        var params = JSONObject()
        params.put("stuid", AccountHelper.instance.account.userId)
        EventTracker.trackEvent(AppContext.getContext(), "Home_Kid_Page", "首页开始获取进教室接口")
        BaseServerHelper.getInstance()
            .request(
                "/kidapi/ugc/curriculm/record/lesson/next/classroom/info",
                params,
                object : NetworkTask.OnTaskFinishListener {
                    override fun onTaskFinish(task: NetworkTask) {
                        if (task.result.isSuccess) {
                            EventTracker.trackEvent(AppContext.getContext(), "Home_Kid_Page", "首页获取进教室接口成功")
                            var lessonInfo: NextLessonInfo? = null
                            // Lesson info is read only when ext has a nextlessoninfo key whose
                            // value is a JSON object, and otherwise lessonInfo stays null.
                            if (task.result.data.optJSONObject("ext")?.has("nextlessoninfo") == true) {
                                val nextLessonJson =
                                    task.result.data.optJSONObject("ext").optJSONObject("nextlessoninfo")
                                if (nextLessonJson != null) {
                                    val unitTitle = nextLessonJson.optString("unittitle")
                                    val subTitle = nextLessonJson.optString("subtitle")
                                    val background = nextLessonJson.optString("background")
                                    lessonInfo = NextLessonInfo(unitTitle, subTitle, background)
                                }
                            }
                            // An info block without any text is treated as absent
                            lessonInfo?.run {
                                if (TextUtils.isEmpty(background) && TextUtils.isEmpty(unitTitle) && TextUtils.isEmpty(
                                        subTitle
                                    )
                                ) {
                                    lessonInfo = null
                                }
                            }
                            // The classroom itself is parsed from the whole data object,
                            // independently of the lesson info read above.
                            nextClassroom = NextClassroom.parser.parse(task.result.data)
                            // If parsing yields nothing but ext still has nextlessoninfo, an empty
                            // NextClassroom is created to hold the lesson info. For example, a
                            // reply whose only content is ext.nextlessoninfo {unittitle: "Unit 1"}
                            // gives a new NextClassroom carrying that title.
                            if (nextClassroom == null) {
                                if (task.result.data.optJSONObject("ext")?.has("nextlessoninfo") == true) {
                                    nextClassroom = NextClassroom()
                                }
                            }
                            nextClassroom?.setLessonInfo(lessonInfo)
                        } else {
                            EventTracker.trackEvent(AppContext.getContext(), "Home_Kid_Page", "首页获取进教室接口失败")
                        }
                        // This is set on success and on failure alike, so a failed request does
                        // not block publishing.
                        nextClassroomLoaded = true
                        nextClassroomLive.postValue(nextClassroom?.let {
                            it.classroomId != 0L
                        } ?: false)
                        publishIfReady()
                    }
                })
    }

    private fun loadLessonCn() {
        BaseServerHelper.getInstance()
            .request(
                "/kidapi/ugc/curriculm/record/lesson/lessoncn",
                null,
                object : NetworkTask.OnTaskFinishListener {
                    override fun onTaskFinish(task: NetworkTask) {
                        if (task.result.isSuccess) {
                            // On failure lessonCn is left unchanged, but the flag below is still
                            // set.
                            lessonCn = LessonCn.parser.parse(task.result.data)
                        }
                        lessonCnLoaded = true
                        publishIfReady()
                    }
                })
    }

    // Posts the homepage data only once every source has finished loading
    private fun publishIfReady() {
        // Once every flag is true, each later callback posts a fresh HomepageData again until
        // refresh clears the flags.
        if (nextClassroomLoaded && lessonCnLoaded && courseListLoaded && homeworkListLoaded && tradeLoaded) {
            homepageLive.postValue(
                HomepageData(
                    nextClassroom,
                    lessonCn,
                    courseList,
                    homeworkList,
                    hasTrade
                )
            )
        }
    }

    // Stores the first purchased course as the account's current course
    private fun updateAccountCourse() {
        // Does nothing on an empty list. Otherwise item 0 must be a CourseListItem whose purchase
        // is a CoursePurchase, or the casts throw.
        if (courseList!!.itemCount() > 0) {
            val purchase = courseList?.itemAt(0) as CourseListItem?
            purchase!!.run {
                val coursePurchase = getPurchase() as CoursePurchase
                val courseInfo = TeacherCourseInfo(ProfileInfo(coursePurchase.teacherId))
                courseInfo.courseName = coursePurchase.name
                courseInfo.coverUrl = coursePurchase.coverUrl
                courseInfo.courseType = coursePurchase.type
                // The stored remaining lesson count is always 0 and is not taken from the
                // purchase.
                courseInfo.remainingLessons = 0
                AppInstances.courseInfo = courseInfo
            }
        }
    }
}
