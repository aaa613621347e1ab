/*
 * Shows one student's report history in a list, with a popup sheet that switches between that
 * student's reports and all reports. Another screen starts it through open, which passes the
 * student id as an extra. initData reads that id and hands it to the view model. The view model
 * then emits a report list, which initObserver binds to the list view with a fresh adapter. When
 * the filter changes, the view model emits a new student id, and the observer refreshes the list
 * that is already bound. The button in registerListeners only shows or hides the sheet.
 */
package com.obvalia.report.view

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.BaseListAdapter2
import cn.cydevex.ui.OnItemClickListener
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.popup.dialog.PopUpActionSheet
import com.obvalia.report.R
import com.obvalia.report.databinding.ActivityReportStudentHistoryBinding
import com.obvalia.report.view_model.ReportStudentHistoryViewModel

class ReportStudentHistoryActivity :
        BaseBindingActivity<ReportStudentHistoryViewModel, ActivityReportStudentHistoryBinding>() {

    companion object {
        private const val POPUP_SHEET_FILTER_CURRENT = 1
        private const val POPUP_SHEET_FILTER_ALL = 2

        private const val OBJECT_STUDENT = "student"

        fun open(context: Context, studentId: Long) {
            val intent = Intent(context, ReportStudentHistoryActivity::class.java)
            intent.putExtra(OBJECT_STUDENT, studentId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.d

    override fun initData(): Boolean {
        // A missing extra reads as 0, which is also the view model's value for "all reports", so 0
        // is rejected here rather than opening an unfiltered list.
        val studentId = intent.getLongExtra(OBJECT_STUDENT, 0)
        if (0L == studentId) {
            return false
        }
        mViewModel.init(studentId)
        return true
    }

    override fun initObserver() {
        mViewModel.observeReports(this) {
            // This runs again each time the view model emits a new list object, and each run
            // re-initialises the list with a new adapter. Tapping any row closes the filter sheet.
            mBindingView.c.init(it, ReportStudentHistoryAdapter(this, it))
            mBindingView.c.setOnItemClickListener(object: OnItemClickListener {
                override fun onItemClick(adapter: BaseListAdapter2<*, *>, view: View, position: Int) {
                    mBindingView.d.visibility = View.GONE
                }
            })
        }

        mViewModel.observeStudentId(this) {
            // The view model changes the filter on the list object already bound instead of
            // emitting a new one, so the list has to be refreshed to reload with the new id.
            mBindingView.c.refresh()
        }
    }

    override fun initViews() {
        // Only one choice can be selected, so the handler below receives at most one id.
        mBindingView.d.setMultiSelectAble(false)
        mBindingView.d.setArrowAndPosition(0, Gravity.END, ResourcesUtils.getDimension(this, R.dimen.a).toInt())
        mBindingView.d.setItems(
                arrayListOf(
                        PopUpActionSheet.PopupItem(POPUP_SHEET_FILTER_CURRENT, getString(R.string.d)),
                        PopUpActionSheet.PopupItem(POPUP_SHEET_FILTER_ALL, getString(R.string.c))
                ),
                object : PopUpActionSheet.OnPopupActionSheetItem {
                    override fun onSelectItem(ids: ArrayList<Int>) {
                        // Any selection other than the "current" item, including an empty one,
                        // falls through to showing all reports.
                        if (ids.contains(POPUP_SHEET_FILTER_CURRENT)) {
                            mViewModel.showOrigin()
                        } else {
                            mViewModel.showAll()
                        }
                    }
                }
        )
    }

    override fun registerListeners() {
        // This works as a toggle: a visible sheet is hidden, and a hidden or gone sheet is shown.
        mBindingView.e.setOnClickListener {
            if (mBindingView.d.visibility == View.VISIBLE) {
                mBindingView.d.visibility = View.GONE
                return@setOnClickListener
            }
            mBindingView.d.visibility = View.VISIBLE
        }
    }

}
