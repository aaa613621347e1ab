/*
 * Shows the account's after-class order list, with an optional header, a course filter sheet, a
 * rotating playback reminder and a floating share button. loadData binds a JuniorOrderListNew to
 * the adapter and list view, then refreshes it. Each finished refresh comes back through
 * onQueryFinish, which either builds the empty state (VIP check, then banner ads) or updates the
 * filled list, then loads share and lesson data. OrderInfoViewModel results observed in initData
 * feed the header, the list's unit-exam state and the filter list. Choosing a filter changes the
 * list's kids and refreshes again.
 */
package cn.obvalia.junior.afterclass.order

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.ViewJuniorOrderFragmentBinding
import cn.obvalia.junior.afterclass.dialog.InviteFriends10TimesDialog
import cn.obvalia.junior.afterclass.dialog.OrderRemindRenewDialog
import cn.obvalia.talk.module.homepage.model.StudyDiaryWeeklyShareInfo
import cn.obvalia.junior.afterclass.operation.ConsumptionLevelOperation
import cn.obvalia.junior.afterclass.operation.TaskCenterStarOperation
import cn.obvalia.junior.afterclass.order.model.CourseFilter
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import cn.obvalia.junior.afterclass.order.model.JuniorOrderListNew
import cn.obvalia.junior.afterclass.order.view.JuniorOrderEmptyView
import cn.obvalia.junior.afterclass.order.viewmodel.OrderInfoViewModel
import cn.obvalia.junior.afterclass.studydiary.ClassShareTips
import cn.obvalia.junior.afterclass.utils.StudyDiaryShareUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alvevel.reading.product.model.EventType
import com.rendavel.rating.model.OrderType
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.talk.baseui.model.banner.Banner
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.baselogic.constants.OrderEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.popup.dialog.PopUpActionSheet
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.Event
import com.obvalia.utils.PlaySoundUtil
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.Util
import com.obvalia.utils.storage.AppKeyValueStore
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 课后列表
 */
