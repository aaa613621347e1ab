/*
 * Runs the home page of an interactive picture-book course picked by a routed kid. The page has
 * two tabs: a course tab with a horizontal appointment list and progress and reading-strategy
 * entries, and a record tab that drills down from levels to units to records. Four list models
 * (appointments, units, records, levels) reload with refresh(), and their update listeners copy
 * the results into the matching adapters and decide which RecyclerView shows. On the record tab
 * each step sets the next model's level or unit and refreshes it: first the level list, then the
 * unit list, then the record list. Resuming reloads appointments, schedule progress and the daily
 * tip and starts a 30-second appointment refresh loop that pausing cancels; creation loads a tips
 * dialog and a draggable advert banner.
 */
package cn.obvalia.talk.module.interactive_pic_book

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.common.ResourceUtils
import base.common.control.ClassRoomControl
import base.common.data.list.ListModel
import base.common.image.ImageLoader
import base.common.image.callback.ImageLoadCallback
import base.common.screen.ScreenUtil
import base.talk.app.R
import base.talk.app.module.course.helper.RatingDetailTeacherAdapter
import base.talk.app.module.course.helper.SoundPlayer
import base.talk.app.module.course.model.RatingInfo
import base.talk.app.stat.tracker.EventTracker
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.interactive_pic_book.api.CoursewareApi
import cn.obvalia.talk.module.interactive_pic_book.dialog.AppointmentLessonIntroDlg
import cn.obvalia.talk.module.interactive_pic_book.dialog.AppointmentMessageDlg
import cn.obvalia.talk.module.interactive_pic_book.dialog.AppointmentProgressDlg
import cn.obvalia.talk.module.interactive_pic_book.dialog.AppointmentTipsDlg
import cn.obvalia.talk.module.interactive_pic_book.model.AppointmentItem
import cn.obvalia.talk.module.interactive_pic_book.model.AppointmentList
import cn.obvalia.talk.module.interactive_pic_book.model.AppointmentRecord
import cn.obvalia.talk.module.interactive_pic_book.model.LevelList
import cn.obvalia.talk.module.interactive_pic_book.model.RecordList
import cn.obvalia.talk.module.interactive_pic_book.model.UnitList
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.utils.common.ViewMoveUtil
import com.obvalia.utils.EventMessage
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.toast.ToastUtil
import kotlin.jvm.JvmField
import org.json.JSONObject
import java.io.File

@Route(path = "/talk/interactive/ai/homepage")
class InteractivePictureBookHomepageActivity : BaseActivity() {

    /**
     * Filled from the routed "kid" parameter only when ARouter.inject runs in initData; it stays 0
     * otherwise, and initData reports 0 as failure.
     */
    @Autowired(name = "kid")
    @JvmField
    var courseId: Long = 0

    /**
     * Query models: each carries the course id, and the unit and record models also carry a level
     * or unit filter; refresh() reloads them, and the listeners registered in registerListeners
     * push the results to the adapters below.
     */
    private lateinit var mAppointmentList: AppointmentList
    private lateinit var mUnitList: UnitList
    private lateinit var mRecordList: RecordList
    private lateinit var mLevelList: LevelList
    private lateinit var mAppointmentListAdapter: Order
    private lateinit var mRecordListAdapter: RecordListAdapter
    private lateinit var mUnitListAdapter: ScheduleSlice
    private lateinit var mLevelListAdapter: LevelListAdapter

