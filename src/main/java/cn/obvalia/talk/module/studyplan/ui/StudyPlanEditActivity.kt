/*
 * Shows one teacher's bookable time slots for a chosen weekday in a three-column grid, along with
 * a badge counting the schedules already chosen. onCreate injects the route extras, registers the
 * view model observers and then calls refreshTeacherView, which asks the view model to load
 * teacher times and schedules. The LiveData results fill teacherTime and teacherSchedules. Weekday
 * taps pick which TeacherTime entry the adapter shows. Changing the teacher goes out through an
 * ARouter route and comes back in onActivityResult. Every way of leaving passes through
 * confirmExit, which shows a non-cancelable confirmation dialog whenever schedules exist.
 */
package cn.obvalia.talk.module.studyplan.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.ResourceUtils
import app.base.image.ImageLoader
import app.shadow.widget.view.background.ShadowBackgroundBuilder
import app.talk.parent.R
import app.talk.parent.databinding.ParentActivityStudyPlanEditBinding
import app.talk.parent.module.studyplan.adapter.StudyPlanAdapter
import app.talk.parent.module.studyplan.util.StudyPlanTimeUtil
import app.talk.parent.module.studyplan.viewmodel.StudyPlanEditViewModel
import app.talk.parent.utils.track.EventTracker

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.appointment.dialog.FollowFranchiseeDialogFragment
import cn.obvalia.talk.module.course.detail.single.official.TeacherSelection
import cn.obvalia.talk.module.studyplan.model.RecommendationSchedule
import cn.obvalia.talk.module.studyplan.model.TeacherSchedule
import cn.obvalia.talk.module.studyplan.model.TeacherTime
import cn.obvalia.talk.module.studyplan.widget.BottomShadowPopupView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lxj.xpopup.XPopup
import com.talkcore.router.RouteManager
import com.talkcore.ui.base.page.BaseActivity
import com.talkcore.ui.data.profile.RatingOwner
import com.obvalia.talk.baseui.utils.PreferenceUtils
import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.event.EventListener

import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Acts as click handler for the teacher, weekday and schedule views, and as the popup listener
 * whose onShown and onDismiss callbacks keep isExpanded in step with the schedule popup.
 */
