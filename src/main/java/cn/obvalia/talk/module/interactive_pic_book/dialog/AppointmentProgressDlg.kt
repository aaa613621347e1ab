/*
 * Defines an overlay that lists appointment records in a five-column grid beneath a title and rule
 * texts, with a close image that detaches it. The root's click listener keeps clicks inside the
 * overlay from reaching the activity. dismissDialog removes an instance found in the decor view
 * under R.id.view_appointment_progress and returns false when no view of this type is found there.
 */
package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.interactive_pic_book.AppointmentRecordAdapter
import cn.obvalia.talk.module.interactive_pic_book.model.AppointmentRecord

import com.obvalia.talk.baseui.dialog.BaseDialog

import talk.app.res.R

import java.util.ArrayList

class AppointmentProgressDlg(context: Context, attrs: AttributeSet?) : BaseDialog(context, attrs) {

    // Swallows clicks so they do not reach the views below the dialog.
    private object ConsumeClickListener :
        View.OnClickListener {
        @AutoClick
        override fun onClick(v: View?) {
            ClickTracker.trackClick(v)

        }
    }

    private lateinit var textTitle: TextView
    private lateinit var textRule: TextView
    private lateinit var textRuleTitle: TextView
    private lateinit var textRuleDivider: TextView
    private lateinit var gridAppointmentRecords: GridView

    override fun getViews() {
        textTitle = findViewById(R.id.text_title)
        textRule = findViewById(R.id.text_rule)
        textRuleTitle = findViewById(R.id.text_rule_title)
        textRuleDivider = findViewById(R.id.text_rule_divider)
        gridAppointmentRecords = findViewById(R.id.grid_appointment_records)

        findViewById<ImageView>(R.id.img_close).run {
            setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View?) {
                    ClickTracker.trackClick(v)

                    removeSelf()
                }

            })
        }

        gridAppointmentRecords.run {
            // With five stretched columns the grid width is shared equally, so twelve records fill
            // rows of five, five and two.
            numColumns = 5
            stretchMode = GridView.STRETCH_COLUMN_WIDTH
        }
    }

    override fun getDialogContainer(): View? {
        return null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Setting a listener makes the root clickable, so presses no child takes end here instead
        // of falling through.
        setOnClickListener(ConsumeClickListener)
    }

    /**
     * Builds a new adapter on every call and swaps it into the grid, so records from an earlier
     * call are not kept.
     */
    private fun setRecords(appointmentRecords: ArrayList<AppointmentRecord>) {
        val recordAdapter = AppointmentRecordAdapter(context)
        recordAdapter.setRecords(appointmentRecords)
        gridAppointmentRecords.adapter = recordAdapter
    }

    /**
     * Does nothing once detached, so repeated calls change nothing.
     */
    fun removeSelf() {
        (parent as? ViewGroup)?.removeView(this)
    }

    companion object {

        private fun findDialog(activity: Activity): Boolean {
            (activity.window.decorView as FrameLayout).findViewById<View>(R.id.view_appointment_progress)?.run {
                // Only a view of this type is removed; any other view found under the id stays and
                // false is returned.
                return if (this is AppointmentProgressDlg) {
                    this.removeSelf()
                    true
                } else {
                    false
                }
            }
            return false
        }

        fun dismissDialog(activity: Activity): Boolean {
            return findDialog(activity)
        }
    }
}
