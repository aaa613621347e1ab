/*
 * Holds process-wide mutable settings as object properties, read lazily through lambdas or
 * nullable fields.
 */
package com.obvalia.image.imageloader

import android.os.Environment
import com.obvalia.image.glide.load.ImageLoadTask
import okhttp3.Interceptor

object GlideSettingUtils {
  //不配置默认用这个目录
  var cacheDir: () -> String = {
    Environment.getExternalStorageDirectory().toString() + "/rendavel/cache/"
  }
  //不配置不生效
  var networkInterceptor: (((() -> Interceptor) -> Unit)?) = null
  var imageLoadTask :ImageLoadTask? = null
}
