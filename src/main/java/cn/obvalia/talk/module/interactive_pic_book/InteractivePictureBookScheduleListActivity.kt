/*
 * Lets the user pick a day and time slice for a picture-book course and book it. A day list built
 * from ScheduleList feeds onDaySelected, which fills a 7-column slice grid whose recommended/all
 * filter is driven by showRecommend. The confirm button then either reserves and confirms the
 * chosen slice, or, when a non-zero stamp was passed in, confirms and calls reserveWithDay. State
 * is shared through selectedDayStamp, selectedSlice and the lazily created adapter. scheduleList
 * is assigned in getViews and used by onCreate and the listeners, so getViews has to run before
 * them.
 */
package cn.obvalia.talk.module.interactive_pic_book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.talk.common.AppEnv
import cn.obvalia.talk.module.interactive_pic_book.dialog.AppointmentConfirmDlg
import cn.obvalia.talk.module.interactive_pic_book.dialog.AppointmentMessageDlg
import cn.obvalia.talk.module.interactive_pic_book.model.ScheduleList
import cn.obvalia.talk.module.interactive_pic_book.model.Slice
import cn.obvalia.talk.module.interactive_pic_book.api.ReserveManager
import com.obvalia.utils.TimeZoneHelper
import com.obvalia.utils.toast.ToastUtil
import lib.base.ResourceUtils
import lib.base.list.core.CourseSelectList
import lib.base.view.ViewHelper
import lib.base.time.TimeFormatHelper
import lib.talk.res.R
import java.util.TimeZone

/**
 * 排课上课时间。
 */
