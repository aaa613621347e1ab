/*
 * Builds and shows a help-request dialog in which the user picks a problem type from a collapsible
 * list, types a question, then confirms or cancels, with the outcome reported through a callback.
 * show() chains view holders onto a RendaVelDialog, each binding one view by id. The reasons
 * holder also wires the confirm, cancel and text views, and its local type key is shared by the
 * list, confirm and cancel listeners. The built dialog is kept in a field so dismiss() can close
 * it later; before show() runs, dismiss() does nothing.
 */
package com.rendavel.classroom.old.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.cydevex.ui.widget.list.ListViewInScrollView
import com.rendavel.classroom.R
import com.rendavel.classroom.adapter.ProblemTypeAdapter
import com.rendavel.classroom.model.ProblemType
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.toast.RendavelToastUtils

public class AskForHelpDialog {

    /**
     * Replaced on every show() call, so dismiss() only reaches the most recently shown dialog.
     */
    private var dialog: RendaVelDialog? = null

    @JvmOverloads
    fun show(
        activity: Activity, title: String, hint: String, emptyTip: String,
        problemTypes: ArrayList<ProblemType>, confirmTip: Int = R.string.e,
        show: Boolean = false, canClickDismiss: Boolean = true,
        onConfirmQuestion: (isSubmit: Boolean, type: String, content: String) -> Unit,
        showGeneralIssues: () -> Unit
    ) {
        val dialogView =
            object : RendaVelDialog(activity, R.layout.l) {}.addViewHolder(object :
                RendaVelDialog.Companion.ViewHolder<TextView>(R.id.h2) {
                override fun onGetView(dialog: RendaVelDialog?, tvTitle: TextView) {
                    tvTitle.text = title
                }
            }).addViewHolder(object :
                RendaVelDialog.Companion.ViewHolder<ListViewInScrollView>(R.id.N0) {
                override fun onGetView(dialog: RendaVelDialog?, lvReasons: ListViewInScrollView) {
                    // Shared by the item-click, confirm and cancel listeners; an empty string
                    // means no problem type has been picked yet.
                    var type = ""

                    val tvReason = dialog!!.findViewById<TextView>(R.id.d2)
                    // With no problem types the selector label is hidden and no adapter is set,
                    // and the confirm check on type is skipped.
                    if (problemTypes.isNullOrEmpty()) {
                        tvReason?.visibility = View.GONE
                    } else {
                        tvReason?.visibility = View.VISIBLE
                        lvReasons.adapter =
                            ProblemTypeAdapter(activity, problemTypes)
                    }
                    lvReasons.onItemClickListener =
                        AdapterView.OnItemClickListener { parent, view, position, id ->
                            if (position < problemTypes.size) {
                                // Picking an entry clears any earlier error, shows its
                                // description, stores its key for submission and collapses the
                                // list.
                                tvReason?.error = null
                                tvReason?.text = problemTypes[position].desp
                                type = problemTypes[position].key
                                lvReasons.visibility = View.GONE
                                tvReason?.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.mipmap.a,
                                    0
                                )
                            }
                        }

                    // Tapping the label toggles the list open or closed and swaps the end drawable
                    // to match.
                    tvReason?.setOnClickListener {
                        if (lvReasons.visibility == View.VISIBLE) {
                            lvReasons.visibility = View.GONE
                            tvReason.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.a, 0)
                        } else {
                            lvReasons.visibility = View.VISIBLE
                            tvReason.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.b, 0)
                        }
                    }
                    val btConfirm = dialog.findViewById<TextView>(R.id.g)
                    val tvCancel = dialog.findViewById<TextView>(R.id.f)
                    val etContent = dialog.findViewById<EditText>(R.id.B)
                    etContent?.hint = hint
                    btConfirm?.text = activity.getString(confirmTip)
                    btConfirm?.setOnClickListener {
                        // When types exist but none was picked, the label's current text becomes
                        // its error message and nothing is submitted; for example, with three
                        // types and no tap, the callback is not called.
                        if (problemTypes.isNotEmpty() && TextUtils.isEmpty(type)) {
                            tvReason?.error = tvReason?.text
                            return@setOnClickListener
                        }
                        // A missing EditText gives a null text, which TextUtils.isEmpty also
                        // treats as empty, so confirm stops here too.
                        if (TextUtils.isEmpty(etContent?.text)) {
                            RendavelToastUtils.showLENGTH_LONG(emptyTip)
                            return@setOnClickListener
                        }
                        // With canClickDismiss false the dialog stays open after a valid submit,
                        // and the caller must close it through dismiss().
                        if (canClickDismiss) {
                            dialog.dismiss(true)
                        }
                        // The first argument true marks a submit; type is the chosen key, or empty
                        // when no types were offered.
                        onConfirmQuestion.invoke(true, type, etContent?.text.toString())
                    }

                    tvCancel?.setOnClickListener {
                        dialog.dismiss(true)
                        // Cancel closes the dialog whatever canClickDismiss is set to, and reports
                        // false with the current type and empty content.
                        onConfirmQuestion.invoke(false, type, "")
                    }
                }
            })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.u1) {
                    override fun onGetView(dialog: RendaVelDialog?, textGeneralIssues: TextView) {
                        if (show) {
                            textGeneralIssues.visibility = View.VISIBLE
                        } else {
                            textGeneralIssues.visibility = View.GONE
                        }

                        textGeneralIssues.setOnClickListener {
                            // Opening the general-issues flow leaves this dialog open.
                            showGeneralIssues.invoke()
                        }
                    }
                })
                .addViewHolder(object :
                    RendaVelDialog.Companion.ViewHolder<FrameLayout>(R.id.C2) {
                    override fun onGetView(dialog: RendaVelDialog?, view: FrameLayout) {
                        view.setOnClickListener {
                            // Taps on this frame close the dialog only when canClickDismiss is
                            // true.
                            if (canClickDismiss) {
                                dialog?.dismiss(true)
                            }
                        }
                    }
                })

                .addViewHolder(object :
                    RendaVelDialog.Companion.ViewHolder<FrameLayout>(R.id.a) {
                    override fun onGetView(dialog: RendaVelDialog?, view: FrameLayout) {
                        // Swallows clicks on this area so they do nothing
                        view.setOnClickListener {
                        }
                    }
                })

        // Back-press and outside-touch cancelling are enabled no matter what canClickDismiss says.
        dialog = dialogView
            .setCancelAble(true)
            .setCancelableOutSide(true)
        dialog?.show()

    }

    fun dismiss() {
        dialog?.dismiss(true)
    }
}
