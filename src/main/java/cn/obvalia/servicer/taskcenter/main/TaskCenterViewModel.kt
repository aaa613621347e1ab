/*
 * Fetches pages of recording tasks with a request built directly on NetworkTask. Paging state
 * lives in plain fields rather than LiveData. offset starts null, so the first request leaves it
 * out. Each successful response overwrites offset and hasMore for the next loadTasks call.
 */
package cn.obvalia.servicer.taskcenter.main

import androidx.lifecycle.MutableLiveData

import cn.obvalia.servicer.taskcenter.model.TaskItem

import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import org.json.JSONArray
import org.json.JSONObject

class TaskCenterViewModel : RendaVelViewModel() {
    var offset: Int? = null
    var hasMore: Boolean = false

    fun loadTasks(): MutableLiveData<List<TaskItem>> {
        val tasks = MutableLiveData<List<TaskItem>>()
        val params = JSONObject()
        // Every request asks for status 0 and sends the stored offset once one is known.
        params.put("status", 0)
        offset?.let { params.put("offset", it) }
        NetworkTask(ServerUrlUtil.httpsUrlWithSuffix("/rtc/generaltask/reviewclassroom/recording/task/list"),
            null, params, object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(taskResult: NetworkTask) {
                    if (taskResult.m_result.success) {
                        // Any exception while reading ent or parsing items, such as a missing ent
                        // object, ends in a null list instead of escaping the callback.
                        try {
                            val entObj = taskResult.m_result._data.optJSONObject("ent")
                            val items: JSONArray = entObj.optJSONArray("items")
                            hasMore = entObj.optBoolean("more")
                            // optInt gives 0 when offset is absent, so such a response makes the
                            // next call send offset 0.
                            offset = entObj.optInt("offset")
                            tasks.value = TaskItem.parse(items)
                        } catch (e: Exception) {
                            tasks.value = null
                        }
                    } else {
                        tasks.value = null
                    }
                }
            }).execute()
        return tasks
    }
}
