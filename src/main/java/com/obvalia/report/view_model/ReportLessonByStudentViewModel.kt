/*
 * Lets a user report an issue with a lesson. The user picks an issue type from a list fetched from
 * the server, optionally attaches photos, and submits. setData has to supply the ids before
 * upgradeIssue runs, or zeros are sent. updateIssueTypeConfig has to fill the type list before
 * updateCurrentType can select anything. Submitting happens in two steps: the photos are uploaded
 * first, and the create request is sent only from the upload-complete callback, using the uploaded
 * photo entries.
 */
package com.obvalia.report.view_model

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.obvalia.picture.operation.AllPhotosUploadedListener
import cn.obvalia.picture.operation.UploadBuilder
import com.obvalia.account.image.InnerPhoto
import com.obvalia.report.model.ReportLessonIssueType
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReportLessonByStudentViewModel: RendaVelViewModel() {

    /**
     * Holds the description of the selected type for display. The type itself is kept in
     * currentTypeData.
     */
    private val currentType = MutableLiveData<String>()
    private val issueTypeList = MutableLiveData<ArrayList<ReportLessonIssueType>>()

    private var uid = 0L
    private var teacherId = 0L
    private var lessonId = 0L
    private var sectionId = 0L
    /**
     * This stays null until updateCurrentType selects a type. With a null type, org.json's put
     * removes "questiontype", so the request goes out without it.
     */
    private var currentTypeData: ReportLessonIssueType? = null

    fun observeCurrentType(owner: LifecycleOwner, observer: Observer<String>) {
        currentType.observe(owner, observer)
    }

    fun observeIssueTypeList(owner: LifecycleOwner, observer: Observer<ArrayList<ReportLessonIssueType>>) {
        issueTypeList.observe(owner, observer)
    }

    fun setData(uid: Long, teacherId: Long, lessonId: Long, sectionId: Long) {
        this.uid = uid
        this.teacherId = teacherId
        this.lessonId = lessonId
        this.sectionId = sectionId
    }

    fun updateCurrentType(position: Int) {
        // Positions at or past the end of the list are ignored and the previous selection is kept.
        // With 3 types, position 3 changes nothing, and the same happens while the list is still
        // unloaded and its size counts as 0.
        if (position < (issueTypeList.value?.size ?: 0)) {
            currentTypeData = issueTypeList.value?.get(position)
            currentType.value = currentTypeData?.description
        }
    }

    fun updateIssueTypeConfig(failed: (msg: String) -> Unit) {
        HttpTaskBuilder("/teacherapi/feedback/userreportquestion/config")
                .setLifecycleOwner(getLifeCycleOwner())
                .setListener {
                    if (it.result.success) {
                        // The items are read from ent.data.items. If any level is missing, an
                        // empty list is still published, so observers see no types rather than no
                        // update.
                        val ent = it.result.json.optJSONObject("ent")
                        val data = ent?.optJSONObject("data")
                        val items = data?.optJSONArray("items")

                        val list = arrayListOf<ReportLessonIssueType>()
                        items?.let {
                            for (i in 0 until it.length()) {
                                val item = it.optJSONObject(i)
                                list.add(ReportLessonIssueType(
                                        item.optInt("questiontype"),
                                        item.optString("questiontypedesc")))
                            }
                        }
                        issueTypeList.value = list
                    } else {
                        failed(it.result.errorMessage())
                    }
                }
                .execute()
    }

    fun upgradeIssue(activity: Activity,
                     photos: ArrayList<InnerPhoto>?,
                     question: String,
                     success: () -> Unit,
                     failed: (msg: String?) -> Unit) {

        val uploadBuilder = UploadBuilder(activity)
        // A null photo list becomes an empty one, so the upload step, and with it the create
        // request, still runs when there are no attachments.
        uploadBuilder.setInnerPhotos(photos ?: arrayListOf())
                .setAllPhotosUploadedListener(object : AllPhotosUploadedListener {

                    override fun allPhotosUploaded(photos: JSONArray) {
                        val info = JSONObject()
                        try {
                            info.put("uid", uid)
                            info.put("lessonid", lessonId)
                            info.put("secid", sectionId)
                            info.put("teaid", teacherId)
                            // The position field is always sent as 1.
                            info.put("questionposition", 1)
                            info.put("questiontype", currentTypeData?.type)
                            info.put("questiondesc", question)

                            val picArray = JSONArray()
                            for (i in 0 until photos.length()) {
                                // Only each uploaded entry's "origin" string is sent. An entry
                                // that is not an object adds a null, and an entry without "origin"
                                // adds an empty string.
                                picArray.put(photos.optJSONObject(i)?.optString("origin"))
                            }
                            info.put("pictures", picArray)

                        } catch (e: JSONException) {
                        }

                        // Because this request is built inside the upload callback, it is never
                        // sent when the upload fails.
                        HttpTaskBuilder("/teacherapi/feedback/userreportquestion/create")
                                .setParams(info)
                                .setLifecycleOwner(getLifeCycleOwner())
                                .setListener {
                                    if (it.result.success) {
                                        success()
                                    } else {
                                        failed(it.result.errorMessage())
                                    }
                                }
                                .execute()
                    }

                    override fun allPhotosUploadFailed(errorReason: String?) {
                        // An upload failure goes straight to failed with the uploader's reason,
                        // which may be null.
                        failed(errorReason)
                    }
                })
                .build()
    }
}
