/*
 * Copies the remark into its TextView, and for a null or empty remark the view keeps whatever text
 * it already had.
 */
package com.rendavel.classroom.level

import android.text.TextUtils
import android.widget.TextView
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 填充备注内容
 */
internal class RemarkTextHolder(private val remark: String?, id: Int): RendaVelDialog.Companion.ViewHolder<TextView>(id){
    override fun onGetView(dialog: RendaVelDialog?, v: TextView) {
        if(!TextUtils.isEmpty(remark)){
            v.text = remark
        }
    }

}
