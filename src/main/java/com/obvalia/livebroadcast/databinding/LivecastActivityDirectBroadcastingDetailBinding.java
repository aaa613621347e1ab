/*
 * Keeps direct references to the views of a live cast's detail layout, so the screen uses them as
 * fields instead of looking them up. Each view is found once, in the constructor, by its id. No
 * variables or observable fields are bound, so the overrides below do nothing and no view changes
 * through data binding.
 */
package com.obvalia.livebroadcast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.baselogic.comment.CommentView;
import com.obvalia.livebroadcast.R;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

/**
 * Binding for a live cast's detail page: cover, title, lessons, price, status and start time, the
 * recording entry, share-for-a-gift, the tabs and their pages, the action button and the comment input.
 */
public class LivecastActivityDirectBroadcastingDetailBinding extends ViewDataBinding {
    @NonNull public final NavigationBarNew navBar;
    @NonNull public final ImageView imgCover;
    @NonNull public final TextView tvTitle;
    @NonNull public final TextView tvLessonInfo;
    @NonNull public final TextView tvPrice;
    @NonNull public final TextView tvEnrolled;
    @NonNull public final View statusBackground;
    @NonNull public final TextView tvStatus;
    @NonNull public final TextView tvStartTime;
    @NonNull public final View playbackEntry;
    @NonNull public final View shareGift;
    @NonNull public final ViewPagerIndicator tabIndicator;
    @NonNull public final View tabDivider;
    @NonNull public final ViewPager viewPager;
    @NonNull public final TextView btnAction;
    @NonNull public final CommentView commentView;
    @NonNull public final View hiddenView;

    /**
     * Each lookup searches the whole tree under root, so each id must exist in the inflated layout
     * for its field to be set; playback_entry, share_gift and btn_action are snake-case ids behind
     * camel-case fields, so renaming one means changing the layout and this constructor together.
     */
    public LivecastActivityDirectBroadcastingDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        navBar = root.findViewById(R.id.navBar);
        imgCover = root.findViewById(R.id.imgCover);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvLessonInfo = root.findViewById(R.id.tvLessonInfo);
        tvPrice = root.findViewById(R.id.tvPrice);
        tvEnrolled = root.findViewById(R.id.tvEnrolled);
        statusBackground = root.findViewById(R.id.statusBackground);
        tvStatus = root.findViewById(R.id.tvStatus);
        tvStartTime = root.findViewById(R.id.tvStartTime);
        playbackEntry = root.findViewById(R.id.playback_entry);
        shareGift = root.findViewById(R.id.share_gift);
        tabIndicator = root.findViewById(R.id.tabIndicator);
        tabDivider = root.findViewById(R.id.tabDivider);
        viewPager = root.findViewById(R.id.viewPager);
        btnAction = root.findViewById(R.id.btn_action);
        commentView = root.findViewById(R.id.commentView);
        hiddenView = root.findViewById(R.id.hiddenView);
        // Clears the root's layout tag and stores this binding on the root, so
        // DataBindingUtil.getBinding on the root view returns it with all fields already set.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, since no expression exists that could leave work pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
