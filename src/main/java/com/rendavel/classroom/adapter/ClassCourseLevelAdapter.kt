/*
 * Shows a list of course levels as tappable text rows and marks the row whose level equals the
 * current one. onBindViewHolder reads each item as a ClassCourseLevel, sets the row's name and
 * selected state, and wires a tap that hands that item to the listener.
 */
package com.rendavel.classroom.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import com.rendavel.classroom.R

/**
 * The course levels to choose from, the current one marked; a tap hands the level to the listener.
 */
class ClassCourseLevelAdapter(
    private val context: Context,
    private val current: ClassCourseLevel?,
    private val levels: List<*>,
    private val listener: OnButtonClickListener?
) : RecyclerView.Adapter<ClassCourseLevelAdapter.LevelViewHolder>() {

    fun interface OnButtonClickListener {
        fun onLevelSelected(level: ClassCourseLevel?)
    }

    class LevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.class_course_level_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        // Inflated without attaching, because the RecyclerView attaches the row itself.
        return LevelViewHolder(LayoutInflater.from(context).inflate(R.layout.classroom_item_course_level, parent, false))
    }

    override fun getItemCount(): Int = levels.size

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        // levels is untyped. An item that is not a ClassCourseLevel becomes null, which gives a
        // blank name, an unmarked row and a tap that hands null.
        val level = levels[position] as? ClassCourseLevel
        holder.name.text = level?.name
        // Rows are matched by their level() values, not by object identity. A null current level
        // leaves every row unmarked.
        holder.name.isSelected = level != null && current != null && level.level() == current.level()
        holder.itemView.setOnClickListener { listener?.onLevelSelected(level) }
    }
}
