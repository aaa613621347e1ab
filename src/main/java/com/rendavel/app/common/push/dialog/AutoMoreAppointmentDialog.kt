/*
 * Shows a dialog listing several AutoAppointment items in a RecyclerView backed by
 * AutoAppointmentAdapter, on layout R.layout.x. It also has three clickable views. Two of them
 * only dismiss. The third, like the button in AutoAppointmentDialog, first opens the junior
 * appointment list route and then dismisses. Outside touches and cancel are turned off. The
 * dismiss listener invokes the caller's function.
 */
package com.rendavel.app.common.push.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.app.common.push.model.AutoAppointment
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class AutoMoreAppointmentDialog(
    val activity: Activity,
    data: ObservableArrayList<AutoAppointment>,
    val function :() -> Unit,
) :
    RendaVelDialog(activity, R.layout.x) {

    init {
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<RecyclerView>(R.id.V0) {
            override fun onGetView(dialog: RendaVelDialog?, contentView: RecyclerView) {
                // The adapter is built over the list passed to the constructor, with the activity
                // as its context.
                contentView.adapter = AutoAppointmentAdapter(activity, data)
                // A LinearLayoutManager created with only a context lays the rows out vertically.
                contentView.layoutManager = LinearLayoutManager(activity)
            }
        })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.i0) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: View) {
                    contentView.setOnClickListener {
                        // Closes without navigating, the same as the first labeled button.
                        dialog?.dismiss(true)
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.A1) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: TextView) {
                    contentView.text = activity.getString(R.string.e)
                    contentView.setOnClickListener {
                        dialog?.dismiss(true)
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.B1) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: TextView) {
                    // Both labeled buttons take their text from string resources set here in code
                    // rather than in the layout.
                    contentView.text = activity.getString(R.string.f)
                    contentView.setOnClickListener {
                        // Navigation happens before dismiss(true), matching the order in
                        // AutoAppointmentDialog.
                        ARouter.getInstance().build("/junior_appointment/list/junior").navigation()
                        dialog?.dismiss(true)
                    }
                }
            }).setCancelableOutSide(false)
            .setCancelAble(false)
            .setOnByDialogDismissListener {
                // Runs the caller's function on dismissal, whichever of the three clickable views
                // closed the dialog.
                function.invoke()
            }
    }
}
