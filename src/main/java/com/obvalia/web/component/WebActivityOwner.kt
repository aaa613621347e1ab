/*
 * Finds the Activity behind a View or Context by unwrapping ContextWrapper base contexts, and
 * returns it only while it is neither finishing nor destroyed.
 */
package com.obvalia.web.component

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

import java.util.Collections
import java.util.IdentityHashMap

internal object WebActivityOwner {
    @JvmStatic
    fun from(view: View?): Activity? = from(view?.context)

    @JvmStatic
    fun from(context: Context?): Activity? {
        // Guards against wrapper chains that loop back on themselves.
        val visited = Collections.newSetFromMap(IdentityHashMap<Context, Boolean>())
        var current = context
        while (current is ContextWrapper && visited.add(current)) {
            // The first Activity found decides the result. An unusable one returns null instead of
            // searching further down the chain.
            if (current is Activity) return current.takeIf(::isUsable)
            current = current.baseContext
        }
        return null
    }

    @JvmStatic
    fun fromAttached(view: View?): Activity? =
        view?.takeIf { it.isAttachedToWindow }?.let { from(it) }

    @JvmStatic
    fun isUsable(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
