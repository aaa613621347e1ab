/*
 * Feeds a list of ProblemType to an AdapterView as rows of desp text. A row layout is inflated
 * only when no recycled view is passed in, and its TextView is cached in a ViewHolder stored in
 * the view's tag. Only the two-argument constructor sets context, which getView needs for
 * inflating.
 */
package com.rendavel.classroom.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.rendavel.classroom.R
import com.rendavel.classroom.model.ProblemType

class ProblemTypeAdapter() :
    BaseAdapter() {

    private lateinit var context:Context

    private var types = arrayListOf<ProblemType>()

    constructor(context: Context, types: ArrayList<ProblemType>) : this(){
        // The caller's list is kept by reference, so later changes to it change what getCount and
        // getView see.
        this.types = types
        this.context = context;
    }

    override fun getCount(): Int {
        return types.size
    }

    override fun getItem(position: Int): Any {
        return types[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids don't tell rows apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        var convertView1: View? = null;
        // A new view gets a fresh holder saved in its tag, and a recycled view reads that holder
        // back, so each row looks up txt_text only once.
        if (convertView == null) {
            holder = ViewHolder()
            convertView1 = LayoutInflater.from(context).inflate(R.layout.online_class_selector_problem_type, null)
            holder.textView = convertView1.findViewById<TextView>(R.id.txt_text);
            convertView1.tag = holder
        }else{
            convertView1 = convertView;
            holder = convertView1!!.tag as ViewHolder
        }

        val item = getItem(position)
        val problemType = item as ProblemType
        holder.textView.text = problemType.desp
        return convertView1!!
    }

    private class ViewHolder {
        lateinit var textView: TextView
    }

}
