/*
 * Backs a paged list of announcements for one dialogId through DataListViewModel's hooks.
 * getPostData builds the request, parseItem turns each JSON item into a GroupAnnouncement,
 * parseExtension collects users into userMap, and parsePreItems advances the minAnnouncementId
 * cursor. initAndLoadData sets dialogId before refresh, because every request body carries it.
 * deleteAnnouncement posts separately and does not change the list itself.
 */
package com.rendavel.chat.groupannouncement.viewmodel

import com.google.gson.Gson
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.rendavel.chat.groupannouncement.model.GroupAnnouncementUser
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

class GroupAnnouncementListViewModel : DataListViewModel<GroupAnnouncement>() {

    companion object {
        /** 参数有误 */
        const val ERROR_PARAM = "ERROR_PARAM"

        const val ERROR_DELETE_FAILED = "ERROR_DELETE_FAILED"
    }

    var dialogId: Long = 0

    // 用于分页游标
    private var minAnnouncementId: Long = 0

    // 群成员 Map，key 为 uid
    private val userMap = mutableMapOf<Long, GroupAnnouncementUser>()

    override fun parseItem(item: JSONObject?): GroupAnnouncement? {
        // A null item or a Gson failure yields null.
        return item?.let {
            try {
                val gson = Gson()
                gson.fromJson(it.toString(), GroupAnnouncement::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    override fun parseExtension(extension: JSONObject?) {
        super.parseExtension(extension)

        // 解析 users 列表
        val usersArray = extension?.optJSONArray("users")
        if (usersArray != null) {
            for (i in 0 until usersArray.length()) {
                val userJson = usersArray.optJSONObject(i)
                if (userJson != null) {
                    // A bad entry is skipped without dropping the rest.
                    try {
                        val gson = Gson()
                        val user = gson.fromJson(
                            userJson.toString(),
                            GroupAnnouncementUser::class.java
                        )
                        // A later entry with the same id replaces the earlier one. The map is
                        // never cleared, so users from older pages and refreshes stay available.
                        userMap[user.id] = user
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun parsePreItems(preData: JSONObject) {
        super.parsePreItems(preData)

        // 解析游标
        val rawId = preData.optLong("min_announcement_id", 0L)
        // Prefers the numeric cursor when it is positive and otherwise parses
        // smin_announcement_id; e.g. 0 and "42" give 42. An unparseable string keeps the previous
        // cursor, and with neither key present the cursor becomes 0.
        if (rawId > 0L) {
            minAnnouncementId = rawId
        } else {
            val stringId = preData.optString("smin_announcement_id", "0")
            try {
                minAnnouncementId = stringId.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun refresh() {
        // 重置游标
        minAnnouncementId = 0
        super.refresh()
    }

    override fun getSuffixUrl(): String = "/imapi/im/group/announcement/list"

    override fun getPostData(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("dialogid", dialogId)
            jsonObject.put("sdialogid", dialogId.toString())

            // 游标分页
            if (minAnnouncementId > 0) {
                jsonObject.put("announcement_id_lt", minAnnouncementId)
                jsonObject.put("sannouncement_id_lt", minAnnouncementId.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject
    }

    fun initAndLoadData(dialogId: Long) {
        this.dialogId = dialogId
        refresh()
    }

    fun deleteAnnouncement(
        announcementId: Long,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null,
    ) {
        val postData = JSONObject()
        try {
            postData.put("dialogid", dialogId)
            postData.put("sdialogid", dialogId.toString())
            postData.put("announcementId", announcementId)
            postData.put("sannouncement_id", announcementId.toString())
        } catch (e: Exception) {
            // ERROR_PARAM is passed as the error string.
            onError?.invoke(ERROR_PARAM)
            return
        }


        HttpTaskBuilder("/imapi/im/group/announcement/delete")
            .setParams(postData)
            .setLifecycleOwner(this.getLifeCycleOwner())
            .setListener { httpTask ->
                val result = httpTask.result
                if (result.success) {
                    onSuccess?.invoke()
                } else {
                    // A null server message falls back to ERROR_DELETE_FAILED; on success the
                    // caller must update the list itself.
                    onError?.invoke(result.errorMessage() ?: ERROR_DELETE_FAILED)
                }
            }
            .execute()
    }

    /**
     * 根据 uid 获取群成员信息
     */
    fun getUserById(uid: Long): GroupAnnouncementUser? {
        // Null for any uid not seen in a loaded users array.
        return userMap[uid]
    }
}
