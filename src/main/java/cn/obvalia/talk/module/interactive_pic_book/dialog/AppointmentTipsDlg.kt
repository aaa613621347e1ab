/*
 * Shows a tips panel as a view added straight onto the activity's decor view instead of a separate
 * window, and closes it by removing it from its parent. The companion show looks under the decor
 * view for an existing instance by id, inflates and adds a new one only when none is found, then
 * sets the text. getViews wires both the agree and close buttons to removeFromParent.
 */
package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.autoclick.ClickTracker
import com.obvalia.talk.baseui.dialog.BaseDialog
import core.talk.res.R

class AppointmentTipsDlg constructor(
    context: Context, attrs: AttributeSet?
) : BaseDialog(context, attrs) {
    private fun setTips(tips: String?) {
        tvContent.text = tips
    }

    /**
     * Does nothing if the view is already detached, so a second call has no effect.
     */
    fun removeFromParent() {
        val parent = parent as? ViewGroup
        if (null != parent) {
            parent.removeView(this)
        }
    }

    /**
     * Assigned in getViews; setTips reads it, so calling setTips before getViews has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvContent: TextView

    override fun getViews() {
        tvContent = findViewById(R.id.tv_pic_book_tips_content)
        findViewById<TextView>(R.id.tv_pic_book_tips_agree)
            .setOnClickListener {
                ClickTracker.trackClick(it)
                removeFromParent()
            }

        findViewById<ImageView>(R.id.img_pic_book_tips_close)
            .setOnClickListener {
                ClickTracker.trackClick(it)
                removeFromParent()
            }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A click listener makes the root clickable, so taps around the content are consumed here
        // instead of reaching views underneath.
        setOnClickListener {
            ClickTracker.trackClick(it)
        }
    }

    override fun getDialogContainer(): View? {
        return null
    }

    companion object {
        fun show(activity: Activity, tips: String?): AppointmentTipsDlg {
            val layoutInflater = LayoutInflater.from(activity);
            val rootView = activity.window.decorView as FrameLayout
            var dlg = rootView.findViewById<View>(R.id.dlg_pic_book_tips) as? AppointmentTipsDlg
            if (dlg == null) {
                // attachToRoot is false so layout params come from rootView, then addView attaches
                // it; the cast throws if the layout root is another class.
                dlg = layoutInflater.inflate(
                    R.layout.dlg_appointment_picbook_tips,
                    rootView,
                    false
                ) as AppointmentTipsDlg
                rootView.addView(dlg)
            }
            dlg.setTips(tips)
            return dlg
        }
    }
}
