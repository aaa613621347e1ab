/*
 * Chooses an image loader engine by a selector string and obtains its singleton through
 * reflection, looking classes up by name at runtime. init stores the callback and selector before
 * initializing the instance, and getInstance rereads the selector on each call.
 */
package com.obvalia.image.imageloader

import android.content.Context

object ImageLoadUtil {
  @ImageLoaderSelector
  private var selector = ImageLoaderSelector.IMAGE_LOADER
  var callback: ImageLoadEngineCallback? = null
  @JvmOverloads
  fun init(
    context: Context,
    @ImageLoaderSelector selector: String = ImageLoaderSelector.IMAGE_LOADER,
    callback: ImageLoadEngineCallback? = null
  ) {
    this.callback = callback
    this.selector = selector
    getInstance().init(context)
  }

  @JvmStatic
  fun getInstance(): ImageLoader = if (ImageLoaderSelector.IMAGE_LOADER == selector) {
      val imageLoaderImpl = Class.forName("com.obvalia.loader.universal.ImageLoaderImpl") as Class<*>
      val method = imageLoaderImpl.getMethod("getInstance")
      // Invoked as a static method, hence the null receiver.
      method(null) as ImageLoader
    } else if (ImageLoaderSelector.GLIDE == selector) {
      // getInstance lives on the companion, so invoke it on a companion instance
      val glideImpl = Class.forName("com.obvalia.image.glide.ImageLoaderImpl\$Companion") as Class<*>
      val constructor = glideImpl.getDeclaredConstructor()
      // Forces access so the companion's constructor can be called.
      constructor.isAccessible = true
      val method = glideImpl.getMethod("getInstance")
      method(constructor.newInstance()) as ImageLoader
    } else {
      val imageLoaderImpl = Class.forName("com.obvalia.loader.universal.ImageLoaderImpl") as Class<*>
      val method = imageLoaderImpl.getMethod("getInstance")
      method(null) as ImageLoader
    }
}
