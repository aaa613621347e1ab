/*
 * Installs one app-wide ViewPump with a Calligraphy interceptor, so inflated views get a default
 * font path, the fontPath attribute and an optional font mapper. initFont builds the config
 * through createCalligraphyConfig, registers the pump and then sets a flag that
 * getFontUtilsInitialed reports.
 */
package com.obvalia.baselogic

import com.obvalia.baselogic.font.CalligraphyConfig
import com.obvalia.baselogic.font.CalligraphyInterceptor
import com.obvalia.baselogic.font.FontMapper
import com.obvalia.talk.baselogic.R
import io.github.inflationx.viewpump.ViewPump

object FontHelper {

    /**
     * Becomes true only after ViewPump.init returns, and nothing sets it back to false.
     */
    private var fontUtilsInitialed = false

    private fun createCalligraphyConfig(defaultFontPath: String, fontMapper: FontMapper?): CalligraphyConfig {
        val calligraphyConfig = CalligraphyConfig.Builder()
                .setDefaultFontPath(defaultFontPath)
                .setAttrId(R.attr.fontPath)
                .setFontEnabled(true)
                .setFontMapper(fontMapper)
                .build()

        return calligraphyConfig
    }

    fun getFontUtilsInitialed(): Boolean {
        return fontUtilsInitialed
    }

    fun initFont(defaultFontPath:String,fontMapper: FontMapper?) {
        val viewPump: ViewPump = ViewPump.builder()
                .addInterceptor(
                        CalligraphyInterceptor(
                                createCalligraphyConfig(defaultFontPath,fontMapper))).build()
        ViewPump.init(viewPump)
        fontUtilsInitialed = true
    }

}
