/*
 * Loads a group's latest announcement over HTTP and publishes it, with its author, through two
 * LiveData pairs, and sends a read mark back to the server. loadGroupAnnouncement asks for one
 * item, parses the first entry of ent.items with Gson, and builds a user map from ext.users so the
 * author can be matched by uid. Results go out through postValue, so the HTTP listener may run off
 * the main thread, and observers see only the last value posted before dispatch.
 * markAnnouncementRead leaves both LiveData untouched and reports only through its callbacks.
 */
package com.rendavel.chat.groupannouncement.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.rendavel.chat.groupannouncement.model.GroupAnnouncementUser
import com.obvalia.compose.extension.forEach
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONObject

class GroupAnnouncementViewModel : RendaVelViewModel() {

    /**
     * Null means there is nothing to show: a failed request, an empty list, a parse error, or an
     * entry for which unRead() is false.
     */
    private val _announcement = MutableLiveData<GroupAnnouncement?>()
    val announcement: LiveData<GroupAnnouncement?> = _announcement

    private val _announcementUser = MutableLiveData<GroupAnnouncementUser?>()
    val announcementUser: LiveData<GroupAnnouncementUser?> = _announcementUser

    /**
     * 获取群公告
     */
    fun loadGroupAnnouncement(chatId: Long) {
        val params = JSONObject()
        try {
            // If building the params throws, observers get null and no request is sent.
            params.put("dialogid", chatId)
            params.put("limit", 1)
        } catch (e: Exception) {
            _announcement.postValue(null)
            return
        }

        HttpTaskBuilder("/imapi/im/group/announcement/list")
            .setParams(params)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                var hasData = false
                if (task.result.success) {
                    try {
                        val jsonObject = task.result.data
                        val entObject = jsonObject?.optJSONObject("ent")
                        val jsonArray = entObject?.optJSONArray("items")

                        // Users are keyed by id, so a repeated id keeps the last entry read.
                        val userMap = HashMap<Long, GroupAnnouncementUser>()
                        val extObj = task.result.data?.optJSONObject("ext")
                        val users = extObj?.optJSONArray("users")
                        users?.forEach { obj ->
                            if (obj is JSONObject) {
                                val gson = Gson()
                                val user = gson.fromJson(
                                    obj.toString(),
                                    GroupAnnouncementUser::class.java
                                )
                                userMap[user.id] = user
                            }
                        }

                        // Only the first item is used, and the limit of 1 in the request asks for
                        // no more.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            val gson = Gson()
                            val data = gson.fromJson(
                                jsonArray.getJSONObject(0).toString(),
                                GroupAnnouncement::class.java
                            )
                            if (data.unRead()) {
                                hasData = true
                                _announcement.postValue(data)
                                // Null is posted when no user in ext.users has the announcement's
                                // uid.
                                _announcementUser.postValue(userMap[data.uid])
                            }
                        }
                    } catch (_: Exception) {
                    }
                }
                // This is reached on a failed request, a swallowed exception, an empty list or an
                // entry whose unRead() is false. Only _announcement is reset, so announcementUser
                // keeps its previous value.
                if (!hasData) {
                    _announcement.postValue(null)
                }
            }
            .execute()
    }

    /**
     * 标记为已读
     */
    fun markAnnouncementRead(
        dialogId: Long,
        announcementId: Long,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        val params = JSONObject()
        try {
            params.put("dialogid", dialogId)
            // The dialog and announcement ids are each sent twice, once as numbers and once as
            // strings.
            params.put("sdialogid", dialogId.toString())
            params.put("announcementId", announcementId)
            params.put("sannouncement_id", announcementId.toString())
        } catch (e: Exception) {
            onError?.invoke("参数错误")
            return
        }
        HttpTaskBuilder("/imapi/im/group/announcement/read")
            .setParams(params)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                if (task.result.success) {
                    onSuccess?.invoke()
                } else {
                    // Falls back to a fixed message when the server gives no error text.
                    onError?.invoke(task.result.errMsg() ?: "标记已读失败")
                }
            }
            .execute()
    }

}
