/*
 * Holds screen state for one module: one LiveData of TprState per integer type, plus posts through
 * ApiClient whose answers either fill the posterUrls LiveData or go to GuideVideoCallback.
 * loadSheetPosters turns a course's sheet list into poster URLs.
 */
package cn.obvalia.talk.module.tpr.viewmodel

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.util.SparseArray

import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.tpr.model.TprState

import com.obvalia.network.NetworkTask.OnTaskFinishListener
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import org.json.JSONException
import org.json.JSONObject

class TprViewModel : RendaVelViewModel() {

    /**
     * Keyed by type; observeByType adds entries the first time a type is observed, and none are
     * ever removed.
     */
    private val liveDataMap = SparseArray<MutableLiveData<TprState>>()

    val posterUrls = MutableLiveData<ArrayList<String>>()

    fun observeByType(owner: LifecycleOwner, type: Int, observer: Observer<TprState>) {
        if (liveDataMap.get(type) == null) {
            liveDataMap.put(type, MutableLiveData())
        }
        // A fresh TprState(type) is posted on every call, so every observer already attached to
        // that type also gets a new state, delivered later on the main thread.
        liveDataMap[type]?.observe(owner, observer)
        liveDataMap[type]?.postValue(TprState(type))
    }

    fun loadSheetPosters(cid: Long) {
        ApiClient.post(
            "/ugc/curriculum/base/coursewarex/pub/get",
            JSONObject().apply {
                try {
                    put("cid", cid)
                } catch (e: JSONException) {
                }
            },
            OnTaskFinishListener { networkTask ->
                if (networkTask.m_result.success) {
                    // A missing ent, data or sheets level gives null here, so the list below stays
                    // empty and an empty list is still posted.
                    val sheets = networkTask.m_result._data
                        .optJSONObject("ent")
                        ?.optJSONObject("data")
                        ?.optJSONArray("sheets")
                    val urls = ArrayList<String>()

                    if (sheets != null && sheets.length() > 0) {
                        (0 until sheets.length()).forEach { index ->
                            sheets.optJSONObject(index).optString("extraConfig")?.let {
                                // Each extraConfig is itself JSON text, and one that fails to
                                // parse is skipped. For example, three sheets, one unparsable and
                                // one without a poster, give a single URL.
                                try {
                                    JSONObject(it).optJSONObject("poster")?.let {
                                        urls.add(it.optString("origin"))
                                    }
                                } catch (e: JSONException) {
                                }
                            }
                        }
                    }
                    posterUrls.postValue(urls)
                }
            })
    }

    fun performGuideVideoTask(taskId: Long, uri: String) {
        ApiClient.post(
            "/rtc/generaltask/coursewarex/guide/video/task/perform",
            JSONObject().apply {
                try {
                    put("taskid", taskId)
                    put("uri", uri)
                } catch (e: JSONException) {
                }
            },
            GuideVideoCallback)
    }
}
