/*
 * Shows a picture-book record's details as an overlay view added directly to the activity's decor
 * view, not as a window-based dialog. The companion show either reuses an instance already
 * attached under R.id.view_record_detail or inflates and attaches a new one, and in both cases it
 * then binds the record. Closing the overlay only removes it from its parent. That happens when
 * the close icon is tapped or when a press lands outside the inner frame. Which action labels
 * appear depends on the record's preview flag, exercise id and report URL.
 */
package cn.obvalia.talk.module.course.interactive_pic_book.dialog

import android.app.Activity
import android.content.Context
import android.support.annotation.RequiresApi
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.DimenUtils
import cn.obvalia.talk.R
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.course.interactive_pic_book.model.PicBookRecordModel
import com.obvalia.talk.baseui.dialog.BaseDialogView
import com.obvalia.talk.baseui.widgets.CornerImageView

class RecordDetailDlg : BaseDialogView {
    /**
     * The inner card. A press outside its on-screen bounds dismisses the whole overlay.
     */
    private lateinit var alertDialogFrame: ConstraintLayout
    private lateinit var txtTitle: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtLevel : TextView
    private lateinit var imgAvatar: CornerImageView
    private lateinit var txtPreview: TextView
    private lateinit var txtExercise: TextView
    private lateinit var txtReview: TextView
    private lateinit var txtReport: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    companion object {
        // Reuses the dialog already attached to the decor view, or inflates and attaches a new one
        fun show(activity: Activity, recordModel: PicBookRecordModel, time: String) : RecordDetailDlg{
            val inflater = LayoutInflater.from(activity)
            // The cast requires the decor view to be a FrameLayout. addView appends the overlay,
            // so it is drawn above the activity content already in that container.
            val container = activity.window.decorView as FrameLayout

            var dlg = container.findViewById<View>(R.id.view_record_detail) as? RecordDetailDlg
            if (null == dlg) {
                // Inflating with the container as parent, without attaching, applies the layout
                // params from the XML. The following addView then attaches the overlay exactly
                // once.
                dlg = inflater.inflate(R.layout.dlg_picbook_record_detail, container, false) as RecordDetailDlg
                container.addView(dlg)
            }
            // Binding runs on both paths, so a reused overlay gets the new record's text, image
            // and listeners.
            dlg.bindRecord(activity, recordModel, time)
            return dlg
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        // The overlay root uses the shared DismissClickListener instance as its own click
        // listener.
        setOnClickListener(DismissClickListener.instance)
    }

    override fun getDialogContainer(): View? {
        return null
    }

    override fun getViews() {
        alertDialogFrame = findViewById(R.id.alert_dialog_frame)
        txtTitle = findViewById(R.id.text_title)
        txtTime = findViewById(R.id.text_time)
        txtLevel = findViewById(R.id.text_level)
        imgAvatar = findViewById(R.id.img_avatar)
        txtPreview = findViewById(R.id.text_preview)
        txtExercise = findViewById(R.id.text_exercise)
        txtReview = findViewById(R.id.text_review)
        txtReport = findViewById(R.id.text_report)
        findViewById<ImageView>(R.id.img_close).setOnClickListener { dismiss() }
    }

     /**
      * Only ACTION_DOWN is checked. A press outside alertDialogFrame removes the overlay and
      * returns true to consume the gesture. Presses inside the frame and all other actions go to
      * the default View handling.
      */
     override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        return when (motionEvent!!.action) {
            MotionEvent.ACTION_DOWN -> isInsideView(alertDialogFrame, motionEvent.rawX.toInt(), motionEvent.rawY.toInt()).let {
                when(it) {
                    false -> {
                        this.dismiss()
                        true
                    }
                    true -> {
                        super.onTouchEvent(motionEvent)
                    }
                }
            }

            else -> super.onTouchEvent(motionEvent)
        }
    }

    /**
     * Tests a screen point against the view's on-screen rectangle, with every edge inclusive. rawX
     * and rawY are screen coordinates, which matches getLocationOnScreen. A null view counts as
     * outside. Example: location (100, 200) with measured size 300×400 gives a corner of (400,
     * 600). Subtracting the size back gives x in 100..400 and y in 200..600.
     */
    private fun isInsideView(view: View?, x: Int, y: Int): Boolean {
        return view?.let {
            IntArray(2).apply {
                it.getLocationOnScreen(this)
            }.let { location ->
                val dl = location[0]
                val dt = location[1]
                dl + it.measuredWidth to dt + it.measuredHeight
            }.let { xy ->
                y in (xy.second - it.measuredHeight)..xy.second &&
                        x in (xy.first-it.measuredWidth)..xy.first
            }
        } ?: false
    }

    /**
     * The safe cast and safe call do nothing when the overlay is already detached, so a second
     * call has no effect.
     */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun bindRecord(activity: Activity, recordModel: PicBookRecordModel, time: String) {
        txtTitle.text = recordModel.title
        txtLevel.text = recordModel.level
        txtTime.text = time
        // A single dimension value rounds all four corners of the avatar equally.
        val cornerRadius = DimenUtils.getDimension(activity, R.dimen.space_9).toInt()
        imgAvatar.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        AppInstances.getImageLoader().display(recordModel.avatarUrl, imgAvatar)

        // The preview label is shown only when hasPreview is true. When it is hidden (GONE), any
        // listener left from an earlier bind stays attached but cannot receive clicks.
        if (recordModel.hasPreview) {
            txtPreview.visibility = View.VISIBLE
            txtPreview.setOnClickListener(PreviewClickListener(activity, recordModel))
        } else {
            txtPreview.visibility = View.GONE
        }

        // This method never changes the review label's visibility, so the label keeps its layout
        // setting and gets a new listener on every bind.
        txtReview.setOnClickListener(ReviewClickListener(activity, recordModel))

        // An exercise id of zero or less hides the exercise label.
        if (recordModel.exerciseId > 0) {
            txtExercise.visibility = View.VISIBLE
            txtExercise.setOnClickListener(ExerciseClickListener(activity, recordModel))
        } else {
            txtExercise.visibility = View.GONE
        }

        // TextUtils.isEmpty treats null and "" alike, so either value hides the report label.
        if (!TextUtils.isEmpty(recordModel.reportUrl)) {
            txtReport.visibility = View.VISIBLE
            txtReport.setOnClickListener(ReportClickListener(activity, recordModel))
        } else {
            txtReport.visibility = View.GONE
        }
    }
}
