/*
 * Shows a group's members in a list that can be narrowed by name, and hands delete taps on a
 * member to a caller-supplied listener. The members list is what the rows show. The allMembers
 * list is the unfiltered source that filter searches, and refreshGroup reloads both from
 * GroupManager. Each row's select icon, admin tag and delete button depend on select mode, the
 * admin uid list, and whether the current user owns the group and the row is someone else.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.group.GroupManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Rows currently shown; may be a filtered subset of allMembers or the same list object as
     * allMembers.
     */
    private ArrayList members;
    /**
     * Unfiltered snapshot used as the search source; refreshGroup sets it to null until the next
     * filter call rebuilds it.
     */
    private ArrayList allMembers;
    private boolean selectMode;
    private Group group;

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Redraws every visible row so the select icons appear or disappear at once.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(MemberInfo info);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public GroupMemberListAdapter(Context context, Group group) {
        this.context = context;
        this.members = group.getMembers();
        // A copy, so that later filtering, which replaces members, never changes the source list.
        this.allMembers = new ArrayList(members);
        this.group = group;
        this.selectMode = false;
    }

    @Override
    public int getCount() {
        // A null member list counts as empty, giving zero rows.
        return null == members ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members != null ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    static private class ViewHolder {
        ImageView avatar;
        ImageView deleteButton;
        TextView nameText;
        TextView selectIcon;
        TextView ownerTag;
        View clickArea;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views and their holder are built only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.O, null);
            viewHolder.avatar = convertView.findViewById(R.id.D);
            viewHolder.deleteButton = convertView.findViewById(R.id.A);
            viewHolder.nameText = convertView.findViewById(R.id.e2);
            viewHolder.selectIcon = convertView.findViewById(R.id.C1);
            viewHolder.ownerTag = convertView.findViewById(R.id.v1);
            viewHolder.clickArea = convertView.findViewById(R.id.m1);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final MemberInfo info = (MemberInfo) getItem(position);
        // The mipmap resource is shown as the placeholder while the avatar loads or if it fails.
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(info.getAvatarUrl(), viewHolder.avatar, R.mipmap.b);
        // Only the group owner may select other members, never themselves
        if (selectMode && group.isOwner() && info.getUid() != AccountImpl.getImpl().getUserId()) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }
        // Surrounding whitespace is dropped only for display; filter matches the untrimmed name.
        String text = info.showName().trim();
        viewHolder.nameText.setText(text);
        viewHolder.clickArea.setOnClickListener(v -> openProfile(info, v));
        List<Long> adminUidList = group.getAdminUids();
        // A null admin list means no row gets the tag.
        boolean isAdmin = null != adminUidList && adminUidList.contains(info.getUid());
        viewHolder.ownerTag.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // Unlike the select icon, the delete button does not depend on select mode: the owner sees
        // it on every row except their own.
        if (group.isOwner() && info.getUid() != AccountImpl.getImpl().getUserId()) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
        // Delete taps are only forwarded; with no listener set they do nothing.
        viewHolder.deleteButton.setOnClickListener(v -> notifyItemClick(info, v));
        return convertView;
    }

    private void openProfile(MemberInfo info, View v) {
        // The profile service is looked up by route path on each tap; if no service is found the
        // tap is ignored.
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (null != service) {
            service.openProfile(context, info);
        }
    }

    private void notifyItemClick(MemberInfo info, View v) {
        if (null != onItemClickListener) {
            onItemClickListener.onItemClick(info);
        }
    }

    /**
     * Case-insensitive substring match on showName; for example "an" keeps "Anna" and "Dan". An
     * empty or null query restores the full list.
     */
    public void filter(String text) {
        // After refreshGroup the snapshot is rebuilt from the freshly loaded, unfiltered members.
        if (null == allMembers) {
            allMembers = new ArrayList(members);
        }

        if (TextUtils.isEmpty(text)) {
            // Shares the same list object with allMembers, not a copy.
            members = allMembers;
        } else {
            text = text.toLowerCase();
            int size = allMembers.size();
            members = new ArrayList();
            for (int i = 0; i < size; ++i) {
                MemberInfo info = (MemberInfo) allMembers.get(i);
                String memberName = info.showName();
                // Members with an empty display name never match a non-empty query.
                if (!TextUtils.isEmpty(memberName) && memberName.toLowerCase().contains(text)) {
                    members.add(info);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void refreshGroup() {
        // Reloads the group by dialog id so owner, admin and member data are current; any active
        // filter is dropped.
        this.group = GroupManager.getInstance().getGroup(group.getDialogId());
        this.members = group.getMembers();
        this.allMembers = null;
        notifyDataSetChanged();
    }

}
