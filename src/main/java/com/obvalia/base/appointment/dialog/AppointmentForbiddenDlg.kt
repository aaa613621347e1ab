/*
 * Shows a dialog whose message is rendered as HTML with one substring colored. A click on view d
 * runs clickListener only while CheckBox o is checked, and the dialog is dismissed on every such
 * click.
 */
package com.obvalia.base.appointment.dialog

import android.app.Activity
import android.text.Html
import android.widget.CheckBox
import android.widget.TextView
import android.view.View
import com.obvalia.base.appointment.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

class AppointmentForbiddenDlg(
    activity: Activity,
    content: String,
    colorTextItem: String,
    color: String = "#FF5532",
    clickListener:() -> Unit
) : RendaVelDialog(activity, R.layout.e) {

    init {
        addViewHolder(object : ViewHolder<TextView>(R.id.w) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The replacement ignores case and writes colorTextItem back in its given case, so
                // with content "Stop stop" and colorTextItem "stop" both words are colored and
                // shown as "stop"; any other markup already in content is also parsed.
                view.text =
                    Html.fromHtml(
                        content.replace(
                            colorTextItem,
                            "<font color='$color'>$colorTextItem</font>",
                            true
                        )
                    )
            }
        })
        addViewHolder(object : ViewHolder<View>(R.id.d) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dialog?.apply {
                        // If the dialog or the CheckBox is not found, clickListener is skipped.
                        findViewById<CheckBox>(R.id.o)?.apply {
                            if (isChecked) {
                                clickListener()
                            }
                        }
                    }
                    // This runs whether or not the box is checked, after clickListener when it is
                    // called.
                    dismiss(false)
                }
            }
        })
    }
}
