/*
 * Callback that receives the pause and drag action arrays from VideoActionManager.notify.
 */
package cn.cydevex.media.action

import org.json.JSONArray

interface VideoActionObserver {
    fun observe(pauseAction: JSONArray, dragAction: JSONArray)
}
