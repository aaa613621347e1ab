/*
 * Builds and shows a one-off dialog from ViceCourseJoinDialogContent, which supplies the title,
 * the body, the button text and an action. The dismiss flag chooses when the action runs. When it
 * is false, the close icon just closes the dialog, and the button closes it and then runs the
 * action. When it is true, the close icon is hidden, the button only closes the dialog, and the
 * action runs from the dismiss listener instead. A null activity shows nothing.
 */
package cn.obvalia.junior.appointment.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.model.ViceCourseJoinDialogContent

import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener

class ViceCourseJoinDialog {

    companion object {

        /**
         * Example: with dismiss = true, pressing the button calls dismiss(false). The listener
         * then fires and invokes function once. With dismiss = false, the listener does nothing,
         * and only the button invokes function.
         */
        fun show(
            activity: Activity?,
            viceCourseJoinDialogContent: ViceCourseJoinDialogContent,
            dismiss: Boolean = false
        ) {
            activity?.let {
                // Each addViewHolder returns the dialog, so the whole chain, including the
                // back-key and outside-touch cancel flags, yields the dialog that gets the
                // listener.
                val dialog = object : RendaVelDialog(it, R.layout.S) {}
                    .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.e3) {
                        override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                            view.text = viceCourseJoinDialogContent.title
                        }
                    })
                    .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.k2) {
                        override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                            view.text = viceCourseJoinDialogContent.content
                        }
                    })
                    .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.t0) {
                        override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                            if (dismiss) {
                                // INVISIBLE rather than GONE keeps the icon's space, so the layout
                                // does not shift.
                                view.visibility = View.INVISIBLE
                            } else {
                                view.setOnClickListener {
                                    dialog?.dismiss(true)
                                }
                            }
                        }
                    })
                    .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.j2) {
                        override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                            view.setOnClickListener {
                                dialog?.dismiss(false)
                                // In dismiss mode the action is left to the dismiss listener, so
                                // it runs only once per close.
                                if (!dismiss) {
                                    viceCourseJoinDialogContent.function.invoke()
                                }
                            }
                            view.text = viceCourseJoinDialogContent.btnText
                        }
                    })
                    .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ConstraintLayout>(R.id.E) {
                        override fun onGetView(dialog: RendaVelDialog?, view: ConstraintLayout) {
                            // Draws the card's rounded, shadowed background from color and
                            // dimension resources. The pixel dimensions are truncated to Int by
                            // toInt.
                            ShadowDrawable.Builder(view)
                                .setColor(ResourcesUtils.getColor(activity, R.color.b0))
                                .setCornerRadius(ResourcesUtils.getDimension(activity, R.dimen.c).toInt())
                                .setShadowColor(ResourcesUtils.getColor(activity, R.color.a))
                                .setOffsetY(ResourcesUtils.getDimension(activity, R.dimen.j).toInt())
                                .setShadowRadius(ResourcesUtils.getDimension(activity, R.dimen.i).toInt())
                                .apply()
                        }
                    }).setCancelAble(true).setCancelableOutSide(true)
                dialog.setOnPopupDismissListener(object : PopupDismissListener {
                    override fun onDismiss(goNext: Boolean) {
                        // Only dismiss mode runs the action here. Otherwise closing the dialog by
                        // any route skips it.
                        if (dismiss) {
                            viceCourseJoinDialogContent.function.invoke()
                        }
                    }
                })
                dialog.show()
            }
        }
    }
}
