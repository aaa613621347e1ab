/*
 * An ARouter provider contract to open a member's profile, refresh profile data, and supply the
 * profile view.
 */
package com.obvalia.talk.baseui.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import app.base.model.MemberInfo;

public interface ProfileService extends IProvider {
    void openProfile(Context context, MemberInfo userInfo);

    void refreshProfile();

    Object getProfileView();
}
