/*
 * Adapter for a grid of group member cells, each with avatar, trimmed display name and an owner or
 * admin tag, optionally capped to the first maxCount members. refresh re-reads the group from
 * GroupManager by dialog id and notifies the grid. Tapping a cell asks the router for the profile
 * service and opens the member's profile when one is found.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.group.GroupManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.ArrayList;

public class GroupMemberGridAdapter extends BaseAdapter {
    private final Context context;
    private Group group;
    private ArrayList<MemberInfo> members;
    // 0 shows all members
    private int maxCount;

    public GroupMemberGridAdapter(Context context, Group group) {
        this.context = context;
        // The members list is taken from the group as given; refresh later replaces both the group
        // and the list.
        this.members = group.getMembers();
        this.group = group;

        maxCount = 0;
    }


    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void refresh(){
        // The dialog id of the currently held group picks which group to reload, and its member
        // list replaces the old one.
        this.group = GroupManager.instance().getGroup(group.getDialogId());
        this.members = group.getMembers();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (members == null) {
            return 0;
        }

        // For example, 12 members with maxCount 8 give 8 cells, while maxCount 0 or below shows
        // all 12.
        if (maxCount > 0) {
            return Math.min(members.size(), maxCount);
        }

        return members.size();
    }

    @Override
    public Object getItem(int i) {
        if (members != null) {
            return members.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Cells are inflated once and reuse their ViewHolder through the view tag; every field is
        // rebound on each call.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_group_member_grid_item, null);
            holder.avatar = view.findViewById(R.id.avatar_image);
            holder.nameView = view.findViewById(R.id.name_text);
            holder.tagView = view.findViewById(R.id.member_tag_text);
            holder.container = view.findViewById(R.id.member_item_layout);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        final MemberInfo info = (MemberInfo) getItem(i);

        // the first member is the owner
        if (i == 0) {
            holder.tagView.setText(context.getString(R.string.group_owner_tag));
            holder.tagView.setVisibility(View.VISIBLE);
        } else if (group.getAdminUids() != null && group.getAdminUids().contains(info.getUid())) {
            holder.tagView.setText(context.getString(R.string.group_admin_tag));
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        // Falls back to the default avatar image.
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(info.getAvatarUrl(), holder.avatar, R.mipmap.default_avatar);
        holder.nameView.setText(info.showName().trim());

        holder.container.setOnClickListener(v -> onAvatarClick(info, v));
        return view;
    }

    private void onAvatarClick(MemberInfo info, View view) {
        // The profile service is looked up by route path on each tap; when none is registered the
        // tap does nothing.
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (service != null) {
            service.openProfile(context, info);
        }
    }


    static class ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView tagView;
        LinearLayout container;
    }
}
