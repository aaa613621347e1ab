/*
 * Holds one observer per tag; notify passes both action arrays to it once and then removes it, so
 * a tag must be observed again to be notified again.
 */
package cn.cydevex.media.action

import org.json.JSONArray

object VideoActionManager {
    private val observerMap = HashMap<String, VideoActionObserver>()
    fun notify(tag: String, pauseAction: JSONArray, dragAction: JSONArray) {
        observerMap[tag]?.observe(pauseAction, dragAction)
        observerMap.remove(tag)
    }

    fun observe(tag: String, observer: VideoActionObserver) {
        observerMap[tag] = observer
    }
}
