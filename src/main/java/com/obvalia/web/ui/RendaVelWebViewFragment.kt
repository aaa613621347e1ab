/*
 * Shows a web page inside a routed fragment and connects it to the app's navigation bar, sharing,
 * coupon selection and back handling. The router injects the arguments (URL, title, share fields,
 * flags). initData then rewrites the URL, may divert to a native route, and reads full-screen,
 * close-button, background and status-bar settings from the URL's query string. initViews sets up
 * the bar and builds the web view either at once or, with lazy init, on the first onResume;
 * destroy-on-pause tears the web view down in onPause and rebuilds it in onResume. The web view
 * reports titles, progress, close and JS share requests back through the listener interfaces. A JS
 * coupon request keeps its callback until a coupon event arrives on the event bus.
 */
package com.obvalia.web.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import cn.cydevex.ResourcesUtils
import cn.weldalor.im.chat.data.ChatMessageType

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.web.IWebBridge
import com.rendavel.web.callback.Callback
import com.rendavel.web.callback.OnNaClickListener
import com.rendavel.web.callback.OnShareReturnListener
import com.rendavel.web.callback.OnWebPageLoadListener
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.BaseEventType
import com.obvalia.baselogic.constants.OrderEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.model.Action
import com.obvalia.baselogic.popup.dialog.BindWXServiceDlg
import com.obvalia.baselogic.popup.dialog.WeChatShareSelectDlg
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.baselogic.social.WXEventType
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.coupon.CouponEventType
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.CouponSelectService
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.baselogic.share.RendaVelCard
import com.obvalia.web.RendaVelWebView
import com.obvalia.web.R
import com.obvalia.web.ShareCardData
import com.obvalia.web.WebViewShareParams
import com.obvalia.web.callbacks.OnJsShareListener
import com.obvalia.web.callbacks.OnNavBarAction
import com.obvalia.web.databinding.WebviewFragmentWebview2Binding
import com.obvalia.web.utils.UrlUtil

import de.greenrobot.event.EventBus

import java.nio.charset.StandardCharsets

