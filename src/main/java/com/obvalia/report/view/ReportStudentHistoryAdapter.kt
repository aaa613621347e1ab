/*
 * Binds each report in a history list to a row that shows the student's round avatar, the
 * student's name, the report text and the report's creation time.
 */
package com.obvalia.report.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import cn.cydevex.ui.BaseListAdapter2
import cn.cydevex.util.GeneralTimeUtil
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.data.list.BaseList
import com.obvalia.report.R
import com.obvalia.report.databinding.ViewItemReportStudentHistoryBinding
import com.obvalia.report.model.ReportDetail

class ReportStudentHistoryAdapter(context: Context, list: BaseList<out ReportDetail>) :
        BaseListAdapter2<ViewItemReportStudentHistoryBinding, ReportDetail>(context, list) {
    override fun getItemView(viewType: Int, parent: ViewGroup): View {
        val viewBinding: ViewItemReportStudentHistoryBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.g, parent, false)
        // The binding is kept as the root view's tag, so whoever holds a recycled row can get its
        // binding back without inflating again.
        viewBinding.root.tag = viewBinding
        return viewBinding.root
    }

    override fun onBindViewHolder(
        position: Int,
        viewDataBinding: ViewItemReportStudentHistoryBinding?
    ) {

        val item = getItem(position)
        val studentInfo = item.student
        // When the report has no student, a null URL is passed. R.drawable.d is the fallback image
        // given to the loader.
        ImageLoadUtil.getInstance().displayCircleImage(studentInfo?.avatarUrl,
                viewDataBinding?.b,
                R.drawable.d)
        viewDataBinding?.f?.text = studentInfo?.name
        viewDataBinding?.d?.text = item.content
        // createTime is multiplied by 1000 before formatting, so the value is treated as seconds
        // and passed on in milliseconds, for example 1_700_000_000 becomes 1_700_000_000_000.
        viewDataBinding?.e?.text = GeneralTimeUtil.formatTime(item.createTime * 1000)
    }


}
