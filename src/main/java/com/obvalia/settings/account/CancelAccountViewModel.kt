/*
 * Wraps the three account-cancellation requests and publishes their outcomes as LiveData for
 * CancelAccountActivity. checkCancelAccount reads the server's pass flag, force flag and reasons,
 * and updateServerId fetches the id the activity uses for its hint text. cancelAccount sends the
 * cancel and logs out on success. Failures of the check and cancel calls post the server error
 * text to toast. Every request is bound to the owner from getLifeCycleOwner.
 */
package com.obvalia.settings.account

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class CancelAccountViewModel: RendaVelViewModel() {
    companion object {
        /**
         * Sent as logofftype: 0 for a normal cancel, 1 when forcing.
         */
        private const val CANCEL_ACCOUNT_NORMAL = 0
        private const val CANCEL_ACCOUNT_BY_FORCE = 1
    }

    private val _cancelAccountMessages = MutableLiveData<ArrayList<String>>()
    val cancelAccountMessages: LiveData<ArrayList<String>>
        get() = _cancelAccountMessages

    private val _toast = MutableLiveData<String>()
    val toast: LiveData<String>
        get() = _toast

    private val _serverId = MutableLiveData<Long>()
    val serverId: MutableLiveData<Long>
        get() = _serverId

    private val _forceCancel = MutableLiveData<Boolean>()
    val forceCancel: LiveData<Boolean>
        get() = _forceCancel

    fun cancelAccount(forceCancel: Boolean) {
        HttpTaskBuilder("/baseapi/base/account/logoff")
            .setLifecycleOwner(getLifeCycleOwner())
            .addParam("logofftype", if (forceCancel) CANCEL_ACCOUNT_BY_FORCE else CANCEL_ACCOUNT_NORMAL)
            .setListener { task ->
                val taskResult = task.result
                if (taskResult.success) {
                    // On success the account is logged out and no LiveData changes. On failure
                    // only toast is posted.
                    AccountHelper.getAccount().logout()
                } else {
                    _toast.value = taskResult.errMsg()
                }
            }
            .execute()
    }

    fun checkCancelAccount() {
        HttpTaskBuilder("/baseapi/base/account/logoff/check")
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val taskResult = task.result
                if (taskResult.success) {
                    // A missing ent makes both flags false, so the result is handled as a failed
                    // check with no reasons.
                    val data = taskResult.data.optJSONObject("ent")
                    val pass = data?.optBoolean("pass") ?: false
                    val forceCancel = data?.optBoolean("canforcelogoff") ?: false
                    // Posted before the messages so that the activity's cached flag is already
                    // current when its message observer opens the dialog.
                    _forceCancel.value = forceCancel
                    if (pass) {
                        // An empty list is what the activity reads as a pass.
                        _cancelAccountMessages.value = arrayListOf()
                    } else {
                        val reasons = arrayListOf<String>()
                        val reasonsArray = data?.optJSONArray("reasons")
                        if (null != reasonsArray && reasonsArray.length() > 0) {
                            for (i in 0 until reasonsArray.length()) {
                                val str = reasonsArray.optString(i)

                                // Empty strings are dropped. If none remain, the list is empty and
                                // the activity handles it the same as a pass.
                                if (!TextUtils.isEmpty(str)) {
                                    reasons.add(str)
                                }
                            }
                        }
                        _cancelAccountMessages.value = reasons
                    }
                } else {
                    _toast.value = taskResult.errMsg()
                }
            }
            .execute()
    }

    fun updateServerId() {
        HttpTaskBuilder("/teacherapi/teachermg/official/teacher/opreator/info/get")
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val taskResult = task.result
                if (taskResult.success) {
                    val ent = taskResult.data.optJSONObject("ent")
                    // A missing ent or key gives 0, and a failed request also posts 0, so
                    // observers get a value either way.
                    _serverId.value = ent?.optLong("palfishid") ?: 0L
                } else {
                    _serverId.value = 0L
                }
            }
            .execute()
    }
}
