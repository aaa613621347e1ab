/*
 * Configures Glide for the app: a 200 MiB disk cache under the app cache path, and a memory cache
 * and bitmap pool sized at 1.2 times the calculator's values. It also sets RGB_565 as the default
 * decode format and loads GlideUrl over the network through the shared HttpEngine with a progress
 * interceptor. When appOptions is set, its hooks run after each of these defaults.
 */
package com.obvalia.glide.app

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.obvalia.glide.cache.RendavelDiskLruCacheFactory
import com.obvalia.glide.load.OkHttpUrlLoader
import com.obvalia.glide.progress.ProgressManager
import com.obvalia.network.HttpEngine
import java.io.InputStream

/**
 * <p>
 * AppGlideModule的实现类
 */
@GlideModule
class AppGlideModuleIml: AppGlideModule() {
    
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 20 * 1024 * 1024 * 10 = 209,715,200 bytes.
        builder.setDiskCache(RendavelDiskLruCacheFactory.createFactory(context, "Glide", 20L * 1024 * 1024 * 10))

        // 计算缓存大小
        val calculator = MemorySizeCalculator.Builder(context).build()
        val defaultMemoryCacheSize = calculator.d()
        val defaultBitmapPoolSize = calculator.b()

        // Scaling truncates toward zero, so 10,000,001 becomes 12,000,001 (from 12,000,001.2).
        val customMemoryCacheSize = (1.2 * defaultMemoryCacheSize).toInt()
        val customBitmapPoolSize = (1.2 * defaultBitmapPoolSize).toInt()

        builder.setMemoryCache(LruResourceCache(customMemoryCacheSize))
        builder.setBitmapPool(LruBitmapPool(customBitmapPoolSize))
        // Requests RGB_565, 2 bytes per pixel rather than the 4 of ARGB_8888, where Glide can use
        // it.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565))
        // Called last so the external options are applied on top of the values set above.
        appOptions?.applyOptions(context, builder)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // The interceptor is added to the same HttpEngine instance that the loader factory below
        // receives, so Glide's downloads pass through it.
        HttpEngine.getInstance().addInterceptor(ProgressManager.createInterceptor())
        val engine: HttpEngine = HttpEngine.getInstance()
        registry.r(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(engine))
        appOptions?.registerComponents(context, glide, registry)
    }

    override fun isManifestParsingEnabled(): Boolean {
        // Without appOptions, manifest parsing stays enabled.
        return appOptions?.isManifestParsingEnabled() ?: true
    }

    companion object {
        private var appOptions: IAppGlideOptions? = null
    }

}
