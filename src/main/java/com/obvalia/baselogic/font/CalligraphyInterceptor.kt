package com.obvalia.baselogic.font

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * Sets the typeface of every inflated TextView: the font named by the config's attribute on the
 * view, else the default font path, passed through the font mapper. Fonts load from assets once
 * and are cached; a font that cannot be loaded leaves the view as it is.
 */
class CalligraphyInterceptor(private val config: CalligraphyConfig) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        if (config.isFontEnabled && view is TextView) {
            var path = fontPathOf(result.context, result.attrs) ?: config.defaultFontPath
            if (!TextUtils.isEmpty(path)) {
                path = config.fontMapper?.map(path!!) ?: path
                load(result.context, path!!)?.let { view.typeface = it }
            }
        }
        return result
    }

    private fun fontPathOf(context: Context, attrs: AttributeSet?): String? {
        if (attrs == null || config.attrId == 0) {
            return null
        }
        val a = context.obtainStyledAttributes(attrs, intArrayOf(config.attrId))
        try {
            return a.getString(0)
        } finally {
            a.recycle()
        }
    }

    companion object {
        private val cache = HashMap<String, Typeface?>()

        @Synchronized
        fun load(context: Context, path: String): Typeface? {
            if (cache.containsKey(path)) {
                return cache[path]
            }
            val typeface = try {
                Typeface.createFromAsset(context.assets, path)
            } catch (e: Exception) {
                null
            }
            cache[path] = typeface
            return typeface
        }
    }
}
