/*
 * Sends a suffix and an optional JSON body through HttpRequester and passes each finished task on
 * to the caller's listener.
 */
package cn.obvalia.talk.module.certificate.model

import cn.obvalia.talk.common.HttpRequester
import base.network.http.DownloadCallback
import org.json.JSONObject

object DataRepository {

    fun getData(suffix: String, json: JSONObject?,
                listener: DownloadCallback.OnTaskFinishListener) {
        HttpRequester.request(suffix, json, object : DownloadCallback.OnTaskFinishListener {
            override fun onTaskFinish(task: DownloadCallback) {
                // Forwards the same task object unchanged, so the caller reads the result
                // directly.
                listener.onTaskFinish(task)
            }
        })
    }
}
