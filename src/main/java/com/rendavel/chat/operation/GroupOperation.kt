/*
 * A singleton of server calls for group screens. Each call builds an HttpTaskBuilder request with
 * its path and json params, ties it to a lifecycle owner taken from the context, and executes it.
 * The create, rename and re-sign calls hand the raw HttpTask to the caller's listener; the rest go
 * through post, which turns the result into onSuccess, or into onFailed with the server's error
 * message. The switch calls send the inverse of the group's current flag, so the Group passed in
 * must be up to date.
 */
package com.rendavel.chat.operation

import android.content.Context
import cn.weldalor.im.base.Group
import com.obvalia.account.image.InnerPhoto
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * Server-side calls for group screens: create, rename, re-sign, mute, pin, leave, dissolve and
 * remove a member. Groups are addressed by their dialog id ("dialogid").
 */
object GroupOperation {

    /**
     * Shared shape for the quiet and pinned toggles; onFailed gets the server's error message,
     * which may be null.
     */
    interface OnSwitchStatus {
        fun onSuccess()

        fun onFailed(message: String?)
    }

    interface OnQuitGroup {
        fun onSuccess()

        fun onFailed(message: String?)
    }

    interface OnDeleteGroupMember {
        fun onSuccess()

        fun onFailed(message: String?)
    }

    /**
     * The reply's data is the new group's detail json.
     */
    @JvmStatic
    fun createGroup(context: Context?, name: String, sign: String, ctype: Int, avatar: InnerPhoto?,
                    listener: HttpTask.Listener?) {
        HttpTaskBuilder("/im/group/create")
            .setParams(JSONObject().apply {
                put("name", name)
                put("sign", sign)
                put("ctype", ctype)
                // A missing avatar is sent as an empty string rather than left out.
                put("avatar", avatar?.url ?: "")
            })
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener(listener)
            .execute()
    }

    @JvmStatic
    fun modifyGroupName(context: Context?, name: String, dialogId: Long, listener: HttpTask.Listener?) {
        HttpTaskBuilder("/im/group/chgname")
            .setParams(JSONObject().apply {
                put("dialogid", dialogId)
                put("name", name)
            })
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener(listener)
            .execute()
    }

    @JvmStatic
    fun modifyGroupSign(context: Context?, sign: String, dialogId: Long, listener: HttpTask.Listener?) {
        HttpTaskBuilder("/im/group/chgsign")
            .setParams(JSONObject().apply {
                put("dialogid", dialogId)
                put("sign", sign)
            })
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener(listener)
            .execute()
    }

    /**
     * Asks for the opposite of the group's current quiet setting.
     */
    @JvmStatic
    fun switchQuiet(context: Context?, group: Group, listener: OnSwitchStatus?) {
        post(context, "/im/group/quiet", JSONObject().apply {
            put("dialogid", group.dialogId)
            // Inverted from the local value, so a quiet group sends false to turn quiet off; the
            // Group itself is not changed here.
            put("quiet", !group.isQuiet)
        }, { listener?.onSuccess() }, { listener?.onFailed(it) })
    }

    /**
     * Asks for the opposite of the group's current pinned ("fast") setting.
     */
    @JvmStatic
    fun switchTop(context: Context?, group: Group, listener: OnSwitchStatus?) {
        post(context, "/im/group/fast", JSONObject().apply {
            put("dialogid", group.dialogId)
            // Same inversion as switchQuiet: a pinned group sends fast=false.
            put("fast", !group.isFast)
        }, { listener?.onSuccess() }, { listener?.onFailed(it) })
    }

    @JvmStatic
    fun quitAsMember(context: Context?, group: Group, listener: OnQuitGroup?) {
        // The quit path is for a member; an owner's leaving goes through quitAsOwner and the
        // dismiss path.
        post(context, "/im/group/quit", JSONObject().apply { put("dialogid", group.dialogId) },
            { listener?.onSuccess() }, { listener?.onFailed(it) })
    }

    /**
     * The owner leaving dissolves the group.
     */
    @JvmStatic
    fun quitAsOwner(context: Context?, group: Group, listener: OnQuitGroup?) {
        post(context, "/im/group/dismiss", JSONObject().apply { put("dialogid", group.dialogId) },
            { listener?.onSuccess() }, { listener?.onFailed(it) })
    }

    @JvmStatic
    fun deleteMember(context: Context?, dialogId: Long, uid: Long, listener: OnDeleteGroupMember?) {
        post(context, "/im/group/delmember", JSONObject().apply {
            put("dialogid", dialogId)
            put("uid", uid)
        }, { listener?.onSuccess() }, { listener?.onFailed(it) })
    }

    /**
     * A null listener is allowed: the lambdas call through it with ?., so the request still runs
     * and its result is dropped.
     */
    private fun post(context: Context?, path: String, params: JSONObject, onSuccess: () -> Unit,
                     onFailed: (String?) -> Unit) {
        HttpTaskBuilder(path)
            .setParams(params)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener {
                // Any unsuccessful result goes to onFailed, with errorMessage() taken from the
                // task's result.
                if (it.result.success) onSuccess() else onFailed(it.result.errorMessage())
            }
            .execute()
    }
}
