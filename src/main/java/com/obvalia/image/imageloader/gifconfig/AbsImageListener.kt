/*
 * Receives lifecycle callbacks for one image load, keyed by a nullable id: start, success with
 * dimensions, failure and release.
 */
package com.obvalia.image.imageloader.gifconfig

interface AbsImageListener {
  /**
   * 回调图片加载开始
   */
  fun onStart(id: String?, callerContext: Any?)

  /**
   * 回调图片加载成功
   */
  fun onSuccess(id: String?, imageInfo: AbsImageInfo?)

  /**
   * 回调图片加载失败
   */
  fun onFailure(id: String?, throwable: Throwable?)

  /**
   * 回调图片的清除释放
   */
  fun onRelease(id: String?)
}
