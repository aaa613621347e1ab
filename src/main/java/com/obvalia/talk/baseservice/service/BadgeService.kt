package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.badge.Badge

/**  提供外界展示勋章的服务
 */
interface BadgeService : IProvider {

    /**
     * 展示勋章
     */
    fun showBadgeDetailDialog(activity: Activity,
                              mUserInfo: MemberInfo?,
                              mBadge: Badge,
                              mOnShowOff: (() -> Unit)? = null)
}
