/*
 * Drives a list of exercise recording tasks and the upload-then-submit flow for one task's
 * recording. initTaskList must run first: it creates the ExerciseTaskList for the current user and
 * task status and registers this view model as its listener, so each list update posts whether the
 * list is empty. uploadRecording uploads the audio, deletes the local file once the upload
 * succeeds, and hands the returned uri and url to submitRecording. Outcomes reach observers
 * through successResult or failureResult, each tagged with the task id.
 */
package cn.obvalia.talk.module.recordtask.viewmodel

import android.arch.lifecycle.MutableLiveData

import cn.cydevex.upload.FileUploader
import cn.cydevex.upload.VoiceMessage
import cn.cydevex.data.list.ListUpdates.OnListUpdateListener
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.recordtask.model.ExerciseTaskList

import com.obvalia.network.NetworkTask.OnTaskFinishListener
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import java.io.File

import kotlin.math.ceil

import org.json.JSONException
import org.json.JSONObject

class ExerciseTaskViewModel: RendaVelViewModel(), OnListUpdateListener {

    val taskList = MutableLiveData<ExerciseTaskList>()

    fun initTaskList(taskStatus: String) {
        // Each call replaces the list with a new instance, and the listener is registered on that
        // new instance.
        taskList.value = ExerciseTaskList(AppInstances.getAccount().userId, taskStatus)
        taskList.value?.registerOnListUpdateListener(this)
    }

    val successResult: MutableLiveData<ExerciseTaskSuccess> = MutableLiveData()

    val failureResult: MutableLiveData<ExerciseTaskFailure> = MutableLiveData()

    val emptyState = MutableLiveData<Boolean>()

    override fun onListUpdated() {
        // A missing list counts as zero items, so emptyState is true in that case.
        emptyState.postValue((taskList.value?.itemCount() ?: 0) == 0)
    }

    /**
     * Uploads the recorded audio, then submits its uri and url for the task.
     */
    fun uploadRecording(recordFile: String, duration: Double, taskId: Long) {
        // Duration is rounded up to whole seconds; for example 3.2 becomes 4, while 3.0 stays 3.
        val second = ceil(duration).toInt()
        val message = VoiceMessage(recordFile, second)
        FileUploader.upload(null, "rendavel_im_audio",
                message.toJson().toString(), object : FileUploader.UploadListener {
            override fun onSuccess(msg: String) {
                // The local file is deleted only after a successful upload; on failure it is kept.
                File(recordFile).delete()
                val uMessage = VoiceMessage().Parse(msg)
                // Only the uri is sent to the server; the url is passed through so it can be
                // returned in the success result.
                submitRecording(taskId, uMessage.uri(), uMessage.url())
            }

            override fun onFailure(msg: String?) {
                failureResult.postValue(ExerciseTaskFailure(taskId, msg))
            }
        })
    }

    fun submitRecording(taskId: Long, uri: String, url: String){
        val json = JSONObject().apply {
            try {
               put("taskid", taskId)
               put("uri", uri)
            } catch (ignore: JSONException) {}
        }
        ApiClient.request("/rtc/generaltask/homework/recording/task/perform",
                json, OnTaskFinishListener { task ->
            if (task.result.success) {
                // The url from the upload is handed to observers together with the task id.
                successResult.postValue(ExerciseTaskSuccess(taskId, true, url))
            } else {
                failureResult.postValue(ExerciseTaskFailure(taskId, task.result.errorMessage()))
            }
        })
    }
}
