/*
 * Runs the interactive picture book home screen for one kid, with two modes. Course mode shows an
 * appointment list. Record mode drills down from levels to units to records. The overridden
 * BaseActivity hooks read the kid, build the four lists and their adapters, and wire a listener to
 * each list; getViews must run after initData and before initViews and registerListeners, because
 * they use its lateinit fields. Each list refresh ends in its listener, which fills the matching
 * adapter. The visibility of clCourseSelected serves as the shared mode flag: record-mode
 * listeners do nothing while it is visible. onResume refreshes everything and starts a 30-second
 * appointment refresh loop, which onPause cancels.
 */
package cn.obvalia.talk.module.course.interactive_pic_book

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.cydevex.data.list.BaseList.OnListUpdateListener
import cn.cydevex.DimenUtils
import cn.cydevex.app.ActivityHelper
import cn.cydevex.device.ScreenUtils
import cn.cydevex.image.ImageLoader
import cn.obvalia.talk.R
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.classroom.util.AudioPlayer
import cn.obvalia.talk.module.classroom.util.ClassroomNavigator
import cn.obvalia.talk.module.classroom.model.ClassroomInfo
import cn.obvalia.talk.module.course.interactive_pic_book.model.AppointmentItem
import cn.obvalia.talk.module.course.interactive_pic_book.model.AppointmentList
import cn.obvalia.talk.module.course.interactive_pic_book.model.AppointmentRecord
import cn.obvalia.talk.module.course.interactive_pic_book.model.LevelList
import cn.obvalia.talk.module.course.interactive_pic_book.model.RecordList
import cn.obvalia.talk.module.course.interactive_pic_book.model.UnitList
import cn.obvalia.talk.module.course.interactive_pic_book.api.PictureBookApi
import cn.obvalia.talk.module.course.interactive_pic_book.dialog.AppointmentLessonIntroDlg
import cn.obvalia.talk.module.course.interactive_pic_book.dialog.AppointmentMessageDlg
import cn.obvalia.talk.module.course.interactive_pic_book.dialog.AppointmentProgressDlg
import cn.obvalia.talk.module.course.interactive_pic_book.dialog.AppointmentTipsDlg
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption
import cn.obvalia.talk.utils.analytics.EventTracker
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.obvalia.utils.ActionEvent
import com.obvalia.utils.DateUtils
import com.obvalia.utils.toast.ToastHelper
import org.json.JSONObject
import java.io.File

/**
 * Relies on BaseActivity for the lifecycle hooks it overrides and for delivering ActionEvent and
 * ClassroomInfo events to the onEventMainThread methods.
 */
class InteractivePictureBookHomepageActivity : BaseActivity() {

    companion object {
        /**
         * Passes the kid as a Long extra under "kid"; initData reads it back and rejects 0.
         */
        fun start(context: Context, kid: Long) {
            val intent = Intent(context, InteractivePictureBookHomepageActivity::class.java)
            intent.putExtra("kid", kid)
            context.startActivity(intent)
        }
    }

    private lateinit var imgBack: ImageView
    private lateinit var imgBlack: ImageView
    private lateinit var imgBackground: ImageView
    private lateinit var imgBackgroundTop: ImageView
    private lateinit var textReadStrategy: TextView
    private lateinit var textProgress: TextView
    private lateinit var btnCourse: ImageView
    private lateinit var btnRecord: ImageView
    private lateinit var imgNoRecord: ImageView

    private lateinit var rvAppointment: RecyclerView
    private lateinit var rvRecord: RecyclerView
    private lateinit var rvUnit: RecyclerView
    private lateinit var rvLevel: RecyclerView
    private lateinit var clCourseSelected: ConstraintLayout
    private lateinit var clRecordSelected: ConstraintLayout
    private lateinit var imgAdvert: LottieAnimationView
    private lateinit var mAppointmentList: AppointmentList
    private lateinit var mUnitList: UnitList
    private lateinit var mRecordList: RecordList
    private lateinit var mLevelList: LevelList

