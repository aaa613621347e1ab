/*
 * Shows a cancellable sheet, anchored to the bottom of the screen, that lists share targets in a
 * RecyclerView and reports the tapped item's id to a listener the caller supplies. The dialog is
 * built by chaining view holders onto a RendaVelDialog. Each holder sets up one view from
 * dialog_share: the list, a cancel bar, and an outside area. Tapping the cancel bar or the outside
 * area dismisses the dialog.
 */
package com.obvalia.baselogic.share

import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.databinding.ItemClickPresenter
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.AndroidPlatformUtil

class ShareDialog {

    /**
     * Receives the id of the tapped ViewModuleShare.Item, not its list position.
     */
    interface OnShareItemClickListener {
        fun onEditItemSelected(tag: Int)
    }

    companion object {

        fun showDilaog(
            activity: Activity,
            list: ObservableArrayList<ViewModuleShare.Item>,
            listener: OnShareItemClickListener?
        ) {
            object : RendaVelDialog(activity, R.layout.dialog_share) {}
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<RecyclerView>(R.id.rv_share) {
                    override fun onGetView(dialog: RendaVelDialog?, view: RecyclerView) {
                        // Large devices in landscape get a 5-column grid, and large devices in
                        // portrait get a single horizontal row that matches ShareAdapter's
                        // per-cell width. All other devices get a 4-column grid, so 8 items on a
                        // phone fill two rows of four.
                        view.layoutManager = if (AndroidPlatformUtil.isOver7d5InchDevice(activity)) {
                            if (AndroidPlatformUtil.isLandscape(activity)) {
                                GridLayoutManager(activity, 5)
                            } else {
                                LinearLayoutManager(
                                    activity,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                            }
                        } else {
                            GridLayoutManager(activity, 4)
                        }

                        val adapter = ShareAdapter(activity, list)
                        adapter.setItemPresenter(object :
                            ItemClickPresenter<ViewModuleShare.Item> {
                            override fun onItemClick(v: View, item: ViewModuleShare.Item) {
                                // With a null listener, item taps have no effect here.
                                listener?.onEditItemSelected(item.id)
                            }
                        })
                        view.adapter = adapter
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.view_cancel) {
                    override fun onGetView(dialog: RendaVelDialog?, view: View) {
                        val layoutParams = view.layoutParams
                        // Sets the cancel bar's height in code, replacing the layout's value: 80
                        // dp on large devices and 70 dp otherwise.
                        layoutParams.height =
                            AndroidPlatformUtil.dpToPx(
                                if (AndroidPlatformUtil.isOver7d5InchDevice(activity)) 80f else 70f,
                                activity
                            )

                        view.setOnClickListener {
                            dialog?.dismiss(true)
                        }
                    }
                }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.view_outside) {
                    // A tap on the area outside the panel closes the dialog the same way the
                    // cancel bar does.
                    override fun onGetView(dialog: RendaVelDialog?, view: View) {
                        view.setOnClickListener {
                            dialog?.dismiss(true)
                        }
                    }
                })
                .setGravity(Gravity.BOTTOM)
                .setCancelAble(true)
                .setCancelableOutSide(true)
                .show()
        }
    }

}
