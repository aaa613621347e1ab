/*
 * Downloads a file the page names into a cache folder, and streams progress and the final path
 * back through one page callback. Each download stays in tasks from its start until its completion
 * callback removes it. That is how unregister can cancel the ones still running.
 */
package com.rendavel.classroom.base.bridge

import com.obvalia.log.Param
import com.obvalia.network.HttpEngine
import com.obvalia.network.tasks.DownloadTask
import com.obvalia.utils.ContextUtil
import com.rendavel.web.IWebBridge
import com.rendavel.web.bridge.Error
import java.io.File

/**
 * Bridges the classroom page's "classroom.downloadResourceWithProgress": downloads a file into the
 * app's cache and tells the page its progress ({"progress", "total"}) and, at the end, where it is
 * ({"path"}). unregister stops the downloads still running.
 */
class DownloadResourceRegister {

    private val tasks = ArrayList<DownloadTask>()

    fun register(webBridge: IWebBridge) {
        webBridge.registerHandler(MODULE, "downloadResourceWithProgress") { param, callback ->
            val url = param?.getString("url", "") ?: ""
            // A missing callback ends the call with no download. An empty url answers
            // Error("classroom", "url invalid", -1).
            if (url.isEmpty() || callback == null) {
                callback?.onError(Error(MODULE, "url invalid", -1))
                return@registerHandler true
            }
            val dir = File(ContextUtil.getContext().cacheDir, "classroom_resources")
            dir.mkdirs()
            // The name is the url's hash, an underscore, then the last path segment without its
            // query. For a url ending in "/b.mp3?x=1" that gives "<hash>_b.mp3", so the same name
            // from different urls gets a different prefix unless their hashes collide.
            val path = File(dir, url.hashCode().toString() + "_" + url.substringAfterLast('/').substringBefore('?')).absolutePath
            val task = DownloadTask(url, HttpEngine.getInstance(), path) { task ->
                tasks.remove(task)
                if (task.result.success) {
                    callback.onSuccess(Param().put("path", path))
                } else {
                    callback.onError(Error(MODULE, task.result.errorMessage(), -1))
                }
            }
            // Progress also uses onSuccess, so the page gets several successes and tells the last
            // one by its "path" key.
            task.setProgressListener { progress, total ->
                callback.onSuccess(Param().put("progress", progress).put("total", total))
            }
            tasks.add(task)
            task.execute()
            true
        }
    }

    fun unregister() {
        // Cancels each running task, then forgets all of them. Nothing answers the pages of
        // cancelled downloads here.
        tasks.forEach { it.cancel() }
        tasks.clear()
    }

    companion object {
        private const val MODULE = "classroom"
    }
}