@Route(path = "/talk/parent/studyplanedit", name = "固定预约编辑页面")
class StudyPlanEditActivity : BaseActivity<StudyPlanEditViewModel, ParentActivityStudyPlanEditBinding>(),
    View.OnClickListener, EventListener, BottomShadowPopupView.PopupListener {

    @Autowired(name = "id")
    @JvmField
    var id = 0L

    @Autowired(name = "recommendationSchedule")
    @JvmField
    var recommendationSchedule: RecommendationSchedule? = null

    /**
     * The teacher on display. refreshTeacherView treats null or an id of 0 or less as "no
     * teacher", and onActivityResult replaces it after a different teacher is picked.
     */
    @Autowired(name = "servicerProfile")
    @JvmField
    var servicerProfile: RatingOwner? = null

    private lateinit var mAdapter: StudyPlanAdapter
    /**
     * Holds one entry per weekday, indexed by day. The teacherTimesData observer replaces it as a
     * whole, and every read first checks that size is greater than day.
     */
    private var teacherTime: ArrayList<TeacherTime> = ArrayList()
    /**
     * The latest list from teacherSchedulesData. A non-empty list makes confirmExit show the
     * dialog and lets the schedule popup open.
     */
    private var teacherSchedules: ArrayList<TeacherSchedule> = ArrayList()
    /**
     * True only between the popup's onShown and onDismiss callbacks, so a repeated tap on
     * vSchedule cannot open a second popup.
     */
    private var isExpanded = false

    // Selected weekday: 0 = Sunday, 1 = Monday ... 6 = Saturday
    private var day = 1

    /**
     * Defaults to -1 when the extra is missing. It is passed to the adapter, and the value 7 hides
     * the change-teacher button.
     */
    @JvmField
    @Autowired(name = "source")
    var source: Int = -1

    /**
     * When non-empty, this is opened through the web route after the user confirms leaving.
     */
    @JvmField
    @Autowired(name = "installurl")
    var installurl: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.parent_activity_study_plan_edit
    }

    override fun initData(): Boolean {
        return true
    }

    override fun initViews() {
        // Reads source straight from the intent, with the same -1 default the injector uses, so
        // the adapter below gets it even before injection has run.
        source = intent.getIntExtra("source", -1)
        // Starts with an empty TeacherTime, so the grid shows nothing until the teacherTimesData
        // observer or selectDay supplies the chosen day's entry.
        mAdapter = StudyPlanAdapter(mViewModel, servicerProfile, TeacherTime(0, arrayListOf()), source)
        mBindingView.recyclerView.adapter = mAdapter
        val layoutManager = object : GridLayoutManager(this, 3, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        // With three columns, a type-1 item takes all 3 spans and every other item takes 1, so
        // ordinary slots lay out three per row.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 1 spans the whole row
                return if (mAdapter.getItemViewType(position) == 1) {
                    layoutManager.spanCount
                } else {
                    1
                }
            }
        })
        mBindingView.recyclerView.layoutManager = layoutManager


        // The banner is considered only while the stored preference allows it. Otherwise it is
        // hidden at once and forbiddenTipsData is not observed.
        if (PreferenceUtils.isShowForbiddenTips()) {
            mViewModel.forbiddenTipsData.observe(this@StudyPlanEditActivity, { b ->
                if (b != null && b.needshowalert) {
                    mBindingView.constrainBannerContent.visibility = VISIBLE
                    // The close icon hides the banner for this screen only and leaves the
                    // preference as it was.
                    mBindingView.ivClose.setOnClickListener {
                        mBindingView.constrainBannerContent.visibility = View.GONE
                    }
                    mBindingView.constrainBannerContent.setOnClickListener {
                        // Confirming the dialog hides the banner and clears the preference, so
                        // later visits take the else branch below and never observe the data.
                        FollowFranchiseeDialogFragment.show(getActivity(), b.textalert,
                            b.textalertcolor, "#FF5532") {
                            mBindingView.constrainBannerContent.visibility = View.GONE
                            PreferenceUtils.setShowForbiddenTips(false)
                        }
                    }
                    mBindingView.tvTipsContent.text = b.textmarquee
                    // The selected and focusable flags let the TextView run marquee scrolling for
                    // the textmarquee text.
                    mBindingView.tvTipsContent.isSelected = true
                    mBindingView.tvTipsContent.isFocusable = true
                    mBindingView.tvTipsContent.isFocusableInTouchMode = true
                } else {
                    mBindingView.constrainBannerContent.visibility = View.GONE
                }
            })
        } else {
            mBindingView.constrainBannerContent.visibility = View.GONE
        }


    }

    /**
     * Shows the teacher card when a valid teacher is set, or the empty panel otherwise. In both
     * cases it wires the edit button and the time zone note.
     */
    private fun refreshTeacherView() {
        // An id of 0 or below counts as no teacher, just like null.
        if (servicerProfile != null && servicerProfile!!.id > 0) {
            ImageLoader.getInstance().loadImage(servicerProfile?.avatarUrl, mBindingView.ivAvatar, R.mipmap.default_avatar)
            mBindingView.tvTeacherName.text = servicerProfile?.name
            // Gender 1 puts the male icon after the name, 2 the female icon, and any other value
            // removes the drawable.
            when (servicerProfile!!.gender) {
                1 -> {
                    mBindingView.tvTeacherName
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male_icon, 0)
                }
                2 -> {
                    mBindingView.tvTeacherName
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female_icon, 0)
                }
                else -> {
                    mBindingView.tvTeacherName
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }

            mBindingView.tvTeacherTitle.text = servicerProfile?.title
            mBindingView.clRootView.visibility = VISIBLE
            mBindingView.clEmptyRootView.visibility = GONE

            // These results come back through the teacherTimesData and teacherSchedulesData
            // observers registered in onCreate.
            mViewModel.loadTeacher(servicerProfile!!.id)
            mViewModel.loadSchedules()
        } else {
            mBindingView.clRootView.visibility = GONE

            // The top padding is reduced by the shadow's vertical offset. For example, at 3 px per
            // dp, padding is 21 px, the top padding is 18 px and the shadow shifts down 3 px.
            val padding = AutoSizeUtils.dp2px(this, 7f)
            val stroke = AutoSizeUtils.dp2px(this, 1f)
            mBindingView.tvTips1.setPadding(padding, padding - stroke, padding, padding)
            val backgroundCreator = ShadowBackgroundBuilder(mBindingView.tvTips1)
            backgroundCreator.setBackgroundColor(Color.parseColor("#ffffff"))
            backgroundCreator.setOffsetX(0)
            backgroundCreator.setOffsetY(stroke)
            backgroundCreator.setShadowColor(ResourceUtils.getColor(this, R.color.black_10))
            backgroundCreator.setShadowRadius(padding)
            backgroundCreator.setCornerRadius(ResourceUtils.getDimension(this, R.dimen.space_10).toInt())
            backgroundCreator.build()

            mBindingView.clEmptyRootView.visibility = VISIBLE
        }

        mBindingView.tvEdit.visibility = VISIBLE
        // The edit button leaves through confirmExit, just as back does, but it logs a different
        // tracking label.
        mBindingView.tvEdit.setOnClickListener {
            EventTracker.track(this, "Bind_Study_Plan", "用户编辑后再完成")
            confirmExit()
        }
        // Nothing here makes the button visible again, so with source 7 it stays hidden for the
        // rest of the screen's life.
        if (source == 7) mBindingView.tvChangeTeacher.visibility = View.GONE
        // Uses the device's default time zone, with its standard-time long name, as the zone shown
        // in the note.
        mBindingView.tvStartTimeDes.text = String.format(Locale.getDefault(), "所有时间均按“%s”时区显示", TimeZone.getDefault().getDisplayName(false, TimeZone.LONG))
    }

    override fun initObserver() {
    }

    override fun supportDataBinding(): Boolean {
        return true
    }

    /**
     * Back and cancel both go through the onBackPressed override, so they are tracked and pass
     * through confirmExit.
     */
    override fun registerListeners() {
        mBindingView.ivBack.setOnClickListener {
            onBackPressed()
        }
        mBindingView.tvCancel.setOnClickListener {
            onBackPressed()
        }

        mBindingView.tvChangeTeacher.setOnClickListener(this)

        mBindingView.vSelectTeacher.setOnClickListener(this)
        mBindingView.vMon.setOnClickListener(this)
        mBindingView.vTue.setOnClickListener(this)
        mBindingView.vWed.setOnClickListener(this)
        mBindingView.vThu.setOnClickListener(this)
        mBindingView.vFri.setOnClickListener(this)
        mBindingView.vSat.setOnClickListener(this)
        mBindingView.vSun.setOnClickListener(this)
        mBindingView.vSchedule.setOnClickListener(this)
    }

    override fun getViews() {
    }

    /**
     * Marks the popup as open and switches the toggle's label and icon to their collapse state.
     */
    override fun onShown() {
        isExpanded = true
        mBindingView.tvShow.text = "收起"
        mBindingView.ivShow.setImageDrawable(getDrawable(R.drawable.parent_icon_study_plan_edit_dismiss))
    }

    /**
     * Only a successful result carrying a selectTeacherObject is handled; every other result is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data?.getSerializableExtra("selectTeacherObject") != null) {
                val selectTeacherObject = data.getSerializableExtra("selectTeacherObject") as TeacherSelection
                // Accepts the pick only when it is for the course in AppInstances.scheduleOption
                // and the teacher actually differs, so re-picking the same teacher changes
                // nothing.
                if (selectTeacherObject.courseId == AppInstances.scheduleOption.courseId &&
                    AppInstances.scheduleOption.currentTeacher.id != selectTeacherObject.teacher.id
                ) {
                    this.servicerProfile = selectTeacherObject.teacher
                    // The shared scheduleOption is updated too, so the next teacher selection
                    // starts from the new teacher.
                    AppInstances.scheduleOption.currentTeacher = selectTeacherObject.teacher
                    refreshTeacherView()
                    // A fresh adapter with an empty TeacherTime clears the old teacher's slots
                    // until loadTeacher delivers the new ones.
                    mAdapter = StudyPlanAdapter(mViewModel, servicerProfile, TeacherTime(0, arrayListOf()), source)
                    mBindingView.recyclerView.adapter = mAdapter

                    ImageLoader.getInstance().loadImage(servicerProfile?.avatarUrl, mBindingView.ivAvatar, R.mipmap.default_avatar)
                    mBindingView.tvTeacherName.text = servicerProfile?.name
                    mBindingView.tvTeacherTitle.text = servicerProfile?.title
                    mViewModel.loadTeacher(servicerProfile!!.id)
                }
            }
        }
    }

    /**
     * Every back press is tracked and then handed to confirmExit instead of closing directly.
     */
    override fun onBackPressed() {
        EventTracker.track(this, "Bind_Study_Plan", "用户编辑后点返回")
        confirmExit()
    }

    /**
     * With no chosen schedules the screen closes normally. Otherwise a dialog reports the count,
     * and the screen closes only after it is confirmed.
     */
    private fun confirmExit() {
        if (teacherSchedules.size == 0) {
            super.onBackPressed()
        } else {
            // The highlight starts where the closing sentence begins inside unusedDesc, so that
            // sentence is drawn in main_red.
            val unusedDesc = "系统已经为您锁定${teacherSchedules.size}个时间，请留意预约状态通知并督促宝贝及时上课。如果需要调整上述计划，请尽快联系您的班主任~"
            val unusedDialog =
                AlertDialogUtil.show("固定预约成功！", SpanStyler.highlight(unusedDesc.indexOf("如果需要调整上述计划，请尽快联系您的班主任~"), 22, unusedDesc, resources.getColor(R.color.main_red)), this, object : AlertDialogUtil.OnAlertDlgClickListener {
                    override fun onAlertDlgClicked(confirmed: Boolean) {
                        try {
                            if (confirmed) {
                                // Calls the base onBackPressed directly, skipping this class's
                                // override, so confirming does not reopen the dialog.
                                super@StudyPlanEditActivity.onBackPressed()
                                if (!TextUtils.isEmpty(installurl)) {
                                    RouteManager.getInstance().openUrl(this@StudyPlanEditActivity, "/web?url=$installurl")
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
            // The dialog cannot be cancelled and shows only the confirm button, so confirming is
            // the only way to close it.
            unusedDialog.setCancelable(false)
            unusedDialog.setConfirmText("确定")
            unusedDialog.setConfirmTextStyle(1)
            unusedDialog.setCancelButtonVisible(false)
        }
    }

    /**
     * Marks the popup as closed and restores the toggle's label and icon to their expand state.
     */
    override fun onDismiss() {
        isExpanded = false
        mBindingView.tvShow.text = "展开"
        mBindingView.ivShow.setImageDrawable(getDrawable(R.drawable.parent_icon_study_plan_edit_show))
    }

    @AutoClick
    override fun onClick(v: View) {
        ClickTracker.trackClick(v)
        when (v.id) {
            // Opens teacher selection for the current course with request code 0. The chosen
            // teacher comes back in onActivityResult.
            R.id.tvChangeTeacher, R.id.vSelectTeacher -> {
                try {
                    val scheduleOption = AppInstances.scheduleOption
                    ARouter.getInstance()
                        .build("/talk/appointment/select/single/teacher")
                        .withSerializable("currentTeacher", scheduleOption.currentTeacher)
                        .withLong("courseId", scheduleOption.courseId)
                        .withLong("requestNumber", scheduleOption.requestNumber)
                        .withLong("from", 1L)
                        .navigation(getActivity(), 0)
                } catch (e: Exception) {
                }
            }
            // unselectDay must run before day changes, because it restores the style of the day
            // that is still stored. selectDay then styles the new day and loads its slots.
            R.id.v_mon -> {
                unselectDay()
                day = 1
                selectDay()
            }
            R.id.v_tue -> {
                unselectDay()
                day = 2
                selectDay()
            }
            R.id.v_wed -> {
                unselectDay()
                day = 3
                selectDay()
            }
            R.id.v_thu -> {
                unselectDay()
                day = 4
                selectDay()
            }
            R.id.v_fri -> {
                unselectDay()
                day = 5
                selectDay()
            }
            R.id.v_sat -> {
                unselectDay()
                day = 6
                selectDay()
            }
            R.id.v_sun -> {
                unselectDay()
                // Sunday is index 0, matching the indexing of teacherTime.
                day = 0
                selectDay()
            }
            // Opens the popup anchored at the tapped view only when there is at least one schedule
            // and no popup is already open.
            R.id.vSchedule -> {
                if (teacherSchedules.size > 0 && !isExpanded) {
                    val builder = XPopup.Builder(this)
                    builder.atView(v)
                    val pop = BottomShadowPopupView(this, teacherSchedules, mViewModel, this, servicerProfile)
                    builder.asCustom(pop)
                    pop.show()
                }
            }
        }
    }

    /**
     * Restores the plain background and text colours of whichever weekday day currently names.
     * Values outside 0..6 change nothing.
     */
    private fun unselectDay() {
        when (day) {
            0 -> {
                mBindingView.vSun.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day)
                mBindingView.tvSun.setTextColor(resources.getColor(R.color.c_252525))
                mBindingView.tvSunHint.setTextColor(resources.getColor(R.color.c_ff666666))
            }
            1 -> {
                mBindingView.vMon.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day)
                mBindingView.tvMon.setTextColor(resources.getColor(R.color.c_252525))
                mBindingView.tvMonHint.setTextColor(resources.getColor(R.color.c_ff666666))
            }
            2 -> {
                mBindingView.vTue.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day)
                mBindingView.tvTue.setTextColor(resources.getColor(R.color.c_252525))
                mBindingView.tvTueHint.setTextColor(resources.getColor(R.color.c_ff666666))
            }
            3 -> {
                mBindingView.vWed.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day)
                mBindingView.tvWed.setTextColor(resources.getColor(R.color.c_252525))
                mBindingView.tvWedHint.setTextColor(resources.getColor(R.color.c_ff666666))
            }
            4 -> {
                mBindingView.vThu.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day)
                mBindingView.tvThu.setTextColor(resources.getColor(R.color.c_252525))
                mBindingView.tvThuHint.setTextColor(resources.getColor(R.color.c_ff666666))
            }
            5 -> {
                mBindingView.vFri.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day)
                mBindingView.tvFri.setTextColor(resources.getColor(R.color.c_252525))
                mBindingView.tvFriHint.setTextColor(resources.getColor(R.color.c_ff666666))
            }
            6 -> {
                mBindingView.vSat.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day)
                mBindingView.tvSat.setTextColor(resources.getColor(R.color.c_252525))
                mBindingView.tvSatHint.setTextColor(resources.getColor(R.color.c_ff666666))
            }
        }
    }

    /**
     * Highlights the weekday in day and then shows that day's slots, or hides the grid when there
     * are none.
     */
    private fun selectDay() {
        when (day) {
            0 -> {
                mBindingView.vSun.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day_select)
                mBindingView.tvSun.setTextColor(resources.getColor(R.color.c_ffffffff))
                mBindingView.tvSunHint.setTextColor(resources.getColor(R.color.c_ffffffff))
            }
            1 -> {
                mBindingView.vMon.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day_select)
                mBindingView.tvMon.setTextColor(resources.getColor(R.color.c_ffffffff))
                mBindingView.tvMonHint.setTextColor(resources.getColor(R.color.c_ffffffff))
            }
            2 -> {
                mBindingView.vTue.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day_select)
                mBindingView.tvTue.setTextColor(resources.getColor(R.color.c_ffffffff))
                mBindingView.tvTueHint.setTextColor(resources.getColor(R.color.c_ffffffff))
            }
            3 -> {
                mBindingView.vWed.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day_select)
                mBindingView.tvWed.setTextColor(resources.getColor(R.color.c_ffffffff))
                mBindingView.tvWedHint.setTextColor(resources.getColor(R.color.c_ffffffff))
            }
            4 -> {
                mBindingView.vThu.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day_select)
                mBindingView.tvThu.setTextColor(resources.getColor(R.color.c_ffffffff))
                mBindingView.tvThuHint.setTextColor(resources.getColor(R.color.c_ffffffff))
            }
            5 -> {
                mBindingView.vFri.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day_select)
                mBindingView.tvFri.setTextColor(resources.getColor(R.color.c_ffffffff))
                mBindingView.tvFriHint.setTextColor(resources.getColor(R.color.c_ffffffff))
            }
            6 -> {
                mBindingView.vSat.background = resources.getDrawable(R.drawable.parent_bg_study_plan_day_select)
                mBindingView.tvSat.setTextColor(resources.getColor(R.color.c_ffffffff))
                mBindingView.tvSatHint.setTextColor(resources.getColor(R.color.c_ffffffff))
            }
        }

        // The size check keeps the index in range. For example, if teacherTime holds 5 entries and
        // day is 6, the grid is hidden and the start time is cleared.
        if (teacherTime.size > day && teacherTime[day].items.size > 0) {
            // The start time is derived from the weekday and that entry's startexecstamp, and it
            // is shown as a date followed by a fixed suffix.
            val scheduleTime = StudyPlanTimeUtil.startTimeOf(day, teacherTime[day].startexecstamp)
            mBindingView.tvStartTime.text = String.format(Locale.getDefault(), "%s%s", TimeUtil.formatDate(scheduleTime, "-"), "开始")
            mBindingView.recyclerView.visibility = VISIBLE
            mAdapter.setTeacherTime(teacherTime[day])
            mAdapter.notifyDataSetChanged()
        } else {
            mBindingView.recyclerView.visibility = GONE
            mBindingView.tvStartTime.text = ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate, so the adapter fields are copied again below to
        // pick up the injected values. mAdapter is lateinit and must already be set by initViews.
        ARouter.getInstance().inject(this)
        mAdapter.servicerProfile = servicerProfile
        mAdapter.source = source

        // Each emission replaces teacherTime. If any weekday has slots, the time panel shows the
        // current day; otherwise the empty-time panel is shown.
        mViewModel.teacherTimesData.observe(this, {
            teacherTime = it
            var hasItems = false
            // hasItems becomes true when at least one weekday, not necessarily the selected one,
            // has a slot.
            for (time in teacherTime) {
                if (time.items.size > 0) hasItems = true
            }
            // When some day has slots but the current day does not, the start time is cleared, yet
            // the grid stays visible showing the adapter's previous TeacherTime.
            if (hasItems) {
                if (teacherTime.size > day && teacherTime[day].items.size > 0) {
                    val scheduleTime = StudyPlanTimeUtil.startTimeOf(day, teacherTime[day].startexecstamp)
                    mBindingView.tvStartTime.text = String.format(Locale.getDefault(), "%s%s", TimeUtil.formatDate(scheduleTime, "-"), "开始")
                    mAdapter.setTeacherTime(teacherTime[day])
                    mAdapter.notifyDataSetChanged()
                } else {
                    mBindingView.tvStartTime.text = ""
                }

                mBindingView.clNoTeacherTime.visibility = GONE
                mBindingView.clTeacherTime.visibility = VISIBLE
                mBindingView.recyclerView.visibility = VISIBLE
            } else {
                mBindingView.tvStartTime.text = ""
                mBindingView.clTeacherTime.visibility = GONE
                mBindingView.recyclerView.visibility = GONE

                // This uses the same shadow recipe as the empty teacher panel, with the top
                // padding reduced by the 1 dp offset.
                val padding = AutoSizeUtils.dp2px(this, 7f)
                val stroke = AutoSizeUtils.dp2px(this, 1f)
                mBindingView.clNoTeacherTime.setPadding(padding, padding - stroke, padding, padding)
                val backgroundCreator = ShadowBackgroundBuilder(mBindingView.clNoTeacherTime)
                backgroundCreator.setBackgroundColor(Color.parseColor("#ffffff"))
                backgroundCreator.setOffsetX(0)
                backgroundCreator.setOffsetY(stroke)
                backgroundCreator.setShadowColor(ResourceUtils.getColor(this, R.color.black_10))
                backgroundCreator.setShadowRadius(padding)
                backgroundCreator.setCornerRadius(ResourceUtils.getDimension(this, R.dimen.space_10).toInt())
                backgroundCreator.build()

                mBindingView.clNoTeacherTime.visibility = VISIBLE
            }
        })

        // Shows the count badge and the expand toggle only when schedules exist, and switches the
        // bar's background to match.
        mViewModel.teacherSchedulesData.observe(this, {
            if (it!!.size > 0) {
                mBindingView.vSelect.background = resources.getDrawable(R.drawable.parent_bg_study_plan_edit_schedule)
                mBindingView.tvShow.visibility = VISIBLE
                mBindingView.ivShow.visibility = VISIBLE
                mBindingView.vScheduleCount.visibility = VISIBLE
                mBindingView.tvScheduleCount.visibility = VISIBLE
                mBindingView.tvScheduleCount.text = it.size.toString()
            } else {
                mBindingView.vSelect.background = resources.getDrawable(R.drawable.parent_bg_study_plan_edit_no_schedule)

                mBindingView.tvShow.visibility = View.INVISIBLE
                mBindingView.ivShow.visibility = View.INVISIBLE
                mBindingView.vScheduleCount.visibility = View.INVISIBLE
                mBindingView.tvScheduleCount.visibility = View.INVISIBLE
            }
            // The list is stored last, and confirmExit and the schedule popup read it from here.
            teacherSchedules = it
        })

        // Runs after both observers are registered, so the results of the loads it starts reach
        // them.
        refreshTeacherView()
    }

}
