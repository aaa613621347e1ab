/*
 * Hosts the app's bottom tab bar as a TabActivity with four tabs. The home activity, the "my"
 * activity, the icons and the second tab (moments or course) all depend on the user type: 1
 * customer, 2 servicer, 3 junior. onCreate registers on EventBus, loads badges, reads a first-open
 * flag, builds the tabs, wires the click and change listeners, routes the launching intent, calls
 * onAppForeground, and schedules classroom preloading 100 ms later. Bus events then update the
 * unread count, the "my" crumb, the music icon and the voice file, and open badge or coupon
 * screens. A static sInstance exposes the live activity until onDestroy, which also removes the
 * profile listeners that setupListeners added.
 */
package cn.obvalia.talk.module.base

import android.app.Activity
import android.app.TabActivity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView
import cn.cydevex.Event
import cn.cydevex.ViewUtil
import cn.cydevex.module.account.AccountEvent
import cn.cydevex.util.Logger
import cn.cydevex.util.ToastUtil
import cn.cydevex.util.file.FileUtil
import cn.weldalor.im.chat.ChatEvent
import cn.obvalia.talk.R
import cn.obvalia.talk.config.AppController
import cn.obvalia.talk.config.AppInstances
import cn.obvalia.talk.config.PermissionHelper
import cn.obvalia.talk.module.badge.BadgeActivity
import cn.obvalia.talk.module.badge.model.BadgeNotifier
import cn.obvalia.talk.module.classroom.classroom.ClassRoomActivity
import cn.obvalia.talk.module.classroom.preload.ClassRoomPreloader
import cn.obvalia.talk.module.coupon.MyCouponActivity
import cn.obvalia.talk.module.coupon.dialog.CouponGainDialog
import cn.obvalia.talk.module.coupon.model.CouponManager
import cn.obvalia.talk.module.course.MyCourseActivity
import cn.obvalia.talk.module.homepage.CustomerHomePageActivity
import cn.obvalia.talk.module.homepage.FirstShowCustomerIndividualTagActivity
import cn.obvalia.talk.module.homepage.JuniorHomePageActivity
import cn.obvalia.talk.module.homepage.ServicerHomePageActivity
import cn.obvalia.talk.module.homepage.filter.HomePageFilter
import cn.obvalia.talk.module.message.MessageActivity
import cn.obvalia.talk.module.my.CustomerMyActivity
import cn.obvalia.talk.module.my.JuniorMyActivity
import cn.obvalia.talk.module.my.ServicerMyActivity
import cn.obvalia.talk.module.podcast.MomentsActivity
import cn.obvalia.talk.module.profile.model.UserProfile
import cn.obvalia.talk.router.DeepLinkRouter
import cn.obvalia.talk.utils.analytics.EventTracker
import cn.obvalia.talk.utils.navigation.BadgeManager
import cn.obvalia.talk.utils.navigation.ExchangeManager
import cn.obvalia.talk.utils.navigation.Navigator
import cn.obvalia.talk.utils.voice.VoiceManager
import cn.obvalia.talk.utils.voice.VoicePlayer
import cn.obvalia.talk.utils.widgets.RedPointNumberView
import de.greenrobot.event.EventBus
import java.io.File

/**
 * Acts as the click listener for the first-open filter mask and as a profile listener, so
 * onAccountRefreshed runs when the registered profile refreshes.
 */
class MainActivity : TabActivity(), View.OnClickListener, UserProfile.ProfileListener {

    private lateinit var tabHost: TabHost
    private lateinit var homeTab: View
    /**
     * After initTabs exactly one of momentsTab and courseTab is non-null: moments for user types
     * other than 3, course for type 3.
     */
    private var momentsTab: View? = null

    private var courseTab: View? = null
    private lateinit var messageTab: View
    private lateinit var myTab: View
    private lateinit var filterMaskImage: ImageView
    private lateinit var filterMaskView: View

    /**
     * Found inside the message tab's indicator view, so it exists only after initTabs has run.
     */
    private var unreadBadge: RedPointNumberView? = null
    private lateinit var myTabCrumb: View
    private lateinit var musicIcon: View


    /**
     * Starts at 0, so the first back press always gives a gap far above 3000 ms and shows the exit
     * toast.
     */
    private var lastBackPressTime: Long = 0

