package com.rendavel.classroom.dialog

import android.app.Activity
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseui.dialog.NormDialogueDialog
import com.rendavel.classroom.R

/**
 * Shows a classroom user the page asked about: their name, and whether the signed-in user already
 * follows them. One button closes it.
 */
object AttentionDialog {
    @JvmStatic
    fun show(activity: Activity, memberInfo: MemberInfo?, collected: Boolean?) {
        NormDialogueDialog.Builder(activity)
            .setTitle(memberInfo?.nick ?: "")
            .setContent(activity.getString(if (collected == true) R.string.attention_followed else R.string.attention_not_followed))
            .hideCancelButton()
            .setNormalContent(activity.getString(R.string.attention_ok))
            .setNormalListener { dialog -> dialog.dismiss(true) }
            .build()
    }
}
