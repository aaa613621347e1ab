/*
 * Lets the user pick a day and a time slice for a course, then books, reschedules or bulk-books
 * appointments through AppointmentApi. The intent supplies courseId and an optional stamp, and
 * scheduleList is built from courseId and refreshed in onCreate. Each list update rebuilds the day
 * strip, and picking a day feeds that day's slices to a lazily created SliceAdapter. The recommend
 * and all tabs, the selected slice and its label are shared state; switching tabs or days clears
 * the selection. The confirm button reserves when stamp is zero and reschedules otherwise, while
 * the all-slices button reserves every slice of the day in sequence.
 */
package cn.obvalia.talk.module.course.interactive_pic_book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.DimenUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.cydevex.data.list.BaseList.OnListUpdateListener
import cn.cydevex.util.TimeUtils
import cn.cydevex.ui.ViewUtils
import cn.cydevex.ui.widget.LoadingDialogs
import cn.obvalia.talk.R
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.course.interactive_pic_book.model.ScheduleList
import cn.obvalia.talk.module.course.interactive_pic_book.model.Slice
import cn.obvalia.talk.module.course.interactive_pic_book.api.AppointmentApi
import cn.obvalia.talk.module.course.interactive_pic_book.dialog.AppointmentConfirmDlg
import cn.obvalia.talk.module.course.interactive_pic_book.dialog.AppointmentMessageDlg
import com.obvalia.utils.TimeZoneUtils
import com.obvalia.utils.toast.ToastHelper
import java.util.TimeZone

/**
 * Acts as the listener for both adapters, so day picks arrive in onDaySelected and slice picks in
 * onSliceSelected.
 */
class InteractivePictureBookScheduleListActivity : BaseActivity(), OpenedDayAdapter.OnDaySelectedListener, SliceAdapter.OnSliceSelectedListener {
    override val layoutResId: Int = R.layout.activity_interactive_picture_book_schedule_list

    private lateinit var listScheduleOpenedDays: RecyclerView
    private lateinit var textRecommendSlicesTitle: TextView
    private lateinit var textAllSlicesTitle: TextView
    private lateinit var imgRecommendTimeTitleUnderline: ImageView
    private lateinit var imgAllTimeTitleUnderline: ImageView
    private lateinit var layoutSelectedViews: View

    private lateinit var textTimeSlice: TextView
    private lateinit var tvTimeAll: TextView
    private lateinit var ivRecommendIcon: ImageView
    private lateinit var tvRecommendTip: TextView
    private lateinit var tvSelectTimeTips: TextView

    private lateinit var listScheduleSlices: RecyclerView

    private var sliceAdapter: SliceAdapter? = null

    /**
     * Zero means no course was passed; initData rejects that case.
     */
    private var courseId = 0L
    /**
     * Zero selects the new-booking path on confirm; any other value is passed to reschedule as the
     * appointment to move.
     */
    private var stamp = 0L
    private var selectedDay = 0L
    private lateinit var scheduleList: ScheduleList
    private var selectedSlice: Slice? = null

    /**
     * Starts on the recommend tab, and refreshTabs pushes this flag into the adapter whenever it
     * changes.
     */
    private var recommendTab = true

    /**
     * Bound to the main looper, so delayed reservation sends and their follow-up UI work run on
     * the UI thread.
     */
    private val bookHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onDestroy so reservation responses arriving afterwards do not continue the
     * bulk-booking chain.
     */
    private var destroyed = false

