/*
 * Shows a record's detail card as a view laid over the activity's decor view, reusing an instance
 * found there by id when one exists. show finds or inflates the dialog and then calls bindData,
 * which fills the text and avatar and decides for each action button whether it is visible and
 * which listener it gets. A touch-down outside alertDialogFrame removes the dialog, as does the
 * close button. The OutsideClickListener set on the root keeps other touches from reaching views
 * behind it.
 */
package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.interactive_pic_book.model.RecordModel
import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.talk.baseui.widgets.CornerImageView
import core.talk.res.R
import core.utils.ResourceUtils

class RecordDetailDlg constructor(
    context: Context, attrs: AttributeSet?
) : BaseDialog(context, attrs) {
    private fun bindData(activity: Activity, recordModel: RecordModel, time: String) {
        txtTitle.text = recordModel.title
        txtLevel.text = recordModel.level
        txtTime.text = time

        // The dimension is truncated by toInt and used as the radius of all four avatar corners.
        val padding =
            ResourceUtils.getDimension(activity, R.dimen.space_9).toInt()
        imgAvatar.setCornerRadius(padding, padding, padding, padding)
        AppInstances.getImageLoader().loadImage(recordModel.avatar, imgAvatar)

        // Each optional button is explicitly shown or hidden because a reused dialog may still
        // show the previous record's buttons; a hidden button keeps its old listener but cannot be
        // tapped while GONE.
        if (recordModel.hasPreview) {
            txtPreview.visibility = View.VISIBLE
            txtPreview.setOnClickListener(PreviewClickListener(activity, recordModel))
        } else {
            txtPreview.visibility = View.GONE
        }

        // Review is rebound on every call and its visibility is left as the layout set it.
        txtReview.setOnClickListener(ReviewClickListener(activity, recordModel))

        // A homework id of zero or below hides the exercise button.
        if (recordModel.homeworkId > 0L) {
            txtExercise.visibility = View.VISIBLE
            txtExercise.setOnClickListener(ExerciseClickListener(activity, recordModel))
        } else {
            txtExercise.visibility = View.GONE
        }

        // TextUtils.isEmpty is true for null as well as an empty string, so either one hides the
        // report button.
        if (!TextUtils.isEmpty(recordModel.reportUrl)) {
            txtReport.visibility = View.VISIBLE
            txtReport.setOnClickListener(ReportClickListener(activity, recordModel))
        } else {
            txtReport.visibility = View.GONE
        }
    }

    /**
     * Converts the view's position to screen coordinates so it matches rawX and rawY, and takes
     * the size from the last measure pass. A null view counts as outside. Both ranges are
     * inclusive: for a view at (100, 200) measuring 300 by 400, the point (400, 600) is inside and
     * (401, 600) is not.
     */
    private fun isPointInView(view: View?, x: Int, y: Int): Boolean {
        if (null == view) {
            return false
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]

        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
//        只要点击区域触碰到视图中的任意一块区域，则返回true
        if (y in top..bottom && x in left..right) {
            return true
        }
        return false
    }

    /**
     * Runs for touches that no child handled. On ACTION_DOWN outside alertDialogFrame the dialog
     * is removed and the event consumed. Every other touch goes to the default handling, which
     * also consumes it because the root is clickable.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            val inDialog = isPointInView(alertDialogFrame, x, y);
            if (!inDialog) {
                removeFromParent()
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    fun removeFromParent() {
        val parent = parent as? ViewGroup
        if (null != parent) {
            parent.removeView(this)
        }
    }

    /**
     * All of these are assigned in getViews, and bindData and onTouchEvent read them, so neither
     * may run before getViews.
     */
    private lateinit var alertDialogFrame: ConstraintLayout
    private lateinit var txtTitle: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtLevel: TextView
    private lateinit var imgAvatar: CornerImageView
    private lateinit var txtPreview: TextView
    private lateinit var txtReview: TextView
    private lateinit var txtExercise: TextView
    private lateinit var txtReport: TextView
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

        findViewById<ImageView>(R.id.img_close)
            .setOnClickListener {
                ClickTracker.trackClick(it)
                removeFromParent()
            }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A click listener makes the root clickable, so touches that reach it are consumed and do
        // not pass to the activity's views beneath.
        setOnClickListener(OutsideClickListener)
    }

    override fun getDialogContainer(): View? {
        return null
    }

    companion object {
        fun show(activity: Activity, recordModel: RecordModel, time: String): RecordDetailDlg {
            val layoutInflater = LayoutInflater.from(activity);
            val rootView = activity.window.decorView as FrameLayout
            // A match of this class is reused and rebound. Otherwise a new one is inflated with
            // rootView's layout params and added on top, and the cast throws if the layout root is
            // another class.
            var dlg = rootView.findViewById<View>(R.id.view_record_detail) as? RecordDetailDlg
            if (dlg == null) {
                dlg = layoutInflater.inflate(
                    R.layout.dlg_picbook_record_detail,
                    rootView,
                    false
                ) as RecordDetailDlg
                rootView.addView(dlg)
            }
            dlg.bindData(activity, recordModel, time)
            return dlg
        }
    }
}
