/*
 * Loads one page of lesson history records and exposes the paging state as LiveData. Each
 * loadHistory call sends the current offset value. On success it writes the server's offset, more
 * flag and total into the shared fields before posting the parsed list. The next call therefore
 * continues from where the server stopped.
 */
package cn.obvalia.junior.afterclass.vicecourse

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import cn.obvalia.junior.afterclass.model.ViceCourseRecord

import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseui.utils.BaseServerHelper

import org.json.JSONObject

class ViceCourseRecordViewModel(application: Application) : AndroidViewModel(application) {
    val offset = MutableLiveData<Int>()
    val hasMore = MutableLiveData<Boolean>()
    val total = MutableLiveData<Int>()

    /**
     * Returns a fresh LiveData on every call, so observers of an earlier page never see later
     * pages; a failed request posts null rather than an empty list.
     */
    fun loadHistory(): MutableLiveData<List<ViceCourseRecord>> {
        val history = MutableLiveData<List<ViceCourseRecord>>()
        val params = JSONObject()
        params.put("offset", offset.value)
        BaseServerHelper.getInstance().request("/kidapi/ugc/curriculm/record/lesson/history/list", params, object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(taskResult: NetworkTask) {
                if (taskResult.m_result.success) {
                    offset.value = taskResult.m_result._data.optJSONObject("ent").optInt("offset")
                    hasMore.value = taskResult.m_result._data.optJSONObject("ent").optBoolean("more")
                    total.value = taskResult.m_result._data.optJSONObject("ent").optInt("total")
                    history.value = ViceCourseRecord.parse(taskResult.m_result._data)
                } else {
                    history.value = null
                }
            }

        })
        return history
    }
}
