/*
 * Fragment that lists the user's purchased courses in a refreshable list and routes each course
 * that lacks a level or a teacher into the matching selection flow. initData builds the
 * CoursePurchaseList and queues its first refresh, and initViews must come after it because it
 * dereferences that list with !!. initViews also registers this fragment as the list's update
 * listener, wires the adapter and its callbacks, and sets up the two action buttons. The course
 * waiting for a choice is held in mCoursePurchaseNeedTeacher until onActivityResult sees the
 * chosen level. releaseViews undoes the registration and clears the list view.
 */
package com.obvalia.course.buy

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import cn.cydevex.ui.widget.queryview.view.LinearRecycleView
import cn.weldalor.im.chat.utils.LocalIdCreator
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.constants.CallEventType
import com.obvalia.baselogic.fragment.BaseFragment
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.course.R
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.base.Level
import com.obvalia.course.buy.adapter.MyPurchasedCourseAdapter
import com.obvalia.course.buy.callbacks.OpenScheduleTableCall
import com.obvalia.course.buy.model.CoursePurchaseList
import com.obvalia.course.buy.viewmodel.OrderDeadlineViewModel
import com.obvalia.course.databinding.CourseFragmentMyPurchasedCourseBinding
import com.obvalia.course.interfaces.OnNoTeacherCourseCall
import com.obvalia.course.level.OfficialCourseLevelSelectActivity
import com.obvalia.course.model.LessonEvent
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.TradeService
import com.obvalia.utils.Event

/**
 * Registered with ARouter, so other modules can open this fragment by its path string.
 */
