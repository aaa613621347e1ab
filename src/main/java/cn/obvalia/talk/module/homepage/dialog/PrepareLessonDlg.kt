/*
 * Shows a title and content text from a prepare-lesson item or training intro in a dialog that
 * cannot be canceled, closed only through its OK area. The companion functions inflate
 * dlg_prepare_lesson against the activity's decor view and build the dialog through DialogHelper.
 * They then fill the texts and store the shown dialog so the OK click can dismiss it. The views
 * are bound in onFinishInflate, so setData must run only after inflation, as both show functions
 * do.
 */
package cn.obvalia.talk.module.homepage.dialog

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.obvalia.talk.R
import cn.obvalia.talk.module.homepage.model.PrepareLessonItem
import cn.obvalia.talk.module.homepage.model.PrepareLessonTrain
import com.obvalia.talk.baseui.dialog.DialogHelper
import com.obvalia.utils.dialog.CustomDialog

class PrepareLessonDlg : FrameLayout {
    /**
     * Only one of these two is set per instance, depending on which show function created it; the
     * other stays uninitialized.
     */
    private lateinit var mPrepareLessonTrain: PrepareLessonTrain
    private lateinit var mPrepareLessonItem: PrepareLessonItem
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var clOK: ConstraintLayout
    /**
     * The dialog hosting this view; while null, the OK click does not dismiss anything.
     */
    private var onDismiss: CustomDialog? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Runs after the layout's children exist, so findViewById here can find tvTitle, tvContent and
     * clOK.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        getViews()
        initOkClick()

    }

    private fun getViews() {
        tvTitle = findViewById(R.id.tvTitle)
        tvContent = findViewById(R.id.tvContent)
        clOK = findViewById(R.id.clOK)
    }

    private fun setOnDismiss(dialog: CustomDialog) {
        onDismiss = dialog
    }

    private fun setData(train: PrepareLessonTrain) {
        mPrepareLessonTrain = train
        tvTitle.text = mPrepareLessonTrain.introducetitle
        tvContent.text = mPrepareLessonTrain.introducecontent
    }

    /**
     * Uses the trial-readiness fields, whereas the overload above uses the intro fields.
     */
    private fun setData(item: PrepareLessonItem) {
        mPrepareLessonItem = item
        tvTitle.text = mPrepareLessonItem.readyfortrailtitle
        tvContent.text = mPrepareLessonItem.readyfortrailcontent
    }


    private fun initOkClick() {
        clOK.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.click(v)
                // Closing the dialog depends on setOnDismiss having stored it, which both show
                // functions do right after show().
                onDismiss?.dismiss()
            }
        })
    }

    companion object {
        fun showItemDialog(activity: Activity?, prepareLessonItem: PrepareLessonItem) {
            // If the activity is null or its decor view is not a FrameLayout, nothing is shown and
            // the call returns quietly.
            val decor = activity?.window?.decorView
            if (decor is FrameLayout) {
                // With attachToRoot false, the decor view only supplies layout params and the view
                // goes to the dialog instead; the cast throws if the layout's root is not this
                // class.
                val dlg =
                    LayoutInflater.from(activity)
                        .inflate(R.layout.dlg_prepare_lesson, decor, false) as PrepareLessonDlg
                val builder = DialogHelper.createBuilder(activity, dlg, null, false)
                // Back presses and outside touches cannot close the dialog, so OK is its only exit
                // here.
                builder.setCancelable(false)
                builder.setCanceledOnTouchOutside(false)
                dlg.setData(prepareLessonItem)
                // The texts are set before show(), so the dialog appears already filled; show()
                // returns the dialog that OK later dismisses.
                dlg.setOnDismiss(builder.show())
            }

        }

        /**
         * Same steps as showItemDialog, but the title and content come from the training intro
         * fields.
         */
        fun showTrainDialog(activity: Activity?, prepareLessonTrain: PrepareLessonTrain) {
            val decor = activity?.window?.decorView
            if (decor is FrameLayout) {

                val dlg =
                    LayoutInflater.from(activity)
                        .inflate(R.layout.dlg_prepare_lesson, decor, false) as PrepareLessonDlg
                val builder = DialogHelper.createBuilder(activity, dlg, null, false)
                builder.setCancelable(false)
                builder.setCanceledOnTouchOutside(false)
                dlg.setData(prepareLessonTrain)
                dlg.setOnDismiss(builder.show())
            }

        }

    }
}
