/*
 * Shows a paged list of courses from MyCreatedCourseViewModel, whose items and isRefreshing flows
 * drive the Compose screen built in SetComposeContent. The list is refreshed each time the
 * activity resumes, after a successful set-top, and when class-course creation returns RESULT_OK.
 * Once the first load has ended with no courses, the list is replaced by a web prompt fragment;
 * that fragment is cached in webFragment and also gets first say over key presses. The title bar's
 * add button checks the privilege and offers two creation types. Each row opens the detail page on
 * click, offers set-top on long click, and can start a class course after a detail fetch.
 */
package com.obvalia.course.create.list

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import cn.cydevex.ui.widget.XCActionSheet
import cn.cydevex.ui.widget.XCEditSheet
import cn.cydevex.ui.widget.XCProgressHUD
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.profile.Privilege
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.BaseExportMethodFragment
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.activity.ShowNativeFragment
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.swiperefresh.SmartSwipeRefresh
import com.obvalia.compose.widget.swiperefresh.state.rememberSmartSwipeRefreshState
import com.obvalia.course.R
import com.obvalia.course.base.Course
import com.obvalia.course.create.CourseCreateActivity
import com.obvalia.course.create.model.CreateType
import com.obvalia.course.detail.CourseDetailOption
import com.obvalia.course.detail.single.official.OfficialCourseDetailActivity
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.course.operation.CourseOperation
import com.obvalia.course.operation.CourseOperation2
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.utils.dialog.SDAlertDlg
import com.obvalia.utils.storage.AppKeyValueStore

/**
 * 「我的创建课程」页（compose 版）。
 */
@Route(path = "/course/activity/my/created/compose", name = "我的课程")
class MyCreatedCourseComposeActivity : RendaVelBaseComposeActivity() {

    /**
     * 课程列表为空时展示的 web fragment 的容器 id。
     */
    val webFragmentContainerId: Int = View.generateViewId()
    /**
     * Web fragment for the empty state, created on first need and then reused whenever the empty
     * branch is composed again; onKeyDown also reads it, and it stays set even after the list
     * fills.
     */
    var webFragment: Fragment? = null

    /**
     * lateinit, so it must be assigned in initData before any composition or callback reads it, or
     * the read throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MyCreatedCourseViewModel

    /**
     * True only when the server profile's privilege is exactly kAuditThrough; any other value
     * blocks creation in handleCreateCourseClick.
     */
    private fun canCreateCourse(): Boolean {
        return ServerAccountProfile.getInstance().privilege == Privilege.kAuditThrough
    }

    /**
     * 点击列表中的某条课程项。
     *
     * @param course 被点击的课程数据。
     */
    private fun handleCourseClick(activity: Activity, course: Course) {
        UMAnalyticsHelper.reportEvent(activity, "Lesson_List_Page", "点击课程")
        // Parent builds look up a teacher status through the router before opening the detail
        // page; other builds pass the course unchanged to the ordinary detail page.
        if (BaseApp.isParentBuild()) {
            val param = Param()
            param.put("method", "getStatus")
            // Synchronous router call with method getStatus; the int read from "status" is
            // attached to the course copy passed on via withTeacherStatus.
            var teacherClass = RouterConstants.openUrl(
                activity, "/teacher_home/service/teacher/status", param
            ).data.optInt("status")
            // Official courses open the official detail page with isLive set; every other type
            // uses the ordinary detail page with channel kUnKnown.
            if (course.courseType == CourseType.kOfficial) {
                val courseDetailOption = CourseDetailOption()
                courseDetailOption.isLive = true
                OfficialCourseDetailActivity.start(
                    activity, course.withTeacherStatus(teacherClass),
                    null, courseDetailOption
                )
            } else {
                CourseDetailActivity.startWithChannel(activity, course.withTeacherStatus(teacherClass), Channel.kUnKnown, false)
            }
        } else {
            CourseDetailActivity.startWithChannel(activity, course, Channel.kUnKnown, false)
        }
    }

    /**
     * 点击某条课程后的"创建小班课"。
     *
     * @param course 被点击的课程数据。
     */
    private fun handleCreateClass(course: Course) {
        // The HUD is dismissed first thing in the callback, so it closes on both success and
        // failure.
        XCProgressHUD.show(this)
        val activity = this
        CourseOperation2.getCourseDetail(
            this,
            0,
            Channel.kAppLogic,
            course.courseId,
            0
        ) { task: HttpTask ->
            XCProgressHUD.dismiss(activity)
            val result = task.result
            if (result.success) {
                val ent = result.data.optJSONObject("ent")
                // Parses ent.info into the same Course object the row holds, so the create page
                // gets full detail rather than the list summary.
                course.parse(ent?.optJSONObject("info"))
                // Launched with K_REQUEST_CODE_CREATE_CLASS so that onActivityResult can refresh
                // the list when creation reports RESULT_OK.
                CourseCreateActivity.launch(
                    activity,
                    course, CreateType.kClassCourse, K_REQUEST_CODE_CREATE_CLASS
                )
            } else {
                RendavelToastUtils.showLENGTH_LONG(result.errorMessage())
            }
        }
    }

