/*
 * Lists warnings taken from the "contents" JSON array of a Param in a RecyclerView, with a single
 * button whose label comes from "btn". Clicking that button calls normalResult and then dismisses
 * the dialog.
 */
package com.rendavel.classroom.dialog

import android.app.Activity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.rendavel.classroom.R
import com.rendavel.classroom.adapter.WarningAdapter
import com.obvalia.log.Param
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import org.json.JSONObject

@StabilityInferred(parameters = 1)
class WarningListDialog(activity: Activity, param: Param?, normalResult: () -> Unit) : RendaVelDialog(activity, R.layout.z) {


    init {

        addViewHolder(object : ViewHolder<RecyclerView>(R.id.d1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: RecyclerView) {
                // Each array element must be a JSON object, since getJSONObject throws otherwise;
                // a missing array or param leaves the list empty.
                val warningContents = param?.toJsonObject()?.optJSONArray("contents")
                val observableList = ObservableArrayList<JSONObject>()
                if (warningContents != null) {
                    for (index in 0 until warningContents.length()) {
                        observableList.add(warningContents.getJSONObject(index))
                    }
                }
                holder.adapter = WarningAdapter(activity, observableList)
                holder.layoutManager = LinearLayoutManager(activity)
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.F1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                holder.text = param?.getString("btn")

                // normalResult runs before dismissal, while the dialog is still showing.
                holder.setOnClickListener {
                    normalResult.invoke()
                    dismiss()
                }
            }
        })

        // Only back-press cancelling is set here. Outside touches are left to RendaVelDialog's
        // default.
        setCancelAble(true)
    }

    /**
     * Shorthand for dismiss(true), used by the button handler.
     */
    fun dismiss() {
        dismiss(true)
    }
}
