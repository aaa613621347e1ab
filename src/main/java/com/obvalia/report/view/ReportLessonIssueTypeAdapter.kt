/*
 * Shows a list of ReportLessonIssueType entries as rows that display only each entry's
 * description, reusing data-bound rows when the list recycles them.
 */
package com.obvalia.report.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.databinding.DataBindingUtil
import com.obvalia.report.R
import com.obvalia.report.databinding.ViewItemReportLessonIssueTypeBinding
import com.obvalia.report.model.ReportLessonIssueType

class ReportLessonIssueTypeAdapter() : BaseAdapter() {

    /**
     * Both lateinit fields are set only by the two-argument constructor, which must be used before
     * any adapter method runs.
     */
    private lateinit var types: ArrayList<ReportLessonIssueType>
    private lateinit var context: Context

    constructor(context: Context, types: ArrayList<ReportLessonIssueType>) : this() {
        this.types = types
        this.context = context
    }

    override fun getCount(): Int {
        return types.size
    }

    override fun getItem(position: Int): Any {
        return types[position]
    }

    /**
     * Every row reports id 0, so row ids do not tell entries apart; only the position does.
     */
    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated through data binding, while a recycled row must already carry a
        // binding from this layout, because getBinding is unwrapped with !!.
        val binding: ViewItemReportLessonIssueTypeBinding = if (convertView == null) {
            val view = DataBindingUtil.inflate<ViewItemReportLessonIssueTypeBinding>(
                LayoutInflater.from(context),
                R.layout.view_item_report_lesson_issue_type,
                parent,
                false
            )!!
            view
        } else {
            val binding =
                DataBindingUtil.getBinding<ViewItemReportLessonIssueTypeBinding>(convertView)!!
            binding
        }

        val item = getItem(position) as ReportLessonIssueType
        binding.textDes.text = item.description

        return binding.root
    }
}
