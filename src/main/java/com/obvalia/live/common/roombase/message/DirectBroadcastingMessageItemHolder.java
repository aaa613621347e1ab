package com.obvalia.live.common.roombase.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obvalia.live.common.roombase.message.controller.DirectBroadcastingMessageItemController;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.data.list.BaseList;

import java.util.ArrayList;

/**
 * A message row of the live room's chat. Each bind hands the row to the controller of the
 * message's kind (picture or text), which fills it.
 */
class DirectBroadcastingMessageItemHolder {
    private final Context context;
    private final View view;
    private final BaseList messageList;

    DirectBroadcastingMessageItemHolder(Context context, DirectBroadcastingChatMessageList.MessageItem item, long anchorId,
                                        ArrayList watchedUserIds, BaseList messageList) {
        this.context = context;
        this.messageList = messageList;
        this.view = LayoutInflater.from(context).inflate(R.layout.livecast_item_message, null, false);
        view.setTag(this);
    }

    @SuppressWarnings("unchecked")
    void setData(DirectBroadcastingChatMessageList.MessageItem item, long anchorId, ArrayList watchedUserIds) {
        DirectBroadcastingMessageItemController.create(context, view, anchorId, item, watchedUserIds, messageList);
    }

    View getView() {
        return view;
    }
}
