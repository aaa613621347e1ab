/*
 * Configures Glide when it starts: applyOptions sets a 200 MB disk cache in a configurable
 * directory, a memory cache and bitmap pool 1.2 times Glide's computed sizes, and RGB_565
 * decoding. It then passes the builder to the optional options hook. registerComponents feeds the
 * progress interceptor to the network interceptor callback. When a load task is configured, it
 * also replaces the GlideUrl-to-InputStream loader with the OkHttp one. All three overrides read
 * the shared companion options, so it must be assigned before Glide first initializes.
 */
package com.obvalia.image.glide.app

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
import com.obvalia.image.glide.cache.RendavelDiskLruCacheFactory
import com.obvalia.image.glide.load.OkHttpUrlLoader
import com.obvalia.image.glide.progress.ProgressManager
import com.obvalia.image.imageloader.GlideSettingUtils
import java.io.InputStream

/**
 * Title: Glide
 *
 * Description:
 * 此注解表示 必须要生成 GeneratedAppGlideModuleImpl 辅助类 才能编译通过
 * 因此先编译出辅助类
 *
 */

@GlideModule
class AppGlideModuleIml : AppGlideModule() {

    companion object {
        /**
         * Optional caller hook; when null, only the defaults below apply.
         */
        var options: IAppGlideOptions? = null

        /**
         * 1024 * 1024 * 200 = 209,715,200 bytes.
         */
        const val DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 200  // 200M
        const val DISK_CACHE_NAME = "Glide"

    }

    /**
     * 默认情况下，清单解析是启用的。这意味着Glide将为AndroidManifest.xml中的每一个
     * `GlideModule`发布元数据的标签值，此时可以从元数据标签中检索应用程序和库的选项。为了节省启动时间
     * ，应用程序可以通过返回false禁用清单解析
     *
     * @return 强烈建议在开发是，此返回值设置为false,而且在设置Application GlideModule时也需要设置false。
     * ,否则极容易发生因为重复解析导致意外的崩
     */
    override fun isManifestParsingEnabled(): Boolean {
        // With no options this returns true, while the interface default returns false.
        return options?.isManifestParsingEnabled() ?: true
    }


    /**
     * 应用程序可以在这里设置选项来自定义默认的Glide设置
     *
     * 合并并应用来自清单的Glide模块选项和调用此方法的结果。清单选项已应用并重写任何具有相同名称的集合RequestOptions的设置
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        //设置磁盘缓存机制、路径
        builder.setDiskCache(
            RendavelDiskLruCacheFactory.createDiskLruCacheFactory(
                context,
                DISK_CACHE_NAME,
                DEFAULT_DISK_CACHE_SIZE.toLong()
            )
        )

        // 在默认计算值的基础上放大内存缓存和 Bitmap 池
        val calculator =
            MemorySizeCalculator.Builder(context).build()
        val memoryCacheSize = calculator.memoryCacheSize
        val bitmapPoolSize = calculator.bitmapPoolSize


        // toInt truncates the scaled value, e.g. a computed 40,000,001-byte cache becomes
        // 48,000,001.
        val customMemoryCacheSize = (memoryCacheSize * 1.2).toInt()
        val customBitmapPoolSize = (bitmapPoolSize * 1.2).toInt()

        builder.setMemoryCache(LruResourceCache(customMemoryCacheSize.toLong()))
        builder.setBitmapPool(LruBitmapPool(customBitmapPoolSize.toLong()))

        // 修改图片像素为RGB_565的配置。在系统默认配置上降低内存消耗。 否则是 ARGB_8888
        builder.setDefaultRequestOptions(
            RequestOptions().format(DecodeFormat.PREFER_RGB_565)
        )
        // Runs last, so the hook can override any setting made above.
        options?.applyOptions(context, builder)
    }


    /**
     * 注册 ModelLoaders
     */
    override fun registerComponents(
        context: Context,
        glide: Glide, registry: Registry
    ) {
        // 把进度拦截器的提供函数交给网络拦截器回调
        val interceptor = GlideSettingUtils.networkInterceptor
        // The callback receives a provider lambda that returns the progress interceptor, not the
        // interceptor itself.
        interceptor?.let {
            it { ProgressManager.glideProgressInterceptor }
        }

        val imageLoadTask = GlideSettingUtils.imageLoadTask
        // Without a load task, neither the OkHttp loader nor options.registerComponents is
        // registered.
        if (imageLoadTask != null) {
            registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(imageLoadTask)
            )
            options?.registerComponents(context, glide, registry)
        }
    }
}
