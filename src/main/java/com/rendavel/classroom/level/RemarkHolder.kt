/*
 * Shows a fixed remark title in its TextView only when a remark exists, and a null or empty remark
 * hides the view with GONE so it takes no layout space.
 */
package com.rendavel.classroom.level

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.rendavel.classroom.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 有备注时显示标题
 */
internal class RemarkHolder(private val remark: String?, private val activity: Activity, id: Int): RendaVelDialog.Companion.ViewHolder<TextView>(id){
    override fun onGetView(dialog: RendaVelDialog?, v: TextView) {
        if(!TextUtils.isEmpty(remark)){
            v.visibility = View.VISIBLE
            v.text = activity.getString(R.string.level_dialog_remark_title)
        } else {
            v.visibility = View.GONE
        }
    }

}
