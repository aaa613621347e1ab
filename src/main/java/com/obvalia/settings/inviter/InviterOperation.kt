package com.obvalia.settings.inviter

import androidx.lifecycle.LifecycleOwner
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * The member's inviter: read from "ent.inviter" (no object there means none is set), and set by
 * the inviter's invitation code ("code"), the reply naming the inviter the same way.
 */
object InviterOperation {

    interface OnGetInviterListener {
        fun onGetInviterFailed(errMsg: String?)
        fun onGetInviterSuccess(inviter: MemberInfo?)
    }

    @JvmStatic
    fun getInviter(owner: LifecycleOwner?, listener: OnGetInviterListener) {
        request(HttpTaskBuilder("/account/inviter/get"), owner, listener)
    }

    @JvmStatic
    fun setInviter(owner: LifecycleOwner?, code: String, listener: OnGetInviterListener) {
        request(HttpTaskBuilder("/account/inviter/set").addParam("code", code), owner, listener)
    }

    private fun request(builder: HttpTaskBuilder, owner: LifecycleOwner?, listener: OnGetInviterListener) {
        builder.setLifecycleOwner(owner)
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    val json = result.data?.optJSONObject("ent")?.optJSONObject("inviter")
                    listener.onGetInviterSuccess(json?.let { MemberInfo().parseJson(it) })
                } else {
                    listener.onGetInviterFailed(result.errorMessage())
                }
            }.execute()
    }
}
