/*
 * Sends the register, login, unbind and contract protocol requests for this withdraw account type.
 * Each request hands the caller's lambdas to a listener that reports the result.
 */
package cn.obvalia.talk.module.my.salary.viewmodel

import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.common.AppInstances
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONException
import org.json.JSONObject

class SalaryAccountPayonnerViewModel : RendaVelViewModel() {

    /**
     * Register and login send empty bodies, and each success lambda receives the redirect string
     * that its callback reads from the response.
     */
    fun register(success: (String) -> Unit, failed: (String) -> Unit) {
        ApiClient.request("/trade/withdraw/account/payoneer/register", JSONObject(), RegisterCallback(success, failed))
    }

    fun login(success: (String) -> Unit, failed: (String) -> Unit) {
        ApiClient.request("/trade/withdraw/account/payoneer/login", JSONObject(), LoginCallback(success, failed))
    }

    fun unbind(result: (Boolean) -> Unit) {
        ApiClient.request("/trade/withdraw/account/payoneer/unbind", JSONObject(), UnbindCallback(result))
    }

    fun fetchContractProtocol(success: () -> Unit, failed: (String) -> Unit) {
        val body = JSONObject()
        try {
            // Only the current uid is sent.
            body.put("uid", AppInstances.getAccount().getUid())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ApiClient.request("/trade/payoneer/contractor/protocol", body, ContractCallback(success, failed))
    }

    companion object
}
