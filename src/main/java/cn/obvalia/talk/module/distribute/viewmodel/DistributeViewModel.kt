/*
 * Loads the list of dispatched appointment entries and a cooldown value, and holds both in
 * MutableLiveData for the screen to observe. loadTeaList posts to the list endpoint, reads "items"
 * and "cooldowntime" from the "ent" object of the response, and publishes both. acceptAppointment
 * and rejectAppointment each send their own request and, on success, call loadTeaList again so
 * observers see the refreshed list. Every failure goes to the caller's failed callback with the
 * response's error message.
 */
package cn.obvalia.talk.module.distribute.viewmodel

import android.arch.lifecycle.MutableLiveData
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.distribute.model.DistributeItem
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DistributeViewModel : RendaVelViewModel(){

    /**
     * Replaced by a new list on each successful load; postValue lets the network callback publish
     * it from any thread.
     */
    val distributeItems = MutableLiveData<ArrayList<DistributeItem>>()

    /**
     * Set from the list response and later sent back by rejectAppointment as "cooldowntime"; it
     * stays null until a load has finished.
     */
    val cooldownTime = MutableLiveData<Int>()

    /**
     * 获取自动教课约课老师列表
     */
    fun loadTeaList(failed: (errorMessage: String) -> Unit) {
        ApiClient.post(
                "/kidapi/dispatch/auto/appointment/tea/list",
                JSONObject(),
                object : NetworkTask.OnTaskFinishListener {
                    override fun onTaskFinish(task: NetworkTask) {
                        if (task.response.success) {
                            val items = arrayListOf<DistributeItem>()

                            // A missing "ent" or "items" gives an empty list, and that list is
                            // still posted, so earlier rows are cleared; array entries that are
                            // not JSON objects are skipped.
                            task.response.json.optJSONObject("ent")?.optJSONArray("items")?.let {
                                (0 until it.length()).forEach { index ->
                                    it.optJSONObject(index)?.let { item ->
                                        items.add(DistributeItem.parse(item))
                                    }
                                }
                            }

                            distributeItems.postValue(items)
                            // Posts null when "ent" is absent, and 0 when "ent" exists without
                            // "cooldowntime", because optInt defaults to 0.
                            cooldownTime.postValue(task.response.json.optJSONObject("ent")?.optInt("cooldowntime"))
                        } else {
                            failed.invoke(task.response.errorMessage())
                        }
                    }
                }
        )
    }

    /**
     * 接受约课
     */
    fun acceptAppointment(id: Long, failed: (errorMessage: String) -> Unit) {
        val params = JSONObject()
        try {
            // Any JSONException is swallowed, so the request is still sent, just without "dispid".
            params.put("dispid", id)
        } catch (ignore: JSONException) {
        }

        ApiClient.post(
                "/kidapi/dispatch/auto/appointment/accept",
                params,
                object : NetworkTask.OnTaskFinishListener {
                    override fun onTaskFinish(task: NetworkTask) {
                        if (task.response.success) {
                            // The reload shares the same failed callback, so a failure in the
                            // follow-up list request is reported as if the accept had failed.
                            loadTeaList(failed)
                        } else {
                            failed.invoke(task.response.errorMessage())
                        }
                    }
                }
        )
    }

    /**
     * 拒绝约课
     * @param distributeIds 拒绝约课列表
     * @param cooldown 是否设置冷却
     */
    fun rejectAppointment(
            distributeIds: ArrayList<Long>,
            cooldown: Boolean,
            failed: (errorMessage: String) -> Unit
    ) {
        val params = JSONObject()
        val array = JSONArray()
        try {
            for (id in distributeIds) {
                array.put(id)
            }
            params.put("dispids", array)
            params.put("cooldown", cooldown)
            // Sends the cooldown from the last completed list load; if none has finished, the
            // value is null and org.json drops the key.
            params.put("cooldowntime", cooldownTime.value)
        } catch (ignore: JSONException) {
        }

        ApiClient.post(
                "/kidapi/dispatch/auto/appointment/reject",
                params,
                object : NetworkTask.OnTaskFinishListener {
                    override fun onTaskFinish(task: NetworkTask) {
                        if (task.response.success) {
                            // As with accept, success triggers a fresh list load rather than
                            // removing the rejected ids locally.
                            loadTeaList(failed)
                        } else {
                            failed.invoke(task.response.errorMessage())
                        }
                    }
                }
        )
    }
}
