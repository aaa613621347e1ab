/*
 * Sends five label requests to the server. Each one is built with HttpTaskBuilder, given the
 * caller's lifecycle owner and a listener, and then executed. Each method passes the reply to one
 * of the listener interfaces declared here. Reading the labels splits the reply's "ent" object
 * into three lists through parseLabels. The three requests that send a label pass label.label as
 * the "label" parameter. The methods share no state, so they may be called in any order, and each
 * callback runs from the task's own listener.
 */
package com.obvalia.teacher.settings.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.account.profile.UserLabel
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONArray

/**
 * The label pages' requests: the member's own labels ("ulabels"), the labels one of them can be
 * shown first from ("alllabels") and the offered ones ("reclabels") from /label/get, adding and
 * removing an own label, and reading and setting the label shown first.
 */
object TagsOperation {

    /**
     * Receives the lists read from "ulabels", "alllabels" and "reclabels", in that order. Each is
     * a new ArrayList from parseLabels and may be empty.
     */
    interface OnGetUserLabels {
        fun onGetUserLabels(
            selectedLabels: ArrayList<UserLabel>,
            customLabels: ArrayList<UserLabel>,
            recommendedLabels: ArrayList<UserLabel>
        )
    }

    /**
     * One of the two runs each time the task's listener fires. The failure message is whatever
     * errorMessage() returns, and it may be null.
     */
    interface OnAddUserLabel {
        fun onAddFailed(message: String?)
        fun onAddSuccess()
    }

    interface OnDeleteUserLabel {
        fun onDeleteFailed(message: String?)
        fun onDeleteSuccess()
    }

    fun interface OnGetCurrentLabel {
        fun onGetCurrentLabel(label: UserLabel)
    }

    fun interface OnSetCurrentLabel {
        fun onSetCurrentLabel()
    }

    /** A failed request calls nothing; a missing list comes as an empty one. */
    @JvmStatic
    fun getUserLabels(owner: LifecycleOwner?, listener: OnGetUserLabels) {
        HttpTaskBuilder("/label/get")
            .setLifecycleOwner(owner)
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    // If data or "ent" is missing, ent is null. Each optJSONArray call then yields
                    // null, which parseLabels turns into an empty list, so the listener still runs
                    // with three empty lists.
                    val ent = result.data?.optJSONObject("ent")
                    listener.onGetUserLabels(
                        parseLabels(ent?.optJSONArray("ulabels")),
                        parseLabels(ent?.optJSONArray("alllabels")),
                        parseLabels(ent?.optJSONArray("reclabels"))
                    )
                }
            }.execute()
    }

    @JvmStatic
    fun addUserLabel(owner: LifecycleOwner?, label: UserLabel, listener: OnAddUserLabel) {
        HttpTaskBuilder("/label/add")
            .addParam("label", label.label)
            .setLifecycleOwner(owner)
            .setListener { task ->
                if (task.result.success) {
                    listener.onAddSuccess()
                } else {
                    listener.onAddFailed(task.result.errorMessage())
                }
            }.execute()
    }

    @JvmStatic
    fun deleteUserLabel(owner: LifecycleOwner?, label: UserLabel, listener: OnDeleteUserLabel) {
        HttpTaskBuilder("/label/delete")
            .addParam("label", label.label)
            .setLifecycleOwner(owner)
            .setListener { task ->
                if (task.result.success) {
                    listener.onDeleteSuccess()
                } else {
                    listener.onDeleteFailed(task.result.errorMessage())
                }
            }.execute()
    }

    /** Calls back only when the reply names a label ("ent.label"). */
    @JvmStatic
    fun getCurrentLabel(owner: LifecycleOwner?, listener: OnGetCurrentLabel) {
        HttpTaskBuilder("/label/priority/get")
            .setLifecycleOwner(owner)
            .setListener { task ->
                val json = task.result.data?.optJSONObject("ent")?.optJSONObject("label")
                // json is read from data even when success is false, so both checks are needed
                // before parsing.
                if (task.result.success && json != null) {
                    listener.onGetCurrentLabel(UserLabel().parseJson(json))
                }
            }.execute()
    }

    /** Calls back only when the server took the label. */
    @JvmStatic
    fun setCurrentLabel(owner: LifecycleOwner?, label: UserLabel, listener: OnSetCurrentLabel) {
        HttpTaskBuilder("/label/priority/set")
            .addParam("label", label.label)
            .setLifecycleOwner(owner)
            .setListener { task ->
                if (task.result.success) {
                    listener.onSetCurrentLabel()
                }
            }.execute()
    }

    /**
     * Builds a new list and skips entries that are not objects. For example, [{…}, 5, {…}] yields
     * two labels. A null array gives an empty list rather than null, so callers need no null
     * check.
     */
    private fun parseLabels(array: JSONArray?): ArrayList<UserLabel> {
        val labels = ArrayList<UserLabel>()
        if (array != null) {
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let { labels.add(UserLabel().parseJson(it)) }
            }
        }
        return labels
    }
}