@Route(path = "/junior_afterclass/fragment/mycourse")
class JuniorOrderFragment : BaseFragment<ViewJuniorOrderFragmentBinding>(),
    IQueryList.OnQueryFinishListener {
    /**
     * Assigned only in loadData; the unitExamInfo observer, event handling, query callbacks, the
     * filter sheet and onDestroyView all expect loadData to have run first.
     */
    private lateinit var mOrderList: JuniorOrderListNew
    /**
     * Created only when showHeaderView is true; every header update goes through ?. so styles
     * without a header skip those updates.
     */
    private var headerView: JuniorOrderListHeader? = null
    /**
     * Position in courseFilters of the chosen filter; 0 is the leading entry built from R.string.a
     * with an empty kids list.
     */
    private var selectedIndex = 0
    private lateinit var adapter: JuniorOrderAdapter
    /**
     * Makes getPosterData run on the first onResume only, so the floating ad and popup posters are
     * not requested again on later resumes.
     */
    private var initAdvertise = false
    /**
     * Set by the last checkVip callback; picks the empty-view variant and whether its button
     * schedules a class or opens the free trial.
     */
    private var bIsMeOfficialStudent = false
    /**
     * Read once when the fragment is constructed; when true it hides the share button and clears
     * the header's share diary and lesson info.
     */
    private var isInterStudent = InterStudentHelper.isInterStudent()
    /**
     * Holds the resume timestamp until onPause turns it into elapsed milliseconds, e.g. resumed at
     * 10000 and paused at 25000 reports 15000.
     */
    private var stayTime: Long = 0
    /**
     * Uses the host activity as store and lifecycle owner when one is attached, otherwise the
     * fragment itself; being lazy, the owner is fixed at first access, which happens in initData.
     */
    private val orderInfoViewModel: OrderInfoViewModel by lazy {
        activity?.let { owner ->
            RendaVelViewModel.instance<OrderInfoViewModel>(BaseApp.getApplication(),
                owner as ViewModelStoreOwner, OrderInfoViewModel::class.java,
                owner as LifecycleOwner)
        } ?: RendaVelViewModel.instance(BaseApp.getApplication(),
            this as ViewModelStoreOwner, OrderInfoViewModel::class.java,
            this as LifecycleOwner)
    }

    /**
     * Filled once, from the first server list with more than one entry: one leading entry with
     * empty kids, then the server filters; positions here double as popup item ids.
     */
    private val courseFilters: ArrayList<CourseFilter> = arrayListOf()

    override fun initData(): Boolean {
        orderInfoViewModel.lessonInfo.observe(
            this, {
                headerView?.lessonInfo = it
            }
        )
        // A null value or renewpopup false shows nothing; the dialog also needs an attached
        // activity.
        orderInfoViewModel.rewNewInfo.observe(this) {
            it?.let { data ->
                if (null != activity && data.renewpopup) {
                    OrderRemindRenewDialog(activity!!, data)
                }
            }
        }
        // Forwards unit-exam visibility to the list model, so mOrderList must already exist when a
        // value arrives.
        orderInfoViewModel.unitExamInfo.observe(this) {
            mOrderList.setUnitExam(it)
        }
        // One or fewer server filters hides the filter button. courseFilters is filled only while
        // empty, so later emissions do not replace it; e.g. 3 server filters give a 4-entry list
        // whose entry 0 has empty kids.
        orderInfoViewModel.courseFilters.observe(viewLifecycleOwner) {
            dataBindingView.courseFilterText.visibility = if (it.size <= 1) {
                View.GONE
            } else {
                if (courseFilters.isEmpty()) {
                    courseFilters.add(CourseFilter(getString(R.string.a),
                        arrayListOf()))
                    courseFilters.addAll(it)
                }
                View.VISIBLE
            }
        }
        return super.initData()
    }

    /**
     * Gives the base class the title bar container as the navigation bar view.
     */
    override fun getNavBar(): View {
        return dataBindingView.titleBarContainer
    }

    /**
     * Training style tints the root background. The header exists only in junior and global
     * styles, and then load-more on the last visible item is turned off.
     */
    override fun initViews() {
        if (UIStyleController.isTrainingStyle()) {
            rootView.setBackgroundColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.l
                )
            )
        }
        setTitleBar()
        if (showHeaderView()) {
            headerView = JuniorOrderListHeader(this.mActivity!!)
            dataBindingView.orderListView.refreshableView.addHeaderView(headerView)
            dataBindingView.orderListView.setLoadMoreOnLastItemVisible(false)
        }
    }

    /**
     * Order matters: the query listener is registered before the first refresh so onQueryFinish
     * receives its result, and the adapter and list view share the same list instance.
     */
    override fun loadData() {
        mOrderList = JuniorOrderListNew(AccountImpl.getImpl().uid)
        mOrderList.registerOnQueryFinishListener(this)
        adapter = JuniorOrderAdapter(
            activity,
            mOrderList
        )
        adapter.setUMAnalytics("order_list", "点击_待评分")
        dataBindingView.orderListView.init(
            mOrderList,
            adapter
        )
        // The share button is hidden for inter students and for the sinology and training styles.
        adapter.setShareButtonVisible(!hideShareButton())
        // Clears the header's share and lesson data up front for inter students; updateStarCount
        // and getLessonInfo clear them again on each refresh.
        if (isInterStudent) {
            headerView?.shareDiary = null
            headerView?.lessonInfo = null
        }
        dataBindingView.orderListView.refresh()
        // The result arrives through the courseFilters observer set up in initData.
        orderInfoViewModel.getCourseFilterList()
    }

    private fun hideTitle(): Boolean {
        return UIStyleController.isGlobalStyle() || UIStyleController.isSinologyStyle()
    }

    private fun hideShareButton(): Boolean {
        return isInterStudent || UIStyleController.isSinologyStyle() || UIStyleController.isTrainingStyle()
    }

    private fun setTitleBar() {
        // Global and sinology styles return here, so they also get no double-tap refresh, no
        // margin adjustment, no training layout and no filter click listener.
        if (hideTitle()) {
            dataBindingView.titleBarContainer.visibility = View.GONE
            return
        }
        val viewTitle: TextView = dataBindingView.titleText
        // Two taps on the title within a second refresh the list
        var count = 0
        // The count is captured by this lambda. A tap that does not complete a pair posts a reset
        // 1000 ms later, so an unpaired tap expires after that time.
        viewTitle.setOnClickListener {
            ++count
            if (count >= 2) {
                count = 0
                dataBindingView.orderListView.refresh()
            } else {
                viewTitle.postDelayed({ count = 0 }, 1000L)
            }
        }
        val context = context
        if (null != context) {
            // Child fragments only hide the title text. Standalone ones push the bar below the
            // status bar by its height plus R.dimen.c.
            if (isChildFragment) {
                dataBindingView.titleText.visibility = View.GONE
            } else {
                val navBar = dataBindingView.titleBarContainer
                val layoutParams = navBar.layoutParams as? ViewGroup.MarginLayoutParams
                // If the bar's params are not margin params, the margin stays unchanged.
                layoutParams?.topMargin =
                    AndroidPlatformUtil.getStatusBarHeight(context) + ResourcesUtils.getDimension(
                        getContext(),
                        R.dimen.c
                    )
                        .toInt()
            }
            if (UIStyleController.isTrainingStyle()) {
                val title = dataBindingView.titleText
                (title.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // ConstraintLayout uses 0 as the parent id, so this pins the title's start to
                    // the parent start.
                    startToStart = 0
                    marginStart = 0
                }
                title.textSize = 17f
                title.typeface = Typeface.DEFAULT_BOLD
                // Every item gets bottom spacing. The item at adapter position 0 of the
                // RecyclerView also gets extra top spacing.
                dataBindingView.orderListView.refreshableView.addItemDecoration(
                    object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            // Views without an adapter position give -1 from
                            // getChildAdapterPosition, so they get only the bottom offset.
                            outRect.bottom =
                                ResourcesUtils.getDimension(getContext(), R.dimen.f)
                                    .toInt()
                            if (parent.getChildAdapterPosition(view) == 0) {
                                outRect.top =
                                    ResourcesUtils.getDimension(getContext(), R.dimen.k)
                                        .toInt()
                            }
                        }
                    })
            }
        }

        // Toggles the sheet. Each opening rebuilds it through initPopupDialog from the current
        // courseFilters and selectedIndex, and the end drawable switches between R.drawable.w when
        // closed and R.drawable.v when open.
        dataBindingView.courseFilterText.setOnClickListener {
            if (dataBindingView.courseFilterSheet.visibility == View.VISIBLE) {
                dataBindingView.courseFilterSheet.visibility = View.GONE
                dataBindingView.courseFilterText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.w, 0
                )
            } else {
                dataBindingView.courseFilterSheet.visibility = View.VISIBLE
                initPopupDialog()
                dataBindingView.courseFilterText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.v, 0
                )
            }
        }
    }

    /**
     * Same style check that decides whether initViews creates headerView.
     */
    private fun showHeaderView(): Boolean {
        return UIStyleController.isJuniorStyle() || UIStyleController.isGlobalStyle()
    }

    override fun getLayoutResId(): Int {
        return R.layout.R
    }

    /**
     * Deleted orders are removed locally without a refresh. Commit or publish success re-queries
     * unit-exam visibility for KidDefinition.getCourseId(3). A share-star event clears the
     * adapter's share state, and a home-course refresh reloads the list.
     */
    public override fun onEventMainThread(event: Event) {
        if (OrderEventType.kDelete == event.type) {
            // A null payload is ignored.
            val order = event.data as JuniorOrder?
            if (null != order) {
                mOrderList.removeOrder(order)
            }
        } else if (OrderEventType.kCommit == event.type || EventType.kEventPublishSuccess == event.type) {
            //获取单元考显隐
            orderInfoViewModel.getUnitExamShow(this, KidDefinition.getCourseId(3))
        } else if (OrderEventType.kShareStar == event.type) {
            adapter.setShareStatus("", false, 0)
        } else if (HomePageEventType.RefreshHomeCourse == event.type) {
            dataBindingView.orderListView.refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in loadData, so query results no longer reach this fragment
        // once its view is gone.
        mOrderList.unregisterOnQueryFinishedListener(this)
    }

    override fun onQueryFinish(
        success: Boolean,
        isRefresh: Boolean,
        strErrorMsg: String?
    ) {
        // Failed queries and load-more pages are ignored; only a successful refresh updates the
        // empty state, header and reminders.
        if (!success || !isRefresh) return
        // An empty result hides the floating share button and checks VIP status to choose the
        // empty view. A non-empty one passes the list's AB test value to the adapter and
        // re-enables pull-down refresh.
        if (mOrderList.itemCount() == 0) {
            dataBindingView.adFloatingButton.visibility = View.GONE
            checkVIP()
        } else {
            adapter.setABTest(mOrderList.mABTest)
            dataBindingView.orderListView.enablePullDownRefresh()
        }
        // Singapore math and sinology styles skip star-share and lesson info.
        if (!UIStyleController.isSingaporeMathStyle() && !UIStyleController.isSinologyStyle()) {
            updateStarCount()
            getLessonInfo()
        }
        // Playback reminders are shown only in standard release builds.
        if (BaseApp.isStandardRelease()) {
            showPlayBackRemind(mOrderList.remindRecordMsg)
        }
    }

    private fun checkVIP() {
        // The callback can arrive after the fragment detaches, so a missing context drops it. It
        // installs the plain empty view first; non-VIP users outside Singapore math and sinology
        // styles then request banners, which may replace it.
        SSLevelStudentChecker.checkVip { isSLevel ->
            if (context == null) {
                return@checkVip
            }
            bIsMeOfficialStudent = isSLevel
            dataBindingView.orderListView.refreshableView
                .setEmptyView(getOrderListEmptyView())
            if (!bIsMeOfficialStudent &&
                !UIStyleController.isSingaporeMathStyle() &&
                !UIStyleController.isSinologyStyle()
            ) {
                getJuniorEmptyViewBanner()
            }
        }
    }

    /**
     * Analytics element ids: the leave id is reported in onPause and the show id in onResume.
     */
    private val mLeaveSpm = "1.2_A514329_page.2_Default_area.2_A608751_ele"
    private val mShowSpm = "1.2_A514329_page.2_Default_area.2_A514331_ele"

    /**
     * Singapore math style always uses its own pair of views keyed by VIP status and ignores
     * banners. Otherwise a non-empty banner list wins, else the generic view with the VIP flag.
     * VIP buttons open class scheduling and the others open the free trial. Returns null with no
     * activity attached.
     */
    private fun getOrderListEmptyView(banners: ArrayList<Banner>? = null): View? {
        return when {
            UIStyleController.isSingaporeMathStyle() -> {
                activity?.let {
                    if (bIsMeOfficialStudent) {
                        JuniorOrderEmptyView.getSingaporeVipEmptyView(it) {
                            startScheduleCourse(requireActivity())
                        }
                    } else {
                        JuniorOrderEmptyView.getSingaporeEmptyView(it) {
                            toOfficialCourseFreeTrialJunior()
                        }
                    }
                }
            }
            !banners.isNullOrEmpty() -> {
                activity?.let {
                    JuniorOrderEmptyView.getBannerEmptyView(it, banners) {
                        toOfficialCourseFreeTrialJunior()
                    }
                }
            }
            else -> {
                activity?.let {
                    JuniorOrderEmptyView.getEmptyView(it, isVip = bIsMeOfficialStudent) {
                        // VIP users report the same element click that
                        // toOfficialCourseFreeTrialJunior reports, then go to scheduling.
                        if (bIsMeOfficialStudent){
                            UMAnalyticsHelper.reportEvent(
                                context,
                                false,
                                2,
                                Util.buildParams(
                                    "refer_url",
                                    "unknown"
                                ),
                                "1.2_A514329_page.2_Default_area.2_A514334_ele"
                            )
                            startScheduleCourse(requireActivity())
                        }else{
                            toOfficialCourseFreeTrialJunior()
                        }
                    }
                }
            }
        }
    }

    private fun getJuniorEmptyViewBanner() {
        // Requests posters for slot 18 through the ARouter advertise service; if the service is
        // missing, the request is skipped.
        val service = ARouter
            .getInstance().build("/advertise/service/getposter").navigation() as? AdvertiseService
        service?.getAdvertisePosters(arrayListOf(18), { ret, posters ->
            if (activity == null || isDestroy) {
                return@getAdvertisePosters
            }
            if (posters.isNotEmpty()) {
                // Each poster becomes a Banner built from its image url and route, in poster
                // order.
                val banners = arrayListOf<Banner>().apply {
                    posters.indices.forEach {
                        add(Banner(posters[it].imageUrl, posters[it].route))
                    }
                }
                if (banners.isNotEmpty())
                    dataBindingView.orderListView.refreshableView
                        .setEmptyView(getOrderListEmptyView(banners))
            }
        }, { })
    }

    /**
     * Opens the appointment route with method=singleClassAppointment.
     */
    private fun startScheduleCourse(activity: Activity) {
        val param = Param().apply {
            put("method", "singleClassAppointment")
        }
        RouterConstants.openUrl(
            activity,
            "/junior_appointment/service/appointment/course",
            param
        )
    }

    /**
     * Reports the click, logs a reserve event, then opens the url FreeTrialUrlProvider returns for
     * 8 in the webview route.
     */
    private fun toOfficialCourseFreeTrialJunior() {
        if (context == null) {
            return
        }
        UMAnalyticsHelper.reportEvent(
            context,
            false,
            2,
            Util.buildParams(
                "refer_url",
                "unknown"
            ),
            "1.2_A514329_page.2_Default_area.2_A514334_ele"
        )
        UMAnalyticsHelper.onEvent(
            context,
            "my_reserve", "课后页面点击预约试听"
        )
        ARouter.getInstance().build("/webview/web/webview")
            .withString("url", FreeTrialUrlProvider.getFreeTrialJuniorUrl(8))
            .navigation()
    }

    private fun getPosterData() {
        val service = ARouter
            .getInstance().build("/advertise/service/getposter").navigation() as AdvertiseService
        // Slot choice by style: 103 for global, 4002 for Singapore math, 11 otherwise; a
        // global-style app therefore requests floating slot 103.
        val adID = if (UIStyleController.isGlobalStyle()) 103 else
            if (UIStyleController.isSingaporeMathStyle()) 4002 else 11
        //显示浮动广告
        service.showFloatingAdvertise(
            this,
            adID,
            FloatingViewConfig.Builder(context!!).setOnClickListener { id, poster ->
                UMAnalyticsHelper.onEvent(
                    getContext(),
                    "my_reserve", "点击学霸训练营入口浮标"
                )
            }.build()
        )
        // Popup posters for 10101 are requested only in the junior and reading apps.
        if (AppInstanceHelper.getInstance().isJuniorApp() || AppInstanceHelper.getInstance().isReadingApp()) {
            service.popUpAdvertisePosters(10101, false)
        }
    }

    private fun updateStarCount() {
        // Inter students and sinology style skip the task-center check and clear the header's
        // share diary.
        if (isInterStudent || UIStyleController.isSinologyStyle()) {
            headerView?.shareDiary = null
            return
        }

        TaskCenterStarOperation.checkStudyDiaryWeeklyShare(
            this.mActivity,
            object : ConsumptionLevelOperation.OnGetApplyAuditionStatus<StudyDiaryWeeklyShareInfo?> {
                @SuppressLint("InflateParams")
                override fun onGetApplyAuditionStatusSuccess(model: StudyDiaryWeeklyShareInfo?) {
                    // Needs a live activity and a non-null model. It loads the floating share tip,
                    // updates the adapter's share button with a null reward coin count becoming 0,
                    // and may play a sound.
                    if (activity != null && model != null) {
                        get10timesTips(model.shouleshare, model.coin)
                        adapter.setShareStatus(
                            model.buttontext,
                            model.shouleshare,
                            model.shouldrewardcoin ?: 0
                        )
                        // When sharing is due, the sound plays at most once per calendar day. The
                        // timestamp is stored before playing, so the day counts as used even if
                        // playback fails.
                        if (model.shouleshare &&
                            AndroidPlatformUtil.isActivityValid(activity)) {
                            val key = "hasPlayStarCoinVoice"
                            val lastTime = AppKeyValueStore.getLong(key, -1L)
                            val currentTimeMillis =
                                System.currentTimeMillis()
                            if (!TimeUtil.isSameDay(
                                    currentTimeMillis,
                                    lastTime
                                )
                            ) {
                                AppKeyValueStore.putLong(
                                    key, currentTimeMillis
                                )
                                PlaySoundUtil.playSound(
                                    activity,
                                    R.raw.b
                                )
                            }
                        }
                        // The header shows the diary only when alerttext is non-empty.
                        if (headerView != null && activity != null && !TextUtils.isEmpty(model.alerttext)) {
                            headerView?.shareDiary = model
                        }
                    }
                }

                // On failure the share button is reset, the floating button hidden and the header
                // diary cleared.
                override fun onGetApplyAuditionStatusFail(message: String?) {
                    adapter.setShareStatus("", false, 0)
                    dataBindingView.adFloatingButton.visibility = View.GONE
                    headerView?.shareDiary = null
                }
            })
    }



    /**
     * Loads the class share tip image into the floating button. Its click shows the invite dialog,
     * whose callback shares the study diary of the first order that is not absent, not a recorded
     * lesson and not a unit exam, passing the star-coin values given here.
     */
    private fun get10timesTips(showShare: Boolean, starCoin: Int) {
        TaskCenterStarOperation.getClassShareText(
            activity,
            object : ConsumptionLevelOperation.OnGetApplyAuditionStatus<ClassShareTips> {
                override fun onGetApplyAuditionStatusSuccess(data: ClassShareTips) {
                    dataBindingView.adFloatingButton.setData(
                        false, data.image, View.OnClickListener {
                            dataBindingView.adFloatingButton.visibility = View.VISIBLE
                            InviteFriends10TimesDialog.show(
                                activity!!,
                                data
                            ) {
                                if (mOrderList.itemCount() > 0) {
                                    // For orders [unit exam, absent lesson, normal lesson], the
                                    // loop skips the first two and shares the third, then stops;
                                    // with no matching order, nothing is shared.
                                    for (i in 0 until mOrderList.itemCount()) {
                                        val orderItem =
                                            mOrderList.itemAt(
                                                i
                                            ) as JuniorOrder
                                        if (!orderItem.isStudentAbsent() && OrderType.kRecordLesson.value != orderItem.orderType.value && OrderType.kUnitExam.value != orderItem.orderType.value) {
                                            val util = StudyDiaryShareUtil(
                                                context!!,
                                                orderItem, "After_Class", true
                                            )
                                            util.showShareStarCoinCount = showShare
                                            util.starCountShareStudyDiary = starCoin
                                            util.share()
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    )
                }

                override fun onGetApplyAuditionStatusFail(message: String?) {
                    dataBindingView.adFloatingButton.visibility = View.GONE
                }
            })
    }

    private fun initPopupDialog() {
        // Rebuilt on each opening: single select, divider lines, and the current selectedIndex
        // highlighted in R.color.s.
        dataBindingView.courseFilterSheet.showDividerLine(true)
        dataBindingView.courseFilterSheet.setMultiSelectAble(false)
        dataBindingView.courseFilterSheet
            .setSelectedItemId(
                arrayListOf(selectedIndex),
                ResourcesUtils.getColor(
                    context,
                    R.color.s
                )
            )
        val list = ArrayList<PopUpActionSheet.PopupItem>()
        // Item ids are positions in courseFilters, so onSelectItem can index straight back into
        // the list.
        for (courseFilter in courseFilters) {
            list.add(
                PopUpActionSheet.PopupItem(
                    courseFilters.indexOf(courseFilter),
                    courseFilter.courseName,
                    0
                )
            )
        }
        dataBindingView.courseFilterSheet
            .setItems(list,
                object : PopUpActionSheet.OnPopupActionSheetItem {
                    override fun onSelectItem(ids: ArrayList<Int>) {
                        if (ids.isEmpty()) {
                            return
                        }
                        // Only the first id is used, matching the single-select setup above.
                        selectedIndex = ids[0]
                        val filter = courseFilters[selectedIndex]
                        setSelectedCourseFilter(filter)
                    }
                })
        // Places the arrow at the end, offset by half the filter text's measured width.
        dataBindingView.courseFilterSheet
            .setArrowAndPosition(
                0, Gravity.END,
                dataBindingView.courseFilterText.measuredWidth / 2 + AutoSizeUtils.dp2px(
                    context,
                    0f
                )
            )
    }

    /**
     * Shows the chosen name, hands its kids list to the list model unchanged (entry 0's is empty)
     * and reloads the list.
     */
    private fun setSelectedCourseFilter(courseFilter: CourseFilter) {
        dataBindingView.courseFilterText.text = courseFilter.courseName
        mOrderList.setKids(courseFilter.kids)
        dataBindingView.orderListView.refresh()
    }

    /**
     * The result reaches the header through the lessonInfo observer in initData; inter students
     * and sinology style clear it instead.
     */
    private fun getLessonInfo() {
        if (!isInterStudent && !UIStyleController.isSinologyStyle()) {
            orderInfoViewModel.getLessonInfo(this)
        } else {
            headerView?.lessonInfo = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is set after the call, so only the first resume requests posters.
        if (!initAdvertise) {
            getPosterData()
            initAdvertise = true
        }
        // Every resume re-queries unit-exam visibility, and renewal info in junior style. It then
        // restarts the stay timer and reports a page show with client_ts 0.
        orderInfoViewModel.getUnitExamShow(this, KidDefinition.getCourseId(3))
        if (UIStyleController.isJuniorStyle()) {
            orderInfoViewModel.getRenewInfo(this)
        }
        stayTime = System.currentTimeMillis()
        UMAnalyticsHelper.reportEvent(
            getContext(),
            false,
            1,
            Util.buildParams(
                "refer_url",
                "unknown",
                "client_ts",
                0),
            mShowSpm
        )
    }

    override fun onPause() {
        super.onPause()
        // Turns the resume timestamp into elapsed milliseconds and reports it as client_ts with
        // the leave id.
        stayTime = System.currentTimeMillis() - stayTime
        UMAnalyticsHelper.reportEvent(
            getContext(), false, 7,
            Util.buildParams(
                "refer_url",
                "unknown",
                "client_ts",
                stayTime),
            mLeaveSpm
        )
    }

    private fun showPlayBackRemind(items: ArrayList<String>?) {
        // A null or empty list hides the reminder bar.
        if (items.isNullOrEmpty()) {
            dataBindingView.playbackRemindContainer.visibility = View.GONE
            return
        }
        if (UIStyleController.isTrainingStyle()) {
            dataBindingView.playbackRemindContainer.setBackgroundColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.v
                )
            )
        }
        dataBindingView.playbackRemindContainer.visibility = View.VISIBLE
        // Clears earlier items so repeated refreshes do not append duplicates.
        dataBindingView.playbackRemindFlipper.removeAllViews()
        for (i in items.indices) {
            dataBindingView.playbackRemindFlipper
                .addView(buildRemindItemTextView(items[i]))
        }
        dataBindingView.playbackRemindFlipper.setInAnimation(context, R.anim.a)
        dataBindingView.playbackRemindFlipper.setOutAnimation(context, R.anim.b)
        // Advances every 5000 ms, but flipping starts only with two or more messages, so a single
        // message stays still.
        dataBindingView.playbackRemindFlipper.setFlipInterval(5000)
        if (items.size > 1) {
            dataBindingView.playbackRemindFlipper.startFlipping()
        }
        UMAnalyticsHelper.onEvent(
            getContext(),
            "After_Class", "playback_prompt"
        )
    }

    /**
     * Builds one vertically centred 12sp line in R.color.n for the flipper.
     */
    private fun buildRemindItemTextView(txt: String): TextView {
        val view = TextView(context)
        view.gravity = Gravity.CENTER_VERTICAL
        view.setTextColor(
            ResourcesUtils.getColor(
                view.context,
                R.color.n
            )
        )
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
        view.text = txt
        return view
    }
}
