/*
 * Adapts a list of UserInfo items into avatar views, one per item, and reuses each row through a
 * ViewHolder stored in the view's tag. getItemView inflates a row only when no convertView is
 * given, loads the user's avatar as a circle image, and attaches a click listener. A click calls
 * openUserProfile, which logs an analytics event when a key is set, then looks up the
 * ProfileService through ARouter and opens that user's profile.
 */
package com.rendavel.profile.students;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cydevex.ui.BaseListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.R;
import com.rendavel.profile.domain.UserInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;

public class TalkedStudentAdapter extends BaseListAdapter<UserInfo> {

    public TalkedStudentAdapter(Context context, BaseList list) {
        super(context, list);
    }

    @Override
    protected View getItemView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // With no convertView a new row is inflated and its holder stored in the tag; otherwise
        // the recycled row's existing holder is used.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.B, null);
            holder.setAvatarView(view.findViewById(R.id.C));
            view.setTag(holder);
        }
        final UserInfo userInfo = (UserInfo)getItem(i);
        // The holder is always read back from the tag, so fresh and recycled rows take the same
        // path from here.
        holder = (ViewHolder) view.getTag();
        // A null item gets the placeholder drawable and no listener, so a recycled row cannot keep
        // a previous user's image or click target.
        if (userInfo != null) {
            ImageLoadUtil.INSTANCE.getInstance()
                    .displayCircleImage(userInfo.getAvatar(), holder.getAvatarView(),
                            R.drawable.o);
            holder.getAvatarView().setOnClickListener(v -> openUserProfile(userInfo, v));
        } else {
            holder.getAvatarView().setImageResource(R.drawable.o);
            holder.getAvatarView().setOnClickListener(null);
        }

        return view;
    }

    private static class ViewHolder {

        private ImageView avatarView;

        public void setAvatarView(ImageView avatarView) {
            this.avatarView = avatarView;
        }

        public ImageView getAvatarView() {
            return avatarView;
        }
    }

    private void openUserProfile(UserInfo userInfo, View v) {
        // The event is logged only when the inherited analytics key is non-empty.
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }
        // The service is looked up by route path on every click; if no service is found, the click
        // does nothing.
        ProfileService profileService =
                (ProfileService) ARouter.getInstance()
                        .build("/app_common/service/profile")
                        .navigation();
        if (profileService != null) {
            profileService.openProfile(mContext, userInfo);
        }
    }
}
