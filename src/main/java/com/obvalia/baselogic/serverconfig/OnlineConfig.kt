package com.obvalia.baselogic.serverconfig

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's online parameters: the "config" object of the server's dynamic app config
 * (ent.config of /appconfig/dynamic/get). The last config received is kept in AppKeyValueStore,
 * so values read before the first update of a run are those of the previous run; a key never
 * received reads as "".
 */
class OnlineConfig private constructor() {

    @Volatile
    private var config: JSONObject = load()

    private fun load(): JSONObject {
        val saved = AppKeyValueStore.getString(KEY_SAVED, null) ?: return JSONObject()
        return try {
            JSONObject(saved)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /** Fetches the config; a failed request or a reply without ent.config keeps the current one. */
    fun update() {
        HttpTaskBuilder(PATH).setListener { task: HttpTask ->
            val result = task.result
            if (result.success) {
                val fresh = result.data?.optJSONObject("ent")?.optJSONObject("config")
                if (fresh != null) {
                    config = fresh
                    AppKeyValueStore.putString(KEY_SAVED, fresh.toString())
                }
            }
        }.execute()
    }

    fun refresh() {
        update()
    }

    /**
     * The url of a picture the server names by path (a pendant, a tag): a full url stays as it is,
     * a path gets the config's "image_host_<type>" in front.
     */
    fun getImageUrl(type: Int, path: String?): String {
        if (path.isNullOrEmpty() || path.startsWith("http")) return path ?: ""
        return config.optString("image_host_$type") + path
    }

    /**
     * The url of an icon the server names by kind and type (kind 1: the course and remark icons of
     * a teacher row): the config's "icon_<kind>_<type>", "" when it has none.
     */
    fun getIconUrl(kind: Int, type: Int): String = config.optString("icon_${kind}_$type")

    /** The badge picture of a member's vip level: the config's "vip_icon_<vipType>", "" when it has none. */
    fun vipIconUrl(vipType: Int): String = config.optString("vip_icon_$vipType")

    /** The tip shown before the caller hangs up: "hangup_tip" of the config, "" when it has none. */
    fun getHangUpTip(): String = config.optString("hangup_tip")

    /** The badge picture of a kind of student account: the config's "user_type_icon_<userType>", "" when it has none. */
    fun getUserTypeIconUrl(userType: Int): String = config.optString("user_type_icon_$userType")

    /** The badge picture of a member role: the config's "role_icon_<roleType>", "" when it has none. */
    fun getRoleIconUrl(roleType: Int): String = config.optString("role_icon_$roleType")

    /** The picture of a badge of one kind and level: the config's "badge_<type>_<level>", "" when it has none. */
    fun getBadgeUrl(type: Int, level: Int): String = config.optString("badge_${type}_$level")

    /** The reward amounts a live room's reward button picks from: "reward_list" of the config, empty when it has none. */
    fun getRewardList(): ArrayList<Int> {
        val amounts = config.optJSONArray("reward_list") ?: return ArrayList()
        return ArrayList((0 until amounts.length()).map { amounts.optInt(it) })
    }

    fun getConfig(): JSONObject = config

    /** The tips under the recharge amounts: "recharge_tips" of the config, "" when it has none. */
    fun getRechargeTips(): String = config.optString("recharge_tips")

    fun getConfig(key: String): String = config.optString(key)

    fun getString(key: String): String = config.optString(key)

    /**
     * The picture of a blank whiteboard that the courseware picture pickers offer first:
     * "blank_whiteboard_url" of the config, "" when it has none.
     */
    fun getWhiteboardUrl(): String = config.optString("blank_whiteboard_url")

    /**
     * The phone models (Build.MODEL) whose camera image comes rotated, so the call engines turn
     * it: the "camera_rotated_models" list of the config, empty when it has none.
     */
    val cameraRotatedModels: List<String>
        get() {
            val models = config.optJSONArray("camera_rotated_models") ?: return emptyList()
            return (0 until models.length()).mapNotNull { models.optString(it).ifEmpty { null } }
        }

    companion object {
        private const val PATH = "/appconfig/dynamic/get"
        private const val KEY_SAVED = "online_config"

        private val single by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OnlineConfig() }

        @JvmStatic
        fun getInstance(): OnlineConfig = single

        @JvmStatic
        fun instance(): OnlineConfig = single
    }
}
