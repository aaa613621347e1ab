/*
 * Plugs the ImageLoadTask-backed fetcher into Glide: the Factory builds a loader for GlideUrl
 * models, and that loader wraps each model in LoadData whose fetcher downloads through the shared
 * task. Every GlideUrl is accepted, and the width, height and options are not used.
 */
package com.obvalia.image.glide.load

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

import java.io.InputStream

class OkHttpUrlLoader(private val imageLoadTask: ImageLoadTask) :
    ModelLoader<GlideUrl, InputStream> {

    override fun handles(url: GlideUrl): Boolean {
        return true
    }

    override fun buildLoadData(
        model: GlideUrl,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // The model itself serves as the cache key.
        return ModelLoader.LoadData<InputStream>(model, OkHttpStreamFetcher(imageLoadTask, model))
    }

    /**
     * The default factory for [OkHttpUrlLoader]s.
     */
    class Factory(private val imageLoadTask: ImageLoadTask) :
        ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Each build returns a new loader that shares the factory's task.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(imageLoadTask)
        }

        override fun teardown() {
            // Do nothing.
        }
    }
}
