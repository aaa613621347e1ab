/*
 * Shows a full-screen gender picker as an overlay on the activity's decor view, fading it in and
 * out over 300 ms. show reuses an overlay found by the viewGenderSetDialog id, or inflates and
 * adds one, then sets the callback and the preselected gender. Tapping a radio button sends the
 * choice to the profile manager with this dialog as the callback. Only a successful result reports
 * true and fades the overlay out, after which it is removed from its parent.
 */
package cn.obvalia.talk.module.cabin.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import base.ui.res.R
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.common.AppInstances
import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.utils.toast.ToastUtil
import service.user.account.ActionCallback

class GenderSetDialog(context: Context?, attrs: AttributeSet?) : BaseDialog(context, attrs),
    View.OnClickListener, ActionCallback.Listener {

    private lateinit var rbGenderMale: RadioButton
    private lateinit var rbGenderFeMale: RadioButton
    private var listener: ResultCallback? = null
    /**
     * True while the dialog is not shown or is fading out; it turns repeated hideWithAnimation
     * calls into no-ops.
     */
    private var hidden = true

    /**
     * Clears the listener before fading, so a result reaches the caller at most once per show.
     */
    private fun hideWithAnimation() {
        if (hidden) {
            return
        }
        hidden = true
        listener = null
        animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                (parent as ViewGroup).removeView(this@GenderSetDialog)
            }
        }).start()
    }

    /**
     * A value of 1 checks male and 2 checks female; any other value leaves both unchecked.
     */
    private fun setGender(gender: Int) {
        rbGenderMale.isChecked = false
        rbGenderFeMale.isChecked = false
        if (gender == 1) {
            rbGenderMale.isChecked = true
        }
        if (gender == 2) {
            rbGenderFeMale.isChecked = true
        }
    }

    override fun getViews() {
        rbGenderMale = findViewById(R.id.rbGenderMale)
        rbGenderFeMale = findViewById(R.id.rbGenderFeMale)
        rbGenderMale.setOnClickListener(this)
        rbGenderFeMale.setOnClickListener(this)
    }

    @AutoClick
    override fun onClick(v: View?) {
        ClickTracker.trackClick(v)
        when (v?.id) {
            R.id.rbGenderMale -> {
                AppInstances.getProfileManager().setGender(1, this)
            }
            R.id.rbGenderFeMale -> {
                AppInstances.getProfileManager().setGender(2, this)
            }
        }
    }

    /**
     * On failure the toast shows the returned message, and the dialog stays open for another try.
     */
    override fun onResult(isSucceed: Boolean, message: String?) {
        if (isSucceed) {
            listener?.onResult(true)
            hideWithAnimation()
        } else {
            ToastUtil.show(message)
        }
    }

    override fun getDialogContainer(): View? {
        return null
    }

    companion object {
        /**
         * Returns true if an overlay was found, after reporting false to its callback and starting
         * the fade-out.
         */
        fun dismissExisting(activity: Activity): Boolean {
            val container = activity.window.decorView as FrameLayout
            container.findViewById<GenderSetDialog>(R.id.viewGenderSetDialog)?.apply {
                listener?.onResult(false)
                hideWithAnimation()
                return true
            }
            return false
        }

        fun show(activity: Activity, gender: Int, result: ResultCallback) {
            val inflater = LayoutInflater.from(activity)
            val container = activity.window.decorView as FrameLayout
            var dlg = container.findViewById<GenderSetDialog>(R.id.viewGenderSetDialog)
            if (null == dlg) {
                // The layout root must carry the viewGenderSetDialog id, or later lookups will not
                // find this overlay and a second one would be added.
                dlg = inflater.inflate(R.layout.view_gender_set_dlg, container, false) as GenderSetDialog
                container.addView(dlg)
            }
            dlg.hidden = false
            dlg.listener = result
            dlg.setGender(gender)
            dlg.alpha = 0f
            // Clearing the listener first stops the removal callback of an unfinished fade-out
            // from detaching the reused overlay.
            dlg.animate().setListener(null).alpha(1f).setDuration(300).start()
        }
    }

    interface ResultCallback {
        fun onResult(success: Boolean)
    }
}
