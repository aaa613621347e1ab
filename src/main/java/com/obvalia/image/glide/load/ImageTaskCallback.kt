package com.obvalia.image.glide.load

import java.io.InputStream

/**
 * The stream given to success is closed later by OkHttpStreamFetcher.cleanup().
 */
interface ImageTaskCallback {
    /**
     * 下载成功
     * @param inputStream img InputStream
     */
    fun success(inputStream: InputStream)
    /**
     * 下载失败
     * @param errCode error code
     * @param msg error message
     */
    fun failed(errCode: Int, msg: String?)
}
