package com.obvalia.image.glide.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri

/**
 * True for an "http://" or "https://" address (any case).
 */
fun String?.isHttpOrHttps(): Boolean {
    if (this == null) {
        return false
    }
    return startsWith("http://", true) || startsWith("https://", true)
}

/**
 * True when the context (or the activity it wraps) is finishing or destroyed, so no load should
 * start for it.
 */
fun Context?.isDestroy(): Boolean {
    var context: Context? = this ?: return true
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context.isFinishing || context.isDestroyed
        }
        context = context.baseContext
    }
    return false
}

/**
 * The android.resource:// address of a drawable resource, which Glide loads like any other Uri.
 */
fun String.getDrawableResourceUri(context: Context, resId: Int): Uri {
    val resources = context.resources
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(resId) +
                "/" + resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId)
    )
}
