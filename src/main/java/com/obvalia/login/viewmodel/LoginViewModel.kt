/*
 * Logs in with an auth code by posting it with fixed header fields. A successful answer that
 * carries a positive mid stores the account and reports success with the phone-binding flags.
 * Every other outcome reports failure with the task's code and message, so the listener is called
 * exactly once per response.
 */
package com.obvalia.login.viewmodel

import com.obvalia.account.AccountImpl
import com.obvalia.account.AccountLogin.LoginListener
import com.obvalia.network.NetworkTask
import com.obvalia.network.NetworkTask.OnTaskFinishListener
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import org.json.JSONException
import org.json.JSONObject

class LoginViewModel : RendaVelViewModel() {

    fun loginByAuthCode(authCode: String, listener: LoginListener) {
        BaseServerHelper.instance().post(
            "/base/account/authcode/login",
            JSONObject().apply {
                try {
                    put("h_lc", "zh-Hans-CN")
                    put("h_src", 5)
                    put("cate", 1)
                    put("authcode", authCode)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            object : OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask) {
                    if (task.m_result.success) {
                        val resData = task.m_result._data
                        var isneedbindphone = false
                        var forcebindphone = 0
                        // The binding flags stay false and 0 when the response has no data object,
                        // and optBoolean and optInt give the same defaults for missing keys.
                        if (resData != null) {
                            isneedbindphone = resData.optBoolean("isneedbindphone")
                            forcebindphone = resData.optInt("forcebindphone")
                        }

                        // The account is saved only when the response carries a positive mid;
                        // otherwise the listener hears of failure.
                        if (resData != null && isValidMid(resData)) {
                            saveLoginResult(resData)
                            // Saving comes before reset and the loginType assignment, and the
                            // listener is told only after all three.
                            AccountImpl.getImpl().reset()
                            AccountImpl.getImpl().loginType = 1
                            listener.onResult(true, 0, null, isneedbindphone, forcebindphone)
                        } else {
                            // The request itself succeeded here, so the code and message passed on
                            // are those of a successful result.
                            listener.onResult(false, task.m_result.code, task.m_result.errorMessage(), false, 0)
                        }
                    } else {
                        listener.onResult(false, task.m_result.code, task.m_result.errorMessage(), false, 0)
                    }
                }
            })
    }

    private fun isValidMid(res: JSONObject): Boolean {
        // optLong gives 0 for a missing or non-numeric mid, so such a response is invalid. For
        // example, 0 or -5 is rejected and 1 passes.
        val mid = res.optLong("mid")
        return mid > 0
    }

    private fun saveLoginResult(res: JSONObject) {
        AccountImpl.getImpl().saveAccount(true, res.optLong("mid"), res.optString("pw"), res.optString("token"))
        AccountImpl.getImpl().updateInfo(res)
    }
}
