/*
 * Holds the form state for a bank salary account and sends it to the server. Bank, city,
 * certificate type and nationality are each posted into LiveData, and each of these four setters
 * clears the stored agreement flags, so any edit needs the agreements accepted again. The two
 * agreement flags live in shared preferences and are copied into LiveData by the load methods. The
 * submit methods for each sign type send only when that copied flag is true.
 */
package cn.obvalia.talk.module.my.salary.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import cn.cydevex.ui.widget.LoadingDialogs
import cn.obvalia.talk.AppResource
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.common.AppController
import cn.obvalia.talk.common.AppInstances
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.LocaleUtil
import com.obvalia.utils.toast.ToastHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SalaryAccountBankViewModel : RendaVelViewModel() {
    /**
     * Numeric certificate code sent as certtype; getCertTypeLabel maps codes 1 to 5 to labels, and
     * code 2 also sets companyCert to true.
     */
    private var certType: Int = 0
    val bankName = MutableLiveData<String>()
    val bankCity = MutableLiveData<String>()
    val certTypeName = MutableLiveData<String>()
    val countryName = MutableLiveData<String>()
    val eastMoneyAgreement = MutableLiveData<Boolean>()
    val onlinePayAgreement = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val redirectUrl = MutableLiveData<String>()
    val companyCert = MutableLiveData<Boolean>()
    val eastMoneyRequired = MutableLiveData<Boolean>()

    private var nationality: String? = ""
    /**
     * accountName and idNo feed only fetchContractUrl here; submitBankAccount uses its own
     * accountName argument instead.
     */
    private var accountName = ""
    var idNo = ""

    fun setBankName(name: String?) {
        bankName.postValue(name)
        resetAgreements()
    }

    fun setBankCity(city: String?) {
        bankCity.postValue(city)
        resetAgreements()
    }

    fun setAccountName(accountName: String) {
        this.accountName = accountName
    }

    /**
     * When loading ends, the agreements survive only if every required one is accepted. With
     * eastMoneyRequired true, both flags must be true; otherwise only onlinePayAgreement must be.
     * For example: eastMoneyRequired true, eastMoneyAgreement true and onlinePayAgreement false
     * resets both. postValue is delivered later on the main thread, so these reads see the values
     * from before any pending post.
     */
    fun setLoading(loading: Boolean) {
        this.loading.postValue(loading)
        if (!loading) {
            if (eastMoneyRequired.value == true
                    && (eastMoneyAgreement.value != true || onlinePayAgreement.value != true)) {
                resetAgreements()
            } else if (eastMoneyRequired.value != true && onlinePayAgreement.value != true) {
                resetAgreements()
            }
        }
    }

    fun setCertType(certType: Int) {
        resetAgreements()
        this.certType = certType
        // Codes outside 1 to 5 post an empty label.
        certTypeName.postValue(getCertTypeLabel(this.certType))
        companyCert.postValue(certType == 2)
    }

    fun getCertType(): Int {
        return certType
    }

    fun getCertTypeLabel(certType: Int): String {
        val resource = AppController.instance().resources
        return when (certType) {
            1 -> resource.getString(AppResource.string.id_card)
            2 -> resource.getString(AppResource.string.id_card_foreign)
            3 -> resource.getString(AppResource.string.id_card_hongkong)
            4 -> resource.getString(AppResource.string.id_card_taiwan)
            5 -> resource.getString(AppResource.string.id_card_aomen)
            else -> ""
        }
    }

    fun setNationality(nationality: String?) {
        resetAgreements()
        this.nationality = nationality
        countryName.postValue(lookupCountryName(this.nationality))
    }

    /**
     * Returns the Chinese or the default name of the first country whose code equals nationality.
     * It returns an empty string when nationality is null or empty, or when no country matches.
     */
    fun lookupCountryName(nationality: String?): String {
        if (!TextUtils.isEmpty(nationality)) {
            AppInstances.getCountryDataManager().getCountries().firstOrNull { it.countryCode() == nationality }?.let {
                return if (LocaleUtil.isChinese()) it.countryCn() else it.country()
            }
        } else {
            return ""
        }
        return ""
    }

    /**
     * The east money flag is cleared only while eastMoneyRequired is true; the online pay flag is
     * cleared on every call. apply updates the in-memory preferences at once, so each load that
     * follows reads and posts false.
     */
    fun resetAgreements() {
        if (eastMoneyRequired.value == true) {
            AppInstances.getSharedPreferences().edit().putBoolean("east_money_agreement", false).apply()
            loadEastMoneyAgreement()
        }
        AppInstances.getSharedPreferences().edit().putBoolean("online_pay_agreement", false).apply()
        loadOnlinePayAgreement()
    }

    fun loadOnlinePayAgreement() {
        onlinePayAgreement.postValue(AppInstances.getSharedPreferences().getBoolean("online_pay_agreement", false))
    }

    /**
     * Sends sign type 2 only when the online pay agreement is accepted; otherwise the call does
     * nothing.
     */
    fun submitOnlinePayAccount(accountName: String, identityNum: String) {
        if (onlinePayAgreement.value == true) {
            saveSignInfo(accountName, identityNum, 2)
        }
    }

    fun queryOnlinePayStatus() {
        querySignStatus(2)
    }

    fun loadEastMoneyAgreement() {
        eastMoneyAgreement.postValue(AppInstances.getSharedPreferences().getBoolean("east_money_agreement", false))
    }

    /**
     * Queries sign info for the current uid with stype fixed at 1, the same type that
     * submitEastMoneyAccount saves.
     */
    fun queryBasePaySignInfo() {
        val body = JSONObject()
        try {
            body.put("uid", AppInstances.getAccount().getUid())
            body.put("stype", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.request("/finance/basepay/signinfo/query", body, SignInfoCallback)
    }

    /**
     * Sends sign type 1 only when the east money agreement is accepted.
     */
    fun submitEastMoneyAccount(accountName: String, identityNum: String) {
        if (eastMoneyAgreement.value == true) {
            saveSignInfo(accountName, identityNum, 1)
        }
    }

    fun queryEastMoneyStatus() {
        querySignStatus(1)
    }

    /**
     * The loading dialog shown here is dismissed in the listener on both success and failure,
     * before the redirect URL is posted or an error toast is shown.
     */
    fun fetchContractUrl(activity: Activity) {
        LoadingDialogs.show(activity)
        val body = JSONObject()
        try {
            body.put("mobile", AppInstances.getAccount().getPhoneNumber())
            body.put("name", accountName)
            body.put("idNo", idNo)
            body.put("NotifyUrl", "https://www.app.example/main/app/agreejump/?type=cht&isagree=")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ApiClient.request("/finance/accumulus/contract/get", body, object : NetworkTask.OnTaskFinishListener {
            override fun onTaskFinish(task: NetworkTask) {
                LoadingDialogs.dismiss(activity)
                if (task.result.success) {
                    // A missing ent object posts null to redirectUrl.
                    val url = task.result.data.optJSONObject("ent")?.optString("redirectUrl")
                    redirectUrl.postValue(url)
                } else {
                    ToastHelper.show(AppResource.string.settings_salary_account_identity_info_error)
                }
            }
        })
    }

    /**
     * Saves the signature with status 1 for the given sign type: 1 for east money, 2 for online
     * pay.
     */
    private fun saveSignInfo(realName: String, idCard: String, signType: Int) {
        val body = JSONObject()
        try {
            body.put("uid", AppInstances.getAccount().getUid())
            body.put("realName", realName)
            body.put("idCard", idCard)
            body.put("stype", signType)
            body.put("status", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.request("/finance/basepay/signinfo/save", body, SaveSignCallback)
    }

    private fun querySignStatus(signType: Int) {
        val body = JSONObject()
        try {
            body.put("uid", AppInstances.getAccount().getUid())
            body.put("stype", signType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ApiClient.request("/finance/basepay/signstatus/query", body, SignStatusCallback)
    }

    /**
     * Combines the arguments with the stored bank name, city, certType and nationality; success
     * and failed are handed to SubmitBankCallback.
     */
    fun submitBankAccount(passport: JSONArray?, accountName: String, account: String, subBankName: String, identityNum: String, success: () -> Unit, failed: (String) -> Unit) {
        val json = JSONObject()
        try {
            json.put("ptype", "bank")
            json.put("account", account)
            json.put("name", accountName)
            // bank city is stored as "province_city"
            val bankCity = this.bankCity.value!!.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
            json.put("bankname", this.bankName.value)
            // Both parts must be present. For example, "Guangdong_Shenzhen" gives province
            // "Guangdong" and city "Shenzhen". A null city, or one with no second part, throws an
            // exception that the JSONException catch does not handle.
            json.put("province", bankCity[0])
            json.put("city", bankCity[1])
            json.put("subbranch", subBankName)
            json.put("certtype", certType)
            json.put("certid", identityNum)
            json.put("nationality", nationality)
            json.put("passport", passport)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ApiClient.request("/trade/withdraw/account/set", json, SubmitBankCallback(success, failed))
    }

    companion object
}