class InteractivePictureBookScheduleListActivity : BaseActivity(),
    ScheduleDayAdapter.Listener, ScheduleSliceAdapter.Listener {

    companion object Launcher {
        /**
         * Both values go in as Long extras and are read back by initData; leaving stamp at 0 sends
         * the confirm button down the reserve-then-confirm path, and any other value uses
         * reserveWithDay with that stamp.
         */
        fun start(context: Context, courseId: Long, stamp: Long = 0) {
            val intent = Intent(context, InteractivePictureBookScheduleListActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("stamp", stamp)
            context.startActivity(intent)
        }
    }

    /**
     * Set by onDaySelected and read by the all-time button to know which day's slices to walk; it
     * stays 0 until a day is chosen.
     */
    private var selectedDayStamp: Long = 0
    private var courseId: Long = 0
    private var stamp: Long = 0
    /**
     * Bound to the main looper, so the delayed retries and their callbacks run on the UI thread;
     * onDestroy clears every pending post.
     */
    private val reserveHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onDestroy and checked by postLoadSlice, so a retry that finishes after the screen is
     * gone does not call back into it.
     */
    private var destroyed = false

    private lateinit var scheduleList: ScheduleList
    /**
     * schedule days
     */
    private lateinit var listScheduleOpenedDays: RecyclerView
    /**
     * recommend time title
     */
    private lateinit var textRecommendSlicesTitle: TextView
    /**
     * all time title
     */
    private lateinit var textAllSlicesTitle: TextView
    /**
     * recommend time title underline
     */
    private lateinit var imgRecommendTimeTitleUnderline: ImageView
    /**
     * all time title underline
     */
    private lateinit var imgAllTimeTitleUnderline: ImageView
    /**
     * schedule slices
     */
    private lateinit var listScheduleSlices: RecyclerView
    /**
     * Shown or hidden together with listScheduleSlices by updateRecommendTip, depending on whether
     * the current day has any slices in view.
     */
    private lateinit var layoutSelectedViews: View
    private lateinit var textTimeSlice: TextView
    /**
     * Visible only when AppEnv.isRd() is true; its click walks every slice of the selected day
     * through postLoadSlice.
     */
    private lateinit var tvTimeAll: TextView
    /**
     * 没有推荐时间时候显示图片
     */
    private lateinit var ivRecommendIcon: ImageView
    /**
     * 没有推荐时间时的提示语
     */
    private lateinit var tvRecommendTip: TextView

    private lateinit var tvSelectTimeTips: TextView

    /**
     * Null until a slice is tapped, and reset to null when the day or the tab changes; the confirm
     * button refuses to proceed while it is null.
     */
    private var selectedSlice: Slice? = null
    /**
     * Created on the first onDaySelected and reused after that, so code that runs before any day
     * is chosen sees null and skips adapter updates.
     */
    private var adapter: ScheduleSliceAdapter? = null

    /**
     * true: recommend time, false: all time
     */
    private var showRecommend: Boolean = true

    /**
     * Waits 2000 ms and then calls retryReserve for one slice start. onFailure forwards to
     * onSuccess, so a failed slice still advances the caller's chain. The destroyed check means
     * the chain quietly stops once the activity is gone.
     */
    private fun postLoadSlice(day: Long, callback: ReserveManager.Callback) {
        reserveHandler.postDelayed(object: Runnable {
            override fun run() {
                ReserveManager.retryReserve(courseId, day, object: ReserveManager.Callback {
                    override fun onSuccess() {
                        if (!destroyed) callback.onSuccess()
                    }

                    override fun onFailure(errMessage: String?) {
                        onSuccess()
                    }

                })
            }

        }, 2000)
    }

    /**
     * update slices list
     */
    private fun updateTabSelection() {
        // Pushes the filter into the adapter first, so the slice count read by updateRecommendTip
        // below matches the newly chosen tab.
        adapter?.showRecommend = showRecommend

        if (showRecommend) {
            textRecommendSlicesTitle.setTextColor(ResourceUtils.getColor(this, R.color.back_color_662dff))
            textAllSlicesTitle.setTextColor(ResourceUtils.getColor(this, R.color.text_color_4a))
            ViewHelper.setVisible(true, imgRecommendTimeTitleUnderline)
            ViewHelper.setVisible(false, imgAllTimeTitleUnderline)
        } else {
            textAllSlicesTitle.setTextColor(ResourceUtils.getColor(this, R.color.back_color_662dff))
            textRecommendSlicesTitle.setTextColor(ResourceUtils.getColor(this, R.color.text_color_4a))
            ViewHelper.setVisible(false, imgRecommendTimeTitleUnderline)
            ViewHelper.setVisible(true, imgAllTimeTitleUnderline)
        }
        updateRecommendTip()
    }

    /**
     * 更新此天时间列表是否可选，没有可选时间显示提示语。
     */
    fun updateRecommendTip() {
        // The tip text depends only on the tab; whether it is shown depends on the adapter's slice
        // count.
        val tip = if (showRecommend) {
            "今天没有可预约的推荐时间啦，去全部时间段看看吧~"
        } else {
            "今天没有可预约的时间啦，请选择其他日期预约吧~"
        }
        // Does nothing while no adapter exists, i.e. before the first day is selected; a null or
        // zero count hides the grid and the selection row and shows the empty icon and tip.
        adapter?.let {
            val count = adapter?.sliceCount
            if (count != null && count > 0) {
                ViewHelper.setVisible(true, layoutSelectedViews)
                ViewHelper.setVisible(true, listScheduleSlices)
                ViewHelper.setVisible(false, ivRecommendIcon)
                ViewHelper.setVisible(false, tvRecommendTip)
            } else {
                ViewHelper.setVisible(false, layoutSelectedViews)
                ViewHelper.setVisible(false, listScheduleSlices)
                ViewHelper.setVisible(true, ivRecommendIcon)
                ViewHelper.setVisible(true, tvRecommendTip)
            }
            tvRecommendTip.text = tip
        }
    }

    /**
     * Clears any earlier slice choice because it belongs to another day, then either builds the
     * adapter with the current showRecommend or swaps in the new day's slices, and refreshes the
     * empty-state views.
     */
    override fun onDaySelected(day: Long) {
        selectedDayStamp = day
        selectedSlice = null
        textTimeSlice.text = ""
        if (adapter == null) {
            ScheduleSliceAdapter(this, scheduleList.getSlicesByDay(day), showRecommend, this).apply {
                adapter = this
                listScheduleSlices.adapter = this
            }
        } else {
            adapter?.setSlices(scheduleList.getSlicesByDay(day))
        }
        updateRecommendTip()
    }

    override fun onSliceSelected(slice: Slice) {
        selectedSlice = slice
        // The slice start is multiplied by 1000 before formatting, so a startStamp of 3600 is
        // passed as 3600000.
        textTimeSlice.text = TimeFormatHelper.formatTime(this, slice.startStamp() * 1000)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_interactive_picture_book_schedule_list
    }

    override fun getViews() {
        // Uses courseId as it stands when this runs, so initData must already have set it for the
        // list to target the launched course.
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
        ivRecommendIcon = findViewById(R.id.im_interactive_recommend_icon)
        tvRecommendTip = findViewById(R.id.tv_interactive_recommend_tip)
        tvTimeAll = findViewById(R.id.text_slices_all)
        var isRd = false
        if (AppEnv.isRd()) {
            isRd = true
        }
        // The all-time button stays hidden unless AppEnv.isRd() is true.
        ViewHelper.setVisible(isRd, tvTimeAll)
    }

    override fun initData(): Boolean {
        courseId = intent.getLongExtra("course_id", 0)
        stamp = intent.getLongExtra("stamp", 0)
        // A missing course_id extra reads as 0 and makes this return false.
        return courseId != 0L
    }

    override fun initViews() {
        val edgeMargin = ResourceUtils.getDimension(this, R.dimen.space_18).toInt()
        val itemMargin = ResourceUtils.getDimension(this, R.dimen.space_11).toInt()
        listScheduleOpenedDays.run {
            layoutManager = LinearLayoutManager(this@InteractivePictureBookScheduleListActivity, RecyclerView.HORIZONTAL, false)
            addItemDecoration(EdgeSpacingDecoration(edgeMargin))
        }
        listScheduleSlices.run {
            // Seven columns per row; both lists share edgeMargin, and the grid also uses
            // itemMargin between cells.
            layoutManager = GridLayoutManager(this@InteractivePictureBookScheduleListActivity, 7)
            addItemDecoration(GridSpacingDecoration(edgeMargin, itemMargin))
        }

        // The select-time tip shows only when TimeZoneHelper does not support the device's default
        // time zone id.
        if (TimeZoneHelper.isSupported(TimeZone.getDefault().id)) {
            tvSelectTimeTips.visibility = View.GONE
        } else {
            tvSelectTimeTips.visibility = View.VISIBLE
        }

        updateTabSelection()
    }

    override fun onBackPressed() {
        // Each dismiss call that returns true consumes the back press, so only one open dialog
        // closes per press and the activity finishes only when none was open.
        if (AppointmentConfirmDlg.dismiss(this)) {
            return
        }

        if (AppointmentMessageDlg.dismissDialog(this)) {
            return
        }

        if (AppointmentConfirmDlg.dismiss(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // scheduleList is a lateinit assigned in getViews, so this refresh depends on
        // super.onCreate having reached getViews; its update listener then rebuilds the day list.
        scheduleList.refresh()
    }

    override fun registerListeners() {
        findViewById<View>(R.id.img_back).setOnClickListener(object: View.OnClickListener{
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.track(v)
                onBackPressed()
            }

        })
        findViewById<View>(R.id.text_confirm).setOnClickListener(object: View.OnClickListener{
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.track(v)
                // Without a chosen slice, only a toast is shown and no request is made.
                if (selectedSlice == null) {
                    ToastUtil.showResToast(R.string.interactive_picture_book_reserve_tip)
                } else {
                    val slice = selectedSlice!!
                    if (stamp == 0L) {
                        // Path with no stamp: reserve first, then show the confirm dialog, and on
                        // confirm call retryReserve for the same start; only that second success
                        // marks the slice taken, drops it from the grid and finishes.
                        ReserveManager.reserve(courseId, slice.startStamp(), object: ReserveManager.Callback {
                            override fun onSuccess() {
                                AppointmentConfirmDlg.show(this@InteractivePictureBookScheduleListActivity, slice.startStamp(), object : AppointmentConfirmDlg.ConfirmListener {
                                    override fun onConfirm(confirm: Boolean) {
                                        if (confirm) {
                                            ReserveManager.retryReserve(courseId, slice.startStamp(), object: ReserveManager.Callback {
                                                override fun onSuccess() {
                                                    // Updates the model and removes the slice from the
                                                    // visible grid before finish, so both reflect the
                                                    // booking.
                                                    scheduleList.updateSlice(slice)
                                                    adapter?.removeSlice(slice)
                                                    ToastUtil.showResToast(R.string.appointment_success_dlg_title)
                                                    finish()
                                                }

                                                override fun onFailure(errMessage: String?) {
                                                    // A null error message falls back to the no-time
                                                    // string.
                                                    AppointmentMessageDlg.show(this@InteractivePictureBookScheduleListActivity,
                                                        errMessage ?: getString(R.string.interactive_picture_book_reserve_no_time),
                                                        getString(R.string.confirm))
                                                }

                                            })
                                        }
                                    }
                                })
                            }

                            override fun onFailure(errMessage: String?) {
                                AppointmentMessageDlg.show(this@InteractivePictureBookScheduleListActivity,
                                    errMessage ?: getString(R.string.interactive_picture_book_reserve_no_time),
                                    getString(R.string.confirm))
                            }

                        })
                    } else {
                        // Path with a stamp: confirm first, then a single reserveWithDay call that
                        // carries both the passed stamp and the slice start; errors here appear as
                        // a toast, not a dialog.
                        AppointmentConfirmDlg.show(this@InteractivePictureBookScheduleListActivity, slice.startStamp(), object : AppointmentConfirmDlg.ConfirmListener {
                            override fun onConfirm(confirm: Boolean) {
                                if (confirm) {
                                    ReserveManager.reserveWithDay(courseId, stamp, slice.startStamp(), object : ReserveManager.Callback {
                                        override fun onSuccess() {
                                            ToastUtil.showResToast(R.string.appointment_success_dlg_title)
                                            finish()
                                        }

                                        override fun onFailure(errMessage: String?) {
                                            ToastUtil.showToast(errMessage)
                                        }
                                    })
                                }
                            }
                        })
                    }
                }
            }

        })

        // Every list update replaces the day adapter with a new one built from allSlices, so day
        // cells always reflect the latest refresh.
        scheduleList.registerOnListUpdateListener(object: CourseSelectList.CourseSelectCallback {
            override fun onListUpdated() {
                listScheduleOpenedDays.adapter = ScheduleDayAdapter(this@InteractivePictureBookScheduleListActivity, scheduleList.allSlices,
                    this@InteractivePictureBookScheduleListActivity)
            }
        })

        textRecommendSlicesTitle.setOnClickListener(object: View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.track(v)
                // Switching tabs changes which slices are visible, so the earlier choice and its
                // label are cleared before the filter is applied.
                selectedSlice = null
                textTimeSlice.text = ""
                showRecommend = true
                updateTabSelection()
            }

        })

        textAllSlicesTitle.setOnClickListener(object: View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.track(v)
                selectedSlice = null
                textTimeSlice.text = ""
                showRecommend = false
                updateTabSelection()
            }

        })

        tvTimeAll.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.track(v)
                // i is captured by the callback below and counts through the day's slices, one at
                // a time.
                var i = 0
                val slices = scheduleList.getSlicesByDay(selectedDayStamp)
                // An empty day does nothing, not even the loading dialog.
                if (slices.size > i) {
                    LoadingDialogUtil.show(this@InteractivePictureBookScheduleListActivity)
                    // Each slice starts only after the previous one has called back, plus the 2000
                    // ms delay; with 3 slices that is three delayed retryReserve calls, then one
                    // refresh.
                    postLoadSlice(slices[i].startStamp(), object : ReserveManager.Callback {
                        override fun onSuccess() {
                            i++
                            if (i < slices.size) {
                                postLoadSlice(slices[i].startStamp(), this)
                            } else {
                                // After the last slice the list is reloaded and the loading dialog
                                // closed; if the activity is destroyed partway through, the chain
                                // stops before reaching here.
                                scheduleList.refresh()
                                LoadingDialogUtil.dismiss(this@InteractivePictureBookScheduleListActivity)
                            }
                        }

                        override fun onFailure(errMessage: String?) {
                            // Treats a failure as done so the walk moves on to the next slice.
                            onSuccess()
                        }
                    })
                }
            }

        })

    }

    override fun onDestroy() {
        // The flag is set before the pending posts are removed, so a retryReserve already in
        // flight finds it set when it returns and does not continue the chain.
        destroyed = true
        reserveHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun hideStatusBar(): Boolean {
        return true
    }

    override fun showBlackStatusBar(): Boolean {
        return false
    }
}
