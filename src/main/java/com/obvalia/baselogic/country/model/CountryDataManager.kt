package com.obvalia.baselogic.country.model

import com.obvalia.account.AccountUrlSuffix
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The countries and regions the app knows (phone codes, names, flags), from the server's area-code
 * list (ent.list). The last list received is kept in AppKeyValueStore and used until update()
 * brings a new one; listeners hear of each new list.
 */
class CountryDataManager private constructor() {

    fun interface OnCountryDataUpdateListener {
        fun onCountryDataUpdate()
    }

    @Volatile
    private var countries: List<Country> = parse(AppKeyValueStore.getString(KEY_SAVED, null))

    private val listeners = CopyOnWriteArraySet<OnCountryDataUpdateListener>()

    val countryList: List<Country>
        get() = countries

    /** The country with this ISO code ("CN", any case); null for an unknown or empty code. */
    fun getCountry(code: String?): Country? {
        if (code.isNullOrEmpty()) {
            return null
        }
        return countries.firstOrNull { it.countryStringCode().equals(code, ignoreCase = true) }
    }

    fun registerOnCountryDataUpdateListener(listener: OnCountryDataUpdateListener) {
        listeners.add(listener)
    }

    fun unregisterOnCountryDataUpdateListener(listener: OnCountryDataUpdateListener) {
        listeners.remove(listener)
    }

    /** Fetches the list; a failed request or an empty list keeps the current one. */
    fun update() {
        HttpTaskBuilder(AccountUrlSuffix.kAreaCodes.urlPath).setListener { task: HttpTask ->
            val list = task.result.takeIf { it.success }?.data?.optJSONObject("ent")?.optJSONArray("list")
            val fresh = parse(list?.toString())
            if (fresh.isNotEmpty()) {
                countries = fresh
                AppKeyValueStore.putString(KEY_SAVED, list.toString())
                listeners.forEach { it.onCountryDataUpdate() }
            }
        }.execute()
    }

    companion object {
        private const val KEY_SAVED = "country_data"

        private val single by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CountryDataManager() }

        @JvmStatic
        fun getInstance(): CountryDataManager = single

        private fun parse(text: String?): List<Country> {
            if (text.isNullOrEmpty()) {
                return emptyList()
            }
            return try {
                val array = JSONArray(text)
                (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { Country.parse(it) } }
            } catch (e: JSONException) {
                emptyList()
            }
        }
    }
}
