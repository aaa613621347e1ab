package com.obvalia.talk.baseservice.query

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.lifecycle.LifecycleOwner

import cn.cydevex.ui.widget.XCProgressHUD

import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.network.tasks.DownloadTask
import com.obvalia.network.tasks.PostTask
import com.obvalia.network.tasks.RetryTask
import com.obvalia.network.tasks.UploadTask
import com.obvalia.utils.AppInstanceHelper

import org.json.JSONObject

/**
 * Builds a POST to the app's API server.
 *
 * @param suffix the interface's path on the server (ServerUrlUtil.httpsUrlWithSuffix makes the
 * URL of it); a full "https://" URL is used as it is
 *
 * The task runs through HttpTaskRetryStrategy: a failed login token is retried once, the cache is
 * read and saved when the CacheConfig asks for it, and the request is cancelled when the lifecycle
 * owner is destroyed.
 */
class HttpTaskBuilder(private val suffix: String) {
    private var params: JSONObject? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var listener: HttpTask.Listener? = null
    private var cacheConfig = CacheConfig()
    private var priority = 0
    private var strategy: HttpTaskRetryStrategy? = null
    private var checkLogin = false
    private var operation: String? = null
    private var autoRetry = false
    private var timeoutSeconds = 0
    private val files = ArrayList<HttpEngine.UploadFile>()
    private var filePath: String? = null
    private var showLoading = false
    private var loadingCancelable = false

    fun addParam(key: String, value: Any?): HttpTaskBuilder {
        val body = params ?: JSONObject().also { params = it }
        body.put(key, value)
        return this
    }

    fun setParams(params: JSONObject?): HttpTaskBuilder {
        this.params = params
        return this
    }

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?): HttpTaskBuilder {
        this.lifecycleOwner = lifecycleOwner
        return this
    }

    fun setListener(listener: HttpTask.Listener?): HttpTaskBuilder {
        this.listener = listener
        return this
    }

    /**
     * Shows the progress HUD over the lifecycle owner's activity while the request runs.
     */
    fun setLoadingOptions(showLoading: Boolean, cancelable: Boolean): HttpTaskBuilder {
        this.showLoading = showLoading
        this.loadingCancelable = cancelable
        return this
    }

    fun setCacheConfig(cacheConfig: CacheConfig): HttpTaskBuilder {
        this.cacheConfig = cacheConfig
        return this
    }

    /**
     * Higher runs first when the network pool has a queue.
     */
    fun setPriority(priority: Int): HttpTaskBuilder {
        this.priority = priority
        return this
    }

    /**
     * "upload" sends the parameters and the added files as a multipart upload instead of a POST;
     * "download" saves the reply to the file set by setFilePath.
     */
    fun setOperation(operation: String?): HttpTaskBuilder {
        this.operation = operation
        return this
    }

    fun setFilePath(filePath: String?): HttpTaskBuilder {
        this.filePath = filePath
        return this
    }

    /** The kind of server the request goes to: "upload" sends it, with its files, as an upload. */
    fun setHostType(hostType: String?): HttpTaskBuilder {
        if (hostType == OPERATION_UPLOAD) {
            operation = OPERATION_UPLOAD
        }
        return this
    }

    fun addFile(file: HttpEngine.UploadFile): HttpTaskBuilder {
        files.add(file)
        return this
    }

    /**
     * With true, a POST that fails for want of network is sent again (a few times at once, and
     * again when the network comes back), as RetryTask does.
     */
    fun setAutoRetry(autoRetry: Boolean): HttpTaskBuilder {
        this.autoRetry = autoRetry
        return this
    }

    /**
     * The longest a plain POST may take, in seconds; 0 keeps the engine's own limits. A request
     * with auto-retry keeps RetryTask's limits.
     */
    fun setTimeoutSeconds(timeoutSeconds: Int): HttpTaskBuilder {
        this.timeoutSeconds = timeoutSeconds
        return this
    }

    /**
     * With true, execute() sends nothing while no user is signed in (no account, or a guest).
     */
    fun setCheckLogin(checkLogin: Boolean): HttpTaskBuilder {
        this.checkLogin = checkLogin
        return this
    }

    /**
     * The request goes out whether a user is signed in or not (the default).
     */
    fun setSkipLogin(): HttpTaskBuilder {
        this.checkLogin = false
        return this
    }

    /**
     * The task, not yet sent. Its listener is the retry strategy, which hands the result on.
     */
    fun build(): HttpTask {
        val retry = HttpTaskRetryStrategy(lifecycleOwner, suffix, listener)
        // The cache key holds the path and every parameter, so two requests share a cached reply
        // only when they ask the same thing.
        retry.cacheConfig = if (cacheConfig.openCache && cacheConfig.undressedCacheKey == null) {
            cacheConfig.copy(undressedCacheKey = suffix + (params?.toString() ?: ""))
        } else cacheConfig
        val task = if (operation == OPERATION_UPLOAD) {
            UploadTask(ServerUrlUtil.httpsUrlWithSuffix(suffix), null, files, params ?: JSONObject(), retry)
        } else if (operation == OPERATION_DOWNLOAD) {
            DownloadTask(ServerUrlUtil.httpsUrlWithSuffix(suffix), null, filePath, retry)
        } else if (autoRetry) {
            RetryTask.Builder().setUrl(ServerUrlUtil.httpsUrlWithSuffix(suffix))
                .setParams(params ?: JSONObject()).setListener(retry).build()
        } else if (timeoutSeconds > 0) {
            TimedPostTask(ServerUrlUtil.httpsUrlWithSuffix(suffix), params ?: JSONObject(), retry, timeoutSeconds)
        } else {
            PostTask(ServerUrlUtil.httpsUrlWithSuffix(suffix), null, params ?: JSONObject(),
                null, retry, priority)
        }
        retry.httpTask = task
        strategy = retry
        return task
    }

    fun execute(): HttpTask {
        val activity = lifecycleOwner as? Activity
        if (showLoading && activity != null) {
            XCProgressHUD.show(activity, loadingCancelable)
            val inner = listener
            listener = HttpTask.Listener { result ->
                XCProgressHUD.dismiss(activity)
                inner?.onTaskFinish(result)
            }
        }
        val task = build()
        if (checkLogin && AppInstanceHelper.getAccount()?.isGuest != false) {
            if (showLoading && activity != null) {
                XCProgressHUD.dismiss(activity)
            }
            return task
        }
        strategy?.execute()
        return task
    }

    companion object {
        const val OPERATION_UPLOAD = "upload"
        const val OPERATION_DOWNLOAD = "download"

        /**
         * The activity or other lifecycle owner behind a context, unwrapping ContextWrappers; null
         * when there is none.
         */
        @JvmStatic
        fun getLifecycleOwner(context: Context?): LifecycleOwner? {
            var current = context
            while (current != null) {
                if (current is LifecycleOwner) return current
                current = (current as? ContextWrapper)?.baseContext
            }
            return null
        }
    }
}

/** A POST that gives up after [timeoutSeconds]. */
private class TimedPostTask(url: String, body: JSONObject, listener: HttpTask.Listener,
        private val timeoutSeconds: Int) : HttpTask(url, null, body, listener) {
    override fun performRequest() {
        result = engine.request(url, body, timeoutSeconds, null, false)
    }
}
