/*
 * Selection sheet dialog built from a title and a list of items, each reported to a listener by
 * its integer tag. View holders registered with the base dialog fill in the views. One makes the
 * view with id view_rendavel_select_sheet dismiss the sheet and report Integer.MAX_VALUE. The
 * other sets or hides the title and inflates one row per item into the action container. Every
 * click dismisses the dialog before notifying the listener.
 */
package com.obvalia.web

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import java.util.ArrayList

class RendaVelSelectSheet : RendaVelDialog {

    interface OnRendaVelSelectSheetSelectedListener {
        fun onEditItemSelected(tag: Int)
    }

    /**
     * The tag identifies the item to the listener; iconResID 0, which the secondary constructor
     * sets, means no icon is shown.
     */
    class Item (var tag: Int, var iconResID: Int, var text: String) {
        constructor(tag: Int, text: String) : this(tag, 0, text)
    }

    constructor(
        activity: Activity,
        title: CharSequence,
        items: ArrayList<Item>,
        listener: OnRendaVelSelectSheetSelectedListener
    ) : super(
        activity,
        R.layout.webview_select_sheet
    ) {

        this.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.view_rendavel_select_sheet) {
            override fun onGetView(dialog: RendaVelDialog?, v: View) {
                v.setOnClickListener {
                    this@RendaVelSelectSheet.dismiss(true)
                    // Reports Integer.MAX_VALUE, a value no item tag should use, so the listener
                    // can tell this click apart from item rows.
                    listener.onEditItemSelected(Integer.MAX_VALUE)
                }
            }
        })
        this.addViewHolder(object :
            RendaVelDialog.Companion.ViewHolder<LinearLayout>(R.id.vgActionContainer) {
            override fun onGetView(dialog: RendaVelDialog?, linearLayout: LinearLayout) {
                val textView = this@RendaVelSelectSheet.findViewById<TextView>(R.id.tvTitle)
                // An empty title hides both the title text and its divider; the !! calls require
                // both views to exist in the layout.
                if (TextUtils.isEmpty(title)) {
                    textView!!.visibility = View.GONE;
                    val vTitleDivider =
                        this@RendaVelSelectSheet.findViewById<View>(R.id.vTitleDivider);
                    vTitleDivider!!.visibility = View.GONE;
                } else {
                    textView!!.text = title
                }
                val inflater = LayoutInflater.from(activity)
                val count = items.size
                for (i in 0 until count) {
                    val item = items[i]
                    val view = inflater.inflate(R.layout.webview_select_sheet_item, null)
                    // The tag stored on the row is read back in its click listener, so each row
                    // reports its own item's tag.
                    view.tag = item.tag
                    view.setOnClickListener {
                        this@RendaVelSelectSheet.dismiss(true)
                        listener.onEditItemSelected(it.tag as Int)
                    }
                    // Only a positive resource id shows the icon; otherwise the icon keeps the
                    // visibility set in the row layout.
                    if (item.iconResID > 0) {
                        val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
                        ivIcon.setImageResource(item.iconResID)
                        ivIcon.visibility = View.VISIBLE
                    }
                    val tvItem = view.findViewById<TextView>(R.id.tvItem)
                    tvItem.text = item.text
                    // The last row hides its divider, so with three items only rows 0 and 1 keep
                    // theirs.
                    if (i == items.size - 1) {
                        view.findViewById<View>(R.id.dividerLine).visibility = View.GONE
                    }
                    linearLayout.addView(view)
                }
            }
        })
    }


}
