/*
 * Declares an ARouter provider contract for opening a member's or a teacher's profile page from a
 * Context, with variants that take an animation-side flag and a source tag, plus access to the
 * account profile and a reset call.
 */
package com.obvalia.baselogic.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.IAccountProfile;

public interface ProfileService extends IProvider {

    /**
     * 显示对象资料页
     */
    void openProfile(Context context, MemberInfo memberInfo);

    /**
     * 显示对象资料页
     */
    void openUserProfile(Context context, MemberInfo memberInfo, boolean isLeftAni);

    /**
     * 显示对象资料页
     */
    void openProfileFrom(Context context, MemberInfo memberInfo, boolean isLeftAni, String tag);

    /**
     * 显示老师资料页
     */
    void openTeacherProfile(Context context, MemberInfo memberInfo, boolean isLeftAni);

    IAccountProfile getAccountProfile();

    void reset();
}
