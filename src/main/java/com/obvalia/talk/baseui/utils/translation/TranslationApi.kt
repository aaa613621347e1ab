package com.obvalia.talk.baseui.utils.translation

import android.content.Context
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * The languages the server translates into, for the translation-language settings: the reply's "lans", each a
 * [TranslationLanguage].
 */
object TranslationApi {
    @JvmStatic
    fun getLanguages(context: Context?, listener: HttpTask.Listener) {
        HttpTaskBuilder("/im/translate/languages")
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener(listener)
            .execute()
    }
}
