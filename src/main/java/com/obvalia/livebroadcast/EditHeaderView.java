package com.obvalia.livebroadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The edit page's header: the cover frame, title, introduction, category and schedule rows and the
 * photo-sort link, which the page looks up in getView() and places above its photo grid.
 */
public class EditHeaderView {
    private final View view;

    public EditHeaderView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.livecast_view_edit_header, null);
    }

    public View getView() {
        return view;
    }
}
