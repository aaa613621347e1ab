/*
 * Backs the chat search list by holding the chats passed in, binding each one to an avatar and
 * name row, and narrowing the visible rows by a case-insensitive name match. items is what the
 * list shows. allItems keeps a copy of the full set, taken in the constructor, so that filter
 * always starts from every chat. A row tap routes to the chat screen and finishes the hosting
 * Activity.
 */
package com.rendavel.chat.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldalor.im.chat.ChatInfo;

import com.rendavel.chat.R;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;

import java.util.ArrayList;

public class SearchUserInfoAdapter extends BaseAdapter {
    private static class ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public View clickView;
    }

    /**
     * Rows currently shown; each filter call replaces this with a filtered list or with allItems.
     */
    private ArrayList items;
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList allItems;

    SearchUserInfoAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        // Copied so that later changes to the caller's list do not alter the set that filter
        // searches.
        allItems = new ArrayList(items);
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return ((ChatInfo) items.get(i)).chatId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflate only for fresh rows; recycled rows keep their ViewHolder in the view tag.
        if (view == null) {
            view = inflater.inflate(R.layout.Q, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatar = view.findViewById(R.id.T0);
            viewHolder.nameText = view.findViewById(R.id.e2);
            viewHolder.clickView = view.findViewById(R.id.m1);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ChatInfo chatInfo = (ChatInfo) items.get(i);
        ImageLoadUtil.INSTANCE.getInstance().displayImage(chatInfo.coverString(), viewHolder.avatar);
        viewHolder.nameText.setText(chatInfo.name(context));
        // The listener is set on every bind, so a recycled row opens the chat it now shows, not
        // the one it showed before.
        viewHolder.clickView.setOnClickListener(view1 -> {
            openChat(chatInfo, view1);
        });

        return view;
    }

    /**
     * Opens the chat screen by route in a new task, with no share content and no confirmation,
     * then finishes the host. The context must be an Activity for the cast to hold.
     */
    private void openChat(ChatInfo chatInfo, View view) {
        Param param = new Param();
        param.put("chat_info", chatInfo);
        param.put("confirm", false);
        param.put("share_content", null);
        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);

        RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param);

        ((Activity)context).finish();
    }

    /**
     * 搜索
     */
    void filter(String searchKey) {
        if (allItems == null) {
            allItems = new ArrayList(items);
        }

        // An empty key resets items to allItems itself, so the full list is shown.
        if (TextUtils.isEmpty(searchKey)) {
            items = allItems;
        } else {
            // Both key and name are lowercased, so the key "An" matches "Daniel". Chats with an
            // empty name never match a non-empty key.
            searchKey = searchKey.toLowerCase();
            ArrayList filteredList = new ArrayList();
            int size = allItems.size();
            for (int i = 0; i < size; i++) {
                ChatInfo chatInfo = (ChatInfo) allItems.get(i);
                String name = chatInfo.name(context);
                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(searchKey)) {
                    filteredList.add(chatInfo);
                }
            }
            items = filteredList;
        }
        notifyDataSetChanged();
    }
}
