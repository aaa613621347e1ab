/*
 * Reports per-load outcomes, tagged with an engine type, to a listener.
 */
package com.obvalia.image.imageloader

interface ImageLoadEngineCallback {
  fun onLoadSuccess(engineType: Int, imageUrl: String?, imageSize: Int, loadTime: Int)
  fun onLoadFailed(engineType: Int, imageUrl: String?, errorMessage: String?)
}
