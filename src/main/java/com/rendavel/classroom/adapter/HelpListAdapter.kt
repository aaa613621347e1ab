/*
 * Shows each ProblemType as a tappable text row and reports a tap by calling itemClick with that
 * item's key and desp. The init block registers one layout under view type 0, and onItemDecorator
 * fills each row from the shared list.
 */
package com.rendavel.classroom.adapter

import android.content.Context
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.rendavel.classroom.R
import com.rendavel.classroom.databinding.OnlineClassItemClassroomHelpBinding
import com.rendavel.classroom.model.ProblemType
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class HelpListAdapter(
        context: Context,
        private val lists: ObservableArrayList<ProblemType>,
        private val itemClick: (String, String) -> Unit
) :
        MultiTypeAdapter<ProblemType>(context, lists) {
    init {
        addViewTypeToLayoutMap(0, R.layout.online_class_item_classroom_help)
    }

    override fun onItemDecorator(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int): Boolean {
        (holder.binding as? OnlineClassItemClassroomHelpBinding)?.run {
            // The cast with as? means a holder with any other binding type is left unfilled.
            tvHelp.text = lists[position].desp
            tvHelp.setOnClickListener {
                itemClick(lists[position].key, lists[position].desp)
            }
        }
        return true
    }
}
