/*
 * Backs the share picker list by showing chats with an avatar and name, keeping a set of checked
 * chats across filtering, and reporting every check change to one listener. The selectable flag
 * governs whether the check control is visible. A row tap toggles the check in both modes, so the
 * host decides from the mode what a change means. filter narrows items by a case-insensitive name
 * match against allItems, the copy taken in the constructor.
 */
package com.rendavel.chat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.comment.NoticeChatInfo;
import cn.weldalor.im.chat.data.ChatType;

import com.rendavel.chat.R;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.ArrayList;

public class RendaVelShareChatInfoAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList items;
    private ArrayList allItems;
    /**
     * Checked chats in check order; kept across filter calls and mode switches, and returned by
     * reference from getSelectedItems.
     */
    private final ArrayList selectedItems = new ArrayList();
    private boolean selectable;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onSelectionChanged(ArrayList items, boolean isSelectable);
    }

    RendaVelShareChatInfoAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        allItems = new ArrayList(items);
        inflater = LayoutInflater.from(context);
        selectable = false;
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
        return ((ChatInfo)items.get(i)).chatId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.P, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = view.findViewById(R.id.T0);
            viewHolder.nameText = view.findViewById(R.id.e2);
            viewHolder.checkBox = view.findViewById(R.id.Y0);
            viewHolder.clickView = view.findViewById(R.id.m1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        ChatInfo chatInfo = (ChatInfo) items.get(i);
        // Group-apply rows use a fixed drawable. Notice rows load the cover and then set the icon
        // from NoticeChatInfo, so that cast relies on notice entries being NoticeChatInfo
        // instances.
        if (chatInfo.chatType() == ChatType.kGroupApply) {
            viewHolder.avatar.setImageResource(R.mipmap.c);
        } else if (chatInfo.chatType() == ChatType.kNotice) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(chatInfo.coverString(), viewHolder.avatar);
            viewHolder.avatar.setImageResource(((NoticeChatInfo)chatInfo).iconResId());
        } else {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(chatInfo.coverString(), viewHolder.avatar);
        }
        viewHolder.nameText.setText(chatInfo.name(context));

        if (selectable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // Tapping anywhere on the row flips the check even when the control is hidden, which is
        // how single-tap mode picks a chat.
        viewHolder.clickView.setOnClickListener(view1 -> viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked()));

        // The listener is cleared before the check state is restored. Otherwise, binding a
        // recycled row would fire onItemChecked and add or remove a chat the user never touched.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(selectedItems.contains(chatInfo));
        viewHolder.checkBox.setOnCheckedChangeListener((compoundButton, checked) -> onItemChecked(chatInfo, compoundButton, checked));
        return view;
    }

    public void filter(String searchKey) {
        if (allItems == null) {
            allItems = new ArrayList(items);
        }

        // An empty key shows allItems. Otherwise the lowercased key and name are compared, so "li"
        // keeps "Lina" but not a chat with an empty name.
        if (TextUtils.isEmpty(searchKey)) {
            items = allItems;
        } else {
            searchKey = searchKey.toLowerCase();
            ArrayList filteredList = new ArrayList();
            int size = allItems.size();
            for (int i = 0; i < size; i++) {
                ChatInfo chatInfo = (ChatInfo) allItems.get(i);
                String name = chatInfo.name(context);
                if (!TextUtils.isEmpty(name)) {
                    if (name.toLowerCase().contains(searchKey)) {
                        filteredList.add(chatInfo);
                    }
                }
            }
            items = filteredList;
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public RadioButton checkBox;
        public View clickView;
    }

    /**
     * Nothing is recorded until a listener is set. With a listener, a check adds the chat and an
     * uncheck removes it by equals, then the whole selected list and the mode are reported.
     */
    private void onItemChecked(ChatInfo chatInfo, CompoundButton compoundButton, boolean checked) {
        if (listener == null) {
            return;
        }
        if (checked) {
            selectedItems.add(chatInfo);
        } else {
            selectedItems.remove(chatInfo);
        }
        listener.onSelectionChanged(selectedItems, selectable);
    }

    public ArrayList getSelectedItems() {
        return selectedItems;
    }

    boolean isSelectable() {
        return selectable;
    }

    /**
     * Refreshes all rows so the check controls appear or disappear at once; the selected set is
     * left untouched.
     */
    void setSelectable(boolean isSelectable) {
        selectable = isSelectable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