    private lateinit var mAppointmentListAdapter: AppointmentAdapter
    private lateinit var mRecordListAdapter: RecordAdapter
    private lateinit var mUnitListAdapter: UnitAdapter
    private lateinit var mLevelListAdapter: LevelAdapter
    private var kid: Long = 0L
    /**
     * Maps a level id to the unit position last picked in that level. The unit list listener uses
     * it to restore the selection when that level is loaded again, and checks it against the
     * current unit count first.
     */
    private val unitPositions = HashMap<Int, Int>()
    /**
     * Re-arms itself through scheduleRefresh after each run, so appointments reload every 30
     * seconds until onPause removes the callback or the activity is destroyed.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            if (!this@InteractivePictureBookHomepageActivity.isDestroyed) {
                mAppointmentList.refresh()
                scheduleRefresh()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tips dialog appears only for a non-empty tips string; null or empty results show
        // nothing.
        PictureBookApi.getTips(kid, object : PictureBookApi.TipsCallback {
            override fun onTips(tips: String?) {
                if (!TextUtils.isEmpty(tips)) {
                    AppointmentTipsDlg.show(this@InteractivePictureBookHomepageActivity, tips)
                }
            }
        })
        PictureBookApi.getAdvert(kid, object : PictureBookApi.AdvertCallback {
            override fun onAdvert(show: Boolean?, linkUrl: String?, animationUrl: String?, imageUrl: String?) {
                // A null show flag or an empty link leaves the advert view in whatever visibility
                // the layout gave it, because there would be nothing to open on click.
                if (show == null || TextUtils.isEmpty(linkUrl)) {
                    return
                }
                if (show) {
                    // Prefer the animation, fall back to a static image
                    if (!TextUtils.isEmpty(animationUrl)) {
                        imgAdvert.visibility = View.VISIBLE
                        imgAdvert.setAnimationFromUrl(animationUrl)
                        // Sets the loaded composition on the view and starts playback, so the
                        // animation plays once the download has finished.
                        imgAdvert.addLottieOnCompositionLoadedListener(object : LottieOnCompositionLoadedListener {
                            override fun onCompositionLoaded(composition: LottieComposition) {
                                imgAdvert.setComposition(composition)
                                imgAdvert.playAnimation()
                            }
                        })
                    } else if (!TextUtils.isEmpty(imageUrl)) {
                        ImageLoader.getInstance().loadImage(imageUrl, imgAdvert)
                    } else {
                        // Neither an animation nor an image is available, so the advert is hidden
                        // even though show is true.
                        imgAdvert.visibility = View.GONE
                    }
                    // Attached whenever show is true and a link exists. The view may be hidden in
                    // the no-asset case, so in practice the click only comes from a visible
                    // advert.
                    imgAdvert.setOnClickListener(object : View.OnClickListener {
                        @AutoClick
                        override fun onClick(v: View?) {
                            AutoClickHelper.track(v)
                            WebViewActivity.open(this@InteractivePictureBookHomepageActivity, WebViewOption(linkUrl, false))
                        }
                    })
                } else {
                    imgAdvert.visibility = View.GONE
                }
            }

            // Any advert request failure hides the view rather than leaving an empty area.
            override fun onError(msg: String?) {
                imgAdvert.visibility = View.GONE
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_interactive_picture_book_homepage_new
    }

    override fun initData(): Boolean {
        // getLongExtra falls back to 0 when the extra is absent, so a missing kid and an explicit
        // 0 both make this return false.
        kid = intent.getLongExtra("kid", 0)
        ActivityHelper.setImmersive(true)
        return kid != 0L
    }

    override fun getViews() {
        // Every list except the level list is scoped to the kid read in initData. The unit and
        // record lists are created with 1 as their second argument until a level is chosen.
        mAppointmentList = AppointmentList(kid)
        mUnitList = UnitList(kid, 1)
        mRecordList = RecordList(kid, 1)
        mLevelList = LevelList()

        imgBack = findViewById(R.id.img_back)
        imgBlack = findViewById(R.id.img_black)
        // Stays hidden until the notch handling in initViews widens it and shows it.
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
        imgNoRecord.visibility = View.GONE

        // Starts in course mode. Many listeners read clCourseSelected visibility later to tell
        // which mode is active.
        clCourseSelected.visibility = View.VISIBLE
        clRecordSelected.visibility = View.GONE
    }

    override fun initViews() {
        rvAppointment.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mAppointmentListAdapter = AppointmentAdapter(this, ArrayList())
        rvAppointment.adapter = mAppointmentListAdapter
        // Each list gets a decoration built from a dimension resource; the level list at 204 uses
        // a different dimen from the others.
        rvAppointment.addItemDecoration(DayItemDecoration(DimenUtils.dimenToPixel(this, R.dimen.space_21).toInt()))

        rvUnit.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mUnitListAdapter = UnitAdapter(this, ArrayList())
        rvUnit.adapter = mUnitListAdapter
        rvUnit.addItemDecoration(DayItemDecoration(DimenUtils.dimenToPixel(this, R.dimen.space_21).toInt()))

        rvRecord.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRecordListAdapter = RecordAdapter(this, ArrayList())
        rvRecord.adapter = mRecordListAdapter
        rvRecord.addItemDecoration(DayItemDecoration(DimenUtils.dimenToPixel(this, R.dimen.space_21).toInt()))

        rvLevel.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mLevelListAdapter = LevelAdapter(this, ArrayList())
        rvLevel.adapter = mLevelListAdapter
        rvLevel.addItemDecoration(DayItemDecoration(DimenUtils.dimenToPixel(this, R.dimen.space_m30).toInt()))

        // On notched screens, shift the content right of the notch and cover the notch area
        window.decorView.post(object : Runnable {
            // Posted to the decor view so it runs after layout, when the visible display frame is
            // known. It returns when the frame already starts past x = 0, which means content is
            // already offset. It also returns when needsSideMargin finds no matching notch.
            override fun run() {
                val r = Rect()
                val decorView = window.decorView
                decorView.getWindowVisibleDisplayFrame(r)
                if (r.left != 0 || !needsSideMargin()) {
                    return
                }
                // The notch size becomes a left inset. The two mode panels and the background get
                // it set outright, while the lists and the back button keep their own margin plus
                // it. For example, with a notch of 80 px and a list margin of 24 px, the list ends
                // at 104 px.
                val margin = ScreenUtils.getNotchSize(this@InteractivePictureBookHomepageActivity)
                (clCourseSelected.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin = margin
                }
                (clRecordSelected.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin = margin
                }
                (imgBackground.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin = margin
                }
                // All four existing margins are read before any is rewritten, so each sum uses the
                // margin from the layout.
                val left1 = (rvAppointment.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin
                val left2 = (rvRecord.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin
                val left3 = (rvLevel.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin
                val left4 = (imgBack.layoutParams as? ConstraintLayout.LayoutParams)?.leftMargin
                (rvAppointment.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin = left1!! + margin
                }
                (rvRecord.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin = left2!! + margin
                }
                (rvLevel.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin = left3!! + margin
                }
                (imgBack.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    leftMargin = left4!! + margin
                }
                // The black strip is made exactly the notch width, so it covers the area the
                // shifted content vacated.
                imgBlack.layoutParams.width = margin
                imgBlack.visibility = View.VISIBLE
            }
        })
    }

    /**
     * True when any one of four vendor-specific notch checks in ScreenUtils reports a notch; each
     * check is tried in order until one matches.
     */
    private fun needsSideMargin(): Boolean {
        return ScreenUtils.isHuaweiNotch(this) || ScreenUtils.isXiaomiNotch(this) || ScreenUtils.isOppoNotch(this) || ScreenUtils.isVivoNotch(this)
    }

