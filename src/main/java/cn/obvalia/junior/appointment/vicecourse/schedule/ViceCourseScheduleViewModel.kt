/*
 * Requests paged lesson schedule lists and single lesson details from the server. loadSchedule
 * sends the stored offset. On success it replaces offset, hasMore and total with the values under
 * ent before posting the parsed lessons, so repeated calls walk forward through the pages.
 */
package cn.obvalia.junior.appointment.vicecourse.schedule

import android.app.Activity
import android.arch.lifecycle.MutableLiveData

import cn.obvalia.junior.appointment.model.ViceCourseLesson

import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import org.json.JSONObject

class ViceCourseScheduleViewModel : RendaVelViewModel() {
    val offset = MutableLiveData<Int>()
    val hasMore = MutableLiveData<Boolean>()
    val total = MutableLiveData<Int>()

    /**
     * Each call creates its own LiveData; a failed request posts null, which observers must tell
     * apart from an empty page.
     */
    fun loadSchedule(): MutableLiveData<List<ViceCourseLesson>> {
        val data = MutableLiveData<List<ViceCourseLesson>>()
        val params = JSONObject()
        params.put("offset", offset.value)
        BaseServerHelper.getInstance().request("/kidapi/ugc/curriculm/record/lesson/hold/list", params, object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(taskResult: NetworkTask) {
                if (taskResult.m_result.success) {
                    offset.value = taskResult.m_result._data.optJSONObject("ent").optInt("offset")
                    hasMore.value = taskResult.m_result._data.optJSONObject("ent").optBoolean("more")
                    total.value = taskResult.m_result._data.optJSONObject("ent").optInt("total")
                    data.value = ViceCourseLesson.parse(taskResult.m_result._data)
                } else {
                    data.value = null
                }

            }
        })
        return data
    }

    /**
     * Only lessonId goes into the request; courseId and the activity are handed to
     * ViceCourseDetailListener, which receives the response instead of the returned LiveData.
     */
    fun loadDetail(courseId: Long, lessonId: Long, activity: Activity): MutableLiveData<List<ViceCourseLesson>> {
        val data = MutableLiveData<List<ViceCourseLesson>>()
        val params = JSONObject()
        params.put("lessonid", lessonId)
        BaseServerHelper.getInstance().request("/kidapi/ugc/curriculm/record/lesson/detail" ,params, ViceCourseDetailListener(activity, courseId, lessonId))
        return data
    }
}
