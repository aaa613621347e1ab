/*
 * Holds the draft of a new group announcement and posts it to the add endpoint. updateContent is
 * the only write path for content, and it recomputes isContentValid each time. initData must set
 * dialogId before submitAnnouncement, which sends it. isSubmitting blocks overlapping posts until
 * the response arrives, and the created announcement is parsed from the response and handed to
 * onSuccess.
 */
package com.rendavel.chat.groupannouncement.viewmodel

import com.google.gson.Gson
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.FormatUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

class GroupAnnouncementCreateViewModel : RendaVelViewModel() {

    private val _content = MutableStateFlow("")
    val content: StateFlow<String> = _content

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting

    private val _isContentValid = MutableStateFlow(false)
    val isContentValid: StateFlow<Boolean> = _isContentValid

    var dialogId: Long = 0L

    private fun updateContentValid() {
        // Valid only above 10 as counted by FormatUtils.getTextLength, so exactly 10 stays
        // invalid.
        _isContentValid.value = FormatUtils.getTextLength(_content.value) > 10
    }

    fun initData(dialogId: Long, draftContent: String?) {
        this.dialogId = dialogId
        // A null or empty draft leaves content and validity untouched.
        if (!draftContent.isNullOrEmpty()) {
            updateContent(draftContent)
        }
    }

    fun submitAnnouncement(
        onSuccess: ((GroupAnnouncement) -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        // Ignores calls while a post is in flight.
        if (_isSubmitting.value) return

        val announcementContent = _content.value.trim()
        // Only blank content after trimming is rejected here, and it returns without calling
        // either callback.
        if (announcementContent.isEmpty()) {
            return
        }

        _isSubmitting.value = true

        val postData = JSONObject().apply {
            try {
                put("dialogid", dialogId)
                put("sdialogid", dialogId.toString())
                put("content", announcementContent)
            } catch (e: Exception) {
                _isSubmitting.value = false
                // Non-local return out of submitAnnouncement, clearing the flag first so later
                // submits are not blocked.
                return
            }
        }

        HttpTaskBuilder("/imapi/im/group/announcement/add")
            .setParams(postData)
            .setLifecycleOwner(this.getLifeCycleOwner())
            .setListener { httpTask ->
                _isSubmitting.value = false
                val result = httpTask.result
                if (result.success) {
                    try {
                        val extension = result.data
                        val entData = extension?.optJSONObject("ent")
                        val announcementJson = entData?.optJSONObject("announcement")
                        // Reads data.ent.announcement; if any level is missing, neither callback
                        // fires.
                        if (announcementJson != null) {
                            val gson = Gson()
                            // Gson maps JSON keys to property names such as dialogid and
                            // read_status.
                            val announcement = gson.fromJson(
                                announcementJson.toString(),
                                GroupAnnouncement::class.java
                            )
                            onSuccess?.invoke(announcement)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onError?.invoke(result.errorMessage())
                    }
                } else {
                    onError?.invoke(result.errorMessage())
                }
            }
            .execute()
    }

    fun updateContent(newContent: String) {
        _content.value = newContent
        updateContentValid()
    }

}
