/*
 * Sets up the app process: an abstract base whose subclasses supply region, app type, sub-source
 * and a key, which go to a BaseApp helper built at construction. onCreate then initialises shared
 * utilities in a fixed order: context and data-store owner, then app identity and storage paths,
 * then logging that reads the identity just set. After that it sets up routing, and only then
 * opens the "/app/init" route, runs the auto-initialiser and calls BaseApp's pre-init. doInit,
 * from IExtraInit, refreshes the feature notifier when called.
 */
package com.rendavel.app.common

import android.app.Application
import android.content.Context
import android.os.Build

import androidx.multidex.MultiDex

import com.alibaba.android.arouter.launcher.ARouter
import com.sydalin.autoinit.api.AutoInitialize
import com.obvalia.baselogic.arse.PackageHelper
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.IBaseRouteContainer
import com.obvalia.baselogic.base.IExtraInit
import com.obvalia.baselogic.base.IResourceUtil
import com.obvalia.baselogic.utils.DebugHelper
import com.obvalia.baselogic.utils.FunctionNotify
import com.obvalia.log.TKLog
import com.obvalia.log.model.AppConfig
import com.obvalia.log.model.DeviceConfig
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.talk.baseui.widgets.RendaVelClassicsHeader
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.LogEx
import com.obvalia.utils.datastore.IDataStoreOwner
import com.obvalia.utils.storage.AppCacheDirectories
import com.obvalia.utils.storage.AppStoragePaths
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class BaseApplication : Application(), IResourceUtil, IBaseRouteContainer,
    IExtraInit {

    /**
     * Receives this application three times, as the application, the resource util and the
     * extra-init callback, plus baseRoute from the route container interface.
     */
    protected val baseApp: BaseApp? = BaseApp(this, this, baseRoute, this)

    init {
        baseApp?.setThirdPartyAppId(region)
        baseApp?.setUmengAppKey(umengKey)
    }

    private fun initARouter() {
        // Router logging and debug mode are turned on only for the "log" flavor, and are set
        // before ARouter.init.
        if (PackageHelper.getAppHelper().getFlavor() == "log") {
            ARouter.openLog()
            ARouter.openDebug()
        }

        ARouter.init(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installing MultiDex here lets classes in secondary dex files load before onCreate runs.
        MultiDex.install(base)
    }

    abstract val region: String

    abstract val appType: Int

    open val subSrc: Int
        get() = 0

    abstract val umengKey: String

    /**
     * When true, onCreate also records appType as the product id.
     */
    open fun needProductId(): Boolean {
        return false
    }

    override fun onCreate() {
        super.onCreate()

        ContextUtil.init(BaseApp.getApplication())
        //注册
        IDataStoreOwner.setApplication(this)
        LogEx.setLogEnabled(false)
        DebugHelper.setDebugEnabled(false)
        AppInstanceHelper.getInstance().setAppType(appType, subSrc)
        if (needProductId()) {
            AppInstanceHelper.getInstance().setProductId(appType)
        }
        // The storage path layout depends on whether the device runs Android 10 (Q) or later.
        AppStoragePaths.initialize(
            this, AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.Q)
        )
        ImmersionUtil.initImmersion(true)
        // Every refresh layout without a header of its own gets the app's, which autoRefresh needs to reach onRefresh.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> RendaVelClassicsHeader(context) }

        // AppConfig reads the app id, type and label from AppInstanceHelper, so this must stay
        // after setAppType above. A missing log cache directory is replaced by "invalid".
        TKLog.init(
            this,
            ServerUrlUtil.logUrlWithSuffix(""),
            AppConfig(
                AccountHelper.getAccount().getUid(),
                AppInstanceHelper.getInstance().getAppId(),
                AppInstanceHelper.getInstance().getAppType(),
                0,
                AppInstanceHelper.getInstance().getAppLabel(),
                AppCacheDirectories.logCacheRootDir() ?: "invalid"
            ),
            DeviceConfig("", "", "", "", "")
        )

        initARouter()

        // Runs after initARouter, so the router is set up when the "/app/init" route is opened.
        RouterConstants.openUrl(null, "/app/init")

        AutoInitialize.preInitialize(this)

        baseApp?.preInitApp()
    }

    override fun doInit() {
        FunctionNotify.getInstance().refresh()
    }
}
