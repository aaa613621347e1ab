/*
 * Shows a form for reporting a problem: the user picks a problem type from a collapsible list,
 * types a question, and confirms. The list's row callback stores the chosen key in selectedType,
 * and the confirm handler reads it back. Until a type is chosen, confirming is refused and the
 * type label is flagged instead. Each view handler is registered in init through addViewHolder.
 * The result leaves through the OnConfirmQuestion callback; when that is null, confirming only
 * dismisses.
 */
package com.rendavel.classroom.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendavel.classroom.R
import com.rendavel.classroom.adapter.HelpListAdapter
import com.rendavel.classroom.model.ProblemType
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

@StabilityInferred(parameters = 0)
internal class NewReportDialog(activity: Activity,
                               lists: ArrayList<ProblemType>?,
                               showGeneralIssues: Boolean,
                               onConfirmQuestion: OnConfirmQuestion?) :
        RendaVelDialog(activity, R.layout.v) {

    /**
     * Callback to the caller; in this dialog onConfirmQuestion is only invoked with confirm set to
     * true, after a type has been chosen.
     */
    internal interface OnConfirmQuestion {
        fun onConfirmQuestion(confirm: Boolean, problemType: String?, question: String?)
        fun showGeneralIssues()
    }

    /**
     * Key of the chosen problem type, null until a row is picked; the confirm handler treats null
     * or empty as nothing chosen.
     */
    private var selectedType: String? = null

    init {
        setCancelAble(true)
        setCancelableOutSide(true)
        // Dismisses without reporting anything to onConfirmQuestion.
        addViewHolder(object : ViewHolder<View>(R.id.C0) {
            override fun onGetView(dialog: RendaVelDialog?, holder: View) {
                holder.setOnClickListener {
                    dismiss(true)
                }
            }
        })

        addViewHolder(object : ViewHolder<View>(R.id.u1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: View) {
                // Hidden entirely when showGeneralIssues is false, so its click handler cannot
                // fire.
                holder.visibility = if (showGeneralIssues) View.VISIBLE else View.GONE
                holder.setOnClickListener {
                    onConfirmQuestion?.showGeneralIssues()
                }
            }
        })

        addViewHolder(object : ViewHolder<View>(R.id.G0) {
            override fun onGetView(dialog: RendaVelDialog?, holder: View) {
                // The list, arrow and label are looked up once here and captured by both the
                // toggle and the row callback below.
                val rvProblemTypes = dialog?.findViewById<RecyclerView>(R.id.c1)
                val ivExpand = dialog?.findViewById<ImageView>(R.id.u0)
                val tvTypeName = dialog?.findViewById<TextView>(R.id.d2)
                // Toggles the problem type list and flips the arrow
                holder.setOnClickListener {
                    // If the list view was not found, the else branch still runs and only rotates
                    // the arrow to 180.
                    if (rvProblemTypes != null && rvProblemTypes.visibility == View.VISIBLE) {
                        rvProblemTypes.visibility = View.GONE
                        ivExpand?.rotation = 0f
                    } else {
                        rvProblemTypes?.visibility = View.VISIBLE
                        ivExpand?.rotation = 180F
                    }
                }

                val observableList = ObservableArrayList<ProblemType>()
                if (rvProblemTypes != null) {
                    rvProblemTypes.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    // Picking a row stores its key, shows its description in the label, collapses
                    // the list, resets the arrow, and clears any error left by a failed confirm.
                    rvProblemTypes.adapter = HelpListAdapter(activity, observableList) { key, desp ->
                        tvTypeName?.text = desp
                        selectedType = key
                        rvProblemTypes.visibility = View.GONE
                        // Restores the arrow that the confirm handler hides when it flags a
                        // missing type.
                        ivExpand?.visibility = View.VISIBLE
                        tvTypeName?.error = null
                        ivExpand?.rotation = 0f
                    }
                }
                // A null list leaves the adapter with an empty list.
                lists?.let {
                    observableList.addAll(it)
                }
            }
        })

        // Dismisses without calling onConfirmQuestion.
        addViewHolder(object : ViewHolder<TextView>(R.id.f) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                holder.setOnClickListener {
                    dismiss(true)
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.g) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                holder.setOnClickListener {
                    val ivExpand = dialog?.findViewById<ImageView>(R.id.u0)
                    val tvTypeName = dialog?.findViewById<TextView>(R.id.d2)
                    val etQuestion = dialog?.findViewById<EditText>(R.id.B)
                    val question = etQuestion?.text.toString()
                    // A problem type must be chosen before confirming
                    if (TextUtils.isEmpty(selectedType)) {
                        // Flags the label, hides the arrow and keeps the dialog open; the row
                        // callback undoes both at the next pick.
                        tvTypeName?.error = "!"
                        ivExpand?.visibility = View.GONE
                        return@setOnClickListener
                    }
                    // Dismissal follows the callback and happens even when onConfirmQuestion is
                    // null.
                    onConfirmQuestion?.onConfirmQuestion(true, selectedType, question)
                    dismiss(true)
                }
            }
        })
    }

}
