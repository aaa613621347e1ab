/*
 * Builds the rows of the group search list. Each row shows a group's avatar, its name, a badge
 * icon for one chat type and a localized member count. Tapping a row opens the group application
 * route with that group's dialog id. Rows are recycled through a ViewHolder stored as the view
 * tag, and the analytics key and tag from the base adapter are logged on each tap when the key is
 * non-empty.
 */
package com.obvalia.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;
import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.data.ChatType;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.Locale;

public class SearchGroupAdapter extends BaseListAdapter<Group> {
    private LayoutInflater inflater = LayoutInflater.from(mContext);
    /**
     * Never changed in this class, so the divider is shown only on the last row.
     */
    private boolean showLastDivider = true;


    public SearchGroupAdapter(Context context, BaseList list) {
        super(context, list);
    }


    private void onApplyClick(Group group, View v) {
        ARouter.getInstance().build("/message/activity/group/apply").withLong("dialog_id", group.getDialogId()).navigation();
        // The analytics event is skipped when no key was set, so tapping still navigates without
        // logging.
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A fresh row is inflated and its child views cached only when no recycled view is given.
        // A recycled view brings its ViewHolder back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.f, null);
            viewHolder.itemLayout = view.findViewById(R.id.D);
            viewHolder.avatarView = view.findViewById(R.id.k);
            viewHolder.memberCountView = view.findViewById(R.id.s);
            viewHolder.nameView = view.findViewById(R.id.t);
            viewHolder.dividerView = view.findViewById(R.id.d);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final Group group = (Group) getItem(position);

        // Visibility is set in both branches because a recycled view may carry the divider state
        // of its previous position, such as a former last row reused at position 0.
        if (showLastDivider && position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.GONE);
        }

        if (null != group) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(
                    group.getAvatar(), viewHolder.avatarView
            );
            viewHolder.nameView.setText(group.getName());
            viewHolder.itemLayout.setOnClickListener(v -> onApplyClick(group, v));

            // The left drawable is cleared for other chat types so that a recycled row does not
            // keep the badge.
            if (group.getCtype() == ChatType.kMutexGroup.getValue()) {
                viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a, 0, 0, 0);
            } else {
                viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // In Chinese a single suffix is used. Otherwise the count picks the form: 3 gives the
            // plural suffix and 1 the singular. Locale.getDefault() controls how the number is
            // formatted.
            viewHolder.memberCountView.setText(String.format(Locale.getDefault(), "(%d%s)", group.getMemberCount(), AndroidPlatformUtil.isChineseLanguage() ? "人" : group.getMemberCount() > 1 ? "members" : "member"));
        }
        return view;
    }

    public class ViewHolder {
        public LinearLayout itemLayout;
        public ImageView avatarView;
        public TextView nameView;
        public TextView memberCountView;
        View dividerView;
    }
}
