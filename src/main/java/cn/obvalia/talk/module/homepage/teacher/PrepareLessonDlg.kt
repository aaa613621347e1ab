/*
 * Shows a popup that cannot be cancelled, with a title and body text taken from either a lesson
 * item or a training record. A launcher inflates the layout as this view, wraps it in a ViewDialog
 * and fills in the texts. It then keeps the handle returned by builder.show() so that the OK area
 * can close the dialog. The views are bound in onFinishInflate, so setData only works after
 * inflation, which the launchers ensure.
 */
package cn.obvalia.talk.module.homepage.teacher

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.homepage.teacher.model.PrepareLessonItem
import cn.obvalia.talk.module.homepage.teacher.model.PrepareLessonTrain

import com.obvalia.talk.baseui.dialog.ViewDialog
import com.obvalia.utils.dialog.DialogHandle

import app.talk.res.R

class PrepareLessonDlg(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var clOK: ConstraintLayout

    /**
     * This is set only after show() returns. Until then a tap on OK is tracked but closes nothing,
     * because of the safe call.
     */
    private var dismissListener: DialogHandle? = null
    private var prepareLessonTrain: PrepareLessonTrain? = null
    private var prepareLessonItem: PrepareLessonItem? = null

    // Both entry points inflate the dialog into the activity's decor view and do nothing without one
    companion object Launcher {
        fun showItemDialog(activity: Activity?, data: PrepareLessonItem) {
            activity?.let {
                val parent = it.window?.decorView as? FrameLayout
                parent?.let { f ->
                    val dlg = LayoutInflater.from(it).inflate(R.layout.dlg_prepare_lesson, f, false) as PrepareLessonDlg

                    val builder = ViewDialog.Companion.newBuilder(it, dlg, null, false)
                    // Back presses and outside taps are turned off, which leaves the OK area as
                    // the only close path shown here.
                    builder.setCancelable(false)
                    builder.setCanceledOnTouchOutside(false)
                    // This runs during inflate, after onFinishInflate has bound the views and
                    // before show(), so the texts are already in place when the dialog appears.
                    dlg.setData(data)
                    dlg.setOnDismiss(builder.show())
                }
            }
        }

        /**
         * The flow is the same as showItemDialog, except that the PrepareLessonTrain overload of
         * setData fills the texts from the introduce fields.
         */
        fun showTrainDialog(activity: Activity?, data: PrepareLessonTrain) {
            activity?.let {
                val parent = it.window?.decorView as? FrameLayout
                parent?.let { f ->
                    val dlg = LayoutInflater.from(it).inflate(R.layout.dlg_prepare_lesson, f, false) as PrepareLessonDlg

                    val builder = ViewDialog.Companion.newBuilder(it, dlg, null, false)
                    builder.setCancelable(false)
                    builder.setCanceledOnTouchOutside(false)
                    dlg.setData(data)
                    dlg.setOnDismiss(builder.show())
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This must come before setupClickListener, which reads clOK. Reading a lateinit property
        // before it is assigned throws.
        getViews()
        setupClickListener()
    }

    private fun setupClickListener() {
        clOK.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                ClickTracker.trackClick(view)
                dismissListener?.dismiss()
            }
        })
    }

    private fun getViews() {
        tvTitle = findViewById(R.id.tvTitle)
        tvContent = findViewById(R.id.tvContent)
        clOK = findViewById(R.id.clOK)
    }

    private fun setData(data: PrepareLessonTrain) {
        prepareLessonTrain = data
        tvTitle.text = data.introducetitle
        // Reading through the property that was just assigned gives the same value as
        // data.introducecontent.
        tvContent.text = prepareLessonTrain?.introducecontent
    }

    private fun setOnDismiss(dialog: DialogHandle) {
        dismissListener = dialog
    }

    private fun setData(data: PrepareLessonItem) {
        prepareLessonItem = data
        tvTitle.text = data.readyfortrailtitle
        tvContent.text = prepareLessonItem?.readyfortrailcontent
    }
}
