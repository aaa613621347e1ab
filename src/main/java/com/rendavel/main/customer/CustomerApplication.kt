package com.rendavel.main.customer

import android.content.Context
import com.rendavel.app.common.BaseApplication
import com.obvalia.baselogic.base.IBaseRoute
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.AppInstanceHelper

/**
 * The app's Application (named in the manifest): the kids' app of BaseApplication, in China, whose entry
 * points are this module's splash and main screens.
 */
class CustomerApplication : BaseApplication() {

    // BaseApplication reads these while it is being constructed, before this class's fields are set: each is a
    // getter of a constant.
    override val region: String
        get() = "palfih-cn"

    override val appType: Int
        get() = AppInstanceHelper.APP_TYPE_JUNIOR

    override val umengKey: String
        get() = ""

    override val baseRoute: IBaseRoute
        get() = CustomerRoute

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        RouteTables.register()
    }

    override fun appIconResId(): Int = R.drawable.app_icon

    override fun appNotifyIconResId(): Int = R.drawable.app_icon

    override fun appRectIconResId(): Int = R.drawable.app_icon

    override fun appShareLogoRectResId(): Int = R.drawable.app_icon

    override fun appShareLogoResId(): Int = R.drawable.app_icon

    override fun appShareLogoRoundResId(): Int = R.drawable.app_icon

    override fun guidePageLogoResId(): Int = R.drawable.app_icon

    override fun shareCheckInLogo(): Int = R.drawable.app_icon

    override fun splashBackResourceId(): Int = R.drawable.splash_back

    override fun splashBottomResId(): Int = R.drawable.app_icon

    override fun splashCenterImageResId(): Int = R.drawable.app_icon

    override fun sloganResId(): Int = R.drawable.app_icon

    private object CustomerRoute : IBaseRoute {
        override fun getMainActivity(): String = CustomerMainActivity::class.java.name

        override fun getSplashRoutePath(): String = CustomerSplashActivity::class.java.name

        override fun getMainRoutePath(): String = RouterConstants.MAIN_ACTIVITY

        override fun getGuideRoutePath(): String = RouterConstants.MAIN_GUIDE

        override fun getLoginEntryRoutePath(): String = RouterConstants.JUNIOR_LOGIN_ACTIVITY
    }
}
