/*
 * Backs the screen for writing a comment about a student in a lesson. setData fills the observable
 * name, avatar and ids from a member record. messageLength mirrors the input length for the view.
 * reportStudent posts the comment together with the current user as the teacher. showReportList
 * opens that student's history screen. setData needs to run before the other two calls, because
 * until then both ids read as 0.
 */
package com.obvalia.report.view_model

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.report.view.ReportStudentHistoryActivity
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class ReportStudentViewModel: RendaVelViewModel() {

    private val name = MutableLiveData<String>()
    private val avatarUrl = MutableLiveData<String>()
    private val lessonId = MutableLiveData<Long>()
    private val studentId = MutableLiveData<Long>()
    private val messageLength = MutableLiveData<Int>()

    fun observeAvatar(owner: LifecycleOwner, observer: Observer<String>) {
        avatarUrl.observe(owner, observer)
    }

    fun observeMessageLength(owner: LifecycleOwner, observer: Observer<Int>) {
        messageLength.observe(owner, observer)
    }

    fun observeName(owner: LifecycleOwner, observer: Observer<String>) {
        name.observe(owner, observer)
    }

    fun reportStudent(message: String,
                      success: () -> Unit,
                      failed: (msg: String) -> Unit) {

        HttpTaskBuilder("/comment/teacher/classteacher/set")
                .addParam("stuid", studentId.value ?: 0L)
                .addParam("teaid", AccountImpl.getImpl().userId)
                .addParam("lessonid", lessonId.value ?: 0L)
                .addParam("content", message)
                .setLifecycleOwner(getLifeCycleOwner())
                .setListener {
                    // Both outcomes are reported only through the callbacks, and no LiveData here
                    // changes after a submit.
                    if (it.result.success) {
                        success()
                    } else {
                        failed(it.result.errorMessage())
                    }
                }
                .execute()
    }

    fun setData(student: MemberInfo, lessonId: Long) {
        avatarUrl.value = student.avatarUrl
        name.value = student.name
        studentId.value = student.id
        this.lessonId.value = lessonId
    }

    fun showReportList(context: Context) {
        // With no student set, this passes 0, and the history screen's initData rejects 0.
        ReportStudentHistoryActivity.open(context, studentId.value ?: 0L)
    }

    fun updateMessageLength(length: Int) {
        // The length is stored unchanged and only passed on to observers. No limit is checked
        // here.
        messageLength.value = length
    }
}
