/*
 * Collects a student's question report for a lesson: question types are loaded from the server,
 * one is selected by index, and the report is submitted with uploaded pictures. setReportIds
 * should be called before submitQuestion, because the four ids default to 0 and are read only when
 * the request is built. Likewise, selectQuestionType only works after loadQuestionTypes has filled
 * the list it indexes into. submitQuestion first uploads the pictures, then builds the request
 * inside the upload callback and reports the server's answer through its success or failed
 * callback. Its LiveData fields are private and reachable only through the observe methods.
 */
package cn.obvalia.talk.module.report.view_model

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import cn.obvalia.picture.upload.PictureUploader
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.report.model.ReportQuestionType

import com.obvalia.model.Picture
import com.obvalia.network.NetworkTask.OnTaskFinishListener
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReportLessonByStudentViewModel:RendaVelViewModel() {
    /**
     * These ids are set together by setReportIds and stay 0 until then.
     */
    private var lessonId:Long = 0L
    private var teacherId:Long = 0L
    private var sectionId:Long = 0L
    private var studentId:Long = 0L

    /**
     * Null until a valid index is selected; org.json's put drops a key whose value is null, so the
     * submitted request then has no questiontype.
     */
    private var selectedQuestion:ReportQuestionType? = null
    private val questionTypes: MutableLiveData<ArrayList<ReportQuestionType>> = MutableLiveData()

    fun observeQuestionTypes(owner: LifecycleOwner, observer: Observer<ArrayList<ReportQuestionType>>){
        questionTypes.observe(owner, observer)
    }

    fun setReportIds(stuId: Long, teacherId: Long, lessonId:Long, sectionId: Long){
        this.teacherId = teacherId
        this.lessonId = lessonId
        this.studentId = stuId
        this.sectionId = sectionId

    }

    private val questionTypeDesc: MutableLiveData<String> = MutableLiveData()

    fun observeQuestionTypeDesc(owner: LifecycleOwner, observer: Observer<String>){
        questionTypeDesc.observe(owner, observer)
    }

    fun selectQuestionType(index: Int){
        // An index at or beyond the list size is ignored, leaving the previous selection and its
        // description unchanged.
        if(index < (questionTypes.value?.size ?: 0)) {
            selectedQuestion = questionTypes.value?.get(index)
            // setValue is used, so this must be called on the main thread.
            questionTypeDesc.value = selectedQuestion?.desc()
        }
    }

    fun loadQuestionTypes(failed: (String)-> Unit){
        ApiClient.request("/teacherapi/feedback/userreportquestion/config", JSONObject(),
                OnTaskFinishListener { task ->
            if(task.result.success) {
                val data = task.result.json.optJSONObject("ent")
                        ?.optJSONObject("data")
                val list = data?.optJSONArray("items")
                // A response without an items array still publishes an empty list.
                val result = ArrayList<ReportQuestionType>()
                list?.let {
                    for (index in 0 until it.length()){
                        val obj = it.optJSONObject(index)
                        val typeId = obj.optInt("questiontype")
                        val desc = obj.optString("questiontypedesc")
                        result.add(ReportQuestionType(typeId, desc))
                    }
                }
                // setValue is used here too, so the request listener must run on the main thread.
                questionTypes.value = result
            } else {
                failed(task.result.errorMessage())
            }
        })
    }

    fun submitQuestion(activity: Activity, list: ArrayList<Picture>?, question: String,
                       success: () -> Unit, failed:(String) -> Unit){
        // Only onUploaded is handled, so failed is only called when the create request itself
        // fails.
        PictureUploader.upload(activity, list, null, object : PictureUploader.OnUploadListener {
            override fun onUploaded(array: JSONArray?) {
                // The request is built after the upload finishes, so it reads the ids and selected
                // type current at that moment.
                val json = JSONObject().apply {
                    try {
                        put("uid", studentId)
                        put("lessonid", lessonId)
                        put("secid", sectionId)
                        put("teaid", teacherId)
                        // The question position is always sent as 1.
                        put("questionposition", 1)
                        put("questiontype", selectedQuestion?.typeId())
                        put("questiondesc", question)
                        put("questiondesc", question)
                        // The pictures key is added only when the uploader returns an array; each
                        // entry is the "origin" string of an uploaded picture.
                        array?.let {
                            val jArray = JSONArray()
                            for (index in 0 until it.length()){
                                val item = it.optJSONObject(index)?.optString("origin")
                                jArray.put(item)
                            }
                            put("pictures", jArray)
                        }
                    } catch (ignore:JSONException) {}
                }
                ApiClient.request("/teacherapi/feedback/userreportquestion/create", json,
                        OnTaskFinishListener { task ->
                            if (task.result.success) {
                                success()
                            } else {
                                failed(task.result.errorMessage())
                            }
                        })
            }
        })
    }

}