    /**
     * The record and unit rows are always shown or hidden together, since records are only
     * meaningful under a chosen unit.
     */
    private fun setRecordListVisible(visible: Boolean) {
        if (visible) {
            rvRecord.visibility = View.VISIBLE
            rvUnit.visibility = View.VISIBLE
        } else {
            rvRecord.visibility = View.GONE
            rvUnit.visibility = View.GONE
        }
    }

    private fun setAppointmentListVisible(visible: Boolean) {
        if (visible) {
            rvAppointment.visibility = View.VISIBLE
        } else {
            rvAppointment.visibility = View.GONE
        }
    }

    override fun showBlackStatusBar(): Boolean {
        return false
    }

    override fun hideStatusBar(): Boolean {
        return true
    }

    /**
     * Left empty, so screenshot notifications from the base class cause no action here.
     */
    override fun onScreenShot(file: File?, generateSuffix: String) {

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a lesson or another screen reloads appointments
        // and progress.
        refreshAll()
        AudioPlayer.play("/assets/interactive_home.mp3", true, null)
    }

    override fun onPause() {
        super.onPause()
        // Removes the callback from the same view that posted it in scheduleRefresh; otherwise the
        // timer would keep firing while paused.
        rvAppointment.removeCallbacks(refreshTask)
        AudioPlayer.stop("/assets/interactive_home.mp3")
    }

