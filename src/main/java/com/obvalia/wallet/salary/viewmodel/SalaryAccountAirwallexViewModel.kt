/*
 * Holds the Airwallex form state and its four server calls. getAirwallexData loads saved entries
 * into airwallexDataList, and updateAirwallexRuleList loads the field rules for a bank area and
 * currency into airwallexRuleList. Views observe these two LiveData lists. uploadAirwallexData
 * appends bank country and currency entries to the collected field entries and saves them, while
 * setUserContractorStatus posts the contractor protocol call; both report back through success and
 * failed callbacks. Every request is bound to the view model's lifecycle owner.
 */
package com.obvalia.wallet.salary.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obvalia.account.AccountImpl
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.wallet.salary.model.AccountCreateLocation
import com.obvalia.wallet.salary.model.AirewallexData
import com.obvalia.wallet.salary.model.AirewallexRule
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SalaryAccountAirwallexViewModel : RendaVelViewModel(){

    companion object{
        /**
         * Fixed ids for the two extra entries that uploadAirwallexData adds beside the rule-driven
         * fields.
         */
        private const val BANK_OF_COUNTRY_ID = "bankcountry"
        private const val CURRENCY_ID = "currency"
    }
    /**
     * Posted only from updateAirwallexRuleList, and only when the server returns a non-empty "ent"
     * array.
     */
    val airwallexRuleList: MutableLiveData<ArrayList<AirewallexRule>> = MutableLiveData()
    /**
     * Posted after every successful getAirwallexData call, even when the list is empty.
     */
    val airwallexDataList = MutableLiveData<ArrayList<AirewallexData>>()

    fun getAirwallexData() {
        HttpTaskBuilder("/finance/basepay/airwallexfillinfo/get")
            .addParam("uid", AccountImpl.getImpl().userId)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener{
                if (it.result.isSuccess) {
                    val airwallexInfos = it.result.data.optJSONArray("ent")
                    val airwallexDatas = arrayListOf<AirewallexData>()
                    // A missing or empty "ent" array skips the loop, yet the empty list is still
                    // sorted and posted below.
                    airwallexInfos?.length()?.takeIf { it > 0 }?.run {
                        for (i in 0 until this) {
                            // optJSONObject yields null for elements that are not objects, and
                            // those elements are skipped.
                            val airwallexData = airwallexInfos?.optJSONObject(i)
                            airwallexData?.run {
                                val data = AirewallexData(
                                    airwallexData.optString("id"),
                                    airwallexData.optString("name"),
                                    airwallexData.optString("value")
                                )
                                airwallexDatas.add(data)
                            }
                        }
                    }
                    // Orders the list by AirewallexData's own Comparable ordering, so the display
                    // order follows its compareTo.
                    airwallexDatas.sort()
                    // postValue allows this to run off the main thread, and observers receive the
                    // list on the main thread.
                    airwallexDataList.postValue(airwallexDatas)
                } else {
                    // Failure only shows a toast, and airwallexDataList keeps its previous value.
                    RendavelToastUtils.showLENGTH_LONG(it.result.errorMsg())
                }
            }.execute()
    }

    /**
     * Sends only the uid. The failed callback receives the server's error message, and the caller
     * decides the follow-up.
     */
    fun setUserContractorStatus(
            success: (() -> Unit),
            failed: ((msg: String) -> Unit)
    ) {
        HttpTaskBuilder("/trade/payoneer/contractor/protocol")
                .addParam("uid", AccountImpl.getImpl().userId)
                .setLifecycleOwner(getLifeCycleOwner())
                .setListener {
                    if (it.result.isSuccess) {
                        success()
                    } else {
                        failed(it.result.errorMsg())
                    }
                }.execute()
    }

    /**
     * 更新airwallex规则列表
     * @param areaOfBank 国家编码
     * @param currency 币种
     */
    fun updateAirwallexRuleList(areaOfBank: String, currency: String) {
        HttpTaskBuilder("/finance/basepay/airwallexfillrule/get")
            .addParam("areaofbank", areaOfBank)
            .addParam("currency", currency)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.isSuccess) {
                    val rules = arrayListOf<AirewallexRule>()
                    val ruleJsonArr = it.result.data.optJSONArray("ent")
                    // The sort and post are inside this block, so a missing or empty "ent" array
                    // posts nothing and observers keep the old rules.
                    ruleJsonArr?.length()?.takeIf {it > 0}?.run {
                        for (i in 0 until this) {
                            val airwallexRuleItem = ruleJsonArr?.optJSONObject(i)
                            airwallexRuleItem?.run {
                                rules.add(
                                    AirewallexRule(
                                        airwallexRuleItem.optString("id"),
                                        airwallexRuleItem.optString("name"),
                                        airwallexRuleItem.optString("hint"),
                                        airwallexRuleItem.optString("errormsg"),
                                        airwallexRuleItem.optString("regex"),
                                        airwallexRuleItem.optString("inputtype")
                                    )
                                )
                            }
                        }
                        // Orders rules by AirewallexRule's own Comparable ordering, which sets the
                        // order of the input rows built from them.
                        rules.sort()
                        airwallexRuleList.postValue(rules)
                    }

                } else {
                    RendavelToastUtils.showLENGTH_LONG(it.result.errorMsg())
                }
            }
            .execute()
    }

    /**
     * Changes the caller's airewallexDatas array in place. When a location is given, the
     * bankcountry and currency entries, each with an empty regex, are appended to that same array
     * before sending.
     */
    @Throws(JSONException::class)
    fun uploadAirwallexData(salaryAccountLocation: AccountCreateLocation?,
                            airewallexDatas: JSONArray,
                            success: (() -> Unit),
                            failed: ((msg: String) -> Unit)) {
        // takeIf repeats the ?. null check. With a null location, only the caller's entries are
        // sent.
        salaryAccountLocation?.takeIf {
        salaryAccountLocation != null
        }?.run {
            val bankCountryJson = JSONObject()
            bankCountryJson.put("id", BANK_OF_COUNTRY_ID)
            bankCountryJson.put("value", salaryAccountLocation.areaOfBank)
            bankCountryJson.put("regex", "")
            airewallexDatas.put(bankCountryJson)

            val currencyJson = JSONObject()
            currencyJson.put("id", CURRENCY_ID)
            currencyJson.put("value", salaryAccountLocation.currency)
            currencyJson.put("regex", "")
            airewallexDatas.put(currencyJson)
        }

        val requestInfo = JSONObject()
        // A JSONException here is only printed, and the request is still sent with whatever keys
        // were already put.
        try {
            requestInfo.put("uid", AccountImpl.getImpl().userId)
            requestInfo.put("airwallexfillinfos", airewallexDatas)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Passes the whole requestInfo object through setParams instead of separate addParam
        // values, so the entries travel as one nested array under "airwallexfillinfos".
        HttpTaskBuilder("/finance/basepay/airwallexfillinfo/save")
            .setParams(requestInfo)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.isSuccess) {
                    success()
                } else {
                    failed(it.result.errorMsg())
                }
            }.execute()
    }

}
