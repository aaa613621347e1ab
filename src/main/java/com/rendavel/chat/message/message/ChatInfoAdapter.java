package com.rendavel.chat.message.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.BaseListAdapter2;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;

import com.obvalia.network.data.list.BaseList;

/**
 * 聊天信息适配器
 *
 */
public class ChatInfoAdapter extends BaseListAdapter2<ChatInfoItemHolder, ChatInfo> {

    private ChatManager chatManager;

    public ChatInfoAdapter(Context context, BaseList list) {
        super(context, list);
        if (list instanceof ChatManager) {
            this.chatManager = (ChatManager) list;
            this.chatManager.registerOnListUpdateListener(this);
        }
    }

    public void releaseListener() {
        if (chatManager != null) {
            this.chatManager.unregisterOnListUpdateListener(this);
        }
    }

    @Override
    protected void onBindViewHolder(int position, ChatInfoItemHolder holder) {
        if (holder != null) {
            holder.bind(getItem(position));
        }
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ChatInfoItemHolder holder = new ChatInfoItemHolder(mContext);
        return holder.getView();
    }
}
