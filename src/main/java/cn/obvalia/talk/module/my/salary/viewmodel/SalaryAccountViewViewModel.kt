/*
 * Fetches the current user's withdrawal account from the server and publishes it through two
 * LiveData fields: the parsed account, and a location record made of bank area, currency, a
 * template number and country. In the callback, the account is posted only when parsing returns
 * non-null. The location then comes from the response's "extra" object, or, when that object is
 * absent, from one of two fixed records chosen by the account type. A failed request shows its
 * error message as a toast and posts nothing.
 */
package cn.obvalia.talk.module.my.salary.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import cn.obvalia.talk.AppResource
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.my.salary.model.AccountLocation
import cn.obvalia.talk.module.my.wallet.model.WithdrawAccount

import com.obvalia.network.NetworkTask.OnTaskFinishListener
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.toast.ToastHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * 提现账户信息 view model
 */
class SalaryAccountViewViewModel : RendaVelViewModel() {
    /**
     * 账户属地信息
     */
    val salaryAccount = MutableLiveData<AccountLocation>()

    /**
     * 提现账户信息model
     */
    val withdrawAccount = MutableLiveData<WithdrawAccount>()

    /**
     * 拉取账户信息
     */
    fun loadWithdrawAccount(context: Context) {
        // The request carries only the uid; a JSONException from put is printed and the request is
        // still sent.
        val request = JSONObject()
        try {
            request.put("uid", AppInstances.getAccount().getUserId())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.request("/trade/withdraw/account/get", request, OnTaskFinishListener { task ->
            if (task.result.success) {

                // "ent" may be missing, so data and every value read from it are nullable.
                val data = task.result.json.optJSONObject("ent")

                val extraParse = data?.optJSONObject("extra")
                val accountParse = data?.optJSONObject("withdraw_account")
                // accountParse may be null here; the parsed account is posted only when parse
                // returns non-null.
                val withdrawAccount = WithdrawAccount().parse(accountParse)
                withdrawAccount?.let {
                    this.withdrawAccount.postValue(it)
                }
                // When "extra" is present, its four fields fill the location and the account type
                // is not consulted.
                if (extraParse != null) {
                    salaryAccount.postValue(AccountLocation(extraParse.optString("areaOfBank"),
                            extraParse.optString("currency"),
                            extraParse.optInt("currencyTemplate"),
                            extraParse.optString("country")))
                } else {
                    // If the type equals the salary_account_type_payonner string, the "Others"
                    // record with template 3 is posted; any other type, including a null account,
                    // gets the China/RMB record with template 2.
                    if (context.getString(AppResource.string.salary_account_type_payonner) ==
                            withdrawAccount?.getAccountType()) {
                        salaryAccount.postValue(AccountLocation("Others", "Others", 3, "Others"))
                    } else {
                        salaryAccount.postValue(AccountLocation("China", "RMB", 2, "Chinese Mainland"))
                    }
                }
            } else {
                ToastHelper.show(task.result.errorMessage())
            }
        })
    }
}
