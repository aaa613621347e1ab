/*
 * Holds the report list shown on the history screen and the student filter applied to it, where 0
 * means all students. The first update creates the list and remembers the starting id as origin.
 * Every later update changes studentId on that same list object and publishes the new id, which
 * the screen observes in order to refresh.
 */
package com.obvalia.report.view_model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obvalia.account.AccountImpl
import com.obvalia.report.model.ReportDetailList
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class ReportStudentHistoryViewModel: RendaVelViewModel() {

    private var reportRecords = MutableLiveData<ReportDetailList>()
    private var studentId = MutableLiveData<Long>()
    private var origin: Long = 0L

    fun init(studentId: Long) {
        update(studentId)
    }

    fun observeReports(owner: LifecycleOwner, observer: Observer<ReportDetailList>) {
        reportRecords.observe(owner, observer)
    }

    fun observeStudentId(owner: LifecycleOwner, observer: Observer<Long>) {
        studentId.observe(owner, observer)
    }

    fun showAll() {
        update(0)
    }

    fun showOrigin() {
        update(origin)
    }

    private fun update(studentId: Long) {
        // Only the first call creates the list and records origin. For example, init(42) sets
        // origin to 42, showAll switches the filter to 0, and showOrigin switches it back to 42.
        if (reportRecords.value == null) {
            origin = studentId
            reportRecords.value = ReportDetailList(AccountImpl.getImpl().userId,
                    studentId)
        }

        reportRecords.value?.studentId = studentId
        this.studentId.value = studentId
    }

}
