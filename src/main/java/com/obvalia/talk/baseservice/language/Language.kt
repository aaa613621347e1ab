package com.obvalia.talk.baseservice.language

import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONObject

/**
 * A language that chat, order and live-room texts are translated into: its code (sent to the
 * server) and the name the settings show. The one the user picked is kept on the device; until one
 * is picked, the current language is null and the callers open the language settings instead.
 */
class Language(val code: String, val displayName: String) {

    override fun toString(): String = displayName

    companion object {
        private const val KEY = "translate_language"

        /** The translation language the user picked, or null when none was picked. */
        @JvmStatic
        fun current(): Language? {
            val saved = AppKeyValueStore.getString(KEY, null)
            if (saved.isNullOrEmpty()) return null
            val json = JSONObject(saved)
            return Language(json.optString("code"), json.optString("name"))
        }

        @JvmStatic
        fun currentLanguage(): Language? = current()

        @JvmStatic
        fun targetLanguage(): Language? = current()

        @JvmStatic
        fun getTranslateLanguage(): Language? = current()

        /** Keeps the picked language; null forgets it. */
        @JvmStatic
        fun save(language: Language?) {
            val value = language?.let { JSONObject().put("code", it.code).put("name", it.displayName).toString() }
            AppKeyValueStore.putString(KEY, value, true)
        }
    }
}
