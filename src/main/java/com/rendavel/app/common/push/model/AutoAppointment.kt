/*
 * Builds an observable list of auto-appointment entries from a JSON response's "items" array.
 */
package com.rendavel.app.common.push.model

import androidx.databinding.ObservableArrayList

import org.json.JSONObject

/**
 * Holds one teacher entry; the two text fields are nullable in the type, but parse always fills
 * them.
 */
class AutoAppointment(
    val teaid: Long,
    val teaavatar: String?,
    val teaname: String?,
    val bt: Long,
    val firstschedule: Long
) {

    companion object {

        fun parse(jsonObject: JSONObject): ObservableArrayList<AutoAppointment>{
            // A missing "items" array yields an empty list rather than null.
            val jsonArray = jsonObject.optJSONArray("items") ?: return ObservableArrayList()
            val list = ObservableArrayList<AutoAppointment>()
            val length = jsonArray.length()
            for (index in 0 until length) {
                val autoAppointment = jsonArray.optJSONObject(index)
                // Non-object entries are skipped; missing fields become 0 for numbers and an empty
                // string for texts.
                autoAppointment?.apply {
                    list.add(AutoAppointment(
                        optLong("teaid"),
                        optString("teaavatar",""),
                        optString("teaname", ""),
                        optLong("bt"),
                        optLong("firstschedule")
                    ))
                }
            }

            return list
        }

    }

}
