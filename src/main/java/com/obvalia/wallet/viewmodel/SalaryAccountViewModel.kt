/*
 * Holds a teacher's salary account state as read-only LiveData backed by private mutable fields,
 * and fills that state from HTTP requests for account info, deposit, account-status reset, wallet
 * balance and payout frequency. Each method fires one request, adding the current uid where the
 * endpoint needs it, and its listener writes results with postValue, so updates may come from a
 * non-main thread. Screens observe the public LiveData and call these methods to refresh it; the
 * starting values are a balance of 0.0, frequency 1, no exception and a deposit of 0.
 */
package com.obvalia.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obvalia.account.AccountImpl
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.wallet.salary.model.identity.IdentityDataManager
import com.obvalia.wallet.wallet.model.SalaryAccount

import org.json.JSONObject

class SalaryAccountViewModel: RendaVelViewModel() {

    private val _salaryAccount = MutableLiveData<SalaryAccount>()
    val salaryAccount: LiveData<SalaryAccount> = _salaryAccount

    private val _balance = MutableLiveData<Double>(0.0)
    val balance: LiveData<Double> = _balance

    private val _payFrequency = MutableLiveData<Int>(1)
    val payFrequency: LiveData<Int> = _payFrequency

    private val _accountException = MutableLiveData<Boolean>(false)
    val accountException: LiveData<Boolean> = _accountException

    private val _deposit = MutableLiveData<Long>(0)
    val deposit: LiveData<Long> = _deposit


    fun getAccountInfo() {
        // The account request is only sent from inside the block given to
        // IdentityDataManager.init, so it goes out only when that block is run.
        IdentityDataManager.init {
            HttpTaskBuilder("/finance/basepay/teacher/account/info/get")
                .addParam("uid", AccountImpl.getImpl().getUid())
                .setLifecycleOwner(getLifeCycleOwner())
                .setListener {
                    if (it.result.isSuccess) {
                        // If parse yields null, nothing is posted and the previous values stay;
                        // otherwise the account, its frequency and its exception flag are posted
                        // together.
                        SalaryAccount.parse(it.result.data?.optJSONObject("ent")?.optJSONObject("account"))
                            ?.run {
                                _salaryAccount.postValue(this)
                                _payFrequency.postValue(this.payFrequency)
                                _accountException.postValue(this.accountException)
                            }
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(it.result.errMsg())
                    }
                }.execute()
        }
    }

    fun getDepositInfo() {
        HttpTaskBuilder("/teacherapi/teachermg/excellent/deposit")
            .addParam("teaid", AccountImpl.getImpl().getUid())
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.isSuccess) {
                    it.result.data?.run {
                        this.optJSONObject("ent")?.run {
                            // A success without a deposit key posts 0, the same value a failed
                            // request posts.
                            val deposit = this.optLong("deposit", 0)
                            _deposit.postValue(deposit)
                        }
                    }
                } else {
                    _deposit.postValue(0)
                }
            }.execute()
    }

    fun handleAccountException() {
        HttpTaskBuilder("/finance/basepay/teacher/account/status/update")
            .addParam("uid", AccountImpl.getImpl().getUid())
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.isSuccess) {
                    // Only a successful status update clears the exception flag; a failure just
                    // shows the error toast and leaves the flag unchanged.
                    _accountException.postValue(false)
                } else {
                    RendavelToastUtils.showLENGTH_LONG(it.result.errMsg())
                }
            }.execute()
    }

    fun updateBalance() {
        HttpTaskBuilder("/trade/wallet/balance")
            .setParams(JSONObject())
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.isSuccess) {
                    it.result.data.optJSONObject("ent")?.run {
                        // The server value is divided by 100 before posting, so 12345 becomes
                        // 123.45; a failed request posts nothing and the last balance stays.
                        _balance.postValue(this.optDouble("balance") / 100)
                    }
                }
            }.execute()
    }

    fun updatePayFrequency(newFrequency: Int, latestFrequency: Int) {
        HttpTaskBuilder("/finance/basepay/teacher/account/payout/frequency/update")
            .addParam("payout_frequency", newFrequency)
            .addParam("uid", AccountImpl.getImpl().getUid())
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.isSuccess) {
                    _payFrequency.postValue(newFrequency)
                } else {
                    // On failure the previous frequency is posted back, so observers return to it:
                    // choosing 2 from 1 ends at 2 on success, or at 1 with an error toast on
                    // failure.
                    _payFrequency.postValue(latestFrequency)
                    RendavelToastUtils.showLENGTH_LONG(it.result.errMsg())
                }
            }.execute()
    }
}
