package com.obvalia.baselogic.font

/**
 * Settings for CalligraphyInterceptor: the default font asset, the view attribute that names a
 * font, whether fonts are applied at all, and an optional path mapper.
 */
class CalligraphyConfig private constructor(builder: Builder) {
    val defaultFontPath: String? = builder.defaultFontPath
    val attrId: Int = builder.attrId
    val isFontEnabled: Boolean = builder.fontEnabled
    val fontMapper: FontMapper? = builder.fontMapper

    class Builder {
        internal var defaultFontPath: String? = null
        internal var attrId: Int = 0
        internal var fontEnabled: Boolean = true
        internal var fontMapper: FontMapper? = null

        fun setDefaultFontPath(path: String?) = apply { defaultFontPath = path }
        fun setAttrId(id: Int) = apply { attrId = id }
        fun setFontEnabled(enabled: Boolean) = apply { fontEnabled = enabled }
        fun setFontMapper(mapper: FontMapper?) = apply { fontMapper = mapper }
        fun build() = CalligraphyConfig(this)
    }
}
