package com.obvalia.router

import android.app.Activity
import android.net.Uri

import com.obvalia.log.Param

/**
 * The app's own route table, asked before ARouter: a path pattern such as "/im/chat/single/:uid"
 * joined to a Handler. A url matches a pattern when its path has as many segments and each segment
 * that is not a ":name" placeholder is equal; the placeholders' values and the url's query
 * parameters reach the handler in its Param.
 */
class Route private constructor() {

    abstract class Handler {
        /**
         * @return false when the route is not handled
         */
        abstract fun handle(activity: Activity, param: Param): Boolean
    }

    private val handlers = LinkedHashMap<String, Handler>()

    /**
     * A pattern registered again replaces its handler.
     */
    @Synchronized
    fun register(pattern: String, handler: Handler) {
        handlers[pattern] = handler
    }

    fun canRoute(url: String): Boolean {
        return match(url) != null
    }

    @JvmOverloads
    fun openUrl(activity: Activity, url: String, param: Param = Param()): Boolean {
        val (handler, values) = match(url) ?: return false
        for ((key, value) in values) {
            param.put(key, value)
        }
        return handler.handle(activity, param)
    }

    /**
     * The handler for url and the values it carries, or null when no pattern matches.
     */
    @Synchronized
    private fun match(url: String): Pair<Handler, Map<String, String>>? {
        val uri = Uri.parse(url)
        val segments = uri.path?.split('/')?.filter { it.isNotEmpty() } ?: return null
        for ((pattern, handler) in handlers) {
            val parts = pattern.split('/').filter { it.isNotEmpty() }
            if (parts.size != segments.size) continue
            val values = LinkedHashMap<String, String>()
            var matched = true
            for (i in parts.indices) {
                if (parts[i].startsWith(":")) {
                    values[parts[i].substring(1)] = segments[i]
                } else if (parts[i] != segments[i]) {
                    matched = false
                    break
                }
            }
            if (!matched) continue
            if (uri.isHierarchical) {
                for (name in uri.queryParameterNames) {
                    values[name] = uri.getQueryParameter(name) ?: ""
                }
            }
            return Pair(handler, values)
        }
        return null
    }

    companion object {
        private val route = Route()

        @JvmStatic
        fun instance(): Route = route
    }
}
