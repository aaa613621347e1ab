/*
 * Holds one student's report and the id of the student being shown. The first fetch creates a
 * StudentReport for the current user and that student; later fetches reuse the same object and
 * only change its student id. Every fetch also posts the id to studentIdData.
 */
package cn.obvalia.talk.module.report.view_model

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.report.model.StudentReport

import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class ReportStudentHistoryViewModel:RendaVelViewModel() {
    private var studentId:Long = 0L
    private var reportData:MutableLiveData<StudentReport> = MutableLiveData()

    private var studentIdData:MutableLiveData<Long> = MutableLiveData()

    fun loadReport(stuId:Long) {
        fetchReport(stuId)
    }

    private fun fetchReport(stuId: Long) {
        // studentId is recorded only on this first fetch, so reloadReport reuses that first id,
        // while resetReport passes 0.
        if (reportData.value == null) {
            studentId = stuId
            reportData.value = StudentReport(AppInstances.getAccount().userId, stuId)
        }
        reportData.value?.setStudentId(stuId)
        // setValue is used, so every entry point must be called on the main thread.
        studentIdData.value = stuId
    }

    fun resetReport(){
        fetchReport(0L)
    }

    fun reloadReport(){
        fetchReport(studentId)
    }

    fun observeReport(owner: LifecycleOwner, observer: Observer<StudentReport>){
        reportData.observe(owner, observer)
    }

    fun observeStudentId(owner: LifecycleOwner, observer: Observer<Long>){
        studentIdData.observe(owner, observer)
    }
}