    private lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The matching unregister is in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this)
        sInstance = this
        BadgeManager.getInstance().loadBadges()
        // Order matters here: initPreferences sets firstOpen before initFilterMask reads it,
        // initTabHost sets tabHost before createTab uses it, and setupListeners needs the tab
        // views that initTabs creates.
        initPreferences()
        initTabHost()
        initFilterMask()
        setupListeners()
        handleIntent(intent)
        onAppForeground()
        if (!AppController.isServicer()) {
            CouponManager.getInstance().fetchCoupons()
        }

        PermissionHelper.init(this)

        // PostDelayedRunner is a singleton object, so the queued runnable holds no reference to
        // this activity.
        window.decorView.postDelayed(PostDelayedRunner, 100)
    }

    private object PostDelayedRunner : Runnable {
        override fun run() {
            ClassRoomPreloader.getInstance().preload()
        }

    }

    /**
     * Only the request code and grant results are forwarded; the permissions array is not passed
     * on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        PermissionHelper.onPermissionsResult(requestCode, grantResults)
    }


    private fun handleDeepLink(intent: Intent) {
        // intent.data may be null; the router receives it as is.
        DeepLinkRouter.route(this, intent.data)
        // Clears the data on the activity's stored intent so the same link is not routed again
        // from it.
        getIntent().data = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        onAppForeground()
    }

    override fun onResume() {
        super.onResume()
        // Cleared before onAppForeground is called, so that call reads is_foreground as false.
        AppInstances.getPreferences().edit().putBoolean("is_foreground", false).apply()
        onAppForeground()

        // Runs on every resume, so BadgeActivity opens again each time while hasNewBadge stays
        // true; servicers never get it here.
        if (!AppController.isServicer() && BadgeNotifier.getInstance().hasNewBadge()) {
            BadgeActivity.start(this)
        }
    }

    private fun handleIntent(intent: Intent) {
        Navigator.navigate(this, intent)
        handleDeepLink(intent)
    }

    private fun initPreferences() {
        AppController.instance().init()
        // The preference file and its key share one name; the default of true makes a fresh
        // install count as a first open.
        prefs = getSharedPreferences("first_open_rendavel", Context.MODE_PRIVATE)
        firstOpen = prefs.getBoolean("first_open_rendavel", true)

        // Removes any voice file left over from earlier playback; kStartPlay writes to the same
        // path.
        val voiceFile = File(VoiceManager.getVoicePath())
        if (voiceFile.exists()) {
            voiceFile.delete()
        }
    }

    private fun initTabHost() {
        tabHost = getTabHost()
        // setup with the local activity manager is required because each tab's content is an
        // activity intent.
        tabHost.setup(localActivityManager)
        filterMaskImage = findViewById(R.id.imvFilterMask)
        filterMaskView = findViewById(R.id.vgFilterMask)
    }

    private fun initFilterMask() {
        initTabs()
        updateCrumbVisibility()

        // The flag is written false with a synchronous commit, so the mask is shown only on the
        // first open and never to servicers.
        if (firstOpen && !AppController.isServicer()) {
            val editor = prefs.edit()
            editor.putBoolean("first_open_rendavel", false)
            editor.commit()

            // onClick acts only on the image's id, so the listener on the outer view just consumes
            // its clicks.
            filterMaskView.setOnClickListener(this)
            filterMaskImage.setOnClickListener(this)
        } else {
            filterMaskView.visibility = View.GONE
        }
    }

    // user types: 1 customer, 2 servicer, 3 junior
    private fun homeTabIcon(): Int {
        // Only type 3 gets the junior selector; every other value uses the default one.
        return if (AppController.getUserType() == 3)
            R.drawable.icon_tab_bar_junior_homepage_selector
        else
            R.drawable.icon_tab_bar_homepage_selector
    }

    private fun messageTabIcon(): Int {
        return if (AppController.getUserType() == 3)
            R.drawable.icon_tab_bar_junior_message_selector
        else
            R.drawable.icon_tab_bar_message_selector
    }

    private fun myTabIcon(): Int {
        return if (AppController.getUserType() == 3)
            R.drawable.icon_tab_bar_junior_my_selector
        else
            R.drawable.icon_tab_bar_my_selector
    }

    private fun momentsTabIcon(): Int {
        return R.drawable.icon_tab_bar_moments_selector
    }

    private fun courseTabIcon(): Int {
        return R.drawable.icon_tab_bar_course_selector
    }

    /**
     * Tabs are added in display order: home, moments or course, message, my. The first tab added
     * becomes current.
     */
    private fun initTabs() {
        // 首页
        val homeIcon = homeTabIcon()
        val homeName = getString(R.string.home)
        // Type 2 opens the servicer home and type 3 the junior home; any other value, including 1,
        // falls through to the customer home.
        homeTab = createTab(
            homeIcon,
            homeName,
            TAB_HOME_TAG,
            if (AppController.getUserType() == 2)
                ServicerHomePageActivity::class.java
            else
                if (AppController.getUserType() == 3)
                    JuniorHomePageActivity::class.java
                else
                    CustomerHomePageActivity::class.java
        )
        if (AppController.getUserType() != 3) {
            // 动态
            val momentsIcon = momentsTabIcon()
            val momentsName = getString(R.string.moments_message_title)
            momentsTab = createTab(momentsIcon, momentsName, TAB_MOMENTS_TAG,
                MomentsActivity::class.java)
        } else {
            val courseIcon = courseTabIcon()
            val courseName = getString(R.string.course_tab_my_recording)
            courseTab = createTab(courseIcon, courseName, TAB_COURSE_TAG,
                MyCourseActivity::class.java)
        }

        // 消息
        val msgIcon = messageTabIcon()
        val msgName = getString(R.string.message_activity_title)
        messageTab = createTab(msgIcon, msgName, TAB_MESSAGE_TAG, MessageActivity::class.java)
        unreadBadge = messageTab.findViewById(R.id.vCrumbNumber)
        // Sets the starting unread count; later changes arrive through kTotalUnreadMsgCountUpdate
        // in onEventMainThread.
        unreadBadge!!.setData(AppInstances.getChatManager().unreadCount)

        // 我的
        val myIcon = myTabIcon()
        val myName = getString(R.string.my_activity_title)
        // Uses the same type mapping as the home tab: 2 servicer, 3 junior, anything else
        // customer.
        val myClass: Class<*> = when (AppController.getUserType()) {
            2 -> ServicerMyActivity::class.java
            3 -> JuniorMyActivity::class.java
            else -> CustomerMyActivity::class.java
        }
        myTab = createTab(myIcon, myName, TAB_MY_TAG, myClass)
        myTabCrumb = myTab.findViewById(R.id.vCrumb)
        musicIcon = myTab.findViewById(R.id.imvMusic)

        // The tab-change listener is attached only later, in setupListeners, so the first tab's
        // highlight and tracking event are applied by hand here.
        homeTab.findViewById<TextView>(R.id.tvName).setTextColor(
            ViewUtil.getColor(this,
                R.color.main_tab_selected_text_color)
        )
        trackTabEvent(TAB_HOME_TAG)
    }

    /**
     * Builds one indicator view (icon and title) and adds a tab whose content is an intent for
     * target, keyed by tag. The view is returned so callers can recolor it and replace its click
     * handling.
     */
    private fun createTab(
        iconRes: Int,
        title: String,
        tag: String,
        target: Class<*>
    ): View {
        val tabItem = View.inflate(this, R.layout.view_main_tab_item, null)
        val ivTabItem = tabItem.findViewById<ImageView>(R.id.ivTabItem)
        ivTabItem.setImageResource(iconRes)
        val tvName = tabItem.findViewById<TextView>(R.id.tvName)
        tvName.text = title
        val intent = Intent(this, target)
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabItem).setContent(intent))
        return tabItem
    }

    override fun onAccountRefreshed() {
        // Only customers (type 1) are checked for the individual tag guide.
        if (AppController.getUserType() == 1)
            showIndividualTagGuide()
    }

    /**
     * Resets every existing tab title to gray, then highlights the one matching tag. The `!!` on
     * the optional tabs holds because their tags exist only when that tab was added. An unknown
     * tag leaves all tabs gray.
     */
    private fun updateTabColors(tag: String) {
        homeTab.findViewById<TextView>(R.id.tvName).setTextColor(
            ViewUtil.getColor(this,
                R.color.text_color_92)
        )
        if (momentsTab != null) {
            momentsTab!!.findViewById<TextView>(R.id.tvName).setTextColor(
                ViewUtil.getColor(this, R.color.text_color_92)
            )
        }

        if (courseTab != null) {
            courseTab!!.findViewById<TextView>(R.id.tvName).setTextColor(
                ViewUtil.getColor(this, R.color.text_color_92)
            )
        }

        messageTab.findViewById<TextView>(R.id.tvName).setTextColor(
            ViewUtil.getColor(this,
                R.color.text_color_92)
        )
        myTab.findViewById<TextView>(R.id.tvName).setTextColor(
            ViewUtil.getColor(this,
                R.color.text_color_92)
        )
        if (tag == TAB_HOME_TAG) {
            homeTab.findViewById<TextView>(R.id.tvName).setTextColor(
                ViewUtil.getColor(this,
                    R.color.main_tab_selected_text_color)
            )
        } else if (tag == TAB_MESSAGE_TAG) {
            messageTab.findViewById<TextView>(R.id.tvName).setTextColor(
                ViewUtil.getColor(this,
                    R.color.main_tab_selected_text_color)
            )
        } else if (tag == TAB_MY_TAG) {
            myTab.findViewById<TextView>(R.id.tvName)
                .setTextColor(
                    ViewUtil.getColor(
                        this,
                        R.color.main_tab_selected_text_color
                    )
                )
        } else if (tag == TAB_MOMENTS_TAG) {
            momentsTab!!.findViewById<TextView>(R.id.tvName)
                .setTextColor(
                    ViewUtil.getColor(
                        this,
                        R.color.main_tab_selected_text_color
                    )
                )
        } else if (tag == TAB_COURSE_TAG) {
            courseTab!!.findViewById<TextView>(R.id.tvName)
                .setTextColor(
                    ViewUtil.getColor(
                        this,
                        R.color.main_tab_selected_text_color
                    )
                )
        }
    }

    private fun setupListeners() {
        if (AppController.isServicer()) {
            // Listeners are added for servicers and for type 1. onDestroy removes them under the
            // same two conditions.
            AppInstances.getServicerProfile()!!.addListener(this)
        }
        if (AppController.getUserType() == 1) {
            AppInstances.getCustomerAccountProfile()!!.addListener(this)
        }

        // A custom click listener replaces TabWidget's own tab switching for this view, so each
        // handler must call setCurrentTabByTag itself. The message tab gets none and keeps the
        // default switching.
        homeTab.setOnClickListener {
            if (tabHost.currentTabTag == TAB_HOME_TAG) {
                // Tapping the home tab while it is already current refreshes the junior or
                // customer home; servicers get no action.
                if (AppController.getUserType() == 3) {
                    JuniorHomePageActivity.refreshIfTop()
                } else if (AppController.getUserType() == 1) {
                    CustomerHomePageActivity.refresh()
                }
            } else{
                tabHost.setCurrentTabByTag(TAB_HOME_TAG)
            }
        }

        myTab.setOnClickListener {
            tabHost.setCurrentTabByTag(TAB_MY_TAG)
        }
        if (courseTab != null) {
            courseTab!!.setOnClickListener {
                if (tabHost.currentTabTag == TAB_COURSE_TAG){
                    // Tapping the course tab again while it is current calls MyCourseActivity's
                    // launcher instead of switching.
                    MyCourseActivity.Launcher.start()
                } else {
                    tabHost.setCurrentTabByTag(TAB_COURSE_TAG)
                }
            }
        }

        if (momentsTab != null) {
            momentsTab!!.setOnClickListener {
                if (tabHost.currentTabTag == TAB_MOMENTS_TAG) {
                    // Tapping the current moments tab again refreshes its visible fragment.
                    MomentsActivity.refreshCurrentFragment()
                } else {
                    tabHost.setCurrentTabByTag(TAB_MOMENTS_TAG)
                }
            }
        }
        setupTabChangeListener()
    }

    private fun setupTabChangeListener() {
        // Fires on each tab change: the tracking event goes first, then the titles are recolored.
        tabHost.setOnTabChangedListener { tag ->
            trackTabEvent(tag)
            updateTabColors(tag)
        }
    }

    private fun trackTabEvent(tag: String) {
        Logger.debug("tabId: $tag")
        if (tag == TAB_HOME_TAG) {
            // The home tab sends a different event name for servicers than for other users; the
            // course tab sends nothing.
            if (AppController.isServicer()) {
                EventTracker.track(this, "teacher_homepage", "页面进入")
            } else {
                EventTracker.track(this, "teacher_tab", "页面进入")
            }
        } else if (tag == TAB_MESSAGE_TAG) {
            EventTracker.track(this, "message_tab", "页面进入")
        } else if (tag == TAB_MY_TAG) {
            EventTracker.track(this, "my_tab", "页面进入")
        } else if (tag == TAB_MOMENTS_TAG) {
            EventTracker.track(this, "FriendCircle", "页面进入")
        } else if (tag == TAB_COURSE_TAG) {

        }

    }

    /**
     * Public so other code can switch tabs through the instance returned by getInstance.
     */
    fun selectMessageTab() {
        tabHost.setCurrentTabByTag(TAB_MESSAGE_TAG)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // reading resources resets the font scale
        if (newConfig == null || newConfig.fontScale != 1.0f) {
            // Called only for its side effect: the getResources override below resets fontScale.
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Pins the font scale to 1.0 so the system font size does not scale this activity's text. For
     * example, with fontScale 1.3 the configuration is set to 1.0 and reapplied; at 1.0 it is
     * returned unchanged.
     */
    override fun getResources(): Resources {
        val resource = super.getResources()
        if (resource.configuration.fontScale != 1.0f) {
            val config = resource.configuration
            config.fontScale = 1.0f
            resource.updateConfiguration(config, resource.displayMetrics)
        }
        return resource
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared first, so getInstance returns null from here on.
        sInstance = null
        EventBus.getDefault().unregister(this)
        AppController.instance().release()
        VoicePlayer.getInstance().stop()
        // Mirrors setupListeners, removing each profile listener under the same user-type
        // condition that added it.
        if (AppController.isServicer()) {
            AppInstances.getServicerProfile()!!.removeListener(this)
        }
        if (AppController.getUserType() == 1) {
            AppInstances.getCustomerAccountProfile()!!.removeListener(this)
        }
    }

    override fun onBackPressed() {
        val now: Long = System.currentTimeMillis()
        // The second press must come within 3000 ms of the one that showed the toast. Toast at
        // 10000, press at 12500 gives 2500 and exits. A press at 13500 instead gives 3500, shows
        // the toast again and restarts the window.
        if (now - lastBackPressTime < 3000) {
            // The home filter is reset before finishing, so the next launch starts without it.
            HomePageFilter.reset()
            finish()
        } else {
            ToastUtil.show(getString(R.string.main_activity_exit_app_tips))
            lastBackPressTime = now
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Hides the mask and broadcasts ClickFilterMask so subscribers can react to the
            // dismissal.
            R.id.imvFilterMask -> {
                filterMaskView.visibility = View.GONE
                val event = Event(ClickEvent.ClickFilterMask)
                EventBus.getDefault().post(event)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is handled: any result other than OK closes this activity. Other
        // codes are ignored, and super is not called.
        if (1 == requestCode && Activity.RESULT_OK != resultCode) {
            finish()
        }
    }

    /**
     * greenrobot EventBus finds this handler by its onEventMainThread name and runs it on the main
     * thread. Each branch compares event.type with one known constant.
     */
    fun onEventMainThread(event: Event) {
        if (ChatEvent.kTotalUnreadMsgCountUpdate == event.type) {
            unreadBadge?.setData(AppInstances.getChatManager().getUnreadCount())
        } else if (AccountEvent.kLoggedOut == event.type) {
            // On logout, any pending call data is cleared before the foreground check runs.
            if (AppInstances.getCallManager().getCallData() != null) {
                AppInstances.getCallManager().callData = null
            }
            onAppForeground()
        } else if (BadgeManager.EventType.kAppUpdateStatus == event.type
            || ExchangeManager.EventType.kUpdateNotifyStatus == event.type
        ) {
            updateCrumbVisibility()
        } else if (VoiceManager.EventType.kStartPlay == event.type) {
            // data may be null. The old file is always deleted, rewritten with the play content in
            // GBK only when data exists, and the music icon is shown in either case.
            val data = event.data as VoiceManager.PlayData?
            val voiceFile = File(VoiceManager.getVoicePath())
            if (voiceFile.exists()) {
                voiceFile.delete()
            }
            if (data != null) {
                FileUtil.write(data.content, voiceFile, "GBK")
            }
            musicIcon.visibility = View.VISIBLE
        } else if (VoiceManager.EventType.kStopPlay == event.type) {
            val voiceFile = File(VoiceManager.getVoicePath())
            if (voiceFile.exists()) {
                voiceFile.delete()
            }
            musicIcon.visibility = View.GONE
        } else if (BadgeNotifier.EventType.kGainNewBadge == event.type) {
            // The badge screen is held back while the top activity is the classroom; it opens when
            // there is no top activity or it is anything else.
            if (BaseActivity.getTopActivity() == null
                || BaseActivity.getTopActivity() !is ClassRoomActivity
            ) {
                BadgeActivity.start(this)
            }
        } else if (CouponManager.EventType.kGainNewCoupon == event.type) {
            // Opens the coupon list only when the dialog reports confirm as true.
            CouponGainDialog.show(this) { confirm ->
                if (confirm) {
                    MyCouponActivity.start(this)
                }
            }
        }
    }

    /**
     * Runs at start-up and again on the badge and exchange status events, so the "my" crumb
     * follows BadgeManager's unread state.
     */
    private fun updateCrumbVisibility() {
        val visible = BadgeManager.getInstance().hasUnreadBadge()
        myTabCrumb.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showIndividualTagGuide() {
        val customerProfile = AppInstances.getCustomerAccountProfile()
        // With no tags, the guide opens once, guarded by the preference. With tags, the preference
        // is set anyway, so the guide never appears later.
        if (customerProfile.individualTags.size < 1) {
            if (!AppInstances.getPreferences().getBoolean("has_show_individual_tag", false)) {
                FirstShowCustomerIndividualTagActivity.start(this)
                AppInstances.getPreferences().edit().putBoolean("has_show_individual_tag", true)
                    .apply()
            }
        } else {
            AppInstances.getPreferences().edit().putBoolean("has_show_individual_tag", true).apply()
        }
    }

    enum class ClickEvent {
        ClickFilterMask
    }

    /**
     * sInstance is set in onCreate and cleared in onDestroy, so getInstance returns null when no
     * MainActivity is alive.
     */
    companion object Launcher {
        private var sInstance: MainActivity? = null


        fun getInstance(): MainActivity? {
            return sInstance
        }

        /**
         * These tags key the tabs in TabHost and drive the color, tracking and re-tap logic; they
         * are not reassigned in this code.
         */
        private var TAB_HOME_TAG = "tab_home_page"
        private var TAB_MESSAGE_TAG = "tab_message"
        private var TAB_MY_TAG = "tab_my"
        private var TAB_MOMENTS_TAG = "tab_moments"
        private var TAB_COURSE_TAG = "tab_course"

        /**
         * Static, set from preferences in initPreferences and read in initFilterMask.
         */
        private var firstOpen = false

        /**
         * uri may be null; it becomes the intent data that handleDeepLink routes in onCreate, or
         * in onNewIntent if an instance is reused.
         */
        fun start(context: Context, uri: Uri?) {
            val intent = Intent(context, MainActivity::class.java)
            intent.data = uri
            context.startActivity(intent)
        }

        fun onAppForeground() {
            // Does nothing when logged out. Otherwise it refreshes the account, and only when
            // is_foreground is true does it post kDestroyAllActivities and start the guide page
            // with the account's launch message.
            if (AppInstances.getAccount().isLoggedIn) {
                AppInstances.getAccount().refreshData()
                if (AppInstances.getPreferences().getBoolean("is_foreground", false)) {
                    EventBus.getDefault().post(Event(BaseEvent.kDestroyAllActivities))
                    GuidePageActivity.launcher.launchWithMessage(
                        AppController.instance(),
                        AppInstances.getAccount().launchMessage
                    )
                }
            }
        }

    }
}
