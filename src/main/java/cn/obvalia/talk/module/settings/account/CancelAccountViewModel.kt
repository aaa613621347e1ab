/*
 * Drives an account cancellation screen. checkLogoffStatus asks the server whether the account may
 * be cancelled, and logoff submits the cancellation, then logs out locally on success. Results
 * reach the UI through LiveData: blocking reasons (an empty list means allowed), a force-logoff
 * permission flag, server error messages, and a countdown value fed by CountdownManager. A failed
 * request only updates errorMessage, and the other values keep their previous state.
 */
package cn.obvalia.talk.module.settings.account

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.homepage.countdown.CountdownManager
import com.obvalia.login.util.LoginHelper
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONObject

class CancelAccountViewModel : RendaVelViewModel() {

    private val logoffReasons = MutableLiveData<ArrayList<String>>()

    fun getLogoffReasons(): LiveData<ArrayList<String>> {
        return logoffReasons
    }

    private val errorMessage = MutableLiveData<String>()

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    private val countdown = MutableLiveData<Long>()

    /**
     * Unlike the other getters, this one returns the mutable type, so observers can also write the
     * value.
     */
    fun getCountdown(): MutableLiveData<Long> {
        return countdown
    }

    private val canForceLogoff = MutableLiveData<Boolean>()

    fun getCanForceLogoff(): LiveData<Boolean> {
        return canForceLogoff
    }

    fun fetchCountdown() {
        // Each call adds another listener, and every one of them writes the same countdown value
        // on each tick.
        CountdownManager.addListener(object : CountdownManager.CountdownListener {
            override fun onCountdown(time: Long) {
                countdown.value = time
            }
        })
    }

    fun checkLogoffStatus() {
        ApiClient.request("/baseapi/base/account/logoff/check", JSONObject(), object : NetworkTask.OnTaskFinishListener{
            override fun onTaskFinish(task: NetworkTask) {
                if (task.result.success) {
                    val ent = task.result.data.optJSONObject("ent")
                    // A missing "ent" object counts as not passing and as not allowing a forced
                    // logoff.
                    val pass = ent?.optBoolean("pass") ?: false
                    canForceLogoff.value = ent?.optBoolean("canforcelogoff") ?: false
                    // An empty list means cancellation is allowed. A null value means the check
                    // has not yet succeeded.
                    if (pass) {
                        logoffReasons.value = ArrayList()
                    } else {
                        val array = ent?.optJSONArray("reasons")
                        val reasons = ArrayList<String>()
                        // Blank entries are dropped: ["a", "", "b"] yields ["a", "b"]. A failing
                        // check with no usable reasons also ends up as an empty list.
                        if (array != null && array.length() > 0) {
                            for (i in 0 until array.length()) {
                                val s = array.optString(i)
                                if (!TextUtils.isEmpty(s)) {
                                    reasons.add(s)
                                }
                            }
                        }
                        logoffReasons.value = reasons
                    }
                } else {
                    errorMessage.value = task.result.errorMessage
                }
            }
        })
    }

    fun logoff(forceLogoff: Boolean) {
        val accountProfile = AppInstances.getAccount()
        // The phone is captured before the request, and the callback hands this number to
        // LoginHelper.
        val phone = accountProfile.phone
        val jsonObject = JSONObject()
        // logofftype is 1 for a forced cancellation and 0 otherwise.
        jsonObject.put("logofftype", if (forceLogoff) 1 else 0)
        ApiClient.request("/baseapi/base/account/logoff", jsonObject, object : NetworkTask.OnTaskFinishListener{
            override fun onTaskFinish(task: NetworkTask) {
                if (task.result.success) {
                    // On success the local account session is ended first, then LoginHelper logs
                    // out the captured phone.
                    AppInstances.getAccount()?.logout()
                    LoginHelper.getInstance().logout(phone)
                } else {
                    errorMessage.value = task.result.errorMessage
                }
            }
        })
    }

    companion object {

    }
}
