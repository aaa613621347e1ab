/*
 * Shows one student's report history, which the view model loads from the student id carried in
 * the "student" Intent extra that Launcher.start puts there. initData reads that id, and the
 * observers bind the list with a click listener or just refresh it when the view model signals. A
 * pop-up sheet with two filter choices switches the view model between current and all records.
 * The filter button toggles the sheet, and tapping a list item hides it.
 */
package cn.obvalia.talk.module.report.view

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ListView

import androidx.lifecycle.Observer

import cn.obvalia.talk.utils.widgets.PopUpActionSheet

import core.ui.kit.common.activity.BaseActivity

import lib.talk.main.R
import lib.talk.main.databinding.ReportStudentHistoryBinding
import lib.talk.main.report.history.viewmodel.ReportHistoryViewModel
import lib.utils.ResourceUtils

class ReportStudentHistoryActivity : BaseActivity<ReportHistoryViewModel, ReportStudentHistoryBinding>() {
    override fun getLayoutResId(): Int = R.layout.activity_report_student_history

    override fun initData(): Boolean {
        // A missing extra yields the default 0, which is handled like an explicit 0: nothing is
        // loaded and false is returned.
        val student = intent.getLongExtra("student", 0)
        if (student == 0L) {
            return false
        }
        mViewModel.loadHistory(student)
        return true
    }

    override fun initObserver() {
        mViewModel.observeHistory(this, Observer {
            // Each new history value rebinds the list with a fresh click listener built from that
            // same value.
            mBindingView.listReportHistory.bindHistory(it, ReportRecordClickListener(this, it))
        })
        mViewModel.observeRefresh(this, Observer { mBindingView.listReportHistory.notifyHistoryChanged() })
    }

    override fun initViews() {
        mBindingView.popFilters.setConfirmButton(false)
        mBindingView.popFilters.setArrowPosition(0, Gravity.CENTER_HORIZONTAL or Gravity.END, ResourceUtils.getDimension(this, R.dimen.space_15).toInt())
        // Ids 1 and 2 given here are the values onSelected later receives.
        mBindingView.popFilters.setActionItems(arrayListOf(
                PopUpActionSheet.ActionItem(1, getString(R.string.order_connect_pal_fish_records_filter_current)),
                PopUpActionSheet.ActionItem(2, getString(R.string.order_connect_pal_fish_records_filter_all))
        ), object : PopUpActionSheet.SelectionListener{
            override fun onSelected(ids: ArrayList<Int>) {
                // Any selection containing id 1 shows current records; every other selection,
                // including an empty list or one holding only 2, shows all.
                if (ids.contains(1)) {
                    mViewModel.showCurrent()
                } else {
                    mViewModel.showAll()
                }
            }
        })
    }

    override fun registerListeners() {
        mBindingView.buttonFilter.setOnClickListener {
            mBindingView.popFilters.apply {
                visibility = if (visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }
        // refreshableView has to be a ListView here, otherwise the cast throws ClassCastException.
        mBindingView.listReportHistory.refreshableView.apply {
            (this as ListView).setOnItemClickListener { _, _, _, _ -> mBindingView.popFilters.visibility = View.GONE }
        }
    }


    companion object Launcher {
        /**
         * Callers use this to open the screen so the id reaches initData under the "student" key.
         */
        fun start(context: Context, student: Long) {
            context.startActivity(Intent(context, ReportStudentHistoryActivity::class.java).putExtra("student", student))
        }
    }
}
