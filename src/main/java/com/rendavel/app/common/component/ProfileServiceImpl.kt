package com.rendavel.app.common.component

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.account.profile.CustomerAccountProfile
import com.obvalia.account.profile.IAccountProfile
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.service.ProfileService
import com.rendavel.profile.domain.ServicerProfile

/**
 * The profile service the modules look up: a teacher (role 2) opens the teacher's profile, any
 * other member the student's; the account profile is the parent build's server profile, else the
 * customer's.
 */
@Route(path = "/app_common/service/profile")
class ProfileServiceImpl : ProfileService {
    override fun openProfile(context: Context, memberInfo: MemberInfo) {
        openProfileFrom(context, memberInfo, false, "")
    }

    override fun openUserProfile(context: Context, memberInfo: MemberInfo, isLeftAni: Boolean) {
        openProfileFrom(context, memberInfo, isLeftAni, "")
    }

    override fun openProfileFrom(context: Context, memberInfo: MemberInfo, isLeftAni: Boolean, tag: String) {
        if (memberInfo.roleType() == 2) {
            ARouter.getInstance().build("/profile/activity/teacher")
                .withSerializable("profile", ServicerProfile(memberInfo))
                .navigation(context)
        } else {
            ARouter.getInstance().build("/profile/activity/student")
                .withSerializable("memberInfo", memberInfo)
                .navigation(context)
        }
    }

    override fun openTeacherProfile(context: Context, memberInfo: MemberInfo, isLeftAni: Boolean) {
        ARouter.getInstance().build("/profile/activity/teacher")
            .withSerializable("profile", ServicerProfile(memberInfo))
            .navigation(context)
    }

    override fun getAccountProfile(): IAccountProfile {
        return if (BaseApp.isParentBuild()) ServerAccountProfile.getInstance() else CustomerAccountProfile.getInstance()
    }

    /** The account's counts changed on the server: the profile is cleared and fetched again. */
    override fun reset() {
        accountProfile.reload()
    }

    override fun init(context: Context?) {

    }
}
