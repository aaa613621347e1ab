/*
 * Wraps four account endpoints as callback-style calls. The login and register requests each pass
 * the redirect URL from the response's ent object to success, setUserContractorStatus sends the
 * current uid to the contractor protocol endpoint, and unBindPayonner reports only whether its
 * request succeeded. Every request is built with HttpTaskBuilder, bound to getLifeCycleOwner() and
 * executed at once, with results arriving through the listener; no state is kept between calls.
 */
package com.obvalia.wallet.salary.viewmodel

import com.obvalia.account.AccountImpl
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class SalaryAccountPayonnerViewModel : RendaVelViewModel() {

    /**
     * Keys shared by the requests: ENT and REDIRECT are read from responses, and UID names the
     * request parameter.
     */
    companion object {
        private const val ENT = "ent"
        private const val REDIRECT = "redirect"
        private const val UID = "uid"
    }

    fun getPayOnnerLoginOperation(
        success: (url: String) -> Unit,
        failed: (error: String) -> Unit
    ) {
        HttpTaskBuilder("/trade/withdraw/account/payoneer/login").setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                if (task.result.isSuccess) {
                    // If a successful response lacks an ent object, neither success nor failed is
                    // invoked, so the caller gets no callback at all.
                    task.result.data.optJSONObject(ENT)?.apply {
                        val url = this.optString(REDIRECT)
                        success.invoke(url)
                    }
                } else {
                    failed.invoke(task.result.errMsg())
                }
            }.execute()
    }

    fun getPayOnnerRegisterOperation(
        success: (url: String) -> Unit,
        failed: (error: String) -> Unit
    ) {
        HttpTaskBuilder("/trade/withdraw/account/payoneer/register").setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                if (task.result.isSuccess) {
                    // Parsed the same way as the login call, so a missing ent object here also
                    // means no callback fires.
                    task.result.data.optJSONObject(ENT)?.apply {
                        val url = this.optString(REDIRECT)
                        success.invoke(url)
                    }
                } else {
                    failed.invoke(task.result.errMsg())
                }
            }.execute()
    }

    fun setUserContractorStatus(
        success: () -> Unit,
        failed: (error: String) -> Unit
    ) {
        HttpTaskBuilder("/trade/payoneer/contractor/protocol").setLifecycleOwner(getLifeCycleOwner())
            .addParam(UID, AccountImpl.getImpl().getUid())
            .setListener { task ->
                if (task.result.isSuccess) {
                    success.invoke()
                } else {
                    failed.invoke(task.result.errMsg())
                }
            }.execute()
    }

    fun unBindPayonner(result: (Boolean) -> Unit) {
        HttpTaskBuilder("/trade/withdraw/account/payoneer/unbind").setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                result.invoke(task.result.isSuccess)
            }.execute()
    }

}
