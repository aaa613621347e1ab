/*
 * Writes the member's display name, as returned by showName(), into the bound TextView.
 */
package com.rendavel.classroom.level

import android.widget.TextView
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 填充老师名字
 */
internal class NameHolder(private val user: MemberInfo, id: Int): RendaVelDialog.Companion.ViewHolder<TextView>(id){
    override fun onGetView(dialog: RendaVelDialog?, v: TextView) {
        v.text = user.showName()
    }

}
