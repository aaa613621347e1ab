/*
 * Feeds a list of ProblemType rows to an AdapterView, showing each item's getDesp() text in one
 * TextView per row. The secondary constructor supplies the context and list, and rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.rendavel.classroom.old.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.rendavel.classroom.R
import com.rendavel.classroom.old.model.ProblemType

class ProblemTypeAdapter() : BaseAdapter() {
    private lateinit var context: Context
    private var types: ArrayList<ProblemType> = ArrayList()

    /**
     * This constructor must be used before getView runs, because inflation reads context and the
     * no-arg form leaves it uninitialized. The list is stored by reference, not copied.
     */
    constructor(context: Context, types: ArrayList<ProblemType>) : this() {
        this.types = types
        this.context = context
    }

    override fun getCount(): Int {
        return types.size
    }

    override fun getItem(position: Int): Any {
        return types[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = convertView
        val viewHolder: ViewHolder
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_problem_type, null)
            viewHolder.textView = view.findViewById(R.id.text_problem_type)
            view.tag = viewHolder
        } else {
            // A recycled view already carries its holder in the tag, so findViewById runs only
            // once per inflated row.
            viewHolder = view?.tag as ViewHolder
        }

        val type = getItem(position) as ProblemType
        viewHolder.textView.text = type.getDesp()
        return view!!
    }

    private class ViewHolder {
        lateinit var textView: TextView
    }
}
