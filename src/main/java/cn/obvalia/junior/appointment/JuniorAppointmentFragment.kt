/*
 * Shows the user's appointment list under a header chosen by UI style, and fills that header with
 * banner, next-class and style data. initViews picks the header, binds an AppointmentList query
 * for "/reserve/my" to the refreshable recycler and registers listeners, which onDestroyView
 * removes again. loadData fills the header's bind banner, and onResume reloads AI classroom items,
 * the next-course plan and class styles. When a row reports a purchase without a teacher or level,
 * the purchase is kept in mCoursePurchaseNeedTeacher and finished later, either by the
 * teacher-binder callback or by onActivityResult with request 1002. bIsPullDownRefresh is cleared
 * before reloads started from code, so onQueryFinish skips its pull-down analytics event once and
 * then sets the flag back to true.
 */
package cn.obvalia.junior.appointment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ResourcesUtils
import cn.cydevex.offlinepackage.OfflinePkgManager
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView
import cn.weldalor.im.chat.utils.LocalIdCreator
import cn.obvalia.junior.appointment.aiclass.viewmodel.AiClassroomListViewModel
import cn.obvalia.junior.appointment.databinding.AppointmentFragmentMyAppointmentJuniorBinding
import cn.obvalia.junior.appointment.header.BindWeiXinOnClickListener
import cn.obvalia.junior.appointment.header.CustomerAppointmentHeaderView
import cn.obvalia.junior.appointment.header.IAppointmentHeader
import cn.obvalia.junior.appointment.header.JuniorAppointmentHeaderView
import cn.obvalia.junior.appointment.header.MathAppointmentHeaderView
import cn.obvalia.junior.appointment.header.SinologyAppointmentHeaderView
import cn.obvalia.junior.appointment.model.AppointmentList
import cn.obvalia.junior.appointment.operation.ScheduleTableOperation
import cn.obvalia.junior.appointment.style_setting.ClassStyleViewModel
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.course.OfficialCourseSelectTeacher
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.base.Level
import com.obvalia.course.interfaces.OnNoTeacherCourseCall
import com.obvalia.course.level.OfficialCourseLevelSelectActivity
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.network.data.list.IQueryList
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService
import com.obvalia.talk.baseservice.service.ClassRoomStarDialogService
import com.obvalia.talk.baseservice.service.TradeService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.storage.AppKeyValueStore

