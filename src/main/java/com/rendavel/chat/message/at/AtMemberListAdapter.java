/*
 * Adapter for the member picker, backed by two lists: members is what the rows show, and
 * filteredMembers is a full snapshot that queries search. setMembers replaces both lists.
 * filterMembers takes the snapshot lazily on first use, then points members either at that
 * snapshot (empty query) or at a new list of name matches. getView binds avatar and name, and
 * chooses separators from the row's position and whether it is the uid-0 entry.
 */
package com.rendavel.chat.message.at;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavel.chat.R;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class AtMemberListAdapter extends BaseAdapter {
  private final Context context;
  private final LayoutInflater inflater;
  /**
   * Guards only the assignments of the snapshot list.
   */
  private final Object lock = new Object();
  private List members;
  /**
   * Despite its name, this holds the complete member list that filtering searches, not the
   * filtered result.
   */
  private ArrayList filteredMembers;

  public AtMemberListAdapter(Context context, ArrayList members) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    // Keeps the caller's list object itself, so no snapshot exists until setMembers or the first
    // filterMembers call.
    this.members = members;
  }

  public void setMembers(ArrayList members) {
    if (members == null) {
      this.members = new ArrayList();
    } else {
      this.members = members;
    }

    synchronized (lock) {
      // A fresh snapshot of the new list, so a later empty query restores exactly what was set
      // here.
      this.filteredMembers = new ArrayList(this.members);
    }
    notifyDataSetChanged();
  }

  public void filterMembers(String filterTxt) {
    if (members == null) {
      return;
    }

    // The first filter call snapshots whatever members holds at that moment.
    if (filteredMembers == null) {
      synchronized (lock) {
        filteredMembers = new ArrayList(members);
      }
    }
    if (TextUtils.isEmpty(filterTxt)) {
      // An empty query makes members the snapshot object itself, not a copy of it.
      members = filteredMembers;
    } else {
      // Case-insensitive substring match on showName, so "an" matches "Anna". A member with an
      // empty name never matches a non-empty query.
      filterTxt = filterTxt.toLowerCase();
      final int count = filteredMembers.size();
      final ArrayList nlist = new ArrayList();
      String filterableString;
      for (int i = 0; i < count; i++) {
        filterableString = ((MemberInfo) filteredMembers.get(i)).showName();
        if (!TextUtils.isEmpty(filterableString) &&
            filterableString.toLowerCase().contains(filterTxt)) {
          nlist.add(filteredMembers.get(i));
        }
      }
      members = nlist;
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return members == null ? 0 : members.size();
  }

  @Override
  public Object getItem(int position) {
    return members.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0; callers identify rows by position instead.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_at_member, null);
      holder = new ViewHolder();
      holder.avatarView = convertView.findViewById(R.id.iv_avatar);
      holder.nameView = convertView.findViewById(R.id.tv_name);
      holder.bottomDividerView = convertView.findViewById(R.id.bottom_divider);
      holder.addItemView = convertView.findViewById(R.id.add_item_view);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    MemberInfo memberInfo = (MemberInfo) getItem(position);
    ImageLoadUtil.INSTANCE
        .getInstance()
        .displayImage(memberInfo.getAvatarUrl(),
            holder.avatarView
        );
    holder.nameView.setText(memberInfo.showName());

    // The last row always gets the bottom divider. Any other uid-0 row shows addItemView as its
    // separator. For [everyone, A, B], row 0 shows addItemView, row 1 shows neither and row 2
    // shows the divider. A lone uid-0 entry is last, so it gets the divider.
    if (position == getCount() - 1) {
      holder.addItemView.setVisibility(View.GONE);
      holder.bottomDividerView.setVisibility(View.VISIBLE);
    } else {
      if (memberInfo.getUid() == 0) {
        holder.addItemView.setVisibility(View.VISIBLE);
        holder.bottomDividerView.setVisibility(View.GONE);
      } else {
        holder.addItemView.setVisibility(View.GONE);
        holder.bottomDividerView.setVisibility(View.GONE);
      }
    }

    return convertView;
  }

  private static class ViewHolder {
    public ImageView avatarView;
    public TextView nameView;
    public View bottomDividerView;
    public View addItemView;
  }

}
