/*
 * Builds https URLs for API and log requests by picking a host, then appending the base path and
 * the caller's suffix. A host comes from the environment flag, the first host of DispatchCenter, a
 * configured domain or a built-in default, in an order that differs per builder. preInit connects
 * the network layer's listeners to the key-value store, statistics and account code. delayInit
 * sets up HttpEngine, its headers and interceptors, and DispatchCenter. It then starts two
 * requests that refresh the HTTP DNS switch and the H5 domain. switchEnv should run before
 * delayInit, since the interceptors and DispatchCenter host lists are fixed there.
 */
package com.obvalia.talk.baseservice.query

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.rendavel.web.IWebBridge
import com.obvalia.account.AccountImpl
import com.obvalia.log.statistics.StatisticsManager
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.network.logger.NetworkAuthFailListener
import com.obvalia.network.logger.NetworkDataListener
import com.obvalia.network.logger.NetworkDataManager
import com.obvalia.network.logger.NetworkLogManager
import com.obvalia.network.logger.NetworkStatisticsListener
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONObject

object ServerUrlUtil {

    private const val kBaseUri = "/klian"
    private const val K_LOG_DEFAULT_SERVER = "report.m.appserver.example"
    private const val K_DEFAULT_SERVER = "m.appserver.example"
    private const val K_DEFAULT_SERVER_TEST = "test.appserver.example"
    private val K_DEFAULT_SUB_SERVERS = arrayOf("m-bak.appserver.example", "m-sg.appserver.example")

    private const val HTTP_SCHEME = "https://"
    private const val ENT = "ent"
    private const val HOST = "host"
    private const val K_SHARE_PREFERENCE_KEY_USE_HTTP_DNS = "use_http_dns"

    // 1 = production, 2 = test
    private var sEnv = 1
    /**
     * Set by switchEnv and read only in delayInit, where a non-empty value in the test environment
     * adds a LaneNameInterceptor.
     */
    private var sLaneName = ""


    private val sConfigDomain: String? = null
    /**
     * Filled in later by updateH5Domain's response, so getH5Address returns the default host until
     * that request succeeds.
     */
    private var sH5ConfigDomain: String? = null
    /**
     * Kept from delayInit so that a later remote config with enable_httpdns true cannot turn HTTP
     * DNS back on.
     */
    private var forceCloseHttpDns = false

    fun isProductEnv(): Boolean {
        return sEnv == 1
    }

    fun isTestEvn(): Boolean {
        return sEnv == 2
    }

    /**
     * In the test environment (sEnv 2) this is only the test host; otherwise it is the two backup
     * hosts, without the primary.
     */
    fun getDefaultSubServers(): Array<String> {
        return if (sEnv == 2) {
            arrayOf(K_DEFAULT_SERVER_TEST)
        } else {
            K_DEFAULT_SUB_SERVERS
        }
    }

    private fun dispatchHosts(): Array<String> {
        return DispatchCenter.defaultHosts
    }

    /**
     * In production this yields three entries, the primary first and the backups after it:
     * [K_DEFAULT_SERVER, m-bak, m-sg]. These are handed to DispatchCenter.init.
     */
    private fun serverAddresses() : Array<String>{
        if (sEnv == 2) {
            return arrayOf(K_DEFAULT_SERVER_TEST)
        }

        val servers = Array<String>(K_DEFAULT_SUB_SERVERS.size + 1){""}
        for (i in servers.indices) {
            servers[i] = if (i == 0) {
                K_DEFAULT_SERVER
            } else {
                K_DEFAULT_SUB_SERVERS[i - 1]
            }
        }
        return servers
    }

    /**
     * DispatchCenter's first host is checked before the environment, so it wins even in the test
     * environment. Only when it is empty does the test host or the configured or default domain
     * apply.
     */
    private fun serverAddress(): String {
        val addr = DispatchCenter.getFirstHost()
        if (!TextUtils.isEmpty(addr)) {
            return addr!!
        }

        if (sEnv == 2) {
            return K_DEFAULT_SERVER_TEST
        }

        return if (sConfigDomain?.length ?: 0 > 0) {
            sConfigDomain!!
        } else K_DEFAULT_SERVER
    }

    /**
     * Production always returns the report host and ignores DispatchCenter; any other sEnv tries
     * the dispatch host, then the configured domain, then the test host.
     */
    private fun logServerAddress(): String {
        if (sEnv == 1) {
            return K_LOG_DEFAULT_SERVER
        }

        val addr = DispatchCenter.getFirstHost()
        if (!TextUtils.isEmpty(addr)) {
            return addr!!
        }

        return if (sConfigDomain?.length ?: 0 > 0) {
            sConfigDomain!!
        } else K_DEFAULT_SERVER_TEST
    }

    fun httpsUrlWithSuffix(suffix: String): String {
        return if (suffix.startsWith(HTTP_SCHEME)) {
            suffix
        } else HTTP_SCHEME + serverAddress() + kBaseUri + suffix
    }

    /**
     * Same shape as httpsUrlWithSuffix, but the caller chooses the host, for example one entry
     * from getDefaultSubServers.
     */
    fun httpsUrlWithSubServer(suffix: String, server: String): String {
        return if (suffix.startsWith(HTTP_SCHEME)) {
            suffix
        } else HTTP_SCHEME + server + kBaseUri + suffix
    }

