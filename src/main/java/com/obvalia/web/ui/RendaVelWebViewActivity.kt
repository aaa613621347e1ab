package com.obvalia.web.ui

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.fragment.BaseExportMethodFragment
import com.obvalia.baselogic.fragment.DefaultFragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.web.R

/**
 * The web page screen ("/webview/web/webview"): the web page fragment
 * ("/webview/web/fragment/palfishwebview") with this screen's extras (url, title, ...). Back goes
 * to the page first; the screen closes when the page has nothing left to go back to.
 */
@Route(path = RouterConstants.TALK_WEB_WEBVIEW)
open class RendaVelWebViewActivity : RendaVelBaseActivity(), FragmentTransactorOwner {
    /**
     * The default transactor, except that a back carrying FINISH_WEBVIEWACTIVITY (the page closed
     * itself) closes the screen at once.
     */
    private val transactor: FragmentTransactor by lazy {
        val default = DefaultFragmentTransactor(this)
        object : FragmentTransactor() {
            override fun transactFragment(fragment: Fragment, params: Param) =
                default.transactFragment(fragment, params)

            override fun transactFragment(route: String, params: Param) =
                default.transactFragment(route, params)

            override fun transactActivity(route: String, params: Param): Boolean =
                default.transactActivity(route, params)

            override fun transactBack(transactCode: Int, params: Param?) {
                if (params?.optBoolean(RendaVelWebViewFragment.FINISH_WEBVIEWACTIVITY, false) == true) {
                    finish()
                } else {
                    default.transactBack(transactCode, params)
                }
            }
        }
    }
    private var webFragment: Fragment? = null

    override fun getFragmentTransactor(): FragmentTransactor = transactor

    override fun getLayoutResId(): Int = R.layout.webview_activity_webview

    override fun initData(): Boolean = true

    override fun getViews() = Unit

    override fun initViews() {
        val fragment = ARouter.getInstance().build(RouterConstants.TALK_JUNIOR_FRAGMENT_WEBVIEW)
            .with(intent.extras).navigation() as? Fragment
        if (fragment == null) {
            finish()
            return
        }
        webFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.web_container, fragment).commit()
    }

    override fun registerListeners() = Unit

    override fun onBackNavigationRequested(): Boolean {
        // the page answers true when it has nothing left to go back to
        val page = webFragment as? BaseExportMethodFragment ?: return false
        return !page.runFragmentMethod(Param())
    }
}

/**
 * The web page screen in landscape ("/webview/web/webview/land").
 */
@Route(path = RouterConstants.TALK_WEB_WEBVIEW_LAND)
class RendaVelWebViewLandActivity : RendaVelWebViewActivity()
