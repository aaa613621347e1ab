/*
 * Keeps the form state for binding a bank account as a salary payout destination and submits it to
 * the server. The bank, city, country and identity-type setters post the new choice to LiveData,
 * and each of them calls clearAgreement, so any change to the form resets the locally stored
 * agreement flags. Those flags are kept in AppKeyValueStore and copied into LiveData by the two
 * update methods. Agreement requests tell the two agreements apart by stype, 1 for the east-money
 * agreement and 2 for online pay. uploadAccountInfo builds one JSON body from the LiveData values
 * and the identity fields, then reports the server result through its callbacks.
 */
package com.obvalia.wallet.salary.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.country.model.CountryDataManager
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.wallet.salary.model.identity.IdentityData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SalaryAccountBankViewModel : RendaVelViewModel() {
    val bankName = MutableLiveData<String>()
    val bankCity = MutableLiveData<String>()
    val identityTypeName = MutableLiveData<String>()
    val countryName = MutableLiveData<String>()
    val airEastmoneyAgreement = MutableLiveData<Boolean>()
    val onlinePayAgreement = MutableLiveData<Boolean>()
    val showBankAgreementPanel = MutableLiveData<Boolean>()
    val eastmoneyUrl = MutableLiveData<String>()
    val needIdentityPic = MutableLiveData<Boolean>()
    val needEastmoneyAgreement = MutableLiveData<Boolean>()
    private var _identityPic = MutableLiveData<ArrayList<String>>()
    val identityPic: LiveData<ArrayList<String>> = _identityPic
    /**
     * Written only by setCountryCode and sent as the nationality field on upload.
     */
    private var countryCode: String? = ""

    fun setIdentityPic(photos: ArrayList<String>) {
        _identityPic.postValue(photos)
    }

    fun fetchOnlinePayAgreement() {
        getAgreement(2)
    }

    /**
     * Sends the uid and stype to the sign-status endpoint. getEastmoneyAgreement passes 1 and
     * fetchOnlinePayAgreement passes 2.
     */
    private fun getAgreement(type: Int) {
        HttpTaskBuilder("/finance/basepay/signstatus/query")
            .addParam("uid", AccountImpl.getImpl().getUid())
            .addParam("stype", type)
            .setListener {

            }
            .execute()
    }

    /**
     * Saves a signature for the given stype with status 1. If a put throws JSONException, the
     * error is printed and the request is still sent with whatever keys were already added.
     */
    private fun setAgreement(name: String, idCard: String, type: Int) {
        val json = JSONObject()
        try {
            json.put("uid", AccountImpl.getImpl().getUid())
            json.put("realName", name)
            json.put("idCard", idCard)
            json.put("stype", type)
            json.put("status", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/finance/basepay/signinfo/save")
            .setParams(json)
            .setListener {
            }
            .execute()
    }

    fun checkBankAgreement(userName: String, identityNum: String, callback: (ret: Boolean) -> Unit) {
        HttpTaskBuilder("/financeklapi/finance/accumulus/contract/status/fetch")
            .addParam("real_name", userName)
            .addParam("id_card", identityNum)
            .setListener {
                val ent = it.result.data?.optJSONObject("ent")
                // True only when the request succeeded, an ent object exists and its status is 2.
                // A missing ent or any other status gives false.
                callback(it.result.isSuccess && ent != null && ent.optInt("status") == 2)
            }
            .execute()
    }

    /**
     * The stored east-money flag is reset only while needEastmoneyAgreement is true. The
     * online-pay flag is always reset. The update calls then repost the stored values so observers
     * see the cleared state.
     */
    fun clearAgreement() {
        if (needEastmoneyAgreement.value == true) {
            AppKeyValueStore.putBoolean(SALARY_ACCOUNT_EAST_MONEY_AGREEMENT, false)
            updateEastmoneyAgreement()
        }

        AppKeyValueStore.putBoolean(SALARY_ACCOUNT_ONLINE_PAY_AGREEMENT, false)
        updateOnlinePayAgreement()
    }

    fun getEastmoneyAgreement() {
        getAgreement(1)
    }

    fun getEastmoneyAgreementData() {
        HttpTaskBuilder("/finance/basepay/signinfo/query")
            .addParam("uid", AccountImpl.getImpl().getUid())
            .addParam("stype", 1)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
            }
            .execute()
    }

    fun setAccountName(accountName: String, identityNum: String) {
        this.accountName = accountName
        this.identityNum = identityNum
    }

    fun setBankAgreementPanelVisible(visible: Boolean) {
        showBankAgreementPanel.postValue(visible)
        // When the panel closes, the flags are kept only if every agreement that is needed is
        // true. For example, with need=true, east-money=true and online=false, clearAgreement
        // runs.
        if (!visible) {
            if (needEastmoneyAgreement.value == true) {
                if (!(airEastmoneyAgreement.value == true && onlinePayAgreement.value == true)) {
                    clearAgreement()
                }
            } else if (needEastmoneyAgreement.value != true && onlinePayAgreement.value != true) {
                clearAgreement()
            }
        }
    }

    fun setBankName(bank: String?) {
        bankName.postValue(bank)
        clearAgreement()
    }

    fun setCity(city: String?) {
        bankCity.postValue(city)
        clearAgreement()
    }

    fun setCountryCode(countryCode: String?) {
        // Runs before the new code is stored.
        clearAgreement()

        this.countryCode = countryCode
        countryName.postValue(getCountryName(countryCode))
    }

    fun setEastmoneyAgreement(accountName: String, identityNum: String) {
        if (airEastmoneyAgreement.value == true) {
            setAgreement(accountName, identityNum, 1)
        }
    }

    fun setIdentityType(identityData: IdentityData) {
        clearAgreement()

        identityType = identityData.type
        identityTypeName.postValue(identityData.name)
        // An identity picture is requested only for identity type 2.
        needIdentityPic.postValue(identityType == 2)
    }

    fun setOnlinePayAgreement(accountName: String, identityNum: String) {
        if (onlinePayAgreement.value == true) {
            setAgreement(accountName, identityNum, 2)
        }
    }

    /**
     * Returns "" for a null or empty code, and also for a code that CountryDataManager cannot
     * resolve.
     */
    fun getCountryName(countryCode: String?): String {
        return if (TextUtils.isEmpty(countryCode)) {
            ""
        } else {
            CountryDataManager.getInstance().getCountry(countryCode)?.country() ?: ""
        }
    }

    /**
     * Reads the stored flag, defaulting to false. postValue reaches LiveData.value only later, on
     * the main thread.
     */
    fun updateEastmoneyAgreement() {
        airEastmoneyAgreement.postValue(
            AppKeyValueStore.getBoolean(
                SALARY_ACCOUNT_EAST_MONEY_AGREEMENT, false
            )
        )
    }

    fun updateOnlinePayAgreement() {
        onlinePayAgreement.postValue(
            AppKeyValueStore.getBoolean(
                SALARY_ACCOUNT_ONLINE_PAY_AGREEMENT, false
            )
        )
    }

    /**
     * Precondition: bankCity must already hold a "province_city" value. The `!!` throws if it is
     * null, and a value without an underscore makes splited[1] throw an index exception, which the
     * JSONException catch does not handle.
     */
    fun uploadAccountInfo(
        photos: JSONArray?, accountName: String, account: String,
        subBankName: String, identityNum: String, success: () -> Unit,
        failed: (msg: String) -> Unit
    ) {
        val json = JSONObject()
        try {
            json.put("ptype", "bank")
            json.put("account", account)
            json.put("name", accountName)
            // bankCity holds "province_city"
            val splited = bankCity.value!!.split("_".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            json.put("bankname", bankName.value)
            // For example, "North_Harbor" gives province "North" and city "Harbor".
            json.put("province", splited[0])
            json.put("city", splited[1])
            json.put("subbranch", subBankName)
            // Set by setIdentityType; it is 0 if that has not been called.
            json.put("certtype", identityType)
            json.put("certid", identityNum)
            json.put("nationality", countryCode)
            // With org.json, putting a null photos array leaves the passport key out.
            json.put("passport", photos)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/trade/withdraw/account/set")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                // Exactly one of the two callbacks runs, with the server's error message passed on
                // failure.
                val result = it.result
                if (result.isSuccess) {
                    success()
                } else {
                    failed(result.errorMessage())
                }
            }
            .execute()
    }


    /**
     * Written only by setIdentityType; it also decides needIdentityPic.
     */
    var identityType = 0
        private set

    /**
     * Set together with identityNum by setAccountName.
     */
    var accountName: String =""
        private set

    var identityNum = ""
        private set

    companion object {
        const val EAST_MONEY_NOTIFY_URL =
            "https://www.app-host.example/main/app/agreejump/?type=cht&isagree="
        /**
         * AppKeyValueStore keys for the two agreement flags. The update methods read them and
         * clearAgreement writes false to them.
         */
        const val SALARY_ACCOUNT_EAST_MONEY_AGREEMENT = "east_money_agreement"
        const val SALARY_ACCOUNT_ONLINE_PAY_AGREEMENT = "online_pay_agreement"
    }
}
