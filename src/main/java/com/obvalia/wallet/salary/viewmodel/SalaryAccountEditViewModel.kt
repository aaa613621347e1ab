/*
 * Backs the screen for choosing where a salary payout account is created and which payout platform
 * it uses. The platform list is fetched from the server on every call. The create-location list
 * comes from AccountCreateLocationManager's cache and goes to the server only when that cache is
 * empty, adding each parsed entry to the cache. A selection is posted only when it differs from
 * the current one by areaOfBank or platformId. Country checks and updates go through
 * ServerAccountProfile.
 */
package com.obvalia.wallet.salary.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.wallet.salary.model.AccountCreateLocation
import com.obvalia.wallet.salary.model.AccountCreateLocationManager
import com.obvalia.wallet.salary.model.AccountPlatform

class SalaryAccountEditViewModel : RendaVelViewModel() {
    private val _accountCreateLocations: MutableLiveData<ArrayList<AccountCreateLocation>> =
        MutableLiveData()
    val accountCreateLocations: LiveData<ArrayList<AccountCreateLocation>>
        get() = _accountCreateLocations

    private val _selectedAccountCreateLocation: MutableLiveData<AccountCreateLocation> =
        MutableLiveData()
    val selectedAccountCreateLocation: LiveData<AccountCreateLocation>
        get() = _selectedAccountCreateLocation


    private val _accountPlatforms: MutableLiveData<ArrayList<AccountPlatform>> = MutableLiveData()
    val accountPlatforms: LiveData<ArrayList<AccountPlatform>>
        get() = _accountPlatforms

    private val _selectedAccountPlatform: MutableLiveData<AccountPlatform> = MutableLiveData()
    val selectedAccountPlatform: LiveData<AccountPlatform>
        get() = _selectedAccountPlatform

    var isEditMode = false

    /**
     * Entries in ent that are not JSON objects are skipped. A missing ent array posts an empty
     * list. On failure a toast is shown and the list stays as it was.
     */
    fun fetchAccountPlatforms() {
        HttpTaskBuilder("/finance/basepay/teacher/account/payout/type/list")
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val ret = task.result
                if (ret.isSuccess) {
                    val list = ArrayList<AccountPlatform>()
                    val entArray = task.result.data.optJSONArray("ent")
                    val length = entArray?.length() ?: 0
                    for (i in 0 until length) {
                        val json = entArray?.optJSONObject(i)
                        json?.let {
                            list.add(
                                AccountPlatform(
                                    platformName = it.optString("pay_type_name"),
                                    platformId = it.optInt("pay_type"),
                                    platformUrl = it.optString("pay_url")
                                )
                            )
                        }
                    }
                    _accountPlatforms.postValue(list)
                } else {
                    RendavelToastUtils.showLENGTH_LONG(ret.errorMessage())
                }
            }
            .execute()
    }

    /**
     * A country counts as set when countryCode() returns a non-empty string.
     */
    fun hasCountry(): Boolean {
        return !TextUtils.isEmpty(ServerAccountProfile.getInstance().countryCode())
    }

    /**
     * The success callback runs only on a server success. A failed request gives no callback,
     * toast or LiveData change.
     */
    fun setCountry(countryCode: String, success: () -> Unit) {
        HttpTaskBuilder("/account/set/country")
            .addParam("country", countryCode)
            .addParam("countrypictures", null)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                if (task.result.isSuccess) {
                    // The profile is re-requested after the change, before success is called.
                    ServerAccountProfile.getInstance().requestProfile()

                    success()
                }
            }
            .execute()
    }

    fun updateAccountCreateLocations() {
        val accountCreateLocations = AccountCreateLocationManager.instance().getAccountCreateLocations()
        // An empty cache triggers the remote fetch. Otherwise the cached list is posted without a
        // request.
        if (accountCreateLocations.isEmpty()) {
            HttpTaskBuilder("/finance/basepay/currencyconf/get")
                .setLifecycleOwner(getLifeCycleOwner())
                .setListener { task ->
                    val ret = task.result
                    if (ret.isSuccess) {
                        val entArray = ret.data.optJSONArray("ent")
                        val length = entArray?.length() ?: 0
                        for (i in 0 until length) {
                            val json = entArray?.optJSONObject(i)
                            json?.let {
                                // Parsed locations go into the shared manager, so later calls find
                                // them and skip the request.
                                AccountCreateLocationManager.instance()
                                    .addAccountCreateLocation(
                                        AccountCreateLocation(
                                            areaOfBank = it.optString("areaOfBank"),
                                            currency = it.optString("currency"),
                                            currencyTemplate = it.optInt("currencyTemplate"),
                                            countryName = it.optString("country")
                                        )
                                    )
                            }
                        }

                        val remoteAccountCreateLocations =
                            AccountCreateLocationManager.instance().getAccountCreateLocations()

                        // An empty response leaves the LiveData untouched, so the next call
                        // fetches again.
                        if (remoteAccountCreateLocations.isNotEmpty()) {
                            _accountCreateLocations.postValue(remoteAccountCreateLocations)
                        }
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(ret.errorMessage())
                    }
                }
                .execute()
        } else {
            _accountCreateLocations.postValue(accountCreateLocations)
        }

    }

    fun updateSelectedAccountCreateLocation(accountCreateLocation: AccountCreateLocation) {
        // Compares by areaOfBank only, so a location with the same area but a different currency
        // is not posted. Because postValue is asynchronous, two quick calls both compare against
        // the older value.
        if (accountCreateLocation.areaOfBank != selectedAccountCreateLocation.value?.areaOfBank) {
            _selectedAccountCreateLocation.postValue(accountCreateLocation)
        }
    }

    fun updateSelectedAccountPlatform(accountPlatform: AccountPlatform) {
        // Compares by platformId only. Reselecting the current platform does not post again, so
        // observers are not notified.
        if (accountPlatform.platformId == selectedAccountPlatform.value?.platformId) {
            return
        }

        _selectedAccountPlatform.postValue(accountPlatform)
    }


}