    fun logUrlWithSuffix(suffix: String): String {
        return if (suffix.startsWith(HTTP_SCHEME)) {
            suffix
        } else HTTP_SCHEME + logServerAddress() + kBaseUri + suffix
    }

    /**
     * Returns a bare host with no scheme or base path and never consults DispatchCenter.
     */
    fun getH5Address() : String {
        if (sEnv == 2) {
            return K_DEFAULT_SERVER_TEST
        }

        return if (sH5ConfigDomain?.length ?: 0 > 0) {
            sH5ConfigDomain!!
        } else K_DEFAULT_SERVER
    }

    fun preInit(context: Context?) {
        HttpEngine.initialize(context, false, true)
        HttpEngine.prepare(context)
        NetworkDataManager.networkDataListener = object : NetworkDataListener {

            override fun getString(key: String, defValue: String): String {
                val result = AppKeyValueStore.getString(key, defValue)
                // The store may return null, so the default is applied again here.
                return result ?: defValue
            }

            override fun saveString(key: String, value: String, sync: Boolean) {
                AppKeyValueStore.putString(key, value, sync)
            }
        }

        NetworkLogManager.networkStatisticsListener = object : NetworkStatisticsListener {
            override fun networkStatistics(success: Boolean, spentTimeMs: Int, spentTimeJson: JSONObject) {
                StatisticsManager.getInstance().reportNetwork(
                        if (success) 1 else 2,
                        spentTimeMs,
                        spentTimeJson
                )
            }
        }

        NetworkLogManager.networkAuthFailListener = object : NetworkAuthFailListener {
            override fun onAuthFail() {
                AccountImpl.getImpl().onAuthFail()
            }
        }
    }

    /**
     * Only stores the values; the URL builders see the new env at once, but interceptors and
     * DispatchCenter lists stay as delayInit set them.
     */
    fun switchEnv(env: Int, laneName: String) {
        sEnv = env
        sLaneName = laneName
    }

    /**
     * Reads ent.config.enable_httpdns, defaulting to true, and returns early if data, ent or
     * config is missing. The value is saved for the next delayInit and applied now only when not
     * forced off.
     */
    private fun updateHttpDnsConfig() {
        HttpTaskBuilder("/appconfig/dynamic/get")
                .setListener { task: HttpTask ->
                    val result = task.result;
                    if (result.success) {
                        val json = result.data
                        json ?:return@setListener
                        val ent = json.optJSONObject(ENT)
                        ent ?:return@setListener
                        val config = ent.optJSONObject("config")
                        config ?:return@setListener

                        val enableHttpDns = config.optBoolean("enable_httpdns", true)
                        AppKeyValueStore.putBoolean(K_SHARE_PREFERENCE_KEY_USE_HTTP_DNS, enableHttpDns)
                        HttpEngine.getInstance().setHttpDnsEnabled(!forceCloseHttpDns && enableHttpDns)
                    }
                }
                .build()
                .execute()
    }

    /**
     * Replaces the H5 domain only when ent has a "host" key; an empty value leaves getH5Address on
     * the default, since its length check fails.
     */
    private fun updateH5Domain() {
        HttpTaskBuilder("/ugc/curriculum/kid/host/get")
                .setListener { task: HttpTask ->
                    val result = task.result;
                    if (result.success) {
                        val ent = result.data.optJSONObject(ENT)
                        if (ent != null && ent.has(HOST)) {
                            sH5ConfigDomain = ent.optString(HOST)
                        }
                    }
                }
                .build()
                .execute()
    }

    fun delayInit(appContext: Context, forceCloseHttpDns: Boolean = false) {
        ServerUrlUtil.forceCloseHttpDns = forceCloseHttpDns
        // With nothing stored the default is true, so HTTP DNS is on unless forceCloseHttpDns is
        // set.
        val enableHttpDns = !forceCloseHttpDns && AppKeyValueStore.getBoolean(K_SHARE_PREFERENCE_KEY_USE_HTTP_DNS, true)
        HttpEngine.initialize(appContext, true, enableHttpDns)

        var engine = HttpEngine.getInstance()
        engine.setOptions(true, false)
        engine.setHttpDnsEnabled(enableHttpDns)
        engine.setHeaderFiller {
            // For a package "com.example.app" the header becomes product=com.example.app_android,
            // followed by the web bridge's header fields.
            val product = appContext.packageName +
                    "_android"
            it.put("product", product)
            ServerUrlUtil.fillHeaderInfo(it)
        }

        // The lane interceptor is added before the log interceptor, and only for the test
        // environment with a non-empty lane.
        if (sEnv == 2 && !TextUtils.isEmpty(sLaneName)) {
            engine.addInterceptor(LaneNameInterceptor(sLaneName))
        }
        engine.addInterceptor(LogMessageInterceptor())

        DispatchCenter.init(appContext, serverAddresses(), dispatchHosts(), isProductEnv())

        // A no-argument Handler posts to the calling thread's Looper, so the DNS config request
        // starts after delayInit returns, while updateH5Domain starts immediately.
        val handler = Handler()
        handler.post(Runnable {
            updateHttpDnsConfig()
        })

        updateH5Domain()
    }

    fun fillHeaderInfo(json: JSONObject?) {
        IWebBridge.fillHeader(json)
    }
}
