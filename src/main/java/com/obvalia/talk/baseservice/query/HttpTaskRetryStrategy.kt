/*
 * Retries a failed HttpTask once and can deliver a cached response before the remote one.
 * execute() starts an IO cache read when caching is on and then runs the task. onTaskFinish either
 * retries, or forwards the result to the wrapped listener and saves successful responses. Both
 * paths share isRemoteFinish and cacheRespond to decide which results are delivered, and the
 * lifecycle observer cancels pending work on destroy.
 */
package com.obvalia.talk.baseservice.query

import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.task_cache.SyncCacheManager
import com.obvalia.utils.LogEx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okio.ByteString.Companion.encodeUtf8

import org.json.JSONException
import org.json.JSONObject

/**
 * @param suffix http请求的后缀（后台分配接口的后缀）
 */
class HttpTaskRetryStrategy(private val lifecycleOwner: LifecycleOwner? = null, internal val suffix: String, private val listener: HttpTask.Listener?) : HttpTask.Listener, LifecycleObserver {

    var httpTask: HttpTask? = null

    var cacheConfig = CacheConfig()

    /**
     * Counts retries already made; with MAX_RETRY_TIMES at 1, each instance re-executes at most
     * once.
     */
    private var retryTime = 0

    //远端响应回调
    internal var isRemoteFinish = false

    /**
     * Raw cached response, read on the IO thread and later compared with the remote response.
     */
    internal var cacheRespond: String? = null

    private var cachekey: String? = null

    private var cacheJob: Job? = null

    companion object {

        /**
         * 失败重试的最大次数（）
         */
        const val MAX_RETRY_TIMES = 1
        /**
         * 黑名单后缀
         */
        private val SUFFIX_BLACK_SHEET: ArrayList<String> = arrayListOf("/push/unbind", "/account/uptoken", "/account/nonce_uptoken")
    }

    init {
        lifecycleOwner?.let {
            LogEx.d("RetryStrategy - AddObserver")
            it.lifecycle.addObserver(this)
        }
    }

    override fun onTaskFinish(task: HttpTask?) {
        // Example: a first result with code -11 on a suffix not in the list gives retryTime 0 < 1,
        // so the task runs again with this as listener; a second -11 result falls through and is
        // delivered.
        if (task != null &&
                task.result != null &&
                !task.result.success &&
                task.result.code == -11 &&
                retryTime < MAX_RETRY_TIMES && !SUFFIX_BLACK_SHEET.contains(suffix)) {
            retryTime ++
            httpTask = task
            task.executeWith(this)
        } else {
            lifecycleOwner?.let {
                LogEx.d("RetryStrategy - RemoveObserver")
                it.lifecycle.removeObserver(this)
            }
            LogEx.d("$suffix 远端返回数据 ${task?.result?.response}")
            if (cacheConfig.openCache) {
                // If the cache read has not set cacheRespond yet, the comparison fails, so the
                // remote result is delivered and the late cache callback is skipped; an equal
                // response is delivered only when repetitionCallback is set.
                if (!checkRemoteAndCacheResult(task) || cacheConfig.repetitionCallback) {
                    isRemoteFinish = true
                    onTaskFinish(false, task)
                }
                // Saves the response even when it was not delivered; task must be non-null on this
                // path.
                saveCache(task!!)
            } else {
                onTaskFinish(false, task)
            }
        }
    }

    /**
     * Only HttpTaskListener subclasses receive isCache; other listeners get the plain callback and
     * cannot tell a cached result from a remote one.
     */
    internal fun onTaskFinish(isCache: Boolean, task: HttpTask?) {
        if (listener is HttpTaskListener) {
            listener.onTaskFinish(isCache, task)
        } else {
            listener?.onTaskFinish(task)
        }
    }

    /**
     * Computes the MD5 hex of undressedCacheKey once; if caching is on and that key is null,
     * cachekey stays null and the later !! throws inside the coroutine.
     */
    private fun buildCacheKey() {
        if (TextUtils.isEmpty(cachekey)) {
            cacheConfig.undressedCacheKey?.let {
                cachekey = it.encodeUtf8().md5().hex()
            }
        }
    }

    /**
     * 判断远端返回和缓存是否一致
     * true：一致
     * false：不一致
     */
    private fun checkRemoteAndCacheResult(task: HttpTask?):Boolean {
        if (task == null || cacheRespond == null) {
            return false
        }
        return task.result.response == cacheRespond
    }

    private fun getCache() {
        cacheJob = CoroutineScope(Dispatchers.IO).launch {
            buildCacheKey()
            cacheRespond = SyncCacheManager.instance.get<String>(cachekey!!, String::class.java as Class<String>?).get()
            if (cacheRespond == null) {
                return@launch
            }
            // Checks isRemoteFinish on the main thread and delivers the cached result only when
            // its parsed form reports success.
            withContext(Dispatchers.Main) {
                if (!isRemoteFinish) {
                    httpTask?.result = parseResponse(cacheRespond)
                    LogEx.d("$suffix 获取缓存数据 $cacheRespond")
                    if (httpTask?.result?.success == true) {
                        onTaskFinish(true, httpTask)
                    }
                }
            }
        }
    }

    /**
     * 解析HTTP响应 - 仅用于解析缓存的响应结果
     */
    internal fun parseResponse(response: String?): HttpEngine.Result {
        val result = HttpEngine.Result()
        result.response = response
        // A null or empty response leaves json unset, and unparsable text gets an empty object
        // plus an error message.
        if (!TextUtils.isEmpty(response)) {
            try {
                result.json = JSONObject(response)
            } catch (e: JSONException) {
                result.json = JSONObject()
                result.setErrorMessage("响应解析失败")
            }
        }
        result.complete(true)
        return result
    }

    private fun saveCache(task: HttpTask) {
        if (task.result != null && task.result.success &&
                task.result.response != null) {
            CoroutineScope(Dispatchers.IO).launch {
                buildCacheKey()
                val put = SyncCacheManager.instance.put(cachekey!!, task.result.response, cacheConfig.cacheTime)
                LogEx.d("$suffix 保存数据 $put")
            }
        }
    }

    fun execute() {
        if (cacheConfig.openCache) {
            getCache()
        }
        httpTask?.execute()
    }

    /**
     * Runs on ON_DESTROY: cancels the request and the cache read, and drops the cached response.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onStop() {
        LogEx.d("RetryStrategy - CancelHttpTask")
        httpTask?.cancel()
        cacheJob?.cancel()
        cacheRespond = null
    }
}
