/*
 * Abstracts a cancellable image download reporting through ImageTaskCallback.
 */
package com.obvalia.image.glide.load

interface ImageLoadTask {
    /**
     * 开始加载图片
     */
    fun startDownload(url: String, priority: Int, callback: ImageTaskCallback)

    /**
     * 取消图片加载
     */
    fun cancel()
}
