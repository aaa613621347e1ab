package com.obvalia.live.common.roombase.message.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvalia.livebroadcast.R;

/**
 * A row of the live room's chat that shows a line of text: the time between messages or a tip.
 */
public class ChatTimeItemHolder {
    private final View view;
    private final TextView textView;

    public ChatTimeItemHolder(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.livecast_item_message_time, null, false);
        textView = view.findViewById(R.id.livecast_message_time_text);
        view.setTag(this);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public View getView() {
        return view;
    }
}
