/*
 * Holds one process-wide concurrent set of http or https URLs, where add and remove ignore null or
 * non-http input and containSwitchHostUrl reports membership.
 */
package com.obvalia.image.glide.load

import com.obvalia.image.glide.utils.isHttpOrHttps

import java.util.concurrent.CopyOnWriteArraySet

object SwitchHostManager {
    private val switchHostSet = CopyOnWriteArraySet<String>()

    fun addSwitchHostUrl(url: String?) {
        if (url == null || !url.isHttpOrHttps()) {
            return
        }

        if (!switchHostSet.contains(url)) {
            switchHostSet.add(url)
        }
    }

    fun removeSwitchHostUrl(url: String?) {
        if (url == null || !url.isHttpOrHttps()) {
            return
        }

        if (switchHostSet.contains(url)) {
            switchHostSet.remove(url)
        }
    }

    /**
     * Input is not validated here, so null or non-http input just returns false.
     */
    fun containSwitchHostUrl(url: String?): Boolean {
        return switchHostSet.contains(url)
    }
}