    /**
     * 点击顶栏"创建课程"：无权限时弹窗提示，否则弹出选择"创建普通课程"或"创建小班课"的操作单。
     */
    private fun handleCreateCourseClick(activity: Activity) {
        // The flag is stored before the privilege check, so the title-bar badge stays hidden on
        // later visits even if this tap only showed the no-privilege dialog.
        AppKeyValueStore.putBoolean(K_SP_KEY_CLICKED_CREATE, true)
        if (!canCreateCourse()) {
            SDAlertDlg.show(
                getString(R.string.course_create_no_privilege),
                activity, null
            ).setCancelable(false).setConfirmText(getString(R.string.confirm))
            return
        }

        val strings: MutableList<String> = ArrayList()
        val createOrdinary = getString(R.string.create_ordinary_course)
        val createClass = getString(R.string.create_class_course)
        strings.add(createOrdinary)
        strings.add(createClass)
        val activity1 = this
        // The callback matches the chosen label by string content against the two localized
        // labels; a label matching neither does nothing.
        XCActionSheet.show(activity, strings) { s2: String ->
            when (s2) {
                createOrdinary -> {
                    UMAnalyticsHelper.reportEvent(activity1, "Lesson_List_Page", "点击创建普通课程")
                    // Request code 0 is not matched in onActivityResult; the list catches up
                    // through the resume-driven refresh instead.
                    CourseCreateActivity.launch(
                        activity1,
                        null, CreateType.kOrdinaryCourse, 0
                    )
                }

                createClass -> {
                    UMAnalyticsHelper.reportEvent(activity1, "Lesson_List_Page", "点击创建小班课")
                    CourseCreateActivity.launch(
                        activity1,
                        null, CreateType.kClassCourse, 0
                    )
                }
            }
        }.setSupportImmersion(ImmersionUtil.supportImmersion())
    }

    /**
     * 点击某条课程后的"置顶"。
     *
     * @param course 被点击的课程数据。
     */
    private fun handleSetTop(activity: Activity, course: Course) {
        val list = mutableListOf<XCEditSheet.Item>()
        // A single-item sheet; the tag K_TAG_SET_TOP comes back in the callback to identify the
        // choice.
        list.add(XCEditSheet.Item(K_TAG_SET_TOP, getString(R.string.set_top)))
        XCEditSheet.show(activity, null, list
        ) { it: Int ->
            if (K_TAG_SET_TOP == it) {
                CourseOperation.setTop(activity,
                    course
                ) { it: HttpTask ->
                    val result = it.result
                    // On success the list is refreshed so the pinned course moves to its new
                    // position; on failure the server message is shown and nothing is reloaded.
                    if (result.success) {
                        UMAnalyticsHelper.reportEvent(activity, "teacher_homepage", "点击_置顶")
                        viewModel.refresh()
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(result.errorMessage())
                    }
                }
            }
        }
    }

