/*
 * Caches identity-type groups by country domain, fills the cache from the server and answers list
 * and name lookups from it, falling back to the "Default" group. getIdentityList makes a request
 * only while the cache is empty. getTypeName never makes a request, so it returns null until a
 * request has filled the map.
 */
package com.obvalia.teacher.settings.model

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner

import com.obvalia.talk.baseservice.query.HttpTaskBuilder

import java.util.HashMap

object IdentityTypeManager {

    private val identityTypeGroupMap = HashMap<String, IdentityTypeGroup>()

    /**
     * Returns null only when neither the domain nor "Default" has an entry.
     */
    private fun getIdentityGroup(countryDomain: String?): IdentityTypeGroup? {
        if (TextUtils.isEmpty(countryDomain)) {
            return identityTypeGroupMap["Default"]
        }
        return identityTypeGroupMap[countryDomain] ?: identityTypeGroupMap["Default"]
    }

    private fun syncFromServer(lifecycleOwner: LifecycleOwner?, countryDomain: String?, callback: (ArrayList<IdentityType>?, String) -> Unit) {
        HttpTaskBuilder("/account/country/idtype/get")
            .setLifecycleOwner(lifecycleOwner)
            .setListener {
                // On failure the callback gets an empty list and the server's message, and the
                // cache stays unchanged.
                if (!it.result.success) {
                    callback(ArrayList(), it.result.errorMessage)
                    return@setListener
                }
                val data = it.result.json.optJSONObject("ent")?.optJSONObject("data")
                if (data == null) {
                    callback(ArrayList(), "")
                    return@setListener
                }
                // Each key is a country domain, and keys whose value isn't an array are skipped,
                // while existing groups under a returned key are replaced.
                val iterator = data.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val typeList = data.optJSONArray(key)
                    if (typeList != null) {
                        identityTypeGroupMap[key] = IdentityTypeGroup.fromJson(key, typeList)
                    }
                }

                val group = getIdentityGroup(countryDomain)
                callback(group?.getIdentityTypes(), "")
            }
            .execute()
    }

    fun getIdentityList(context: Context?, countryDomain: String?, callback: (ArrayList<IdentityType>?, String) -> Unit) {
        // Once any request has stored a group, later calls answer right away and never make
        // another request, even for domains the response lacked.
        if (identityTypeGroupMap.isEmpty()) {
            syncFromServer(HttpTaskBuilder.getLifecycleOwner(context), countryDomain, callback)
        } else {
            val group = getIdentityGroup(countryDomain)
            callback(group?.getIdentityTypes(), "")
        }
    }

    fun getTypeName(countryDomain: String, typeId: Int): String? {
        val group = getIdentityGroup(countryDomain)
        return group?.getIdentityTypeById(typeId)?.name
    }
}
