/*
 * An ARouter provider contract for opening chat screens, either with a given member or for an
 * existing conversation, which must not be null.
 */
package com.obvalia.talk.baseui.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import app.base.model.MemberInfo;

import lib.chat.im.session.Conversation;

import org.jetbrains.annotations.NotNull;

public interface ChatService extends IProvider {

    void openUserChat(Context context, MemberInfo userInfo);

    void openChat(Context context, @NotNull Conversation conversation);
}
