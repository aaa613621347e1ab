/*
 * Binds groups from a paged BaseList into rows showing avatar, name and member count, and routes
 * row taps. Owners go to the group chat and others go to the join request page. An analytics event
 * is logged first if the caller set a key through the base adapter. Rows are built in getItemView
 * and filled in onBindViewHolder.
 */
package com.rendavel.chat.group;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.cydevex.ui.BaseListAdapter2;
import cn.weldalor.im.base.Group;

import com.rendavel.chat.R;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.Locale;

public class UserGroupAdapter extends BaseListAdapter2<UserGroupAdapter.ViewHolder, Group> {
    static class ViewHolder {
        public TextView nameText;
        public ImageView avatar;
        public ConstraintLayout container;
        public TextView memberCountText;
    }

    private final LayoutInflater inflater;

    public UserGroupAdapter(Context context, BaseList baseList) {
        super(context, baseList);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // Inflated against the parent without attaching, so the parent's layout params apply to
        // the row.
        View convertView = inflater.inflate(R.layout.R, parent, false);
        viewHolder.container = convertView.findViewById(R.id.P2);
        viewHolder.avatar = convertView.findViewById(R.id.S0);
        viewHolder.nameText = convertView.findViewById(R.id.e2);
        viewHolder.memberCountText = convertView.findViewById(R.id.B1);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder viewHolder) {
        // Skips binding when no holder or no item exists for the position, leaving the row as it
        // was.
        if (null == viewHolder) {
            return;
        }
        final Group item = getItem(position);
        if (null == item) {
            return;
        }
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(item.getAvatar(),
                viewHolder.avatar,
                R.drawable.o);
        viewHolder.nameText.setText(item.getName());
        // On a Chinese platform the unit is always the same word; otherwise 1 gives "(1 member)",
        // 5 gives "(5 members)", and 0 gives "(0 member)", because only counts above 1 take the
        // plural.
        String desc = String.format(Locale.getDefault(), "(%d %s)", item.getMemberCount(),
                AndroidPlatformUtil.isChinese() ? "人" : item.getMemberCount() > 1 ? "members" : "member");
        viewHolder.memberCountText.setText(desc);
        viewHolder.container.setOnClickListener(v -> onGroupClick(item, v));
    }

    private void onGroupClick(Group item, View v) {
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            // Logged only when an analytics key was set, as MyGroupsActivity does.
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }

        // Owners go straight to the group chat, others to the join request page
        if (item.isOwner()) {
            Param param = new Param();
            param.put("dialog_id", item.getDialogId());
            // The dialog id fills the dialog_id placeholder in the route; the context must be an
            // Activity for this cast.
            RouterConstants.INSTANCE.openUrl((Activity) mContext, "/im/chat/group/:dialog_id", param);
        } else {
            GroupApplyActivity.open(mContext, item.getDialogId());
        }
    }
}
