/*
 * Builds and owns the lesson list's header view: a sort title, a banner view that stays hidden
 * until setBanners gets a non-empty list, and a foreigner checkbox. The fragment reads the title
 * view through getTitleView and receives checkbox changes through the OnForeignerChecked listener.
 */
package com.obvalia.course.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvalia.talk.baseui.model.banner.Banner;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;
import com.obvalia.course.R;
import com.obvalia.data.UMAnalyticsHelper;

import java.util.ArrayList;

public class CategoryDetailHeaderHolder {
    private final View rootView;
    private TextView titleView;
    private ShadowedBannerView bannerView;
    private CheckBox foreignCheckBox;
    private final Context context;
    private OnForeignerChecked foreignerListener;

    public CategoryDetailHeaderHolder(Context context) {
        this.context = context;
        // Inflated without a parent so the list can add it as a header; the tag lets code holding
        // the view reach this holder.
        rootView = LayoutInflater.from(context).inflate(R.layout.P, null);
        rootView.setTag(this);
        initViews();
    }

    private void initViews() {
        titleView = rootView.findViewById(R.id.t2);
        bannerView = rootView.findViewById(R.id.k);
        foreignCheckBox = rootView.findViewById(R.id.l);
        // Stays hidden until a non-empty banner list arrives.
        bannerView.setVisibility(View.GONE);

        bannerView.setOption(new ShadowedBannerView.BannerOption(750, 310));
        bannerView.setBannerViewItemClick(this::onBannerClick);
        foreignCheckBox.setOnCheckedChangeListener(this::onForeignCheckedChanged);
    }

    private boolean onBannerClick(Banner banner) {
        UMAnalyticsHelper.onEvent(context, "LessonListPage", "BANNER点击");
        return false;
    }

    private void onForeignCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checked text takes color d and unchecked takes color j, the same pair the fragment
            // uses for a non-default and a default sort title.
            foreignCheckBox.setTextColor(context.getResources().getColor(R.color.d));
        } else {
            foreignCheckBox.setTextColor(context.getResources().getColor(R.color.j));
        }

        // Changes made before a listener is set only recolor the text.
        if (foreignerListener != null) {
            foreignerListener.onForeignChecked(isChecked);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setBanners(ArrayList<Banner> banners) {
        // A null list and an empty list both hide the banner view.
        if (banners == null || banners.isEmpty()) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBanners(banners);
        }
    }

    public void setOnForeignerCheckedListener(OnForeignerChecked foreignerListener) {
        this.foreignerListener = foreignerListener;
    }

    interface OnForeignerChecked {
        void onForeignChecked(boolean checked);
    }
}
