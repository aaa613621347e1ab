/*
 * Holds the student and lesson being commented on, plus the selected tab, as private LiveData
 * reached through observe methods. setStudent fills in name, avatar, student id and lesson id.
 * submitComment and openHistory read the two ids later and use 0 when setStudent has not run.
 * submitComment sends the comment text with the current user's id as the teacher id and passes the
 * server result to its success or failed callback.
 */
package cn.obvalia.talk.module.report.view_model

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context

import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.report.view.ReportStudentHistoryActivity

import com.obvalia.model.Student
import com.obvalia.network.NetworkTask.OnTaskFinishListener
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import org.json.JSONException
import org.json.JSONObject

class ReportStudentViewModel: RendaVelViewModel() {

    private val studentName:MutableLiveData<String> = MutableLiveData()
    private val studentAvatar:MutableLiveData<String> = MutableLiveData()
    private val lessonId:MutableLiveData<Long> = MutableLiveData()
    private val studentId:MutableLiveData<Long> = MutableLiveData()

    fun observeName(owner: LifecycleOwner, observer: Observer<String>) {
        this.studentName.observe(owner, observer)
    }

    fun observeAvatar(owner: LifecycleOwner, observer: Observer<String>) {
        this.studentAvatar.observe(owner, observer)
    }

    private val selectedTab:MutableLiveData<Int> = MutableLiveData()

    fun observeTab(owner: LifecycleOwner, observer: Observer<Int>){
        this.selectedTab.observe(owner, observer)
    }

    /**
     * setValue is used, so tab changes must come from the main thread.
     */
    fun setTab(tab:Int) {
        this.selectedTab.value = tab
    }

    /**
     * All four values are set with setValue, so this must be called on the main thread.
     */
    fun setStudent(student:Student, lessonId:Long){
        this.studentName.value = student.name()
        this.studentAvatar.value = student.avatar()
        this.studentId.value = student.id()
        this.lessonId.value = lessonId
    }

    fun submitComment(message:String, success: ()->Unit, failed: (String)->Unit) {
        // The listener is built first and reports only success, or the server's error message.
        val comment = OnTaskFinishListener { task ->
            if (task.result.success) {
                success()
            } else {
                failed(task.result.errorMessage())
            }
        }
        val json = JSONObject().apply {
            try {
                // A student or lesson id that was never set is sent as 0.
                put("stuid", studentId.value ?: 0L)
                put("teaid", AppInstances.getAccount().userId)
                put("lessonid", lessonId.value ?: 0L)
                put("content", message)
            } catch (ignore:JSONException) {}
        }
        ApiClient.request("/comment/teacher/classteacher/set",
                json, comment)
    }

    fun openHistory(context: Context) {
        // If no student was set, the history screen is opened with id 0.
        ReportStudentHistoryActivity.open(context, studentId.value ?: 0L)
    }

}
