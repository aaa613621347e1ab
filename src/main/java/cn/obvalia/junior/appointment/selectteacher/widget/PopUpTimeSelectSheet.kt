/*
 * Shows a popup sheet placed under an anchor view, where the user sees, clears or confirms a start
 * time kept in seconds. The constructor registers view holders for the dialog's views. One holder
 * dismisses the sheet when the root is tapped, and two place the panel and the arrow from the
 * anchor's position. The last one wires the time text and the clear and confirm controls. The
 * confirm control passes mStartTime to onTimeSelected and then dismisses the sheet, while picking
 * a new time is handed to the listener through startSelectTime.
 */
package cn.obvalia.junior.appointment.selectteacher.widget

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.cydevex.util.GeneralTimeUtil
import cn.obvalia.junior.appointment.R

import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

/**
 * An arrowDirection of 1 selects arrow image W and any other value selects g0; gravity and margin
 * set the shown arrow's horizontal margins, and timeView is the anchor whose position places the
 * panel.
 */
class PopUpTimeSelectSheet(
    activity: Activity, arrowDirection: Int, gravity: Int, margin: Int,
    startTime: Long, timeView: FrameLayout, onTimeSelectListener: OnPopupTimeSelected?
) :
    RendaVelDialog(activity, R.layout.t) {
    /**
     * Selected start time in seconds; 0 means no time is chosen and shows as empty text.
     */
    private var mStartTime = 0L
    /**
     * Stays null until the D1 view holder looks it up, so before then a time update only changes
     * mStartTime.
     */
    private var textStartTime: TextView? = null

    interface OnPopupTimeSelected {


        /**
         * Called when the time text is tapped, so the caller can open its own time picker.
         */
        fun startSelectTime()
        /**
         * Receives mStartTime in seconds, which is 0 after a clear, when the F1 control is tapped.
         */
        fun onTimeSelected(startTime: Long)
    }

    /**
     * Converts seconds to milliseconds for formatting, so 1700000000 is passed as 1700000000000; a
     * value of 0 empties the text instead.
     */
    private fun updateTimeViews() {
        if (mStartTime == 0L) {
            textStartTime?.text = ""
        } else {
            // mStartTime is in seconds
            textStartTime?.text = GeneralTimeUtil.formatTime(mStartTime * 1000)
        }
    }

    /**
     * Stores the new value in seconds and refreshes the text if the text view has already been
     * found.
     */
    fun updateTime(stampSeconds: Long) {
        mStartTime = stampSeconds
        updateTimeViews()
    }

    init {
        mStartTime = startTime
        // Tapping the root view dismisses the sheet.
        addViewHolder(object : ViewHolder<ConstraintLayout>(R.id.P0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ConstraintLayout) {
                view.setOnClickListener { v -> dialog?.dismiss(true) }
            }


        })
        addViewHolder(object : ViewHolder<LinearLayout>(R.id.M0) {
            override fun onGetView(dialog: RendaVelDialog?, view: LinearLayout) {
                val params = view.layoutParams as ConstraintLayout.LayoutParams
                // The panel's left margin is the anchor's on-screen x minus dimension a. Its top
                // margin is the anchor's bottom plus its height plus dimension b, so bottom 200,
                // height 48 and b 8 px give 256.
                val layoutPosition = IntArray(2)
                timeView.getLocationOnScreen(layoutPosition)
                params.leftMargin =
                    layoutPosition[0] - activity.resources.getDimension(R.dimen.a).toInt()
                params.topMargin = timeView.bottom +
                        timeView.height + activity.resources.getDimension(R.dimen.b).toInt()
            }


        })
        addViewHolder(object : ViewHolder<ImageView>(R.id.W) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                var params: ConstraintLayout.LayoutParams? = null
                val imgRight = dialog?.findViewById<ImageView>(R.id.g0)
                // Only one arrow is shown, W when arrowDirection is 1 and otherwise g0, and only
                // the shown arrow's params are adjusted.
                if (arrowDirection == 1) {
                    view.visibility = View.VISIBLE
                    imgRight?.visibility = View.GONE
                    params = view.layoutParams as ConstraintLayout.LayoutParams?
                } else {
                    imgRight?.visibility = View.VISIBLE
                    view.visibility = View.GONE
                    params = imgRight?.layoutParams as ConstraintLayout.LayoutParams?
                }
                // params stays null when g0 is not found in the dialog, and then neither arrow is
                // positioned.
                if (params != null) {
                    params.topMargin = timeView.bottom + timeView.height
                    // Start or left gravity sets the start margin, right or end sets the end
                    // margin, and any other gravity, such as CENTER, zeroes all four horizontal
                    // margins.
                    when (gravity) {
                        Gravity.START, Gravity.LEFT -> {
                            params.marginStart = margin
                            params.leftMargin = margin
                        }
                        else -> {
                            if (gravity == Gravity.RIGHT || gravity == Gravity.END) {
                                params.marginEnd = margin
                                params.rightMargin = margin
                            } else {
                                params.marginEnd = 0
                                params.rightMargin = 0
                                params.marginStart = 0
                                params.leftMargin = 0
                            }
                        }
                    }
                }
            }


        })
        // D1 is the clear control; this holder also finds the time text and the confirm control
        // and wires all three.
        addViewHolder(object : ViewHolder<TextView>(R.id.D1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                val btnRemove = dialog?.findViewById<TextView>(R.id.F1)
                // textStartTime is assigned here, so updateTimeViews can only show mStartTime from
                // this point on.
                textStartTime = dialog?.findViewById<TextView>(R.id.O1)
                textStartTime?.setOnClickListener {
                    onTimeSelectListener?.startSelectTime()
                }
                // Shows the time given to the constructor, or the one set by updateTime before the
                // view was found.
                updateTimeViews()
                // Reports mStartTime and then dismisses; the value is sent even when it is 0.
                btnRemove?.setOnClickListener { view ->
                    onTimeSelectListener?.onTimeSelected(
                        mStartTime
                    )
                    dialog?.dismiss(true)
                }
                // Clearing does not notify the listener; 0 is reported only if confirm is tapped
                // afterwards.
                view.setOnClickListener {
                    mStartTime = 0L
                    textStartTime?.text = ""
                }
            }

        })
        setCancelAble(true)
        setCancelableOutSide(true)
        setWindowBackgroundP(0f)
    }
}
