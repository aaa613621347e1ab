/*
 * Loads the member's avatar URL into the bound ImageView as a circular image, with a default
 * avatar resource as fallback.
 */
package com.rendavel.classroom.level

import android.widget.ImageView
import com.rendavel.classroom.R
import com.obvalia.account.image.MemberInfo
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 填充老师头像
 */
internal class AvatarHolder(private val user: MemberInfo, id: Int): RendaVelDialog.Companion.ViewHolder<ImageView>(id){
    override fun onGetView(dialog: RendaVelDialog?, v: ImageView) {
        ImageLoadUtil.getInstance().displayCircleImage(
            user.avatarUrl(),
            v, R.mipmap.ic_default_avatar_jlx
        )
    }

}
