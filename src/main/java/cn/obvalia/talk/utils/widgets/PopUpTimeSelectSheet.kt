/*
 * Shows a pop-up for picking a start and end time, with a placeable arrow like the action sheet.
 * The picked values arrive from outside through onTimeClicked. Tapping the start or end field sets
 * selectMode, which decides which end the next value fills, and tells the listener through
 * onPickerSwitched. Times are held as seconds, with 0 meaning unset. Clear resets both times, and
 * confirm reports both times and hides the sheet. setArrowPosition is also the only place the
 * listener is installed, so it must run before any callbacks can be delivered.
 */
package cn.obvalia.talk.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntDef
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.utils.toast.ToastUtil
import core.talk.res.IdRes
import core.talk.res.LayoutRes
import core.talk.res.StringRes
import core.util.time.Order

class PopUpTimeSelectSheet : BaseDialog {

    interface TimeSelectListener {
        fun onTimeSelected(startTime: Long, endTime: Long)

        fun onPickerSwitched()
    }

    companion object {
        const val SELECT_MODE_START = 100
        const val SELECT_MODE_END = 200

        /**
         * Source-only IntDef that lets lint restrict selectMode to the two mode constants.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(SELECT_MODE_START, SELECT_MODE_END)
        @Target(AnnotationTarget.FIELD)
        private annotation class SelectTimeIdentity
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // Inflating here gives getViews its views to look up.
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(LayoutRes.dlg_popup_time_select_sheet, this)
    }

    private lateinit var imgBottomArrow: ImageView

    private lateinit var imgTopArrow: ImageView

    private lateinit var textStartTime: TextView

    private lateinit var textEndTime: TextView

    private lateinit var textClear: TextView

    private lateinit var textConfirm: TextView

    /**
     * Set only by setArrowPosition; until then, every callback is skipped.
     */
    private var listener: TimeSelectListener? = null

    /**
     * startTime and endTime are in seconds; 0 means not chosen and shows as empty text.
     */
    private var startTime = 0L

    private var endTime = 0L

    @SelectTimeIdentity
    private var selectMode = SELECT_MODE_START

    /**
     * Converts seconds to milliseconds for formatting; for example, 1700000000 is passed as
     * 1700000000000, and 0 shows as empty text.
     */
    private fun refreshTimeText() {
        if (startTime == 0L) {
            textStartTime.text = ""
        } else {
            textStartTime.text = Order.formatTime(startTime * 1000)
        }
        if (endTime == 0L) {
            textEndTime.text = ""
        } else {
            textEndTime.text = Order.formatTime(endTime * 1000)
        }
    }

    override fun getViews() {
        imgBottomArrow = findViewById(IdRes.img_bottom_arrow)
        imgTopArrow = findViewById(IdRes.img_top_arrow)
        textStartTime = findViewById(IdRes.text_start_time)
        textEndTime = findViewById(IdRes.text_end_time)
        textClear = findViewById(IdRes.text_clear)
        textConfirm = findViewById(IdRes.text_confirm)
        textClear.setOnClickListener(object : OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                // Resets both times and blanks the fields directly, leaving selectMode as it was.
                startTime = 0L
                endTime = 0L
                textStartTime.text = ""
                textEndTime.text = ""
            }
        })
        textConfirm.setOnClickListener(object : OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                // Sends the values as they stand, so either one may be 0 if it was never chosen or
                // was cleared.
                listener?.onTimeSelected(startTime, endTime)
                visibility = View.GONE
            }

        })
        textStartTime.setOnClickListener(object : OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                selectMode = SELECT_MODE_START
                listener?.onPickerSwitched()
            }
        })
        textEndTime.setOnClickListener(object : OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                selectMode = SELECT_MODE_END
                listener?.onPickerSwitched()
            }
        })
    }

    // arrowPosition 1 shows the bottom arrow, any other value the top arrow
    fun setArrowPosition(arrowPosition: Int, gravity: Int, rightMargin: Int, listener: TimeSelectListener?) {
        // Stores the listener that every click handler in getViews calls.
        this.listener = listener
        val layoutParms: FrameLayout.LayoutParams?
        if (arrowPosition == 1) {
            imgBottomArrow.visibility = View.VISIBLE
            imgTopArrow.visibility = View.GONE
            layoutParms = imgBottomArrow.layoutParams as FrameLayout.LayoutParams?
        } else {
            imgBottomArrow.visibility = View.GONE
            imgTopArrow.visibility = View.VISIBLE
            layoutParms = imgTopArrow.layoutParams as FrameLayout.LayoutParams?
        }
        // Placement follows the same rules as in the action sheet: an exact side gravity gets the
        // margin, and any other value clears all side margins.
        layoutParms?.gravity =
            if (arrowPosition == 1) gravity or Gravity.BOTTOM else gravity or Gravity.TOP
        when (gravity) {
            Gravity.END, Gravity.RIGHT -> {
                layoutParms?.marginEnd = rightMargin
                layoutParms?.rightMargin = rightMargin
            }
            Gravity.START, Gravity.LEFT -> {
                layoutParms?.marginStart = rightMargin
                layoutParms?.leftMargin = rightMargin
            }
            else -> {
                layoutParms?.marginEnd = 0
                layoutParms?.rightMargin = 0
                layoutParms?.marginStart = 0
                layoutParms?.leftMargin = 0
            }
        }
    }

    /**
     * Applies a picked time to the end chosen by selectMode, with an order check. A start is
     * rejected only when an end is already set and is earlier: end 500 with time 600 shows a
     * toast, but end 0 never blocks. An end is rejected when it is earlier than the start. In both
     * cases equal times are accepted.
     */
    fun onTimeClicked(time: Long) {
        when (selectMode) {
            SELECT_MODE_START -> {
                if (endTime in 1 until time) {
                    ToastUtil.show(StringRes.popup_select_time_too_large)
                    return
                }
                startTime = time
                refreshTimeText()
            }
            SELECT_MODE_END -> {
                if (time < startTime) {
                    ToastUtil.show(StringRes.popup_select_time_too_small)
                    return
                }
                endTime = time
                refreshTimeText()
            }
        }
    }

    override fun getDialogContainer(): View? {
        return null
    }

}
