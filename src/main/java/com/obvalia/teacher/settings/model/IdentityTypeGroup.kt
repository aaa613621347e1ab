/*
 * Holds the identity types of one country domain, built by fromJson from a server array, and
 * serves lookups by id and copies of its list.
 */
package com.obvalia.teacher.settings.model

import org.json.JSONArray

data class IdentityTypeGroup(
    val countryDomain: String
) {
    private val identityTypeList = ArrayList<IdentityType>()

    fun addIdentityType(type: IdentityType) {
        identityTypeList.add(type)
    }

    /**
     * Returns the first type with a matching id, so with duplicate ids the earliest added one
     * wins, and null when none match.
     */
    fun getIdentityTypeById(typeId: Int): IdentityType? {
        identityTypeList.forEach {
            if (it.id == typeId) {
                return it
            }
        }
        return null
    }

    fun getIdentityTypes(): ArrayList<IdentityType> {
        // Returns a copy, so callers can't change the group's own list.
        return ArrayList(identityTypeList)
    }

    companion object {
        fun fromJson(countryDomain: String, typeList: JSONArray): IdentityTypeGroup {
            val group = IdentityTypeGroup(countryDomain)
            for (index in 0 until typeList.length()) {
                // Entries that aren't objects are skipped, and missing fields fall back to
                // optInt's 0 and optString's empty string.
                typeList.optJSONObject(index)?.let {
                    val typeId = it.optInt("idtype")
                    val chineseName = it.optString("chinese")
                    val englishName = it.optString("english")
                    val type = IdentityType(typeId, chineseName, englishName)
                    group.addIdentityType(type)
                }
            }
            return group
        }
    }
}
