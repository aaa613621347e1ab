package com.obvalia.baselogic.country.model

import org.json.JSONObject

/**
 * A country or region: its ISO code ("CN"), phone code ("86"), shown name, English name and flag
 * image.
 */
class Country(
    private val stringCode: String,
    private val phoneCode: String,
    private val name: String,
    private val englishName: String,
    private val flagUrl: String,
    private val excluded: Boolean = false
) {
    fun countryStringCode(): String = stringCode

    fun code(): String = phoneCode

    fun country(): String = name

    fun getEnglishName(): String = englishName

    fun countryFlagUrl(): String = flagUrl

    /** Left out of the country picker when the caller asks to exclude ("exclude" in the list). */
    fun isExcluded(): Boolean = excluded

    fun toJson(): JSONObject = JSONObject()
        .put("abbr", stringCode)
        .put("code", phoneCode)
        .put("name", name)
        .put("enname", englishName)
        .put("flag", flagUrl)
        .put("exclude", excluded)

    companion object {
        /** Null when the entry has no ISO code. */
        fun parse(json: JSONObject): Country? {
            val abbr = json.optString("abbr")
            if (abbr.isEmpty()) {
                return null
            }
            return Country(
                abbr,
                json.optString("code").removePrefix("+"),
                json.optString("name"),
                json.optString("enname"),
                json.optString("flag"),
                json.optBoolean("exclude")
            )
        }
    }
}