    companion object {
        /**
         * Callers that omit stamp get 0L, which opens the screen for a new booking rather than a
         * reschedule.
         */
        fun start(context: Context, courseId: Long, stamp:Long = 0L) {
            val intent = Intent(context, InteractivePictureBookScheduleListActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("stamp", stamp)
            context.startActivity(intent)
        }
    }

    override fun initData(): Boolean {
        courseId = intent.getLongExtra("course_id", 0L)
        stamp = intent.getLongExtra("stamp", 0L)
        // The result is false whenever the course_id extra is absent or zero.
        return courseId != 0L
    }

    override fun getViews() {
        // scheduleList is lateinit and is assigned here, so the refresh in onCreate and the
        // listener registration both need getViews to have run first.
        scheduleList = ScheduleList(courseId)
        tvSelectTimeTips = findViewById(R.id.txt_select_day_tips)
        listScheduleOpenedDays = findViewById(R.id.list_schedule_opened_days)
        textRecommendSlicesTitle = findViewById(R.id.text_recommend_slices_title)
        textAllSlicesTitle = findViewById(R.id.text_all_slices_title)
        imgRecommendTimeTitleUnderline = findViewById(R.id.img_recommend_title_underline)
        imgAllTimeTitleUnderline = findViewById(R.id.img_all_time_title_underline)
        listScheduleSlices = findViewById(R.id.list_schedule_slices)
        layoutSelectedViews = findViewById(R.id.layout_selected_views)
        textTimeSlice = findViewById(R.id.text_time_slice)
        ivRecommendIcon =findViewById(R.id.im_interactive_recommend_icon)
        tvRecommendTip = findViewById(R.id.tv_interactive_recommend_tip)
        tvTimeAll = findViewById(R.id.text_slices_all)
        // The bulk-booking button is shown only when ApiClient.isAppointmentEnabled() returns
        // true.
        ViewUtils.setVisible(ApiClient.isAppointmentEnabled(), tvTimeAll)
    }

    override fun initViews() {
        val dp18 = DimenUtils.getDimension(this, R.dimen.space_18).toInt()
        val dp11 = DimenUtils.getDimension(this, R.dimen.space_11).toInt()

        listScheduleOpenedDays.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        listScheduleOpenedDays.addItemDecoration(DayItemDecoration(dp18))
        // Slices are laid out seven per row, so a day with 10 slices fills one full row and three
        // cells of a second.
        listScheduleSlices.layoutManager = GridLayoutManager(this, 7)
        listScheduleSlices.addItemDecoration(SliceItemDecoration(dp18, dp11))
        val zone = TimeZone.getDefault()
        val id = zone.id
        // The time-zone hint is shown only when the device's default zone id is not accepted by
        // TimeZoneUtils.isChinaZone.
        if (!TimeZoneUtils.isChinaZone(id)) {
            tvSelectTimeTips.visibility = View.VISIBLE
        } else {
            tvSelectTimeTips.visibility = View.GONE
        }
        // sliceAdapter is still null at this point, so this call only styles the tab titles and
        // underlines.
        refreshTabs()
    }

    /**
     * Swaps title colours and underline visibility between the two tabs, then recomputes what the
     * slice area shows.
     */
    private fun refreshTabs() {
        sliceAdapter?.setRecommendTab(recommendTab)

        if (recommendTab) {
            textRecommendSlicesTitle.setTextColor(DimenUtils.getColor(this, R.color.back_color_662dff))
            textAllSlicesTitle.setTextColor(DimenUtils.getColor(this, R.color.text_color_4a))
            ViewUtils.setVisible(true, imgRecommendTimeTitleUnderline)
            ViewUtils.setVisible(false, imgAllTimeTitleUnderline)

        } else {
            textRecommendSlicesTitle.setTextColor(DimenUtils.getColor(this, R.color.text_color_4a))
            textAllSlicesTitle.setTextColor(DimenUtils.getColor(this, R.color.back_color_662dff))
            ViewUtils.setVisible(false, imgRecommendTimeTitleUnderline)
            ViewUtils.setVisible(true, imgAllTimeTitleUnderline)
        }

        updateRecommendTip()
    }

    override fun registerListeners() {
        findViewById<View>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                AutoClickHelper.onClick(view)
                onBackPressed()
            }
        })

        findViewById<View>(R.id.text_confirm).setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                AutoClickHelper.onClick(view)
                if (selectedSlice == null) {
                    ToastHelper.show(R.string.interactive_picture_book_reserve_tip)
                } else if (stamp == 0L) {
                    // The null check above guarantees that selectedSlice is set here. A new
                    // booking first asks whether the slot is reservable and only then shows the
                    // confirm dialog.
                    val slice = selectedSlice!!
                    AppointmentApi.checkReservable(courseId, slice.startTime, object : AppointmentApi.AppointmentCallback {
                        override fun onSuccess() {
                            AppointmentConfirmDlg.show(this@InteractivePictureBookScheduleListActivity, slice.startTime, object :
                                    AppointmentConfirmDlg.OnConfirmListener {
                                override fun onResult(confirm: Boolean) {
                                    if (confirm) {
                                        // The slot is reserved only after a positive answer in the
                                        // dialog; declining does nothing and keeps the screen
                                        // open.
                                        AppointmentApi.reserve(courseId, slice.startTime, object : AppointmentApi.AppointmentCallback {
                                            override fun onSuccess() {
                                                // The booked slice is recorded locally before the
                                                // activity finishes.
                                                scheduleList.addSlice(slice)
                                                sliceAdapter?.selectedSlice = slice
                                                ToastHelper.show(R.string.appointment_success_dlg_title)
                                                finish()
                                            }

                                            override fun onFailure(errMsg: String?) {
                                                // When the server sends no message, a local "no
                                                // time" string is shown instead.
                                                val message = errMsg ?: getString(R.string.interactive_picture_book_reserve_no_time)
                                                val subtitle = getString(R.string.confirm)
                                                AppointmentMessageDlg.show(this@InteractivePictureBookScheduleListActivity, message, subtitle)
                                            }
                                        })
                                    }
                                }
                            })
                        }

                        override fun onFailure(errMsg: String?) {
                            val message = errMsg ?: getString(R.string.interactive_picture_book_reserve_no_time)
                            val subtitle = getString(R.string.confirm)
                            AppointmentMessageDlg.show(this@InteractivePictureBookScheduleListActivity, message, subtitle)
                        }
                    })
                } else {
                    val slice = selectedSlice!!
                    AppointmentConfirmDlg.show(this@InteractivePictureBookScheduleListActivity, slice.startTime, object :
                            AppointmentConfirmDlg.OnConfirmListener {
                        override fun onResult(confirm: Boolean) {
                            if (confirm) {
                                // Rescheduling skips the reservable check and passes both the old
                                // stamp and the new start time.
                                AppointmentApi.reschedule(courseId, stamp, slice.startTime, object : AppointmentApi.AppointmentCallback {
                                    override fun onSuccess() {
                                        ToastHelper.show(R.string.appointment_success_dlg_title)
                                        finish()
                                    }

                                    override fun onFailure(errMsg: String?) {
                                        ToastHelper.show(errMsg)
                                    }
                                })
                            }
                        }
                    })
                }
            }
        })

        scheduleList.registerOnListUpdateListener(object : OnListUpdateListener {
            override fun onListUpdated() {
                // Every list update replaces the day adapter with a new one built from the current
                // opened days; the previous day selection is not carried over.
                listScheduleOpenedDays.adapter = OpenedDayAdapter(this@InteractivePictureBookScheduleListActivity, scheduleList.getOpenedDays(), this@InteractivePictureBookScheduleListActivity)
            }
        })

        textRecommendSlicesTitle.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                AutoClickHelper.onClick(view)
                // The selection is cleared before the tab flips so a slice picked on one tab
                // cannot be confirmed from the other.
                selectedSlice = null
                textTimeSlice.text = ""
                recommendTab = true
                refreshTabs()
            }
        })

        textAllSlicesTitle.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                AutoClickHelper.onClick(view)
                selectedSlice = null
                textTimeSlice.text = ""
                recommendTab = false
                refreshTabs()
            }
        })

        // 依次预约当天的所有时间段
        tvTimeAll.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                AutoClickHelper.onClick(view)
                // Uses the last day reported through onDaySelected, which is 0 before any day has
                // been picked.
                val slices = scheduleList.getSlicesOfDay(selectedDay)
                var currentIndex = 0
                // An empty day does nothing: no loading dialog is shown and no request is sent.
                if (slices.size > currentIndex) {
                    LoadingDialogs.show(this@InteractivePictureBookScheduleListActivity)
                    // currentIndex is captured by the callback and advanced on each result. With
                    // three slices, slots 0, 1 and 2 go out one after another, and the third
                    // result triggers the refresh.
                    bookSliceAfterDelay(slices[currentIndex].startTime, object : AppointmentApi.AppointmentCallback {
                        override fun onSuccess() {
                            currentIndex++
                            if (currentIndex < slices.size) {
                                bookSliceAfterDelay(slices[currentIndex].startTime, this)
                            } else {
                                // After the last slice, the schedule is reloaded to show the new
                                // bookings and the loading dialog is closed.
                                scheduleList.refresh()
                                LoadingDialogs.dismiss(this@InteractivePictureBookScheduleListActivity)
                            }
                        }

                        override fun onFailure(errMsg: String?) {
                            onSuccess()
                        }

                    })
                }
            }
        })
    }
    // 延时两秒
    private fun bookSliceAfterDelay(startTime: Long, callback: AppointmentApi.AppointmentCallback) {
        // Each reservation waits 2000 ms on the main thread before it is sent. Both outcomes report
        // onSuccess to the caller, so a failed slot never stops the sequence. For 5 slices, the
        // first request goes out after about 2 s and the last after about 10 s plus network time.
        bookHandler.postDelayed({
            AppointmentApi.reserve(courseId, startTime, object : AppointmentApi.AppointmentCallback {
                override fun onSuccess() {
                    // The destroyed check stops the chain from scheduling further sends or
                    // touching views after the activity is gone.
                    if (!destroyed) callback.onSuccess()
                }

                override fun onFailure(errMsg: String?) {
                    if (!destroyed) callback.onSuccess()
                }
            })
        }, 2000)
    }

    override fun onDaySelected(day: Long) {
        // The selected slice and its label are reset because a slice from the previous day is no
        // longer valid.
        selectedDay = day
        selectedSlice = null
        textTimeSlice.text = ""
        // The adapter is created on the first day pick; later picks only swap its slices, which
        // keeps the current tab flag and the listener.
        if (sliceAdapter == null) {
            sliceAdapter = SliceAdapter(this, scheduleList.getSlicesOfDay(day), recommendTab, this)
            listScheduleSlices.adapter = sliceAdapter
        } else {
            sliceAdapter?.setSlices(scheduleList.getSlicesOfDay(day))
        }

        // Runs after the slices change so that the empty-day tip and the slice list visibility
        // match the new day.
        updateRecommendTip()
    }

    fun updateRecommendTip() {
        // The tip depends on the tab: the recommend text points the user to the all-slices tab,
        // and the other suggests picking another date.
        val tip = if (recommendTab) "今天没有可预约的推荐时间啦，去全部时间段看看吧~" else "今天没有可预约的时间啦，请选择其他日期预约吧~"

        // Before the first day pick the adapter is null, so nothing is toggled and no tip text is
        // set.
        sliceAdapter?.let {
            // A count of zero hides the slice grid and the selected-time row and shows the icon
            // and the tip instead.
            if (it.getSelectedCount() > 0) {
                ViewUtils.setVisible(true, layoutSelectedViews)
                ViewUtils.setVisible(true, listScheduleSlices)
                ViewUtils.setVisible(false, ivRecommendIcon)
                ViewUtils.setVisible(false, tvRecommendTip)

            } else {
                ViewUtils.setVisible(false, layoutSelectedViews)
                ViewUtils.setVisible(false, listScheduleSlices)
                ViewUtils.setVisible(true, ivRecommendIcon)
                ViewUtils.setVisible(true, tvRecommendTip)
            }
            tvRecommendTip.text = tip
        }
    }

    override fun onSliceSelected(slice: Slice) {
        selectedSlice = slice
        // startTime is scaled by 1000 before formatting, so a value of 90 reaches TimeUtils.format
        // as 90000.
        textTimeSlice.text = TimeUtils.format(this, slice.startTime * 1000)
    }

    override fun onBackPressed() {
        // Back is swallowed while an appointment dialog is open, so a pending confirm or message
        // dialog is not left without its activity.
        if (AppointmentConfirmDlg.isShowing(this) ||
                AppointmentMessageDlg.isShowing(this) ||
                AppointmentConfirmDlg.isShowing(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is loaded only after super.onCreate, once the base class has set up the views
        // and listeners the update callback uses.
        scheduleList.refresh()
    }

    override fun onDestroy() {
        destroyed = true
        // Drops every delayed reservation that has not been sent yet. A request already in flight
        // still completes, but the destroyed flag blocks its callback.
        bookHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The screen draws without the dark status bar style and hides the status bar entirely.
     */
    override fun showBlackStatusBar(): Boolean = false

    override fun hideStatusBar(): Boolean = true

}