    private lateinit var textProgress: TextView
    private lateinit var textReadStrategy: TextView
    private lateinit var btnCourse: ImageView
    private lateinit var btnRecord: ImageView
    private lateinit var rvAppointment: RecyclerView
    private lateinit var rvRecord: RecyclerView
    private lateinit var rvUnit: RecyclerView
    private lateinit var rvLevel: RecyclerView
    private lateinit var clCourseSelected: ConstraintLayout
    private lateinit var clRecordSelected: ConstraintLayout
    private lateinit var imgBack: ImageView
    private lateinit var imgBlack: ImageView
    private lateinit var imgBackground: ImageView
    private lateinit var imgBackgroundTop: ImageView
    private lateinit var imgAdvert: LottieAnimationView
    private lateinit var imgNoRecord: ImageView
    /**
     * Maps a unit id to the position it was tapped at in the unit strip, so that reloading the
     * unit list can select the same unit again; entries are only ever added.
     */
    private val unitIndexMap = HashMap<Int, Int>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_interactive_picture_book_homepage_new
    }

    override fun getViews() {
        // The models capture courseId when they are built here, so they see the routed value only
        // if initData's injection has already run.
        mAppointmentList = AppointmentList(courseId)
        mUnitList = UnitList(courseId, 1)
        mRecordList = RecordList(courseId, 1)
        mLevelList = LevelList()
        imgBack = findViewById(R.id.img_back)
        imgBlack = findViewById(R.id.img_black)
        // The black notch filler stays hidden until the notch check in initViews shows it.
        imgBlack.visibility = View.GONE
        imgBackground = findViewById(R.id.img_background)
        imgBackgroundTop = findViewById(R.id.img_background_top)
        rvAppointment = findViewById(R.id.list_appointment)
        rvRecord = findViewById(R.id.rv_record)
        rvUnit = findViewById(R.id.rv_unit)
        rvLevel = findViewById(R.id.rv_level)
        textProgress = findViewById(R.id.text_progress)
        textReadStrategy = findViewById(R.id.text_read_strategy)
        btnCourse = findViewById(R.id.img_course_normal)
        btnRecord = findViewById(R.id.img_record_normal)
        clCourseSelected = findViewById(R.id.ll_course_selected)
        clRecordSelected = findViewById(R.id.ll_record_selected)
        imgAdvert = findViewById(R.id.img_advert)
        imgNoRecord = findViewById(R.id.img_no_record)
        // The page starts on the course tab: the course header is shown, and the record header and
        // empty-state image are hidden.
        imgNoRecord.visibility = View.GONE
        clCourseSelected.visibility = View.VISIBLE
        clRecordSelected.visibility = View.GONE
    }

    override fun initData(): Boolean {
        // Injection must come first because it is what sets courseId; a kid of 0 makes this return
        // false.
        ARouter.getInstance().inject(this)
        ClassRoomControl.setActive(true)
        return courseId != 0L
    }

    override fun initViews() {
        rvAppointment.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mAppointmentListAdapter = Order(this, arrayListOf())
        rvAppointment.adapter = mAppointmentListAdapter
        rvAppointment.h(EdgeSpacingDecoration(ResourceUtils.getDimension(this, R.dimen.space_21).toInt()))

        rvUnit.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mUnitListAdapter = ScheduleSlice(this, arrayListOf())
        rvUnit.adapter = mUnitListAdapter
        rvUnit.h(EdgeSpacingDecoration(ResourceUtils.getDimension(this, R.dimen.space_21).toInt()))

        rvRecord.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRecordListAdapter = RecordListAdapter(this, arrayListOf())
        rvRecord.adapter = mRecordListAdapter
        rvRecord.h(EdgeSpacingDecoration(ResourceUtils.getDimension(this, R.dimen.space_21).toInt()))

        rvLevel.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mLevelListAdapter = LevelListAdapter(this, arrayListOf())
        rvLevel.adapter = mLevelListAdapter
        // The level strip uses a different spacing dimension from the other three lists.
        rvLevel.h(EdgeSpacingDecoration(ResourceUtils.getDimension(this, R.dimen.space_m30).toInt()))

        // On notched screens, shift the content to the right of the notch and fill the notch area black
        val globalViewTreeObserver = window.decorView
        // Posting to the decor view defers the check until the message queue reaches it, after
        // this setup. A visible frame whose left edge is 0 means the window starts at the screen
        // edge, so the content would sit under the notch.
        globalViewTreeObserver.post(object : Runnable {
            override fun run() {
                val r = Rect()
                window.decorView.getWindowVisibleDisplayFrame(r)
                if (r.left == 0 && hasNotch()) {
                    val height = ScreenUtil.getNotchHeight(this@InteractivePictureBookHomepageActivity)
                    (clCourseSelected.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin = height
                    (clRecordSelected.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin = height
                    (imgBackground.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin = height
                    // The two headers and the background get the notch height as their whole left
                    // margin, while these four views keep their existing margin plus the height.
                    // Example: a notch height of 80 and an existing margin of 21 give 101. Params
                    // that are not ConstraintLayout params read as 0 and are not written.
                    val appMargin = (rvAppointment.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin ?: 0
                    val recordMargin = (rvRecord.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin ?: 0
                    val unitMargin = (rvLevel.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin ?: 0
                    val blackMargin = (imgBack.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin ?: 0
                    (rvAppointment.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin =
                        appMargin + height
                    (rvRecord.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin =
                        recordMargin + height
                    (rvLevel.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin =
                        unitMargin + height
                    (imgBack.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin =
                        blackMargin + height
                    // The black filler is exactly as wide as the notch, so it covers the strip the
                    // content was pushed out of.
                    imgBlack.layoutParams.width = height
                    imgBlack.visibility = View.VISIBLE
                }
            }
        })

        // Makes the advert draggable, starting at the bottom-right corner with no offset.
        val viewMoveUtil = ViewMoveUtil.Builder(imgAdvert)
        viewMoveUtil.setPosition("RightBottom")
        viewMoveUtil.setOffset(0)
        viewMoveUtil.setMoveListener(object : ViewMoveUtil.MoveListener {
            override fun onMoveEnd(
                top: Int,
                bottom: Int,
                moveX: Int,
                bottomMargin: Int
            ) {
                // After a drag the end margin is reset to the fixed space_18 dimension and only
                // the bottom margin follows the drop position, so the advert stays against the
                // right edge.
                val params = imgAdvert.layoutParams as ConstraintLayout.LayoutParams
                params.marginEnd = ResourceUtils.getDimension(this@InteractivePictureBookHomepageActivity, R.dimen.space_18).toInt()
                params.bottomMargin = bottomMargin
                imgAdvert.layoutParams = params
            }

            override fun onMove(top: Int, bottom: Int, left: Int, right: Int) {
            }
        })
        viewMoveUtil.build()
    }

    /**
     * True when any one of the four ScreenUtil notch or cutout checks reports a notch.
     */
    private fun hasNotch() : Boolean{
        return ScreenUtil.hasNotchInScreen(this) ||
                ScreenUtil.hasDisplayCutout(this) ||
                ScreenUtil.isNotchScreen(this) ||
                ScreenUtil.hasNotch(this)
    }

    private fun setAppointmentVisible(visible: Boolean) {
        if (visible) {
            rvAppointment.visibility = View.VISIBLE
        } else {
            rvAppointment.visibility = View.GONE
        }
    }

    /**
     * Units and records are always shown or hidden together.
     */
    private fun setRecordVisible(visible: Boolean) {
        if (visible) {
            rvRecord.visibility = View.VISIBLE
            rvUnit.visibility = View.VISIBLE
        } else {
            rvRecord.visibility = View.GONE
            rvUnit.visibility = View.GONE
        }
    }

    /**
     * Back closes the first open dialog it finds, in the order progress, message, lesson intro. A
     * dismissDialog call that returns true ends the chain, and the page itself closes only when
     * all three return false.
     */
    override fun onBackPressed() {
        if (!AppointmentProgressDlg.dismissDialog(this)) {
            if (!AppointmentMessageDlg.dismissDialog(this)) {
                if (!AppointmentLessonIntroDlg.dismissDialog(this)) {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Handles the record-tab drill-down events sent by the level and unit adapters.
     */
    override fun onEventMainThread(event: EventMessage) {
        super.onEventMainThread(event)
        // A level was picked: the picker is hidden and both the unit and record models take the
        // level. Refreshing units then lets the unit listener choose a unit and load its records.
        if (LevelListAdapter.Type.kLevel == event.type) {
            rvLevel.visibility = View.GONE
            val level = event.data as Int
            mUnitList.level = level
            mRecordList.level = level
            mUnitList.refresh()
        } else if (ScheduleSlice.Type.kUnit == event.type) {
            // A unit was tapped, and the event data is its position in the unit list. Its id
            // becomes the record filter and is remembered with that position before records
            // reload; for example, tapping position 2 whose id is 57 stores 57 to 2.
            val index = event.data as Int
            mRecordList.unit = mUnitList.items[index].id
            unitIndexMap[mRecordList.unit] = index
            mRecordList.refresh()
        }
    }

    /**
     * Rating events open the teacher rating detail for the given info.
     */
    fun onEventMainThread(info: RatingInfo) {
        RatingDetailTeacherAdapter.show(this, info)
    }

    override fun onScreenShot(screenShotPhoto: File?, suffix: String) {

    }

    override fun hideStatusBar(): Boolean {
        return true
    }

    override fun showBlackStatusBar(): Boolean {
        return false
    }

    override fun registerListeners() {
        // Course tab: restores the course background, shows appointments with the progress and
        // strategy entries, hides the record views and reloads appointments.
        btnCourse.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.track(view)
                SoundPlayer.play("/assets/interactive_click.mp3")
                imgBackground.setImageResource(R.drawable.interactive_picture_book_homepage_bg)
                imgBackgroundTop.visibility = View.GONE
                setAppointmentVisible(true)
                setRecordVisible(false)
                rvLevel.visibility = View.GONE
                textReadStrategy.visibility = View.VISIBLE
                textProgress.visibility = View.VISIBLE
                clCourseSelected.visibility = View.VISIBLE
                clRecordSelected.visibility = View.GONE
                imgNoRecord.visibility = View.GONE
                mAppointmentList.refresh()
            }
        })

        // Record tab: hides every list and leaves it to the level list's update listener to decide
        // what appears once levels load.
        btnRecord.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.track(view)
                SoundPlayer.play("/assets/interactive_click.mp3")
                imgBackground.setImageResource(R.drawable.interactive_picture_book_record_bg)
                imgBackgroundTop.visibility = View.VISIBLE
                textReadStrategy.visibility = View.GONE
                textProgress.visibility = View.GONE
                setAppointmentVisible(false)
                setRecordVisible(false)
                clCourseSelected.visibility = View.GONE
                clRecordSelected.visibility = View.VISIBLE
                mLevelList.refresh()
            }
        })

        imgBack.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.track(view)
                // From a level's records, go back to the level list first
                if (clRecordSelected.visibility == View.VISIBLE && rvLevel.visibility == View.GONE && mLevelList.itemCount() > 1) {
                    setRecordVisible(false)
                    rvLevel.visibility = View.VISIBLE
                    imgBackgroundTop.visibility = View.VISIBLE
                } else {
                    // Otherwise back behaves like the system back, which closes open dialogs
                    // first.
                    onBackPressed()
                }
            }
        })

        textProgress.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.track(view)
                SoundPlayer.play("/assets/interactive_click.mp3")
                // Asks the server for enrolment. Enrolled with a kid opens the progress page, not
                // enrolled opens the experience flow with kid as its title, and a null enroll does
                // nothing.
                CoursewareApi.loadProgress(courseId, object : CoursewareApi.ProgressCallback {
                    override fun onProgress(enroll: Boolean?, kid: String?) {
                        if (enroll != null) {
                            if (enroll) {
                                if (kid != null) {
                                    InteractivePictureBookProgressActivity.start(
                                        this@InteractivePictureBookHomepageActivity,
                                        kid,
                                        courseId
                                    )
                                }
                            } else {
                                openExperience(kid)
                            }
                        }
                    }

                    override fun onProgressError(error: String?) {
                        ToastUtil.show(error)
                    }
                })
            }
        })

        // When AppointmentItem.parse returns an item for a JSON object holding only the kid, that
        // item is inserted first, ahead of the loaded items. The adapter also receives the model's
        // total and count.
        mAppointmentList.registerOnListUpdateListener(object : ListModel.CourseSelectCallback {
            override fun onListUpdated() {
                val items = mAppointmentList.getList()
                val dayCount = JSONObject()
                dayCount.put("kid", courseId)
                AppointmentItem.parse(dayCount)?.let {
                    items.add(0, it)
                }
                mAppointmentListAdapter.refreshData(items, mAppointmentList.getTotal(), mAppointmentList.getCount())
            }
        })

        mUnitList.registerOnListUpdateListener(object : ListModel.CourseSelectCallback {
            override fun onListUpdated() {
                // The record-tab listeners return early while the course tab is showing, so a late
                // unit, record or level response cannot redraw the record views over the course
                // tab.
                if (clCourseSelected.visibility == View.VISIBLE) return
                var checked = 0
                if (mUnitList.itemCount() > 0) {
                    // The first unit is selected by default; a remembered index for the selected
                    // unit id is used only if it is still in range. Example: a stored index of 3
                    // with 2 units falls back to 0.
                    val index = unitIndexMap[mUnitList.getSelectedUnitId()]
                    if (index != null && index < mUnitList.itemCount()) {
                        checked = index
                    }
                    // The chosen unit's id becomes the record filter and records reload; when no
                    // units exist, only the empty-state image is shown.
                    mUnitList.items[checked].selected = true
                    mUnitListAdapter.setItems(mUnitList.items)
                    mRecordList.unit = mUnitList.items[checked].id
                    mRecordList.refresh()
                    setRecordVisible(true)
                    imgBackgroundTop.visibility = View.GONE
                } else {
                    imgNoRecord.visibility = View.VISIBLE
                }
            }
        })

        mRecordList.registerOnListUpdateListener(object : ListModel.CourseSelectCallback {
            override fun onListUpdated() {
                if (clCourseSelected.visibility == View.VISIBLE) return
                // Items are set even when the list is empty, so records from a previous unit do
                // not linger; then either the lists or the empty-state image appear.
                mRecordListAdapter.setItems(mRecordList.items)
                if (mRecordList.itemCount() > 0) {
                    imgNoRecord.visibility = View.GONE
                    setRecordVisible(true)
                    rvLevel.visibility = View.GONE
                } else {
                    imgNoRecord.visibility = View.VISIBLE
                }
            }
        })

        mLevelList.registerOnListUpdateListener(object : ListModel.CourseSelectCallback {
            override fun onListUpdated() {
                if (clCourseSelected.visibility == View.VISIBLE) return
                val levelCount = mLevelList.itemCount()
                // One level skips the picker and loads its units directly, as a level event would.
                // No levels shows the empty image, and several levels show the picker with units
                // and records hidden.
                if (levelCount == 1) {
                    rvLevel.visibility = View.GONE
                    mUnitList.level = mLevelList.items[0].id
                    mRecordList.level = mLevelList.items[0].id
                    mUnitList.refresh()
                } else if (levelCount == 0) {
                    imgNoRecord.visibility = View.VISIBLE
                } else if (levelCount > 1) {
                    mLevelListAdapter.setItems(mLevelList.items)
                    rvLevel.visibility = View.VISIBLE
                    imgBackgroundTop.visibility = View.VISIBLE
                    setRecordVisible(false)
                }
            }
        })

        textReadStrategy.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.track(view)
                EventTracker.onEvent(this@InteractivePictureBookHomepageActivity, "Interactive_Class", "阅读策略12讲入口点击")
                SoundPlayer.play("/assets/interactive_click.mp3")
                InteractivePictureBookReadStrategyActivity.LAUNCHER.start(this@InteractivePictureBookHomepageActivity)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the tips dialog on each creation when the server returns non-empty text.
        CoursewareApi.loadTips(courseId, object : CoursewareApi.TipsCallback{
            override fun onTips(tips: String?) {
                if (tips != null && !TextUtils.isEmpty(tips)) {
                    AppointmentTipsDlg.show(this@InteractivePictureBookHomepageActivity, tips)
                }
            }
        })

        CoursewareApi.loadBanner(courseId, object : CoursewareApi.BannerCallback{
            override fun onHidden(unused: String?) {
                imgAdvert.visibility = View.GONE
            }

            override fun onBanner(
                enable: Boolean?,
                link: String?,
                lottieUrl: String?,
                imgUrl: String?
            ) {
                // A missing enable flag or an empty link leaves the advert as it is and adds no
                // click handler.
                if (enable == null || link == null || TextUtils.isEmpty(link)) {
                    return
                }
                if (enable) {
                    // Prefer the Lottie animation, fall back to the static image
                    if (lottieUrl != null && !TextUtils.isEmpty(lottieUrl)) {
                        val task = LottieCompositionFactory.q(this@InteractivePictureBookHomepageActivity, lottieUrl)
                        task.f(object : LottieListener<LottieComposition> {
                            override fun onResult(result: LottieComposition) {
                                imgAdvert.visibility = View.VISIBLE
                                imgAdvert.setComposition(result)
                                imgAdvert.s()
                            }
                        })
                        task.e(object : LottieListener<Throwable> {
                            // If the animation fails to load, the static image is tried instead;
                            // with no image URL the advert is hidden.
                            override fun onResult(t: Throwable) {
                                if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
                                    ImageLoader.getInstance().loadImage(imgUrl, imgAdvert, object : ImageLoadCallback {
                                        override fun onLoadComplete(
                                            isSuccess: Boolean,
                                            bitmap: Bitmap?,
                                            errorMsg: String?
                                        ) {
                                            // The advert is visible only when the image actually
                                            // loaded.
                                            if (isSuccess) {
                                                imgAdvert.visibility = View.VISIBLE
                                            } else {
                                                imgAdvert.visibility = View.GONE
                                            }
                                        }
                                    })
                                } else {
                                    imgAdvert.visibility = View.GONE
                                }
                            }
                        })
                    } else if (imgUrl != null && !TextUtils.isEmpty(imgUrl)){
                        ImageLoader.getInstance().loadImage(imgUrl, imgAdvert, object : ImageLoadCallback {
                            override fun onLoadComplete(
                                isSuccess: Boolean,
                                bitmap: Bitmap?,
                                errorMsg: String?
                            ) {
                                if (isSuccess) {
                                    imgAdvert.visibility = View.VISIBLE
                                } else {
                                    imgAdvert.visibility = View.GONE
                                }
                            }
                        })
                    } else {
                        imgAdvert.visibility = View.GONE
                    }
                    // The click handler is set whenever the banner is enabled, even if nothing
                    // could be shown, and opens the link in the in-app web view.
                    imgAdvert.setOnClickListener(object : View.OnClickListener {
                        @AutoClick
                        override fun onClick(v: View?) {
                            ClickTracker.track(v)
                            WebViewActivity.open(
                                this@InteractivePictureBookHomepageActivity,
                                WebViewOption(link, false))
                        }
                    })
                } else {
                    imgAdvert.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Shows a daily tip at most once per calendar day: the last show time is kept in preferences
     * and compared with now by day.
     */
    private fun showDailyTip() {
        val time = AppInstances.getPreferences().getLong("interactive_picture_book_daily_show_time", 0)
        if (TimeUtil.isSameDay(System.currentTimeMillis(), time))
            return
        CoursewareApi.loadDailyTip(courseId, object : CoursewareApi.DailyTipCallback {
            override fun onDailyTip(tip: String?) {
                if (tip != null && !TextUtils.isEmpty(tip)) {
                    // The time is stored only when a non-empty tip arrives, so an empty reply lets
                    // the next resume ask again.
                    AppInstances.getPreferences().edit().putLong("interactive_picture_book_daily_show_time", System.currentTimeMillis()).apply()
                    AppointmentMessageDlg.show(
                        this@InteractivePictureBookHomepageActivity,
                        tip,
                        "确定",
                        MessageDlgCallback()
                    )
                }
            }
        })
    }

    private fun loadSchedule() {
        CoursewareApi.loadSchedule(courseId, object : CoursewareApi.ScheduleCallback {
            // The finished index and total count go to the appointment adapter's progress display;
            // errors are shown as a toast.
            override fun onSchedule(finishIndex: Int, totalCount: Int) {
                mAppointmentListAdapter.updateProgress(finishIndex, totalCount)
            }

            override fun onScheduleError(error: String?) {
                ToastUtil.show(error)
            }
        })
    }

    /**
     * Self-repeating refresh: each run reloads appointments and schedules the next run, and the
     * loop stops once the activity is destroyed.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            if (!isDestroyed) {
                mAppointmentList.refresh()
                postRefresh()
            }
        }
    }

    // Reload the appointment list every 30 seconds while the page is shown
    private fun postRefresh() {
        // Removing the pending run first keeps only one queued, so repeated onResume calls do not
        // stack loops; 30 * 1000 is 30000 ms.
        rvAppointment.removeCallbacks(refreshRunnable)
        rvAppointment.postDelayed(refreshRunnable, 30 * 1000)
    }

    /**
     * Fetches appointment data and opens the experience page titled kidTitle; errors are shown as
     * a toast.
     */
    fun openExperience(kidTitle: String?) {
        CoursewareApi.loadAppointments(courseId, object : CoursewareApi.AppointmentCallback{
            override fun onError(error: String?) {
                ToastUtil.show(error)
            }

            override fun onLoaded(
                eid: String?,
                kid: String?,
                des: String?,
                experienceName: String?,
                captain: String?,
                historyAppointments: ArrayList<AppointmentRecord>
            ) {
                // Without a title, nothing opens.
                if (kidTitle == null) return
                // kid is joined with des. Example: "K1" and "-2" give "K1-2". With an empty des
                // only kid is used, and a null kid becomes empty text.
                val courseware = if (TextUtils.isEmpty(des)) kid.orEmpty() else kid.orEmpty() + des
                // A missing experience name or captain is passed as empty text.
                InteractivePictureBookExperienceActivity.LAUNCHER.start(this@InteractivePictureBookHomepageActivity, courseId, kidTitle, courseware, experienceName ?: "", captain ?: "")
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Cancelling the pending run stops the 30-second loop while the page is paused; the home
        // background audio stops too.
        rvAppointment.removeCallbacks(refreshRunnable)
        SoundPlayer.stop("/assets/interactive_home.mp3")
    }

    override fun onResume() {
        super.onResume()
        // Every return to the page reloads everything and restarts the refresh loop and the
        // background audio.
        refreshAll()
        SoundPlayer.playBackground("/assets/interactive_home.mp3", true, null)
    }

    fun refreshAll() {
        // The reloaded appointments reach the adapter through the listener registered in
        // registerListeners, not through this call.
        mAppointmentList.refresh()
        postRefresh()
        loadSchedule()
        showDailyTip()
    }

}
