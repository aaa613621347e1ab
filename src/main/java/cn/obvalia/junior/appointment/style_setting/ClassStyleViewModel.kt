/*
 * Loads the list of class styles and the student's current style, and saves a new choice.
 * getClassStyles runs a QueryRoutineSession whose URL callbacks fill two captured locals. Its
 * queryFinish reads those locals, so it relies on running after the callbacks. It then marks the
 * current style as selected and publishes the list through a StateFlow, or, with currentOnly,
 * posts only the current style to LiveData. setClassStyle sends the chosen style for the
 * AccountImpl user id and, on success, rebuilds the list.
 */
package cn.obvalia.junior.appointment.style_setting

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.cydevex.ui.widget.XCProgressHUD

import com.obvalia.account.AccountImpl
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.CoroutineQueryListener
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.json.JSONArray
import org.json.JSONObject

class ClassStyleViewModel: RendaVelViewModel() {
    private val _ClassStyleList = MutableStateFlow<ArrayList<ClassStyle>>(arrayListOf())
    val classStyles: StateFlow<ArrayList<ClassStyle>> = _ClassStyleList

    private val _CurrentStyle = MutableLiveData<ClassStyle>()
    val currentStyle: LiveData<ClassStyle> = _CurrentStyle

    /**
     * With currentOnly the list request is skipped and classStyles is left untouched.
     */
    fun getClassStyles(currentOnly: Boolean = false) {
        var currentStyle: ClassStyle? = null
        val defaultStyleList = arrayListOf<ClassStyle>()
        val param = JSONObject()
        param.put("stuid", AccountImpl.getImpl().getUserId())
        QueryRoutineSession.Companion.Builder(object : CoroutineQueryListener {
            override fun queryFinish() {
                // Nothing is posted when the get request failed or returned no items, so
                // currentStyle keeps its last value.
                if (currentOnly) {
                    currentStyle?.apply {
                        _CurrentStyle.postValue(this)
                    }
                    return
                }

                // Selection is matched by id only; if the list request failed, an empty list is
                // still emitted.
                currentStyle?.apply {
                    defaultStyleList.forEach {
                        if (it.id == this.id) {
                            it.selected = true
                        }
                    }
                }
                _ClassStyleList.value = defaultStyleList
            }
        }).apply {
            if (!currentOnly) {
                addUrl("/rtc/multi/room/teacher/tips/of/student/list", null) { task: HttpTask ->
                    task.result.let { result ->
                        if (result.success) {
                            result.json.optJSONObject("ent")?.apply {
                                optJSONArray("items")?.apply {
                                    for (index in 0 until length()) {
                                        optJSONObject(index)?.let {
                                            defaultStyleList.add(
                                                ClassStyle(
                                                    it.optString("index"),
                                                    it.optString("content"), false
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            addUrl("/rtc/multi/room/teacher/tips/of/student/get", param) { task: HttpTask ->
                task.result.let { result ->
                    if (result.success) {
                        result.json.optJSONObject("ent")?.apply {
                            optJSONArray("items")?.apply {
                                for (index in 0 until length()) {
                                    optJSONObject(index)?.let {
                                        currentStyle = ClassStyle(
                                            it.optString("index"),
                                            it.optString("content"), true
                                        )
                                        // Only the first non-null item is used, so for items with
                                        // indexes "2" then "5" the current style is "2".
                                        return@addUrl
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.build()
    }

    /**
     * Works as a toggle: with styles 1, 2 and 3 and style 2 selected, tapping 3 sends [3] and
     * leaves only 3 selected, while tapping 2 sends an empty list and leaves none selected.
     */
    fun setClassStyle(activity: Activity, classStyle: ClassStyle) {
        val jsonArray = JSONArray()
        // an already selected style is sent as an empty list to clear it
        if (!classStyle.selected) {
            jsonArray.put(classStyle.toJson())
        }

        // The HUD is dismissed in the listener whatever the outcome; on failure the list stays as
        // it was.
        XCProgressHUD.show(activity)
        HttpTaskBuilder("/rtc/multi/room/teacher/tips/of/student/set").
                addParam("stuid", AccountImpl.getImpl().getUserId()).
                addParam("items", jsonArray).setListener { query ->
                    XCProgressHUD.dismiss(activity)
            if (query.result.success) {
                val newList = arrayListOf<ClassStyle>()
                classStyles.value.forEach {
                    // Entries are copied rather than mutated, because StateFlow skips a value
                    // equal to its current one and ClassStyle equality includes selected.
                    newList.add(ClassStyle(it.id, it.name, if (classStyle.selected) false else it.id == classStyle.id))
                }

                _ClassStyleList.value = newList
            }
        }.execute()
    }
}