    /**
     * Reloads the appointment list, restarts the 30-second timer, fetches the progress counts, and
     * may show the daily message. It is public, so other code can trigger a full reload.
     */
    fun refreshAll() {
        mAppointmentList.refresh()
        scheduleRefresh()
        bindAppointmentProgress()
        showDailyMessage()
    }

    override fun onEventMainThread(event: ActionEvent) {
        super.onEventMainThread(event)
        when (event.type) {
            // A level was tapped. The level row hides, and the level id goes to both the unit and
            // record lists before the units reload. The unit list listener then picks a unit and
            // loads its records.
            LevelAdapter.EventType.kLevel -> {
                rvLevel.visibility = View.GONE
                mUnitList.level = (event.data as Int)
                mRecordList.setLevelId(event.data as Int)
                mUnitList.refresh()
            }
            UnitAdapter.EventType.kUnit -> {
                // The event data is an index into mUnitList.items. It is stored per level so the
                // same unit is reselected the next time this level loads.
                val position = event.data as Int
                mRecordList.setUnitId(mUnitList.items[position].id)
                unitPositions[mUnitList.level] = position
                mRecordList.refresh()
            }
        }
    }

    /**
     * ClassroomInfo events are handed to ClassroomNavigator, which receives this activity as the
     * context for opening the classroom.
     */
    fun onEventMainThread(info: ClassroomInfo) {
        ClassroomNavigator.navigate(this, info)
    }

    /**
     * Shows at most once per calendar day. The timestamp is saved only when a non-empty message
     * arrives, so empty replies are retried on the next resume. For example, a message shown at
     * 09:00 is skipped on a 15:00 resume the same day and fetched again the next day.
     */
    private fun showDailyMessage() {
        val today = System.currentTimeMillis()
        val lastShowTime = AppInstances.getSharedPreferences().getLong("interactive_picture_book_daily_show_time", 0)
        if (DateUtils.isSameDay(today, lastShowTime)) {
            return
        }
        PictureBookApi.getDailyMessage(kid, object : PictureBookApi.DailyMessageCallback {
            override fun onDailyMessage(message: String?) {
                if (!TextUtils.isEmpty(message)) {
                    AppInstances.getSharedPreferences().edit().putLong("interactive_picture_book_daily_show_time", System.currentTimeMillis()).apply()
                    AppointmentMessageDlg.show(this@InteractivePictureBookHomepageActivity, message!!, "确定", object : AppointmentMessageDlg.OnConfirmListener {
                        override fun onConfirm() {
                            // Nothing to do besides closing the dialog
                        }
                    })
                }
            }
        })
    }

    private fun bindAppointmentProgress() {
        PictureBookApi.getAppointmentProgress(kid, object : PictureBookApi.AppointmentProgressCallback {
            override fun onProgress(current: Int, total: Int) {
                // Current and total counts go straight to the appointment adapter, which renders
                // the progress.
                mAppointmentListAdapter.updateProgress(current, total)
            }

            override fun onError(msg: String?) {
                // Failures surface as a toast with the server message; the adapter keeps its
                // previous progress.
                ToastHelper.show(msg)
            }
        })
    }

    private fun scheduleRefresh() {
        // Removing any pending run first keeps at most one refresh queued. Without this,
        // refreshAll on each resume would stack up extra timers.
        rvAppointment.removeCallbacks(refreshTask)
        rvAppointment.postDelayed(refreshTask, 30000)
    }