@Route(name = "少儿课表fragment", path = "/junior_appointment/junior/fragment")
class JuniorAppointmentFragment :
    BaseFragment<AppointmentFragmentMyAppointmentJuniorBinding>(),
    IQueryList.OnQueryFinishListener, OnNoTeacherCourseCall, BindWeiXinOnClickListener {

    /**
     * Created in initViews. Notified in full when the binder callback assigns a teacher to the
     * pending purchase.
     */
    private var appointmentListAdapter: JuniorAppointmentListAdapter? = null
    /**
     * Query list behind the recycler. This fragment is its query-finish listener, and AI classroom
     * items are copied into it by the view model's listUpdateCallback.
     */
    private var appointmentList: AppointmentList? = null
    /**
     * Purchase last reported by onNoLevelCourseCall or onNoTeacherCourseCall. The binder callback
     * and the 1002 result branch read it to finish that purchase.
     */
    private var mCoursePurchaseNeedTeacher: CoursePurchase? = null
    /**
     * Generated once in initViews and passed to every teacher selection opened from
     * onNoTeacherCourseCall.
     */
    private var mSelectTeacherSerialNumber = 0L

    /**
     * Read from arguments. It switches the record text's label and its click target between the
     * all-course page and the schedule record list.
     */
    private var showAllLessons = false

    /**
     * Built on first use, with the hosting activity as owner when attached and this fragment
     * otherwise. Its currentStyle feeds the header's favourite style.
     */
    private val mViewModel: ClassStyleViewModel by lazy {
        RendaVelViewModel.instance(BaseApp.getApplication(),
            activity ?: this,
            ClassStyleViewModel::class.java,
            activity ?: this)
    }

    /**
     * Same owner rule as mViewModel. Reloaded in onResume and on cancel events; its
     * listUpdateCallback is set in registerCoursePurchaseListener.
     */
    private val mAiClassroomListViewModel: AiClassroomListViewModel by lazy {
        RendaVelViewModel.instance(BaseApp.getApplication(),
            activity ?: this,
            AiClassroomListViewModel::class.java,
            activity ?: this)
    }

    private var headerView: IAppointmentHeader? = null
    /**
     * From arguments. When true the title bar is hidden, and the value is passed through to every
     * setBindData call.
     */
    private var isHomeAppointment = false
    /**
     * When false, the next onQueryFinish skips the pull-down analytics event; onQueryFinish always
     * sets it back to true.
     */
    private var bIsPullDownRefresh = true
    /**
     * Style flags are read once, when the fragment is constructed.
     */
    private var isGlobalStyle = UIStyleController.isGlobalStyle()
    private var isSinologyStyle = UIStyleController.isSinologyStyle()
    /**
     * Makes the official WeChat dialog check run only on this instance's first onResume.
     */
    private var isFirstVisible = true
    /**
     * Per-user storage key holding the yyyy-MM-dd date on which the dialog was last opened.
     */
    private val showOfficialWechatTime = "showOfficialWechatTime:+${AccountImpl.getImpl().getUserId()}"

    /**
     * In the primary app, asks the advertise service for posters of type 5001. The first poster
     * fills the header when that type comes back non-empty; any other result or an error falls
     * back to the default data. In other apps, the WeChat bind status is fetched instead. If the
     * service route does not resolve, the header is left unchanged.
     */
    private fun fetchHeaderBindData(isVip: Boolean) {
        if (AppInstanceHelper.getInstance().isPrimaryApp()) {
            ARouter.getInstance()
                .build("/advertise/service/getposter")
                .navigation()?.let { clazz ->
                    if (clazz is AdvertiseService) {
                        clazz.getAdvertisePosters(arrayListOf(5001),
                            { type, posters ->
                                if (type == 5001 && posters.isNotEmpty()) {
                                    headerView?.setBindData(isVip,
                                        true,
                                        posters[0].title,
                                        posters[0].desc,
                                        0,
                                        posters[0].route,
                                        posters[0].imageUrl,
                                        isHomeAppointment)
                                } else {
                                    setDefaultHeaderBindData(isVip)
                                }
                            },
                            {
                                setDefaultHeaderBindData(isVip)
                            },
                            viewLifecycleOwner)
                    }
                }
        } else {
            ScheduleTableOperation.getWeChatBindStatus(
                activity
            ) { bindWeChat, tips, wechatPublicName, expiredDay, route ->
                headerView?.setBindData(isVip,
                    bindWeChat,
                    tips,
                    wechatPublicName,
                    expiredDay,
                    route,
                    null,
                    isHomeAppointment)
            }
        }
    }

    /**
     * Default banner: not bound, empty texts, zero expiry days, route "0" and no image.
     */
    private fun setDefaultHeaderBindData(isVip: Boolean) {
        headerView?.setBindData(isVip, false, "", "", 0, "0", null, isHomeAppointment)
    }

    /**
     * Training style shows no next-course plan. Otherwise the plan is requested after the VIP
     * check, and it is the VIP flag. Success passes "start - end", e.g. start "A" and end "B" give
     * "A - B"; failure passes null.
     */
    private fun getNextCoursePlan() {
        if (UIStyleController.isTrainingStyle()) {
            return
        }
        SSLevelStudentChecker.checkVip {
            ScheduleTableOperation.getNextCoursePlan(activity, { startSchedule, endSchedule ->
                headerView?.setNextCoursePlanData(it, startSchedule + " - " + endSchedule)
            }, { code ->
                headerView?.setNextCoursePlanData(it, null)
            })
        }
    }

    /**
     * Opens the page at most once per calendar day per user, and only when BaseApp.isPreRelease()
     * is true. Today's yyyy-MM-dd is compared with the stored date and saved after opening, so a
     * second call on the same day does nothing.
     */
    private fun showOfficeWeChatDialog() {
        val date = TimeUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd")
        if (BaseApp.isPreRelease()) {
            if (!TextUtils.equals(date, AppKeyValueStore.getString(showOfficialWechatTime, ""))) {
                val param = Param()
                param.put("source", 1)
                // ctype is 1 in Singapore math style and 0 otherwise.
                param.put("ctype", if (UIStyleController.isSingaporeMathStyle()) 1 else 0)
                RouterConstants.openUrl(
                    context as Activity,
                    "/advertise/service/official/wechat",
                    param
                )
                AppKeyValueStore.putString(showOfficialWechatTime, date)
            }
        }
    }

    private fun registerCoursePurchaseListener() {
        ARouter.getInstance()
            .build("/junior_appointment/service/teacher/binder")
            .navigation()?.let {
                if (it is AppointmentTeacherBindService) {
                    // The callback only acts when orderId equals the pending purchase's id. It
                    // then sets the teacher and redraws the whole adapter.
                    it.registerBinder(this) { orderId, serviceId, tag ->
                        mCoursePurchaseNeedTeacher?.let { serice ->
                            if (serice.getPurchaseId() == orderId) {
                                serice.setTeacher(serviceId)
                                appointmentListAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

        // Each AI list update replaces the AI classrooms inside appointmentList and refreshes the
        // list view, so both sources show in one list.
        mAiClassroomListViewModel.listUpdateCallback = {
            appointmentList?.setAiClassrooms(mAiClassroomListViewModel.items.value.items)
            dataBindingView.appointmentListView.refresh()
        }
    }

    /**
     * Counterpart of the registration above, called from onDestroyView with the same fragment
     * instance as key.
     */
    private fun unRegisterCoursePurchaseListener() {
        ARouter.getInstance()
            .build("/junior_appointment/service/teacher/binder")
            .navigation()?.let {
                if (it is AppointmentTeacherBindService) {
                    it.unRegisterBinder(this)
                }
            }
    }

    override fun getLayoutResId(): Int = R.layout.n

    override fun getNavBar(): View = dataBindingView.titleBarContainer

    /**
     * Enables offline packages and reports the page view before the views are set up.
     */
    override fun initData(): Boolean {
        OfflinePkgManager.setEnabled(true)
        UMAnalyticsHelper.reportEvent("TimeTable", "我的课表页面浏览")
        return true
    }

    override fun initViews() {
        // Both flags default to false when arguments are missing.
        isHomeAppointment = arguments?.getBoolean("isHomeAppointment", false) ?: false
        showAllLessons = arguments?.getBoolean("showAllLessons", false) ?: false

        appointmentList = AppointmentList("/reserve/my")
        // Registered before the list is bound to the view, so the first query result already
        // reaches onQueryFinish.
        appointmentList?.registerOnQueryFinishListener(this)

        registerCoursePurchaseListener()

        if (UIStyleController.isTrainingStyle()) {
            rootView.setBackgroundColor(
                ResourcesUtils.getColor(
                    context,
                    R.color.E
                )
            )
        }

        // First match wins: Singapore math, then customer, then sinology, otherwise the junior
        // header.
        headerView = if (UIStyleController.isSingaporeMathStyle()) {
            MathAppointmentHeaderView(mActivity!!)
        } else if (UIStyleController.isCustomerStyle()) {
            CustomerAppointmentHeaderView(mActivity!!)
        } else if (UIStyleController.isSinologyStyle()) {
            SinologyAppointmentHeaderView(mActivity!!)
        } else {
            JuniorAppointmentHeaderView(mActivity!!)
        }

        // Top margin equals the status bar height plus a dimension resource, so the title bar sits
        // below the status bar.
        context?.run {
            (dataBindingView.titleBarContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                AndroidPlatformUtil.getStatusBarHeight(this) + ResourcesUtils.getDimension(
                    context,
                    R.dimen.d
                ).toInt()
        }

        // With a back button the title moves to the left edge and uses the plain typeface at 18sp.
        if (showNavigationBackView) {
            dataBindingView.backButton.visibility = View.VISIBLE
            (dataBindingView.titleText.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart = 0
            dataBindingView.titleText.setTypeface(Typeface.DEFAULT)
            dataBindingView.titleText.textSize = 18f
        } else {
            dataBindingView.backButton.visibility = View.GONE
            // Training style centres the title by constraining both its sides to the parent and
            // dropping startToEnd.
            if (UIStyleController.isTrainingStyle()) {
                dataBindingView.titleText.run {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.run {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        startToEnd = ConstraintLayout.LayoutParams.UNSET
                    }
                    textSize = 17f
                    setTypeface(Typeface.DEFAULT_BOLD)
                }

                (dataBindingView.recordText.layoutParams as? ConstraintLayout.LayoutParams)?.run {
                    topToTop = R.id.e3
                }

                // Adds the same bottom gap under every recycler item in training style.
                dataBindingView.appointmentListView.refreshableView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        outRect.bottom = ResourcesUtils.getDimension(context, R.dimen.i).toInt()
                    }
                })
            } else {
                (dataBindingView.titleText.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart = ResourcesUtils.getDimension(
                    getContext(),
                    R.dimen.p
                ).toInt()
            }
        }

        // This fragment serves both as the adapter's half-click listener and as the WeChat bind
        // listener.
        headerView?.setAdapterHalfClickListener(this)
        headerView?.setText(getString(R.string.L1, TimeUtil.getTimeZoneText()))
        headerView?.setBindWeiXinOnClickListener(this)
        // The header must be added to the recycler before the adapter is attached in init below.
        val refView = dataBindingView.appointmentListView.refreshableView as LinearRecycleView
        refView.addHeaderView(headerView?.getView())
        // The adapter receives this fragment, which implements OnNoTeacherCourseCall, so rows can
        // report purchases that lack a teacher or level.
        appointmentListAdapter = JuniorAppointmentListAdapter(mActivity!!, appointmentList!!, this)
        dataBindingView.appointmentListView.init(appointmentList, appointmentListAdapter)
        mSelectTeacherSerialNumber = LocalIdCreator.getInstance().generate()

        dataBindingView.freeTrialTipsView.setOnClickListener {
            // The link comes from the online config key, so it can change without a new build.
            val url = OnlineConfig.getInstance().getString("teacher_freetrial_tips_link")
            RouterConstants.openWebPage(mActivity!!, url, Param())
        }

        // The embedded home version has no title bar. The standalone one styles the record text
        // unless global style is on.
        if (isHomeAppointment) {
            dataBindingView.titleBarContainer.visibility = View.GONE
        } else {
            dataBindingView.titleBarContainer.visibility = View.VISIBLE
            if (!isGlobalStyle) {
                dataBindingView.recordText.text = getString(
                    if (showAllLessons)
                        R.string.b
                    else R.string.m
                )
                // Colour chosen by style: customer first, then sinology, otherwise the default
                // colour.
                dataBindingView.recordText.setTextColor(
                    when {
                        UIStyleController.isCustomerStyle() -> ResourcesUtils.getColor(
                            context,
                            R.color.Y
                        )
                        isSinologyStyle -> ResourcesUtils.getColor(
                            context,
                            R.color.J
                        )
                        else -> ResourcesUtils.getColor(
                            context,
                            R.color.l
                        )
                    }
                )
                // 15sp in the primary app, 14sp in the secondary app, 17sp otherwise.
                dataBindingView.recordText.textSize = if (AppInstanceHelper.getInstance().isPrimaryApp()) {
                    15f
                } else if (AppInstanceHelper.getInstance().isSecondaryApp()) {
                    14f
                } else {
                    17f
                }
            }
            // When a fragment transactor hosts this fragment it handles back; otherwise the
            // activity's back press is used.
            dataBindingView.backButton.setOnClickListener {
                val transactor = mFragmentTransactor
                if (transactor != null) {
                    transactor.transactBack()
                } else {
                    activity?.onBackPressed()
                }
            }
        }

        dataBindingView.recordText.setOnClickListener {
            // Target follows showAllLessons: the all-course activity, or the schedule record list
            // suffix.
            val url = if (showAllLessons) {
                "/junior/activity/allcourse"
            } else {
                RendaVelAppUrlSuffix.kScheduleRecordList.getSuffix()
            }
            UMAnalyticsHelper.reportEvent("TimeTable", "我的课表-预约记录点击")
            val transactor = mFragmentTransactor
            if (transactor != null) {
                transactor.transactActivity(url)
            } else {
                RouterConstants.openUrl(mActivity, url)
            }
        }

        // Bound to the view lifecycle, so style updates stop after onDestroyView.
        mViewModel.currentStyle.observe(viewLifecycleOwner, {
            headerView?.setAppointmentFavourite(it.name)
        })
    }

    override fun loadData() {
        // Inter students get the default banner without any request; all other users load it.
        SSLevelStudentChecker.checkVip { isVIP ->
            if (InterStudentHelper.isInterStudent()) {
                setDefaultHeaderBindData(isVIP)
            } else {
                fetchHeaderBindData(isVIP)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 110 with a positive starCount shows the classroom star dialog. It is posted to a
        // Handler, so it runs after this result callback returns.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            val starCount: Int? = data?.getIntExtra("starCount", 0)
            if (starCount != null && starCount > 0) {
                Handler().post {
                    ARouter.getInstance()
                        .build("/junior_afterclass/service/show_class_room_star")
                        .navigation()?.let {
                            if (it is ClassRoomStarDialogService) {
                                it.showClassroomStar(activity, starCount, {})
                            }
                        }

                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // Request 1000 shows a success toast and reports a cancel analytics event.
            if (requestCode == 1000) {
                RendavelToastUtils.showLENGTH_SHORT(getString(R.string.D0))
                UMAnalyticsHelper.reportEvent(
                    activity,
                    "cancel_reserve",
                    "我的预约界面成功取消"
                )
            }
            // Request 1002 returns from the level selection launched in onNoLevelCourseCall. The
            // chosen level is set on the pending purchase and sent to TradeService with an empty
            // callback. The course call page then opens with the teacher's profile and the
            // purchase.
            if (requestCode == 1002
                && data != null && mCoursePurchaseNeedTeacher != null) {
                val level = data.getSerializableExtra("selected_level") as Level
                mCoursePurchaseNeedTeacher?.let { purchase ->
                    purchase.setLevelId(level.getId())
                    ARouter.getInstance().build("/course/service/update/purchase/info")
                        .navigation()?.let {
                            if (it is TradeService) {
                                it.updateCoursePurchase(
                                    purchase.getPurchaseId(),
                                    purchase.getCourseId(),
                                    purchase.getLessonCount(),
                                    purchase.getCourseType().getValue(),
                                    level.getId(),
                                    purchase.getTeacher().getId(),
                                    {}
                                )
                            }
                        }
                    val param = Param()
                    param.put("profile", ServicerProfile(purchase.getTeacher()))
                    param.put("purchase", mCoursePurchaseNeedTeacher)
                    RouterConstants.openUrl(
                        mActivity!!,
                        "/freetalk/service/call/course",
                        param
                    )
                }
            }
        }
    }

    /**
     * The route comes from the header. It opens through the transactor when one is present,
     * otherwise through RouterConstants.
     */
    override fun onBindWeiXin(route: String?) {
        if (mFragmentTransactor != null) {
            mFragmentTransactor!!.transactActivity(route!!, Param())

        } else {
            RouterConstants.openUrl(mActivity, route!!)
        }
    }

    override fun onDestroyView() {
        // Removes the query listener and the binder registration set up in initViews, so neither
        // calls back into a dead view.
        super.onDestroyView()
        appointmentList?.unregisterOnQueryFinishedListener(this)
        unRegisterCoursePurchaseListener()
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        // A cancelled appointment reloads the AI classroom list. The flag is cleared first so this
        // reload is not counted as a pull-down.
        if (event.getType() == AppointmentEventType.kCancelAppointment) {
            bIsPullDownRefresh = false
            mAiClassroomListViewModel.getDataWithStatus(
                2,
                true,
                2
            )
        }
    }

    /**
     * Keeps the purchase, then launches level selection with request 1002, which onActivityResult
     * handles.
     */
    override fun onNoLevelCourseCall(coursePurchase: CoursePurchase) {
        mCoursePurchaseNeedTeacher = coursePurchase
        OfficialCourseLevelSelectActivity.launch(
            activity,
            null,
            coursePurchase.getCourse().getLevels(),
            1002
        )
    }

    /**
     * Keeps the purchase so the binder callback can match it by purchase id. The previous teacher,
     * if any, is passed with their state; otherwise null.
     */
    override fun onNoTeacherCourseCall(coursePurchase: CoursePurchase) {
        mCoursePurchaseNeedTeacher = coursePurchase
        val lastTeacher =
            if (coursePurchase.getTeacher() != null) {
                ServicerProfile(coursePurchase.getTeacher()).apply {
                    setStatus(coursePurchase.getTeacherState().getValue())
                }
            } else null

        OfficialCourseSelectTeacher.open(
            activity, lastTeacher, coursePurchase.getCourseId(), mSelectTeacherSerialNumber
        )
    }

    override fun onQueryFinish(
        res: Boolean,
        isRefresh: Boolean,
        errorMsg: String?
    ) {
        // On refresh the free-trial tips are hidden and the header's empty state follows the item
        // count: 0 items sets empty, 1 or more clears it.
        if (isRefresh) {
            dataBindingView.freeTrialTipsView.visibility = View.GONE
            if (appointmentList?.itemCount() ?: 0 > 0) {
                headerView?.setSetEmpty(context, false)
            } else {
                headerView?.setSetEmpty(context, true)
            }
        }
        if (bIsPullDownRefresh) {
            UMAnalyticsHelper.reportEvent(activity, "my_reserve", "下啦刷新一次")
        }
        // The next-course plan is refreshed after every query, refresh or not. The flag is then
        // reset for the next pull-down.
        getNextCoursePlan()
        bIsPullDownRefresh = true
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag before the reload so it is not counted as a pull-down, then reloads the
        // AI list, next plan and class styles on every resume.
        bIsPullDownRefresh = false
        mAiClassroomListViewModel.getDataWithStatus(2, true, 2)
        getNextCoursePlan()
        mViewModel.getClassStyles(true)
        if (isFirstVisible) {
            showOfficeWeChatDialog()
            isFirstVisible = false
        }
    }
}