import kotlin.math.min

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/webview/web/fragment/palfishwebview")
class RendaVelWebViewFragment : BaseFragment<WebviewFragmentWebview2Binding>(), OnJsShareListener,
    OnNaClickListener, OnWebPageLoadListener {

    companion object {
        const val HIDE_CLOSE_BUTTON = "hide_close_button"
        /**
         * 1001 loads mUrl as a page address, 1003 treats mUrl as the HTML body itself, and any
         * other value (including the default 0) also loads it as an address.
         */
        const val WEB_VIEW_SOURCE_TYPE_URL_GET = 1001
        const val WEB_VIEW_SOURCE_TYPE_HTML_TEXT = 1003

        /**
         * Used only in test environments, where an address on either release host is rewritten to
         * this host before loading.
         */
        private const val DOMAIN_TEST = "test.learnapp.example"
        private const val DOMAIN_RELEASE = "m.learnapp.example"
        private const val DOMAIN_W_RELEASE = "www.learnapp.example"

        private const val URL = "url"
        /**
         * Appended to the page address when booleanExtra is set, unless IWebBridge.isSpecialUrl
         * matches it.
         */
        private const val RENDAVEL_LINK_TAG_IN = "inpalfish=1"

        const val WEB_VIEW_BACK_GROUND = "bg_color"

        private const val COUPON = "coupon"

        private const val PARAM_START = "?"
        private const val PARAM_DIVIDER = "&"
        /**
         * A query flag counts as on only when its value is exactly "1", so
         * rendavel_fullscreen=true or =yes leaves it off.
         */
        private const val PARAM_DEFAULT_TRUE_VALUE = "1"

        const val DISABLE_BACK_ICON = "disable_back_icon"

        //显示全屏
        const val RENDAVEL_FULLSCREEN = "rendavel_fullscreen"

        //关闭返回webview后关闭webview
        const val FINISH_WEBVIEWACTIVITY = "finish_webviewactivity"

        //运营活动分享，含有 invite_teacher 字段
        private const val UM_KEY_INVITE_TEACHER = "Invite_Teacher"

        //沉浸模式
        const val RENDAVEL_IMMERSIVE = "rendavel_immersive"

        //沉浸模式下时statusbar的颜色
        const val RENDAVEL_IMMERSIVE_STATUS_BAR_COLOR = "statusbar"

    }

    @Autowired(name = "source_type")
    @JvmField
    var sourceType = 0

    /**
     * When true, onPause drops the web view and the next onResume builds a fresh one that reloads
     * mUrl, so in-page history is lost.
     */
    @JvmField
    @Autowired(desc = "页面不可见时，销毁页面元素释放空间", name = "destroyOnPause")
    var mDestroyOnPause = false

    @JvmField
    @Autowired(desc = "页面标题，显示在导航栏上", name = "title")
    var mTitle: String? = null

    @JvmField
    @Autowired(name = "right_data_res")
    var rightViewDataRes = 0

    @JvmField
    @Autowired(name = "right_data_url")
    var rightViewDataUrl: String? = null

    @JvmField
    @Autowired(desc = "当前页面地址", name = "url")
    var mUrl: String? = null

    /**
     * When true, initViews skips initWebPage and the first onResume builds and loads the page
     * instead.
     */
    @JvmField
    @Autowired(desc = "延迟加载页面，在首次onResume调用时再load url", name = "lazyinit")
    var mLazyInflate = false

    @JvmField
    @Autowired(name = "share_title")
    var mShareTitle: String? = null

    @JvmField
    @Autowired(name = "share_content")
    var mShareContent: String? = null

    @JvmField
    @Autowired(name = "share_url")
    var mShareUrl: String? = null

    @JvmField
    @Autowired(name = "share_image")
    var mShareImage: String? = null

    @JvmField
    @Autowired(name = "share_message")
    var mShareMessage: String? = null


    /**
     * Built in initData only when both share_url and share_image are non-empty; when present it
     * enables the share icon and doShare.
     */
    private var shareCard: ShareCardData? = null

    /**
     * Null before initWebPage runs, after a destroy-on-pause teardown and after onDestroyView,
     * which is why every use goes through a safe call.
     */
    private var wvWebPage: RendaVelWebView? = null
    private var mViewShare: ViewModuleShare? = null

    private var pBar: ProgressBar? = null
    private var imvClose: ImageView? = null

    //是否不显示标题栏
    private var bIsFullScreen = false
    /**
     * Set by the disable_back_icon or hide_close_button query flags or by the page through
     * OnNavBarAction; read only by invalidNavBar.
     */
    private var bIsHideCloseButton = false
    private var bIsImmersiveMode = false
    private var bIsStatusBarWhite = false

    private var mBackGroundColor = 0

    /**
     * Set by the WXEventType.NOTIFYYUSER event and used up by the next initWebPage, which shows
     * the bind dialog once and clears it.
     */
    private var showWXServiceDlg = false

    /**
     * Only the latest coupon select request is kept; each new request overwrites it, and it is
     * never cleared, so every later coupon event answers the same callback.
     */
    private var mCouponCallback: Callback? = null

    @JvmField
    @Autowired(name = "in_rendavel")
    var booleanExtra: Boolean = false

    /**
     * 是否强制使用全宽度模式（不跟随屏幕横竖屏切换调整壳容器宽度）。
     * 用于不想让壳处理横屏的页面，让页面自己处理旋转
     */
    @JvmField
    @Autowired(name = "full_width")
    var fullWidth: Boolean = false

    /**
     * Lets onResume tell the first resume, which follows initViews, from later returns to the
     * fragment.
     */
    private var isFirstResume = true

    override fun getLayoutResId(): Int = R.layout.webview_fragment_webview2

    override fun getNavBar(): View {
        return dataBindingView.navBar
    }

    /**
     * Returns false with an empty URL or when the address was handed to a native route; otherwise
     * it rewrites mUrl, reads its query flags and returns true.
     */
    override fun initData(): Boolean {
        // Title, content and message may still be null; only the URL and image are required for a
        // share card.
        if (mShareUrl?.isNotEmpty() == true && mShareImage?.isNotEmpty() == true) {
            shareCard = ShareCardData(
                mShareTitle,
                mShareContent,
                mShareUrl,
                mShareImage,
                mShareMessage
            )
        }

        // Reset before parsing so white is the result whenever bg_color is absent or invalid.
        mBackGroundColor = Color.WHITE
        // A null or empty URL stops here, before any query parsing, so every flag keeps its
        // default.
        if (TextUtils.isEmpty(mUrl)) {
            return false
        }
        //测试服需要拦截生产域名
        if (ServerUrlUtil.isTestEvn()) {
            mUrl?.let {
                mUrl = if (it.contains(DOMAIN_RELEASE)) {
                    it.replace(DOMAIN_RELEASE, DOMAIN_TEST)
                } else if (it.contains(DOMAIN_W_RELEASE)) {
                    it.replace(DOMAIN_W_RELEASE, DOMAIN_TEST)
                } else {
                    it
                }
            }
        }

        // The flags below come from this map, read before inpalfish=1 is appended further down.
        val map = UrlUtil.splitQueryParams(mUrl)
        if (map.isNotEmpty()) {
            //如果只有跳转路由，则直接跳转
            if (map.size == 1 && map.containsKey("route")) {
                val uri = Uri.parse(mUrl!!)
                val route = map["route"] ?: ""
                if ((DOMAIN_RELEASE == uri.host) || (DOMAIN_TEST == uri.host)) {
                    val result = RouterConstants.openUrl(
                        mActivity,
                        route,
                        Param()
                    )

                    // If the router reports failure, the code falls through and still loads the
                    // page as a web page.
                    if (result.result) {
                        return false
                    }
                }
            }
            if (map.containsKey(RENDAVEL_FULLSCREEN)) {
                // Plain assignment, so an explicit value other than "1" turns full screen off.
                bIsFullScreen = PARAM_DEFAULT_TRUE_VALUE == map[RENDAVEL_FULLSCREEN]
            }

            if (map.containsKey(DISABLE_BACK_ICON)) {
                // OR-ed with the current value so either of the two keys can hide the button, and
                // a "0" on the other key cannot show it again.
                bIsHideCloseButton =
                    bIsHideCloseButton || PARAM_DEFAULT_TRUE_VALUE == map[DISABLE_BACK_ICON]
            }

            if (map.containsKey(HIDE_CLOSE_BUTTON)) {
                bIsHideCloseButton =
                    bIsHideCloseButton || PARAM_DEFAULT_TRUE_VALUE == map[HIDE_CLOSE_BUTTON]
            }

            if (map.containsKey(WEB_VIEW_BACK_GROUND)) {
                // The value must be a colour string that Color.parseColor accepts; anything else
                // leaves the background white.
                mBackGroundColor = try {
                    Color.parseColor(map[WEB_VIEW_BACK_GROUND]!!)
                } catch (e: IllegalArgumentException) {
                    Color.WHITE
                }
            }

            // This runs after rendavel_fullscreen is read, because invalidImmersive checks
            // bIsFullScreen to decide whether to enter full screen.
            initStatusBar(map)
        }

        if (booleanExtra && !IWebBridge.isSpecialUrl(mUrl)) {
            mUrl = if (mUrl?.contains(PARAM_START) == true) {
                mUrl + PARAM_DIVIDER + RENDAVEL_LINK_TAG_IN
            } else {
                mUrl + PARAM_START + RENDAVEL_LINK_TAG_IN
            }
        }

        return true
    }

    /**
     * Runs only from initData, with the parsed query map; absent keys leave the status bar
     * untouched.
     */
    private fun initStatusBar(queryMap: Map<String, String>?) {
        queryMap?.let {
            // The statusbar key must be read before rendavel_immersive, since invalidImmersive is
            // passed the bIsStatusBarWhite value set here.
            if (it.containsKey(RENDAVEL_IMMERSIVE_STATUS_BAR_COLOR)) {
                bIsStatusBarWhite =
                    PARAM_DEFAULT_TRUE_VALUE.equals(it[RENDAVEL_IMMERSIVE_STATUS_BAR_COLOR])

                // With statusbar=1, ImmersionUtil.setImmersion is called at once with both flags
                // false, before any immersive handling.
                if (bIsStatusBarWhite) {
                    mActivity?.let { activity ->
                        ImmersionUtil.setImmersion(activity, false, false)
                    }
                }
            }

            if (it.containsKey(RENDAVEL_IMMERSIVE)) {
                // invalidImmersive does nothing for false, so rendavel_immersive=0 only records
                // the flag.
                bIsImmersiveMode = PARAM_DEFAULT_TRUE_VALUE.equals(it[RENDAVEL_IMMERSIVE])
                invalidImmersive(bIsImmersiveMode, bIsStatusBarWhite)
            }
        }
    }

    override fun initViews() {
        mViewShare = ViewModuleShare(mActivity)
        dataBindingView.navBar.setTitle(mTitle)
        // The navigation bar's back view leaves the fragment directly and ignores the web view's
        // history, unlike onNavBack.
        dataBindingView.navBar.setBackViewClickListener {
            mFragmentTransactor?.transactBack(-1, Param())
        }

        pBar = dataBindingView.pBar
        pBar?.apply {
            // The progress bar look is chosen by BaseApp.isStandardRelease.
            progressDrawable = ResourcesUtils.getDrawable(
                mActivity, if ((BaseApp.isStandardRelease())) {
                    R.drawable.webview_pbar_junior
                } else {
                    R.drawable.webview_pbar_service
                }
            )
        }

        imvClose = dataBindingView.imvClose
        // The close icon is swapped only when BaseApp.isStandardRelease is false; otherwise the
        // layout's own image stays.
        if (!BaseApp.isStandardRelease()) {
            mActivity?.let {
                imvClose?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.direct_broadcasting_close2))
            }
        }

        // Initial right icon: a share card wins over the more-info icon. setupNavigationBar sets
        // the bar up again once the web view exists.
        if (shareCard != null) {
            dataBindingView.navBar.setRightImageResource(R.mipmap.img_navbar_share, getString(R.string.share))
        } else {
            if (!TextUtils.isEmpty(rightViewDataUrl)) {
                dataBindingView.navBar.setRightImageResource(rightViewDataRes, getString(R.string.web_more_info))
            }
        }

        imvClose?.setOnClickListener {
            onNavClose()
        }

        // Without lazy init the page is built and starts loading here; otherwise onResume does it.
        if (!mLazyInflate) {
            initWebPage()
        }

        // These two run after initWebPage, so setupImeInsets records whatever padding
        // invalidNavBar has set by then.
        setupImeInsets()
        adjustWebContainerForLandscape()
    }

    /**
     * 横屏时让壳的主内容容器固定为竖屏宽度（min(widthPx, heightPx)）并水平居中。
     * 路由带 full_width 或 url 要求横屏（rendavel_orientation=h）时跳过。
     */
    private fun adjustWebContainerForLandscape() {
        // Example: a 2400x1080 landscape screen gives portraitWidth = min(2400, 1080) = 1080, so
        // the container is 1080 px wide, centred, with white at the sides. It is called only from
        // initViews.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) return
        if (fullWidth || isUrlForceLandscape()) return
        val portraitWidth = min(
            resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels
        )
        val container = dataBindingView.flWebContainer
        // Assumes the container's parent is a RelativeLayout; CENTER_HORIZONTAL is a rule of that
        // layout.
        val params = container.layoutParams as RelativeLayout.LayoutParams
        params.width = portraitWidth
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        container.layoutParams = params
        dataBindingView.rootView.setBackgroundColor(Color.WHITE)
    }

    private fun isUrlForceLandscape(): Boolean {
        // This re-parses the current mUrl, so rendavel_orientation=h anywhere in the query forces
        // landscape and skips the width clamp.
        return UrlUtil.splitQueryParams(mUrl)["rendavel_orientation"] == "h"
    }

    /**
     * Each call creates a new web view with every listener wired, swaps it into the container and
     * starts loading mUrl according to sourceType.
     */
    private fun initWebPage() {
        wvWebPage = RendaVelWebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        wvWebPage?.setOnNavCloseListener(this)

        wvWebPage?.setOnJsShare(this)

        wvWebPage?.setWebPageLoadingListener(this)

        wvWebPage?.setBackgroundColor(mBackGroundColor)

        // The page's coupon/select call stores the callback, asks the coupon service route to
        // check the request, and on success opens the coupon picker with values taken from the
        // request and the service result. The choice comes back later through kEventSelectCoupon
        // in onEventMainThread.
        wvWebPage?.webBridge?.registerHandler(COUPON, "select") { request, callback ->
            this@RendaVelWebViewFragment.mCouponCallback = callback
            // getInt and getLong throw JSONException for missing keys; this is printed, the
            // handler still returns true, and the stored callback stays unanswered.
            try {
                val result = RouterConstants.openUrl(
                    null,
                    "/pay/service/coupon/select",
                    request
                )
                if (result.result) {
                    val couponSelectPostcard =
                        ARouter.getInstance().build("/pay/coupon/select")
                            .withInt("trade_type", request.getInt("tradeType"))
                            .withInt("available", request.getInt("availableType"))
                            .withFloat(
                                "price",
                                result.data.optDouble("price").toFloat()
                            )
                            .withString(COUPON, result.data.toString())
                            .withLong("course_owner", request.getLong("courseOwnerId"))
                    couponSelectPostcard.navigation()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            true
        }

        // Lets page script change the chrome: each call updates a flag and reapplies it.
        // setImmersiveMode always enables immersion with the current status-bar colour.
        wvWebPage?.setOnNavBarAction(object : OnNavBarAction {
            override fun setImmersiveMode() {
                invalidImmersive(true, bIsStatusBarWhite)
            }

            override fun setNavBarVisible(visible: Boolean) {
                bIsFullScreen = !visible
                invalidNavBar()
            }

            override fun setNavBarCloseButtonVisible(visible: Boolean) {
                bIsHideCloseButton = !visible
                invalidNavBar()
            }
        })

        // Clearing first means a rebuilt web view replaces the one from before a destroy-on-pause
        // teardown instead of stacking on it.
        dataBindingView.flWebContainer.removeAllViews()
        dataBindingView.flWebContainer.addView(wvWebPage)

        // Sets up the bar from shareCard and rightViewDataUrl now; onJsShareConfigured calls it
        // again when the page configures sharing.
        setupNavigationBar()

        invalidNavBar()

        // The dialog requested by an earlier event is shown only when a web view is being built,
        // and the flag is cleared only if an activity is present.
        if (showWXServiceDlg) {
            mActivity?.let {
                BindWXServiceDlg(it).show()
                showWXServiceDlg = false
            }
        }

        when (sourceType) {
            WEB_VIEW_SOURCE_TYPE_URL_GET -> {
                wvWebPage?.loadUrl(mUrl!!)
            }

            WEB_VIEW_SOURCE_TYPE_HTML_TEXT -> {
                // mUrl is passed as the page markup itself, in UTF-8.
                wvWebPage?.loadData(mUrl!!, "text/html", StandardCharsets.UTF_8.name())
            }

            else -> {
                wvWebPage?.loadUrl(mUrl!!)
            }
        }
    }

    override fun onReceivedTitle(title: String?) {
        dataBindingView.navBar.setTitle(title)
    }

    /**
     * Steps back through in-page history first and leaves the fragment only when there is none.
     */
    override fun onNavBack() {
        if (wvWebPage?.canGoBack() == true) {
            wvWebPage?.goBack()
        } else {
            mFragmentTransactor?.transactBack(-1, Param())
        }
    }

    /**
     * Posts DESTROY_WEB_ACTIVITY carrying mUrl, then goes back with finish_webviewactivity set to
     * true.
     */
    override fun onNavClose() {
        EventBus.getDefault().post(Event(BaseEventType.DESTROY_WEB_ACTIVITY).apply {
            this.setData(
                mUrl
            )
        })

        val param = Param()
        param.put(FINISH_WEBVIEWACTIVITY, true)
        mFragmentTransactor?.transactBack(-1, param)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        wvWebPage?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The web view is paused before a possible teardown, so the destroy-on-pause path pauses it
     * and then clears it.
     */
    override fun onPause() {
        super.onPause()
        wvWebPage?.onPause()
        if (mDestroyOnPause) {
            dataBindingView.flWebContainer.removeAllViews()
            wvWebPage?.clear()
            wvWebPage = null
        }
    }

    /**
     * First resume: builds the page only for lazy init, since initViews already built it
     * otherwise. Later resumes rebuild after a destroy-on-pause teardown, or else just resume the
     * existing web view.
     */
    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            if (mLazyInflate) {
                initWebPage()
            }
            isFirstResume = false
        } else {
            if (mDestroyOnPause) {
                initWebPage()
            } else {
                wvWebPage?.onResume()
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        event.let {
            // Event types are compared by identity (===), so they must be the same constant
            // objects.
            if (it.type === OrderEventType.kShareStar) {
                wvWebPage?.reload()
            } else if (it.type === WXEventType.NOTIFYYUSER) {
                // The dialog is shown on the next initWebPage, not immediately.
                showWXServiceDlg = true
            } else if (it.type === CouponEventType.kEventSelectCoupon) {
                // A coupon selection is passed to the coupon parse service. A stored coupon
                // callback then receives a coupon array, which is empty when no coupon was chosen.
                val couponSelectService =
                    (ARouter.getInstance().build("/pay/service/coupon/parse")
                        .navigation() as? CouponSelectService<*>)
                // result is null when the parse service route yields nothing or returns null; the
                // callback then still gets an empty coupon array.
                val result = couponSelectService?.onEventMainThread(event)
                val response = Param()
                val responseJSONArray = JSONArray()
                if (result != null) {
                    mCouponCallback?.let {
                        try {
                            responseJSONArray.put(result)
                        } catch (e: Exception) {
                        }
                    }
                }
                response.put(COUPON, responseJSONArray)
                mCouponCallback?.onSuccess(response)
            }
        }
    }

    /**
     * The insets listener is removed and the web view cleared before the base class tears down the
     * view.
     */
    override fun onDestroyView() {
        //取消 insets 监听器
        ViewCompat.setOnApplyWindowInsetsListener(dataBindingView.flWebContainer, null)
        if (wvWebPage != null) {
            wvWebPage!!.clear()
            wvWebPage = null
        }
        super.onDestroyView()
    }

    /**
     * Handles, in order: a url parameter (loads it and returns false), a missing activity (returns
     * true), the share module's edit sheet, the web view's own back handling, and history. When
     * none of these apply, it posts DESTROY_WEB_ACTIVITY and returns true.
     */
    override fun runFragmentMethod(param: Param): Boolean {
        if (!TextUtils.isEmpty(param.getString(URL))) {
            wvWebPage?.loadUrl(param.getString(URL))
            return false
        }

        if (mActivity == null) {
            return true
        }

        mActivity?.let {
            if (mViewShare?.isEditSheetAvailable(it) == true) {
                return false
            }
        }

        if (wvWebPage?.onBackPressed() == true) {
            return false
        }

        if (wvWebPage?.canGoBack() == true) {
            wvWebPage?.goBack()
            return false
        }

        EventBus.getDefault().post(Event(BaseEventType.DESTROY_WEB_ACTIVITY).apply {
            this.setData(
                mUrl
            )
        })
        return true
    }

    /**
     * Sets text content at once, then loads the thumbnail. Only in that load callback are the
     * bitmap, card JSON and listener applied and the dialog shown or the share sent. With a
     * mini-program image, a second load must finish first.
     */
    override fun onShare(
        params: WebViewShareParams,
        thumbnail: Bitmap?,
        wxMiniProgramObject: WXMiniProgramObject?,
        miniProgramImageUrl: String?,
        listener: OnShareReturnListener?,
        mediaType: ViewModuleShare.WXMediaType?
    ) {
        // This early call has no bitmap; the image callback below calls setShareContent again with
        // the loaded bitmap.
        mViewShare?.setShareContent(
            params.title,
            params.description,
            params.url,
            null,
            params.avatar
        )
        // The title fills several card fields because RendaVelCard takes them as separate
        // arguments.
        val rendavelCard = RendaVelCard(
            params.title, params.title, params.imageUrl,
            params.url, params.title, params.route, params.description, params.avatar
        )

        // An action that isn't valid JSON is printed and the card is shared without an action.
        if (params.action?.isNotEmpty() == true) {
            try {
                rendavelCard.action = Action().parse(JSONObject(params.action))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        rendavelCard.showType = (RendaVelCard.ShowType.fromValue(params.showType))
        // Copied into locals for use inside the asynchronous image callbacks.
        val title = params.title
        val description = params.description
        val url = params.url
        // The load state is not checked, so the share goes ahead with whatever bitmap the loader
        // passes.
        ImageLoadUtil.getInstance().loadImage(params.imageUrl, { state, bitmap1, _ ->
            mViewShare?.apply {
                setMediaType(mediaType)
                setLocalImagePath(
                    ImageLoadUtil.getInstance()
                        .getCachePath(params.imageUrl)
                )
                setShareContent(
                    title,
                    description,
                    url,
                    bitmap1,
                    params.imageUrl
                )
                setRendaVelShareContent(
                    RendaVelShareContent(
                        ChatMessageType.kRendaVelCard,
                        rendavelCard.toJsonShare().toString()
                    )
                )
                setReturnListener(listener)
            }
            if (!TextUtils.isEmpty(miniProgramImageUrl)) {
                ImageLoadUtil.getInstance().loadImage(miniProgramImageUrl, { state2, bitmap, _ ->
                    mViewShare?.apply {
                        setMiniProgram(wxMiniProgramObject, bitmap)
                        // SocialType.kAll shows the picker dialog; any other type shares straight
                        // to that target.
                        if (params.socialType == SocialType.kAll) {
                            showShareDialogWithListener(
                                mTitle,
                                params.showRendaVel
                            ) { integer: Int ->
                                onShareItemSelected(
                                    integer
                                )
                            }
                        } else {
                            shareIfAvailable(params.socialType)
                        }
                    }
                })
            } else {
                if (params.socialType == SocialType.kAll) {
                    mViewShare?.showShareDialogWithListener(
                        mTitle,
                        params.showRendaVel
                    ) { integer: Int ->
                        onShareItemSelected(integer)
                    }
                } else {
                    mViewShare?.shareIfAvailable(params.socialType)
                }
            }
        })
    }

    /**
     * Three cases: share plus more-info puts the share icon on the right and more-info beside it;
     * more-info alone takes the right slot; share alone takes the right slot. With neither, the
     * bar is left as it is.
     */
    private fun setupNavigationBar() {
        if (hasShare() && !TextUtils.isEmpty(rightViewDataUrl)) {
            dataBindingView.navBar.setOnRightTextClick {}
            dataBindingView.navBar.setRightImageResource(R.mipmap.img_navbar_share, getString(R.string.share))
            dataBindingView.navBar.setRightLeftImageResource(rightViewDataRes, getString(R.string.web_more_info))
            dataBindingView.navBar.setOnRightImageClick {
                wvWebPage?.let {
                    // A tap shares only when the web view reports canShare, and doShare then acts
                    // only if shareCard is set.
                    if (it.canShare()) {
                        doShare()
                    }
                }
            }
            dataBindingView.navBar.setOnRightLeftImageClick {
                // The more-info link opens in a separate web view route, not in this one.
                ARouter.getInstance().build("/webview/web/webview")
                    .withString("url", rightViewDataUrl).navigation()
            }
        } else if (!hasShare() && !TextUtils.isEmpty(rightViewDataUrl)) {
            dataBindingView.navBar.setRightImageResource(rightViewDataRes, getString(R.string.web_more_info))
            dataBindingView.navBar.setRightLeftImageResource(0)
            dataBindingView.navBar.setOnRightImageClick {
                ARouter.getInstance().build("/webview/web/webview")
                    .withString("url", rightViewDataUrl).navigation()
            }
        } else if (hasShare()) {
            dataBindingView.navBar.setRightImageResource(R.mipmap.img_navbar_share, getString(R.string.share))
            dataBindingView.navBar.setRightLeftImageResource(0)
            dataBindingView.navBar.setOnRightImageClick {
                wvWebPage?.let {
                    if (it.canShare()) {
                        doShare()
                    }
                }
            }
        }
    }

    /**
     * Example: 40 shows the bar at 40; 100 hides it.
     */
    override fun onProgressChanged(progress: Int) {
        if (100 == progress) {
            pBar?.visibility = View.GONE
        } else {
            pBar?.visibility = View.VISIBLE
            pBar?.progress = progress
        }
    }

    override fun onJsShareConfigured() {
        setupNavigationBar()
    }

    /**
     * True when page script has set share data or route arguments built a share card.
     */
    private fun hasShare(): Boolean {
        return wvWebPage?.hasJsSetShare() == true || shareCard != null
    }

    /**
     * Always forwards the choice to the share module; analytics are logged only on the teacher
     * invite page. Options not listed, such as 7, log nothing.
     */
    private fun onShareItemSelected(option: Int) {
        mViewShare?.onEditItemSelected(option)
        if (mUrl?.contains("/teacher/mobile/invite/invite_friend.html") == true) {
            when (option) {
                1, 2 -> {
                    //微信 朋友圈
                    UMAnalyticsHelper.onEvent(
                        mActivity,
                        UM_KEY_INVITE_TEACHER,
                        "微信邀请老师"
                    )
                    return
                }

                3 -> {
                    //微博
                    UMAnalyticsHelper.onEvent(
                        mActivity,
                        UM_KEY_INVITE_TEACHER,
                        "微博邀请老师"
                    )
                    return
                }

                4, 5 -> {
                    //qq 空间
                    UMAnalyticsHelper.onEvent(
                        mActivity,
                        UM_KEY_INVITE_TEACHER,
                        "QQ邀请老师"
                    )
                    return
                }

                6 -> {
                    //复制链接
                    UMAnalyticsHelper.onEvent(
                        mActivity,
                        UM_KEY_INVITE_TEACHER,
                        "复制邀请链接"
                    )
                    return
                }

                8 -> {
                    UMAnalyticsHelper.onEvent(
                        mActivity,
                        UM_KEY_INVITE_TEACHER,
                        "Twitter邀请老师"
                    )
                    return
                }

                9, 10 -> {
                    UMAnalyticsHelper.onEvent(
                        mActivity,
                        UM_KEY_INVITE_TEACHER,
                        "Facebook邀请老师"
                    )
                }
            }
        }
    }

    /**
     * The thumbnail loads asynchronously, while the WeChat target dialog is shown at once without
     * waiting for it.
     */
    override fun onShareToWeChat(
        title: String?,
        description: String?,
        imageUrl: String?,
        avatar: String?,
        url: String?,
        mediaType: ViewModuleShare.WXMediaType?,
        listener: OnShareReturnListener?
    ) {
        mViewShare?.setMediaType(mediaType)
        mViewShare?.setReturnListener(listener)
        ImageLoadUtil.getInstance().loadImage(imageUrl, { state, bitmap1, _ ->
            mViewShare?.apply {
                setLocalImagePath(
                    ImageLoadUtil.getInstance()
                        .getCachePath(imageUrl)
                )
                setShareContent(
                    title,
                    description,
                    url,
                    bitmap1,
                    imageUrl
                )

            }
        })

        mActivity?.let {
            // 1: 朋友圈，0: 微信好友
            WeChatShareSelectDlg(it) { type ->
                if (type == 1) {
                    mViewShare?.shareIfAvailable(SocialType.kWeiXinCircle)
                } else if (type == 0) {
                    mViewShare?.shareIfAvailable(SocialType.kWeiXin)
                }
            }.show()
        }
    }

    /**
     * Only ever turns immersion on; false does nothing. It enters full screen only if
     * bIsFullScreen is already set, which is why initData reads rendavel_fullscreen before calling
     * initStatusBar.
     */
    private fun invalidImmersive(openImmersive: Boolean, statusBarWhite: Boolean) {
        if (openImmersive) {
            mActivity?.let { activity ->
                ImmersionUtil.setImmersion(activity, !statusBarWhite, true)
                if (bIsFullScreen) {
                    ImmersionUtil.setFullScreen(activity)
                }
            }
        }
    }

    /**
     * Applies bIsFullScreen and bIsHideCloseButton to the bar, the floating close button and the
     * container padding; call it after changing either flag.
     */
    private fun invalidNavBar() {
        if (bIsFullScreen) {
            dataBindingView.navBar.visibility = View.GONE

            // In full screen the floating close button is the only way out, unless the URL is
            // special or the button is hidden.
            if ((!IWebBridge.isSpecialUrl(mUrl)) && !bIsHideCloseButton) {
                imvClose?.visibility = View.VISIBLE
            } else {
                imvClose?.visibility = View.GONE
            }


            context?.let {
                // Pads the content below the status bar, e.g. a 72 px status bar gives a top
                // padding of 72.
                dataBindingView.flWebContainer.setPadding(
                    0,
                    AndroidPlatformUtil.getStatusBarHeight(it), 0, 0
                )
            }
        } else {
            // Outside full screen, visibility follows the base class's showNavigationBarNew.
            if (showNavigationBarNew) {
                dataBindingView.navBar.visibility = View.VISIBLE
            } else {
                dataBindingView.navBar.visibility = View.GONE
            }

            imvClose?.visibility = View.GONE

            dataBindingView.flWebContainer.setPadding(
                0,
                0, 0, 0
            )
        }
    }

    /**
     * Shares only the route-supplied shareCard and does nothing when it is null, even if page
     * script has set share data.
     */
    private fun doShare() {
        shareCard?.let {
            mViewShare?.setShareInfo(it.title, it.content, it.url, null, it.imageUrl, true)
            mViewShare?.setRendaVelShareContent(
                RendaVelShareContent(
                    ChatMessageType.kRendaVelCard, it.message
                )
            )
            mViewShare?.showShareDialogWithListener(
                getString(R.string.share), true
            ) { option: Int -> this.onShareItemSelected(option) }
        }

    }

    /**
     * 根据软键盘的 WindowInsets 调整 web 容器的底部 padding。
     */
    private fun setupImeInsets() {
        // Padding is captured once here and reused on every insets pass. The bottom value comes
        // from ImeInsetPaddingResolver, given the original padding, the visible keyboard height
        // and the root content view's current bottom padding.
        val webContainer = dataBindingView.flWebContainer
        val rootView = activity?.findViewById<View>(android.R.id.content)

        // 记录原始 padding
        val (originalPaddingStart, originalPaddingTop, originalPaddingEnd, originalPaddingBottom) = listOf(
            webContainer.paddingLeft,
            webContainer.paddingTop,
            webContainer.paddingRight,
            webContainer.paddingBottom
        )

        ViewCompat.setOnApplyWindowInsetsListener(webContainer) { v, insets ->
            val imeInsetBottom = if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            } else {
                0
            }
            val lastImeInsetBottom = rootView?.paddingBottom ?: 0

            val resolvedBottomPadding = ImeInsetPaddingResolver.resolveBottomPadding(
                originalPaddingBottom,
                imeInsetBottom,
                lastImeInsetBottom
            )

            v.setPadding(
                originalPaddingStart,
                originalPaddingTop,
                originalPaddingEnd,
                resolvedBottomPadding
            )

            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        // Triggers the first pass so the listener runs without waiting for the next insets change.
        ViewCompat.requestApplyInsets(webContainer)
    }
}
