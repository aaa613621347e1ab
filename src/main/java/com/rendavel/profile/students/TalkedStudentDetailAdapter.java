/*
 * Binds a list of UserInfo entries into rows that compare each user's duration. The rows show a
 * 1-based position, a progress bar, the avatar, the name, a formatted duration and a rank icon.
 * onListUpdate scans the whole list for the longest duration before calling super, and stores it
 * in maxProgress. onBindViewHolder uses that value as every bar's maximum, so onListUpdate must
 * run before rows are bound, or the bars are scaled against a stale or zero maximum. getItemView
 * builds a new view and holder on each call, looking up all seven child views once and storing the
 * holder in the view's tag. A tap on a row's content view opens that user's profile through the
 * ARouter ProfileService.
 */
package com.rendavel.profile.students;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.util.GeneralTimeUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.R;
import com.rendavel.profile.domain.UserInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;

import java.util.Locale;

public class TalkedStudentDetailAdapter extends BaseListAdapter2<TalkedStudentDetailAdapter.ViewHolder, UserInfo> {

    /**
     * Holds the largest duration in seconds from the last list update. It starts at 0 and stays 0
     * for an empty list, which gives every bar a maximum of 0.
     */
    private int maxProgress = 0;

    public TalkedStudentDetailAdapter(Context context, BaseList list) {
        super(context, list);
    }

    @Override
    protected View getItemView(int i, ViewGroup viewGroup) {
        // No convertView is passed in, so each call inflates a new row against the parent without
        // attaching it, and finds every child view once.
        final ViewHolder holder = new ViewHolder();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.z, viewGroup, false);
        holder.setAvatarView(view.findViewById(R.id.C));
        holder.setRankIcon(view.findViewById(R.id.E));
        holder.setDurationView(view.findViewById(R.id.Z1));
        holder.setNameView(view.findViewById(R.id.D1));
        holder.setIndexView(view.findViewById(R.id.T1));
        holder.setProgressBar(view.findViewById(R.id.e0));
        holder.setContentView(view.findViewById(R.id.O));
        view.setTag(holder);
        return view;
    }

    @Override
    public void onListUpdate() {
        // The longest duration in the list becomes the progress bar maximum
        maxProgress = 0;
        for (int i = 0; i < mList.itemCount(); i++) {
            final UserInfo info = (UserInfo) mList.itemAt(i);
            // maxProgress is recomputed on each update. Bars are scaled to the longest
            // duration in the current list.
            if (info.getDurationSeconds() > maxProgress) {
                maxProgress = info.getDurationSeconds();
            }
        }
        // super is called only after the scan, so maxProgress is final before the base class
        // handles the update.
        super.onListUpdate();
    }

    @Override
    protected void onBindViewHolder(int i, ViewHolder holder) {
        if (holder == null) {
            return;
        }

        final UserInfo userInfo = getItem(i);
        // The position is shown 1-based: position 0 displays "1", and position 9 displays "10".
        holder.getIndexView().setText(String.format(Locale.getDefault(), "%d", i + 1));
        // Example: if the durations are 300 and 120 seconds, maxProgress is 300, so the second bar
        // fills 120/300, that is 40%.
        holder.getProgressBar().setMax(maxProgress);
        holder.getProgressBar().setProgress(userInfo.getDurationSeconds());
        ImageLoadUtil.INSTANCE.getInstance()
                .displayCircleImage(userInfo.getAvatar(), holder.getAvatarView(), R.mipmap.a);
        holder.getNameView().setText(userInfo.getName());
        holder.getDurationView()
                .setText(GeneralTimeUtil.formatDuration(mContext, userInfo.getDurationSeconds(), 60));
        // The click target is the content view, not the avatar, and the lambda captures this row's
        // userInfo.
        holder.getContentView().setOnClickListener(v -> openUserProfile(userInfo, v));
        // Positions 0, 1 and 2 each get their own icon and share color g; later rows clear the
        // icon with id 0 and use color d. Every branch sets both the icon and the color, so a
        // rebound holder never keeps another row's styling.
        if (i == 0) {
            holder.getRankIcon().setImageResource(R.drawable.n);
            holder.getDurationView().setTextColor(ResourcesUtils.getColor(mContext, R.color.g));
        } else if (i == 1) {
            holder.getRankIcon().setImageResource(R.drawable.l);
            holder.getDurationView().setTextColor(ResourcesUtils.getColor(mContext, R.color.g));
        } else if (i == 2) {
            holder.getRankIcon().setImageResource(R.drawable.m);
            holder.getDurationView().setTextColor(ResourcesUtils.getColor(mContext, R.color.g));
        } else {
            holder.getRankIcon().setImageResource(0);
            holder.getDurationView().setTextColor(ResourcesUtils.getColor(mContext, R.color.d));
        }
    }

    /**
     * The holder is package-private and static, so the adapter's generic signature and
     * TalkedStudentsActivity can refer to it.
     */
    static class ViewHolder {

        private ImageView avatarView;
        private TextView indexView;
        private ProgressBar progressBar;
        private TextView nameView;
        private TextView durationView;
        private ImageView rankIcon;
        private View contentView;

        public void setAvatarView(ImageView avatarView) {
            this.avatarView = avatarView;
        }

        public ImageView getAvatarView() {
            return avatarView;
        }

        public void setIndexView(TextView indexView) {
            this.indexView = indexView;
        }

        public TextView getIndexView() {
            return indexView;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setDurationView(TextView durationView) {
            this.durationView = durationView;
        }

        public TextView getDurationView() {
            return durationView;
        }

        public void setRankIcon(ImageView rankIcon) {
            this.rankIcon = rankIcon;
        }

        public ImageView getRankIcon() {
            return rankIcon;
        }

        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        public View getContentView() {
            return contentView;
        }
    }

    /**
     * Uses the same ProfileService lookup as TalkedStudentAdapter, but logs no analytics event
     * first.
     */
    private void openUserProfile(UserInfo userInfo, View v) {
        ProfileService profileService =
                (ProfileService) ARouter.getInstance()
                        .build("/app_common/service/profile")
                        .navigation();
        if (profileService != null) {
            profileService.openProfile(mContext, userInfo);
        }
    }
}
