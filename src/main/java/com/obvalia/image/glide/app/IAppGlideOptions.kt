/*
 * Lets callers extend AppGlideModuleIml: applyOptions runs after its defaults, registerComponents
 * runs only when a load task is set, and manifest parsing defaults to off.
 */
package com.obvalia.image.glide.app

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry

interface IAppGlideOptions {
    fun applyOptions(context: Context, builder: GlideBuilder)

    /**
     * @return 强烈建议在开发是，此返回值设置为false,
     * 而且在设置Application GlideModule时也需要设置false。
     * 否则极容易发生因为重复解析导致意外的崩溃
     */
    fun isManifestParsingEnabled(): Boolean {
        return false
    }

    /**
     * 这里可以使用 glide.getRegistry() 来配置或改变默认的注册器
     */
    fun registerComponents(context: Context, glide: Glide, registry: Registry)
}
