package com.obvalia.talk.baseservice.language

import android.content.Context
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * Text translation: the server translates a text into a language; the translation comes back in
 * the reply's "rs".
 */
object LanguageOperation {
    @JvmStatic
    fun translate(context: Context?, language: Language?, text: String, listener: HttpTask.Listener) {
        HttpTaskBuilder("/im/translate")
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .addParam("target_language", language?.code)
            .addParam("text", text)
            .setListener(listener)
            .execute()
    }
}