@Route(name = "我购买的课程列表页", path = "/course/fragment/purchased/lessons")
class MyPurchasedLessonsFragment :
    BaseFragment<CourseFragmentMyPurchasedCourseBinding>(),
    BaseList.OnListUpdateListener {

    /**
     * Set by both adapter callbacks and read in onActivityResult, so it holds whichever course
     * last asked for a level or a teacher; it stays null until one does.
     */
    private var mCoursePurchaseNeedTeacher: CoursePurchase? = null

    private lateinit var myPurchasedCourseAdapter: MyPurchasedCourseAdapter

    private var coursePurchaseList: CoursePurchaseList? = null

    /**
     * Generated once per initData and sent as requestNumber with every teacher-selection request
     * from this fragment.
     */
    private var mSelectTeacherSerialNumber = 0L

    override fun getLayoutResId(): Int = R.layout.course_fragment_my_purchased_course

    override fun initData(): Boolean {
        mSelectTeacherSerialNumber = LocalIdCreator.getInstance().generateId()
        // Created for the current account's uid; initViews registers this fragment on it and hands
        // it to both the adapter and the list view.
        coursePurchaseList = CoursePurchaseList(
            AccountImpl.getImpl().uid,
            0, true
        )
        // Posted rather than run inline, so the first refresh happens on a later main-thread
        // message; the deadline cache is cleared along with every list refresh in this class.
        dataBindingView.purchase.post {
            dataBindingView.purchase.refresh()
            OrderDeadlineViewModel.clearCache()
        }

        return true
    }

    override fun initViews() {
        coursePurchaseList?.registerOnListUpdateListener(this)
        // Only pull-down has an effect here, and it only reports an analytics event; the list view
        // does the refresh itself.
        dataBindingView.purchase.setOnRefreshListener(object :
            BaseRefreshRecyclerView.OnRefreshListener<LinearRecycleView> {
            override fun onPullDownToRefresh(refreshView: BaseRefreshRecyclerView<LinearRecycleView>?) {
                UMAnalyticsHelper.reportEvent(
                    "my_course_buy", "下拉刷新一次"
                )
            }

            override fun onPullUpToRefresh(refreshView: BaseRefreshRecyclerView<LinearRecycleView>?) {
            }
        })

        myPurchasedCourseAdapter = MyPurchasedCourseAdapter(
            requireActivity(),
            Channel.kPurchased,
            coursePurchaseList!!,
            object : OnNoTeacherCourseCall {
                // Opens level selection with the course's levels; the choice arrives in
                // onActivityResult under request code 1001.
                override fun onNoLevelCourseCall(coursePurchase: CoursePurchase) {
                    mCoursePurchaseNeedTeacher = coursePurchase
                    // the selected level comes back in onActivityResult with request code 1001
                    OfficialCourseLevelSelectActivity.launch(
                        this@MyPurchasedLessonsFragment.activity,
                        null, coursePurchase.course.levels, 1001
                    )
                }

                override fun onNoTeacherCourseCall(coursePurchase: CoursePurchase) {
                    mCoursePurchaseNeedTeacher = coursePurchase
                    // Builds the profile to pre-select from the course's current teacher, copying
                    // the course's status value into it.
                    val profile = mCoursePurchaseNeedTeacher?.let {
                        ServicerProfile(coursePurchase.teacher).apply { status = coursePurchase.statusInfo.value }
                    }
                    selectTeacher(coursePurchase, profile)

                }
            }
        )

        myPurchasedCourseAdapter.setUMAnalytics("my_course_buy", "点击课程")
        // Schedule-table requests go through the fragment transactor when one is attached;
        // otherwise they fall back to the router with no context, using the same path and option.
        myPurchasedCourseAdapter.openScheduleTableCall = object : OpenScheduleTableCall {
            override fun openScheduleTableCallListener(otherScheduleTableOption: OtherScheduleTableOption) {
                val option = Param()
                option.put(OPTION, otherScheduleTableOption)

                // Copied to a local so the null check also lets the compiler smart-cast it.
                val transactor = mFragmentTransactor
                if (transactor != null) {
                    transactor.transactActivity(
                        "/base_appointment/schedule/activity/otherscheduletable",
                        option
                    )
                } else {
                    RouterConstants.openUrl(
                        null,
                        "/base_appointment/schedule/activity/otherscheduletable",
                        option
                    )
                }
            }
        }

        // Binds the list to the view once the adapter exists; the adapter needs the non-null list.
        dataBindingView.purchase.init(coursePurchaseList, myPurchasedCourseAdapter)

        // Both button labels and the secondary click action depend on the VIP result given to this
        // callback, so they are set only when it arrives.
        SSLevelStudentChecker.checkVip { isVip: Boolean ->
            dataBindingView.add.apply {
                if (isVip) setText(R.string.vip_main_action) else setText(R.string.normal_main_action)
            }

            dataBindingView.addSecondary.apply {
                if (isVip) setText(R.string.vip_single_class_appointment) else setText(R.string.free_trial_lesson)
                // International students never see the secondary button, whatever their VIP state.
                if (InterStudentHelper.isInterStudent()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                }
                setOnClickListener {
                    // Uses the isVip value captured when the check returned, not a fresh check at
                    // click time.
                    if (isVip) {
                        val param = Param()
                        param.put("method", "singleClassAppointment")
                        RouterConstants.openUrl(
                            this@MyPurchasedLessonsFragment.activity,
                            "/junior_appointment/service/appointment/course",
                            param
                        )
                    } else {
                        RouterConstants.openWebPage(
                            this@MyPurchasedLessonsFragment.activity,
                            FreeTrialUrlProvider.getFreeTrialJuniorUrl(4),
                            Param()
                        )
                    }
                }
            }
        }
    }

    /**
     * Opens single-teacher selection with this fragment's serial number and request code 1;
     * onActivityResult here acts only on 1001, so this selection's result is not handled in this
     * class.
     */
    private fun selectTeacher(
        coursePurchase: CoursePurchase,
        profile: ServicerProfile?
    ) {
        val param = Param()
        param.put("currentTeacher", profile)
        param.put("courseId", coursePurchase.courseId)
        param.put("requestNumber", mSelectTeacherSerialNumber)
        param.put("sid", coursePurchase.sid)
        param.put("stype", coursePurchase.stype)
        param.put("ctype", coursePurchase.courseType.value)
        param.put("requestCode", 1)
        RouterConstants.openUrl(
            this@MyPurchasedLessonsFragment.activity,
            "/junior_appointment/select/single/teacher",
            param
        )
    }


    /**
     * Undoes the listener registration from initViews and clears the list and the deadline cache.
     */
    override fun releaseViews() {
        coursePurchaseList?.unregisterOnListUpdateListener(this)
        dataBindingView.purchase.clear()
        OrderDeadlineViewModel.clearCache()
    }

    /**
     * Session updates and refunds both reload the list and clear the deadline cache; any other
     * event goes to the base class.
     */
    override fun onEventMainThread(event: Event) {
        if (CallEventType.kSessionUpdate == event.type
            || LessonEvent.kEventRefundLesson == event.type
        ) {
            dataBindingView.purchase.refresh()
            OrderDeadlineViewModel.clearCache()
        } else {
            super.onEventMainThread(event)
        }
    }

    /**
     * Shows the empty view and blocks pull-down when the list has no items; a null list counts as
     * 0. For example, 0 items gives the empty view VISIBLE and pull-down disabled, and 3 items
     * gives GONE and pull-down enabled.
     */
    override fun onListUpdate() {
        dataBindingView.empty.visibility =
            if ((coursePurchaseList?.itemCount() ?: 0) > 0) {
                dataBindingView.purchase.enablePullDownRefresh()
                View.GONE
            } else {
                dataBindingView.purchase.disablePullDownRefresh()
                View.VISIBLE
            }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == 1001) {
            // The safe cast yields null when the extra is missing or is not a Level, and then
            // nothing below runs.
            val level = data.getSerializableExtra("selected_level") as? Level
            level?.let { lv ->
                mCoursePurchaseNeedTeacher?.let { coursePurchase ->
                    coursePurchase.levelId = lv.id
                    // If the route gives no service, the update and its refresh are skipped, but
                    // the call page below still opens.
                    ARouter.getInstance().build("/course/service/update/purchase/info")
                        .navigation()
                        ?.let { tradeService ->
                            (tradeService as TradeService).run {
                                updateCoursePurchase(
                                    coursePurchase.courseId,
                                    coursePurchase.sid,
                                    coursePurchase.stype,
                                    coursePurchase.courseType.value,
                                    lv.id,
                                    coursePurchase.teacher.uid
                                ) {
                                  // The list reloads only when the update service calls back.
                                  dataBindingView.purchase.refresh()
                                }
                            }
                        }
                    // Opens the call page right away in the same pass, without waiting for the
                    // update to finish, passing the held course with its new levelId.
                    this@MyPurchasedLessonsFragment.activity?.let {
                        val param = Param()
                        param.put("profile", ServicerProfile(coursePurchase.teacher))
                        param.put("purchase", coursePurchase)
                        RouterConstants.openUrl(it, "/freetalk/service/call/course", param)
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Key under which the schedule-table option is passed to the route.
         */
        private const val OPTION: String = "option"
    }
}