    override fun registerListeners() {
        // Switches to course mode: the course background, appointment list and progress texts are
        // shown, all record-mode views are hidden, and appointments reload.
        btnCourse.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.track(v)
                AudioPlayer.playEffect("/assets/interactive_click.mp3")
                imgBackground.setImageResource(R.drawable.interactive_picture_book_homepage_bg)
                imgBackgroundTop.visibility = View.GONE
                setAppointmentListVisible(true)
                setRecordListVisible(false)
                rvLevel.visibility = View.GONE
                textReadStrategy.visibility = View.VISIBLE
                textProgress.visibility = View.VISIBLE
                clCourseSelected.visibility = View.VISIBLE
                clRecordSelected.visibility = View.GONE
                imgNoRecord.visibility = View.GONE
                mAppointmentList.refresh()
            }
        })

        // Switches to record mode and hides every list until the level list answers. Its listener
        // then decides between the level row, the units directly, or the empty image.
        btnRecord.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.track(v)
                AudioPlayer.playEffect("/assets/interactive_click.mp3")
                imgBackground.setImageResource(R.drawable.interactive_picture_book_record_bg)
                imgBackgroundTop.visibility = View.VISIBLE
                textReadStrategy.visibility = View.GONE
                textProgress.visibility = View.GONE
                setAppointmentListVisible(false)
                setRecordListVisible(false)
                clCourseSelected.visibility = View.GONE
                clRecordSelected.visibility = View.VISIBLE
                mLevelList.refresh()
            }
        })

        imgBack.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.track(v)
                // In record mode, when units are showing and more than one level exists, back
                // returns to the level row instead of leaving. With a single level, the level row
                // was skipped, so there is nothing to return to.
                if (clRecordSelected.visibility == View.VISIBLE &&
                        rvLevel.visibility == View.GONE &&
                        mLevelList.itemCount() > 1) {
                    setRecordListVisible(false)
                    rvLevel.visibility = View.VISIBLE
                    imgBackgroundTop.visibility = View.VISIBLE
                } else {
                    this@InteractivePictureBookHomepageActivity.onBackPressed()
                }
            }
        })

        textProgress.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.track(v)
                AudioPlayer.playEffect("/assets/interactive_click.mp3")
                PictureBookApi.getProgress(kid, object : PictureBookApi.ProgressCallback {
                    // A null show flag is ignored. true opens the progress screen with the url,
                    // when one is given. false treats the same url string as an experience id for
                    // openExperience.
                    override fun onProgress(show: Boolean?, url: String?) {
                        if (show == null) {
                            return
                        }
                        if (show) {
                            if (url != null) {
                                InteractivePictureBookProgressActivity.start(this@InteractivePictureBookHomepageActivity, url, kid)
                            }
                        } else {
                            openExperience(url)
                        }
                    }

                    override fun onError(msg: String?) {
                        ToastHelper.show(msg)
                    }
                })
            }
        })

        mAppointmentList.registerOnListUpdateListener(object : OnListUpdateListener {
            override fun onListUpdated() {
                // Before each adapter update, a header item parsed from a JSON object holding only
                // the kid is put at index 0 of the items. The adapter also receives the finished
                // and total counts from the list.
                val items = mAppointmentList.items
                val published = JSONObject()
                published.put("kid", kid)
                val item = AppointmentItem.parse(published)
                if (item != null) {
                    items.add(0, item)
                }
                mAppointmentListAdapter.update(items, mAppointmentList.getFinishedCount(), mAppointmentList.totalCount)
            }
        })

        mUnitList.registerOnListUpdateListener(object : OnListUpdateListener {
            override fun onListUpdated() {
                // Unit results that arrive while course mode is active are dropped, so they cannot
                // bring record views back into view.
                if (clCourseSelected.visibility == View.VISIBLE) {
                    return
                }
                if (mUnitList.itemCount() > 0) {
                    var index: Int = 0
                    // Restores the saved position only if it still fits the current list, and
                    // otherwise uses 0. For example, a saved position of 3 with 2 units now loaded
                    // selects unit 0.
                    val position = unitPositions[mUnitList.level]
                    if (position != null && position < mUnitList.itemCount()) {
                        index = position
                    }
                    mUnitList.items[index].selected = true
                    mUnitListAdapter.setItems(mUnitList.items)
                    // The chosen unit's id scopes the record list, and the records reload; the
                    // record listener then toggles the empty image.
                    mRecordList.setUnitId(mUnitList.items[index].id)
                    mRecordList.refresh()
                    setRecordListVisible(true)
                    imgBackgroundTop.visibility = View.GONE
                } else {
                    imgNoRecord.visibility = View.VISIBLE
                }
            }
        })

        mRecordList.registerOnListUpdateListener(object : OnListUpdateListener {
            override fun onListUpdated() {
                if (clCourseSelected.visibility == View.VISIBLE) {
                    return
                }

                // The adapter is filled even when empty, so a unit with no records clears out the
                // previous unit's items.
                mRecordListAdapter.setItems(mRecordList.items)
                if (mRecordList.itemCount() > 0) {
                    imgNoRecord.visibility = View.GONE
                    setRecordListVisible(true)
                    rvLevel.visibility = View.GONE
                } else {
                    imgNoRecord.visibility = View.VISIBLE
                }
            }
        })

        mLevelList.registerOnListUpdateListener(object : OnListUpdateListener {
            override fun onListUpdated() {
                if (clCourseSelected.visibility == View.VISIBLE) {
                    return
                }

                // Exactly one level skips the level row and loads its units directly. Zero levels
                // shows the empty image. More than one shows the level row and waits for an
                // ActionEvent from its adapter.
                val size = mLevelList.itemCount()
                if (size == 1) {
                    rvLevel.visibility = View.GONE
                    mUnitList.level = mLevelList.items[0].id
                    mRecordList.setLevelId(mLevelList.items[0].id)
                    mUnitList.refresh()
                } else if (size == 0) {
                    imgNoRecord.visibility = View.VISIBLE
                } else if (size > 1) {
                    mLevelListAdapter.setItems(mLevelList.items)
                    rvLevel.visibility = View.VISIBLE
                    imgBackgroundTop.visibility = View.VISIBLE
                    setRecordListVisible(false)
                }
            }
        })

        textReadStrategy.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.track(v)
                // An analytics event is sent before the strategy screen opens, along with the
                // click sound.
                EventTracker.trackEvent(this@InteractivePictureBookHomepageActivity, "Interactive_Class", "阅读策略12讲入口点击")
                AudioPlayer.playEffect("/assets/interactive_click.mp3")
                InteractivePictureBookReadStrategyActivity.start(this@InteractivePictureBookHomepageActivity)
            }
        })

    }

    /**
     * Fetches the experience details for the kid, then opens the experience screen. A null
     * experienceId still sends the request but stops in the callback, so nothing opens.
     */
    fun openExperience(experienceId: String?) {
        PictureBookApi.getExperience(kid, object : PictureBookApi.ExperienceCallback {
            override fun onExperience(courseName: String?,
                                      titlePrefix: String?,
                                      titleSuffix: String?,
                                      explain: String?,
                                      content: String?,
                                      appointmentRecords: ArrayList<AppointmentRecord>) {
                if (experienceId == null) {
                    return
                }
                // The title is the prefix plus the suffix when the suffix is non-empty. For
                // example, prefix "A" and a null suffix give "A", and a null prefix becomes "".
                val title = if (TextUtils.isEmpty(titleSuffix)) {
                    titlePrefix.orEmpty()
                } else {
                    titlePrefix.orEmpty() + titleSuffix
                }
                // Null or empty explain and content are both passed on as "", so the next screen
                // never receives null for them.
                val explainFinal = if (TextUtils.isEmpty(explain)) {
                    ""
                } else {
                    explain
                }
                val contentFinal = if (TextUtils.isEmpty(content)) {
                    ""
                } else {
                    content
                }
                InteractivePictureBookExperienceActivity.start(this@InteractivePictureBookHomepageActivity,
                        kid, experienceId, title, explainFinal, contentFinal)
            }

            override fun onError(msg: String?) {
                ToastHelper.show(msg)
            }
        })
    }

    override fun onBackPressed() {
        // Back first closes whichever of the three appointment dialogs is showing, checked in this
        // order. Only when none is showing does the default back handling run.
        if (AppointmentProgressDlg.dismissIfShowing(this)) {
            return
        }
        if (AppointmentMessageDlg.dismissIfShowing(this)) {
            return
        }
        if (AppointmentLessonIntroDlg.dismissIfShowing(this)) {
            return
        }
        super.onBackPressed()
    }
}
