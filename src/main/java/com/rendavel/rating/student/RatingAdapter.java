/*
 * Adapts a BaseList of Rating items for a list, capping the row count and filling each reused or
 * newly inflated item_rating row. setShowTeacher chooses whether a row's name is the rating's
 * receiver or its poster.
 */
package com.rendavel.rating.student;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.util.GeneralTimeUtil;

import com.obvalia.network.data.list.BaseList;
import com.rendavel.rating.R;
import com.rendavel.rating.student.model.Rating;
import com.rendavel.rating.student.widgets.DoRatingStarView;

/**
 * Rows of ratings: who wrote it (or, with showTeacher, whom it rates), when, the stars, the text
 * and the teacher's reply. A max count above 0 shows at most that many rows.
 */
public class RatingAdapter extends BaseListAdapter<Rating> {
    /**
     * 0 or less means no cap; for example, maxCount 3 over 10 ratings gives 3 rows, and over 2
     * ratings gives 2.
     */
    private final int maxCount;
    private boolean showTeacher;

    public RatingAdapter(Context context, BaseList list) {
        this(context, list, 0);
    }

    public RatingAdapter(Context context, BaseList list, int maxCount) {
        super(context, list);
        this.maxCount = maxCount;
    }

    /**
     * Only rows bound after this call read the new value.
     */
    public void setShowTeacher(boolean showTeacher) {
        this.showTeacher = showTeacher;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return maxCount > 0 ? Math.min(count, maxCount) : count;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list passes one; every field below is set each time, so a
        // reused row keeps no old values.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_rating, parent, false);
        Rating rating = (Rating) getItem(position);
        ((TextView) view.findViewById(R.id.rating_name)).setText(
                showTeacher ? rating.getReceiver().displayName() : rating.poster().displayName());
        ((TextView) view.findViewById(R.id.rating_time)).setText(GeneralTimeUtil.formatTime(rating.createTime()));
        ((DoRatingStarView) view.findViewById(R.id.rating_stars)).setRating(rating.score());
        ((TextView) view.findViewById(R.id.rating_text)).setText(rating.commentText());
        TextView reply = view.findViewById(R.id.rating_reply);
        // The reply is hidden when it is null or empty; its text is set either way.
        reply.setVisibility(TextUtils.isEmpty(rating.commentReply()) ? View.GONE : View.VISIBLE);
        reply.setText(rating.commentReply());
        return view;
    }
}
