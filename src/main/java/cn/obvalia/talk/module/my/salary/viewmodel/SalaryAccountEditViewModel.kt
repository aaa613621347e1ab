/*
 * Backs the salary account edit screen: it loads the account locations, tracks the chosen one and
 * sets the user's country. Locations are cached in SalaryLocationManager, so the server is asked
 * only while that cache is empty, and the results reach observers through locationList.
 */
package cn.obvalia.talk.module.my.salary.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.my.salary.model.AccountLocation
import cn.obvalia.talk.module.my.salary.model.SalaryLocationManager
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.toast.ToastHelper
import org.json.JSONException
import org.json.JSONObject

class SalaryAccountEditViewModel : RendaVelViewModel() {

    var editMode = false
    private val locationList = MutableLiveData<ArrayList<AccountLocation>>()
    private val selectedLocation = MutableLiveData<AccountLocation>()

    fun getLocationList(): MutableLiveData<ArrayList<AccountLocation>> {
        return locationList
    }

    fun getSelectedLocation(): MutableLiveData<AccountLocation> {
        return selectedLocation
    }

    /**
     * Fetched entries are appended to the manager's cache before the list is read back and posted,
     * so a later call posts the cache without a request. An empty response posts nothing.
     */
    fun loadLocations() {

        val locations = SalaryLocationManager.instance().getLocations()
        if (locations.isEmpty()) {
            ApiClient.request("/finance/basepay/currencyconf/get", JSONObject()
                    , object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask) {
                    if (task.result.success) {
                        val array = task.result.data.optJSONArray("ent")
                        for (i in 0 until (array?.length() ?: 0)) {
                            val item = array?.optJSONObject(i)
                            item?.also {
                                SalaryLocationManager.instance().addLocation(
                                        AccountLocation(item.optString("areaOfBank"),
                                                item.optString("currency"),
                                                item.optInt("currencyTemplate"),
                                                item.optString("country")))
                            }
                        }
                        val locations = SalaryLocationManager.instance().getLocations()
                        if (locations.isNotEmpty()) {
                            getLocationList().postValue(locations)
                        }
                    } else {
                        ToastHelper.showMessage(task.result.errorMessage())
                    }
                }
            })
        } else {
            locationList.postValue(locations)
        }
    }

    fun selectLocation(accountCreateLocation: AccountLocation) {
        // The post happens only when the currency differs from the current selection, so a
        // location with the same currency is ignored. With no selection yet, any location whose
        // currency is not null is posted.
        if (accountCreateLocation.currency != selectedLocation.value?.currency) {
            selectedLocation.postValue(accountCreateLocation)
        }
    }

    fun hasRealName(): Boolean {
        // Returns false when there is no profile, or when its real name is null or empty.
        return !TextUtils.isEmpty(AppInstances.getServerAccountProfile()?.getRealName())
    }

    fun updateCountry(countryCode: String, success: () -> Unit) {
        val body = JSONObject()
        try {
            body.put("country", countryCode)
            // On Android's org.json, putting null removes the key, so the body carries only
            // country.
            body.put("countrypictures", null)
        } catch (e: JSONException) {
        }
        ApiClient.request("/account/set/country", body, CountrySetCallback(success))
    }
}