    @Composable
    override fun SetComposeContent() {
        val context = LocalContext.current
        val activity = context as? Activity
        val dataList by viewModel.items.collectAsState()
        val courses = dataList.items
        val isRefreshing by viewModel.isRefreshing.collectAsState()
        val refreshState = rememberSmartSwipeRefreshState()
        // rememberSaveable keeps the badge state across configuration changes; it starts visible
        // only if the create button has never been tapped.
        var badgeVisible by rememberSaveable {
            mutableStateOf(!AppKeyValueStore.getBoolean(
                K_SP_KEY_CLICKED_CREATE, false
            ))
        }
        // 标记是否已完成首次加载，避免初始 loading 阶段误判为空态
        var hasLoadedOnce by rememberSaveable { mutableStateOf(false) }

        // Keyed on isRefreshing, so it reruns on every change and also once at first composition;
        // whenever refreshing is false it ends both swipe indicators and marks the first load
        // done.
        LaunchedEffect(isRefreshing) {
            if (!isRefreshing) {
                if (!hasLoadedOnce) {
                    hasLoadedOnce = true
                }
                refreshState.finishRefresh()
                refreshState.finishLoadMore()
            }
        }

        // 每次页面回到前台时刷新列表
        val lifecycleOwner = LocalLifecycleOwner.current
        LaunchedEffect(lifecycleOwner) {
            // The block runs each time the lifecycle reaches RESUMED, the first resume included,
            // and is cancelled when it drops below, so every return to the foreground triggers one
            // refresh.
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.refresh()
            }
        }
        GlobalTheme {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFF5F6F8)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MyCreatedCourseTitleBar(
                    count = courses.size,
                    badgeVisible = badgeVisible,
                    onAddClick = {
                        badgeVisible = false
                        activity?.let { handleCreateCourseClick(it) }
                    },
                    onBackClick = {
                        finish()
                    },
                )
                // Both conditions are needed: before the first load finishes the list is also
                // empty, and without hasLoadedOnce the web prompt would flash during the initial
                // loading.
                if (courses.isEmpty() && hasLoadedOnce) {
                    val fragment = remember {
                        // Falls back to building the fragment through ARouter only when no cached
                        // instance exists; the cast yields null if navigation returns something
                        // that is not a Fragment.
                        webFragment ?: (ARouter.getInstance().build("/webview/web/fragment/palfishwebview")
                            .withBoolean("fragmentShowNavBar", false)
                            .withString("url", RendaVelAppUrlSuffix.kCreateCoursePrompt.url())
                            .navigation() as? Fragment).also { webFragment = it }
                    }
                    // Hosts the fragment in the container whose id was generated once for this
                    // activity instance.
                    ShowNativeFragment(
                        this@MyCreatedCourseComposeActivity,
                        webFragmentContainerId, fragment
                    )
                } else {
                    // Pull-to-refresh is turned off here, and load-more is enabled only while
                    // dataList.hasMore is true.
                    SmartSwipeRefresh(
                        modifier = Modifier.fillMaxSize(),
                        onRefresh = { viewModel.refresh() },
                        onLoadMore = { viewModel.loadMore() },
                        state = refreshState,
                        isNeedRefresh = false,
                        isNeedLoadMore = dataList.hasMore,
                    ) {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 16.dp),
                        ) {
                            // Fixed string keys keep the spacer and notice items stable while
                            // course rows are inserted or removed.
                            item(key = "top_space") {
                                Spacer(modifier = Modifier.height(16.dp))
                            }
                            item(key = "notice") {
                                // Courses can be empty in this branch only before the first load
                                // finishes; then the notice stands alone with all four corners
                                // rounded and no divider, otherwise only its top corners are
                                // rounded to join the first row.
                                val noticeShape = if (courses.isEmpty()) {
                                    RoundedCornerShape(12.dp)
                                } else {
                                    RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                                }
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(noticeShape)
                                        .background(Color.White),
                                ) {
                                    CourseCreateNotice(onClick = {
                                        UMAnalyticsHelper.reportEvent(
                                            this@MyCreatedCourseComposeActivity,
                                            "Lesson_List_Page", "课程创建须知点击"
                                        )
                                        ARouter.getInstance()
                                            .build("/webview/web/webview")
                                            .withString(
                                                "url",
                                                RendaVelAppUrlSuffix.kCreateCoursePrompt.url()
                                            )
                                            .navigation()
                                    })
                                    if (courses.isNotEmpty()) {
                                        Divider(
                                            modifier = Modifier.padding(start = 15.dp),
                                            color = Color(0xFFEEEEEE),
                                            thickness = 0.5.dp
                                        )
                                    }
                                }
                            }
                            // Course ids serve as item keys, so the list must hold no duplicate
                            // courseId, since LazyColumn rejects repeated keys.
                            itemsIndexed(items = courses, key = { _, course -> course.courseId }) { index, course ->
                                val isLast = index == courses.lastIndex
                                CourseListItem(
                                    course = course,
                                    isLast = isLast,
                                    onClick = {
                                        activity?.let { handleCourseClick(it, course) }
                                    },
                                    onLongClick = {
                                        if (course.ownerId == AccountImpl.getImpl().userId
                                            && !course.isTop
                                            && !course.isLocked()
                                        ) {
                                            activity?.let { handleSetTop(it, course) }
                                        }
                                    },
                                    onCreateClass = { handleCreateClass(course) },
                                )
                            }
                            item(key = "bottom_space") {
                                Spacer(modifier = Modifier.height(20.dp))
                            }
                        }
                    }
                }
            }
        }
    }


    override fun initData(): Boolean {
        // Creates the view model for this activity before calling the base initData, and returns
        // whatever the base returns.
        viewModel = RendaVelViewModel.instance(
            application,
            this, MyCreatedCourseViewModel::class.java,
            this
        )
        UMAnalyticsHelper.reportEvent(this, "Lesson_List_Page", "页面进入")
        return super.initData()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the class-course launch from handleCreateClass uses this request code, and a
        // cancelled or failed result leaves the list as it is.
        if (requestCode == K_REQUEST_CODE_CREATE_CLASS && resultCode == RESULT_OK) {
            viewModel.refresh()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = webFragment
        // Applies to every key while a cached fragment of this type exists: if runFragmentMethod
        // returns true the key goes on to normal activity handling, otherwise the activity
        // consumes it.
        if (fragment is BaseExportMethodFragment) {
            if (fragment.runFragmentMethod(Param())) {
                return super.onKeyDown(keyCode, event)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Tag compared in the handleSetTop sheet callback.
         */
        private const val K_TAG_SET_TOP = 1
        /**
         * Key under which tapping the create button is stored; its absence makes the badge show.
         */
        private const val K_SP_KEY_CLICKED_CREATE = "create_course"
        /**
         * Request code shared by handleCreateClass and onActivityResult.
         */
        private const val K_REQUEST_CODE_CREATE_CLASS = 1000
    }
}
