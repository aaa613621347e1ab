/*
 * Fetches the course types a student can book, either for one teacher or for a study plan, and
 * hands the parsed list to one of two caller callbacks. Both requests send is_k12_version=true,
 * are bound to the activity's lifecycle, and pass successful responses to parseResultData, which
 * picks between a toast, the fixed callback or the more callback. An unsuccessful result calls
 * neither callback.
 */
package cn.obvalia.junior.appointment.operation

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.model.SelectCourseContent
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import org.json.JSONObject

object CourseTypeOperation {

    private const val KEY_TEAID = "teaid"

    /**
     * 解析请求数据
     * @param activity Activity 上下文管理
     * @param result JSONObject 请求结果
     * @param fixed Function1<SelectCourseContent, Unit> 单一课程回调
     * @param more Function1<List<SelectCourseContent>, Unit> 多种课程回调
     */
    private fun parseResultData(
        activity: Activity,
        result: JSONObject,
        fixed: (SelectCourseContent) -> Unit,
        more: (MutableList<SelectCourseContent>) -> Unit
    ) {
        // Routing depends only on the list size and, for a single course, on its fixedforbid flag
        // and k12Grade.
        val selectCourseContentList = SelectCourseContent.parse(result)
        val selectCourseSize = selectCourseContentList.size
        when {
            // An empty list shows the string resource E0 and calls no callback.
            selectCourseSize == 0 -> {
                RendavelToastUtils.showLENGTH_SHORT(activity.getString(R.string.E0))
            }
            selectCourseSize == 1 -> {
                val course = selectCourseContentList[0]
                // A forbidden single course shows its own alert text instead of calling either
                // callback.
                if (course.fixedforbid) {
                    RendavelToastUtils.showLENGTH_SHORT(course.fixedforbidalert)
                } else {
                    when {
                        // A single course with k12Grade above 0 still goes to more as a
                        // one-element list; for example k12Grade 3 routes to more, while k12Grade
                        // 0 routes to fixed.
                        course.k12Grade > 0 -> {
                            more(selectCourseContentList)
                        }
                        else -> {
                            fixed(course)
                        }
                    }
                }
            }
            selectCourseSize > 1 -> {
                more(selectCourseContentList)
            }
        }
    }

    /**
     * 根据老师id获取课程类型列表信息
     * @param activity Activity 上下文管理
     * @param teacherId Long 老师Id
     * @param fixed Function1<SelectCourseContent, Unit> 单一课程回调
     * @param more Function1<List<SelectCourseContent>, Unit> 多种课程回调
     */
    fun courseTypeWithTeacherId(
        activity: FragmentActivity, teacherId: Long, fixed: (SelectCourseContent) -> Unit, more: (MutableList<SelectCourseContent>) -> Unit
    ) {

        HttpTaskBuilder("/kidapi/ugc/curriculum/student/hold/withteaid").addParam(
            "${CourseTypeOperation.KEY_TEAID}", teacherId
        ).addParam("is_k12_version", true).setLifecycleOwner(activity).setListener {
            // A null response or a failed result is dropped without any toast or callback.
            it?.run {
                if (this.result.isSuccess) {
                    parseResultData(activity, result.data, fixed, more)
                }
            }
        }.execute()
    }

    /**
     * 获取学习计划类型列表
     * @param activity Activity 上下文
     * @param fixed Function1<SelectCourseContent, Unit>单一课程回调
     * @param more Function1<List<SelectCourseContent>, Unit>多种课程回调
     */
    fun studyPlanCourseTypeList(
        activity: FragmentActivity, fixed: (SelectCourseContent) -> Unit, more: (MutableList<SelectCourseContent>) -> Unit
    ) {
        HttpTaskBuilder("/kidapi/appointment/bind/coursetype/list").addParam("is_k12_version", true).setLifecycleOwner(activity).setListener {
            it?.run {
                if (this.result.isSuccess) {
                    parseResultData(activity, result.data, fixed, more)
                }
            }
        }.execute()
    }
}
