/*
 * Renders the items of a DirectBroadcastingChatMessageList in a list view. Time and tip items show
 * their text through a ChatTimeItemHolder. Sent and received messages go to a
 * DirectBroadcastingMessageItemHolder, which is given the anchor ID and watched user IDs so it can
 * present each message by sender. Each value of the item-type enum is its own view type, so a
 * recycled view always comes from an item of the same type.
 */
package com.obvalia.live.common.roombase.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.BaseListAdapter;

import com.obvalia.live.common.roombase.message.controller.ChatTimeItemHolder;
import com.obvalia.network.data.list.BaseList;

import java.util.ArrayList;

public class DirectBroadcastingMessageAdapter extends BaseListAdapter<DirectBroadcastingChatMessageList.MessageItem> {

    private final long anchorId;
    private ArrayList watchedUserIds;

    public DirectBroadcastingMessageAdapter(Activity context, BaseList<DirectBroadcastingChatMessageList.MessageItem> list, long anchorId, ArrayList watchedUserIds) {
        super(context, list);
        this.anchorId = anchorId;
        this.watchedUserIds = watchedUserIds;
    }

    /**
     * Redraws visible rows so they use the new watched IDs. The message list's own copy of these
     * IDs is set separately.
     */
    public void setWatchedUserIds(ArrayList watchedUserIds) {
        this.watchedUserIds = watchedUserIds;
        this.notifyDataSetChanged();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        DirectBroadcastingChatMessageList.MessageItem item = mList.itemAt(position);
        if (DirectBroadcastingChatMessageList.MessageItemType.kTime != item.type
                && DirectBroadcastingChatMessageList.MessageItemType.kTip != item.type) {
            if (DirectBroadcastingChatMessageList.MessageItemType.kMessageSend == item.type
                    || DirectBroadcastingChatMessageList.MessageItemType.kMessageReceived == item.type) {
                DirectBroadcastingMessageItemHolder holder;
                if (null != convertView) {
                    // The holder is read back from the recycled view's tag. Because views are
                    // split by type, the cast matches the holder kind created below.
                    holder = (DirectBroadcastingMessageItemHolder) convertView.getTag();
                } else {
                    holder = new DirectBroadcastingMessageItemHolder(mContext, item, anchorId, watchedUserIds, mList);
                }
                // Data is set even for a new holder, so a reused holder is refreshed with this
                // item and the current watched IDs.
                holder.setData(item, anchorId, watchedUserIds);
                return holder.getView();
            }

            return null;

        } else {
            ChatTimeItemHolder holder;
            if (null != convertView) {
                holder = (ChatTimeItemHolder) convertView.getTag();
            } else {
                holder = new ChatTimeItemHolder(mContext);
            }
            holder.setText(item.text);
            return holder.getView();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal runs from 0 to 3, which stays below getViewTypeCount as list views require.
        return mList.itemAt(position).type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return DirectBroadcastingChatMessageList.MessageItemType.values().length;
    }
}
