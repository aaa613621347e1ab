package com.obvalia.livebroadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The create page's header: the cover frame, title, length, price, start time or schedule, category and introduction rows and the
 * photo-sort link, which the page looks up in getView() and places above its photo grid.
 */
public class HeaderView {
    private final View view;

    public HeaderView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.livecast_view_create_header, null);
    }

    public View getView() {
        return view;
    }
}
