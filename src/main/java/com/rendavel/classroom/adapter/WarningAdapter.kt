/*
 * Lists warnings given as JSONObjects, showing each entry's "title" after a middle dot and its
 * "desc" beneath it. One layout is registered under view type 0, and onItemDecorator passes each
 * row to onBindItemViewHolder to fill it.
 */
package com.rendavel.classroom.adapter

import android.annotation.SuppressLint
import android.content.Context
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.rendavel.classroom.R
import com.rendavel.classroom.databinding.OnlineClassItemClassroomWarningBinding
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import org.json.JSONObject

class WarningAdapter(
    context: Context,
    private val lists: ObservableArrayList<JSONObject>
) :
    MultiTypeAdapter<JSONObject>(context, lists) {
    init {
        addViewTypeToLayoutMap(0, R.layout.online_class_item_classroom_warning)
    }

    @SuppressLint("SetTextI18n")
    private fun onBindItemViewHolder(holder: BindingViewHolder<out ViewDataBinding>, position: Int) {
        (holder.binding as? OnlineClassItemClassroomWarningBinding)?.run {
            // org.json's getString throws a JSONException if "title" or "desc" is missing.
            txtTitle.text = "·" + lists[position].getString("title")
            txtText.text = lists[position].getString("desc")
        }
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        onBindItemViewHolder(holder, position)
        return true
    }
}
