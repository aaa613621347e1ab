/*
 * Shows the whole remark area when the remark is non-empty and hides it with GONE otherwise, the
 * same rule RemarkHolder uses for the title.
 */
package com.rendavel.classroom.level

import android.text.TextUtils
import android.view.View
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 根据备注控制区域的显示隐藏
 */
internal class RemarkVisibilityHolder(private val remark: String?, id: Int): RendaVelDialog.Companion.ViewHolder<View>(id){
    override fun onGetView(dialog: RendaVelDialog?, v: View) {
        v.visibility = if(!TextUtils.isEmpty(remark)){
            View.VISIBLE
        } else {
            View.GONE
        }
    }

}
