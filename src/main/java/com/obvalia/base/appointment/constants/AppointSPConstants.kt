/*
 * Stores a per-user flag for whether the forbidden-appointment tip is shown. All users' flags live
 * in one JSON map from user id to boolean, kept under a single key-value entry. Reads default to
 * showing the tip, and writes merge the current user's entry into the existing map.
 */
package com.obvalia.base.appointment.constants

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvalia.account.AccountImpl
import com.obvalia.utils.storage.AppKeyValueStore
import java.lang.reflect.Type

object AppointSPConstants {
    // 按用户 id 保存是否显示提示
    private const val SHOW_FORBIDDEN_APPOINTMENT_TIPS = "show_forbidden_appointment_tips"

    /**
     * 是否显示限制预约提示
     */
    fun getShowForbiddenAppointmentTips(): Boolean {
        // Stays true when nothing is stored, the current user has no entry, or parsing throws.
        var show = true
        try {
            val string = AppKeyValueStore.getString(SHOW_FORBIDDEN_APPOINTMENT_TIPS)
            val type: Type = object : TypeToken<HashMap<Long, Boolean>>() {}.type
            val map: HashMap<Long, Boolean>? = Gson().fromJson(string, type)
            if (map != null && map.containsKey(AccountImpl.getImpl().userId)) {
                show = map[AccountImpl.getImpl().userId]!!
            }
        } catch (e: Exception) {
        }
        return show
    }

    fun setShowForbiddenAppointmentTips(forbiddenAppointmentTips: Boolean) {
        try {
            val string = AppKeyValueStore.getString(SHOW_FORBIDDEN_APPOINTMENT_TIPS)
            val type: Type = object : TypeToken<HashMap<Long, Boolean>>() {}.type
            val gson = Gson()
            // A missing stored string parses to null, so a fresh map is started instead.
            var map: MutableMap<Long, Boolean>? = gson.fromJson<HashMap<Long, Boolean>>(string, type)
            if (map == null) {
                map = HashMap()
            }
            map[AccountImpl.getImpl().userId] = forbiddenAppointmentTips
            // The whole map is rewritten, so other users' entries are carried over unchanged.
            AppKeyValueStore.putString(SHOW_FORBIDDEN_APPOINTMENT_TIPS, gson.toJson(map))
        } catch (ignored: Exception) {
        }
    }
}
