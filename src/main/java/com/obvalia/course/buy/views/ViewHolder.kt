/*
 * Holds nullable references to the views of one list item: text, image and group views, a
 * StatusView and a nested RecyclerView. Every field starts null and nothing here assigns them, so
 * the code that inflates the item must fill each one before it is read.
 */
package com.obvalia.course.buy.views

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.baselogic.widgets.StatusView

class ViewHolder {
    var rootView: View? = null
    var viewDelegate: View? = null
    var vgCourseName: View? = null
    var tvOfficial: TextView? = null
    var tvLeftGift: TextView? = null
    var tvExpiredTimeTitle: TextView? = null
    var ivArrows: ImageView? = null
    var vgDuration: View? = null
    var pvAvatar: ImageView? = null
    var tvCourseName: TextView? = null
    var tvRemains: TextView? = null
    var tvFinished: TextView? = null
    var svStatus: StatusView? = null
    var imvAction: ImageView? = null
    var vgAction: ViewGroup? = null
    var tvAction: TextView? = null
    var llPurchasedRecode: View? = null
    var rvPurchasedRecode: RecyclerView? = null
    var llExpiredTime: View? = null
}
