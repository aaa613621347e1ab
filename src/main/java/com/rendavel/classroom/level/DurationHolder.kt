/*
 * Fills a TextView with the day count since the member's join time, inserted into the
 * level_dialog_duration string.
 */
package com.rendavel.classroom.level

import android.app.Activity
import android.widget.TextView
import cn.cydevex.util.GeneralTimeUtil
import com.rendavel.classroom.R
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 填充时长文案,最少显示1
 */
internal class DurationHolder(private val user: MemberInfo, private val activity: Activity, id: Int): RendaVelDialog.Companion.ViewHolder<TextView>(id){
    override fun onGetView(dialog: RendaVelDialog?, v: TextView) {
        var duration = GeneralTimeUtil.daysSince(user.joinTime() * 1000L)
        // A day count of 0 or below, such as a join time later than now, becomes 1, while 5 stays
        // 5.
        if (duration <= 1) {
            duration = 1
        }
        v.text = activity.getString(R.string.level_dialog_duration, duration)
    }

}
