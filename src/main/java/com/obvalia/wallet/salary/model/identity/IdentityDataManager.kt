package com.obvalia.wallet.salary.model.identity

import com.obvalia.baselogic.serverconfig.OnlineConfig

/**
 * The identity document kinds a salary account may use, read from the online config's
 * "identity_types" (an array of {"type", "name"}).
 */
object IdentityDataManager {
    private val identities = ArrayList<IdentityData>()

    /** Reads the kinds if none are held yet, then calls back. */
    fun init(onReady: () -> Unit) {
        load()
        onReady()
    }

    /** Reads the kinds if none are held yet: an init that ran before the online config arrived read none. */
    private fun load(): List<IdentityData> {
        if (identities.isEmpty()) {
            val array = OnlineConfig.getInstance().getConfig().optJSONArray("identity_types")
            for (i in 0 until (array?.length() ?: 0)) {
                array!!.optJSONObject(i)?.let { identities.add(IdentityData(it.optInt("type"), it.optString("name"))) }
            }
        }
        return identities
    }

    fun getIdentityNames(): List<String> = load().map { it.name }

    fun getIdentityData(name: String): IdentityData? = load().firstOrNull { it.name == name }

    /** The name of a type code; "" for a code none has. */
    fun getIdentityName(type: Int): String = load().firstOrNull { it.type == type }?.name ?: ""
}
