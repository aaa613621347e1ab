/*
 * Shows a searchable list of a group's members so the user can pick one, and returns the chosen
 * MemberInfo as the activity result. initData copies the group's members, removes the current
 * user, reverses the order and, for the owner or a listed admin, puts a uid-0 "everyone" entry
 * first. It then asks GroupManager for fresh group info. initViews hands that same list to the
 * adapter and routes search text into its filter. When the group info update arrives,
 * onGroupInfoUpdate builds the list if it was still empty, and refreshMembers adds or drops the
 * uid-0 entry to match the latest admin uids.
 */
package com.rendavel.chat.message.at;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.group.GroupManager;

import com.rendavel.chat.R;
import com.rendavel.chat.groupannouncement.util.GroupManagerCheckUtilKt;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.BaseAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AtMemberListActivity
    extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
    implements GroupManager.GroupInfoUpdateListener {

  private SearchBar searchBar;
  private ListView listView;
  private AtMemberListAdapter adapter;
  private Group group;
  /**
   * Null until initData finds members or onGroupInfoUpdate builds it; the adapter receives this
   * same list object.
   */
  private ArrayList members;

  /**
   * The caller gets the picked member under "selected_member_info" in its onActivityResult for
   * this requestCode.
   */
  public static void start(Activity activity, long groupId, int requestCode) {
    Intent intent = new Intent(activity, AtMemberListActivity.class);
    intent.putExtra("group_id", groupId);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_at_member_list;
  }

  @Override
  protected void getViews() {
    // The search field is the nav bar itself when the layout supplies a SearchBar.
    if (getMNavBar() instanceof SearchBar) {
      searchBar = (SearchBar) getMNavBar();
    }
    listView = findViewById(R.id.member_list);
  }

  @Override
  protected boolean initData() {
    // A missing extra gives 0, and a group whose dialog id is 0 makes initData return false.
    long groupId = getIntent().getLongExtra("group_id", 0);
    group = GroupManager.instance().getGroup(groupId);
    if (group.getDialogId() == 0) {
      return false;
    }

    // With no cached members the list stays null here and is filled later by onGroupInfoUpdate.
    if (group.getMembers().size() > 0) {
      members = new ArrayList<>(group.getMembers());
      BaseAccount account = AccountImpl.getImpl();
      // The break is required, because removing from the list and then continuing the for-each
      // would throw ConcurrentModificationException on the next step.
      for (MemberInfo memberInfo : (ArrayList<MemberInfo>) members) {
        if (memberInfo.getUid() == account.getUid()) {
          members.remove(memberInfo);
          break;
        }
      }
      Collections.reverse(members);

      // The entry with uid 0 stands for the whole group
      if (group.isOwner() || (GroupManagerCheckUtilKt.getAdminUids() != null
          && GroupManagerCheckUtilKt.getAdminUids()
          .contains(AccountImpl.getImpl().getUid()))) {
        // Inserted at index 0 because refreshMembers inspects only the first entry for uid 0 when
        // it decides whether to add or remove it.
        members.add(
            0,
            new MemberInfo(
                0,
                getString(R.string.at_everyone),
                group.getAvatar(),
                group.getAvatar(),
                0
            )
        );
      }
    }
    // The reply comes back through onGroupInfoUpdate, which is registered in registerListeners.
    GroupManager.instance().requestGroupInfo(group.getDialogId(), true);
    return true;
  }

  private void onSearchBarClick(View view) {
    searchBar.clearSearchText();
  }

  @Override
  protected void initViews() {
    adapter = new AtMemberListAdapter(this, members);
    listView.setAdapter(adapter);
    searchBar.setHint(getString(R.string.search_hint));
    searchBar.setSearchEnabled(true);

    searchBar.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null query becomes an empty string, which makes the adapter show its full unfiltered
        // snapshot again.
        adapter.filterMembers(s == null ? "" : s.toString());
        if (!TextUtils.isEmpty(s)) {
          // The clear icon shows only while there is query text; resource 0 removes it.
          searchBar.setRightImageResource(R.mipmap.ic_search_clear);
        } else {
          searchBar.setRightImageResource(0);
        }

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    searchBar.setOnClickListener(view -> onSearchBarClick(view));
  }

  /**
   * The position indexes the adapter's current, possibly filtered, list, so the tapped row's
   * member is the one returned.
   */
  private void onMemberItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent();
    intent.putExtra("selected_member_info", (MemberInfo) adapter.getItem(position));
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void registerListeners() {
    listView.setOnItemClickListener(
        (parent, view, position, id) -> onMemberItemClick(parent, view, position, id));

    GroupManager.instance().registerGroupInfoUpdateListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Pairs with the registration in registerListeners, so the manager stops calling back into
    // this finished activity.
    GroupManager.instance().unregisterGroupInfoUpdateListener(this);
  }

  @Override
  public void onGroupInfoUpdate() {
    // The first update after an empty start builds the list the same way as initData (self
    // removed, order reversed). refreshMembers then decides the uid-0 entry before the adapter
    // gets the list.
    if (members == null || members.size() <= 0) {
      members = new ArrayList(GroupManager.instance().getGroup(group.getDialogId()).getMembers());
      BaseAccount account = AccountImpl.getImpl();
      for (MemberInfo memberInfo : (ArrayList<MemberInfo>) members) {
        if (memberInfo.getUid() == account.getUid()) {
          members.remove(memberInfo);
          break;
        }
      }
      Collections.reverse(members);
      refreshMembers();
      adapter.setMembers(members);
    } else {
      refreshMembers();
    }
  }

  /**
   * Reloads the group and publishes its admin uids through GroupManagerCheckUtilKt, the same
   * source initData checks. The uid-0 entry is added only when the current uid is in the admin
   * list and the first entry is not already uid 0. It is removed only when the user is neither
   * owner nor admin and the first entry is uid 0. For example, a user dropped from the admins of a
   * group they don't own loses the entry. An owner who is not in the list keeps whatever is there.
   */
  public void refreshMembers() {
    group = GroupManager.instance().getGroup(group.getDialogId());
    List adminUids = group.getAdminUids();
    GroupManagerCheckUtilKt.setAdminUids(adminUids);
    boolean canViewKickOffButton = (adminUids != null && adminUids.contains(AccountImpl.getImpl().getUid()));
    boolean isAdmin = group.isOwner();
    // Only checks that a first entry exists, so the index-0 casts below are reached only on a
    // non-empty list.
    boolean hasKickOffButton = !members.isEmpty() && members.get(0) != null;

    if (canViewKickOffButton && hasKickOffButton && ((MemberInfo) members.get(0)).getUid() != 0) {
      members.add(
          0,
          new MemberInfo(
              0,
              getString(R.string.at_everyone),
              group.getAvatar(),
              group.getAvatar(),
              0
          )
      );
      adapter.setMembers(members);
    } else if (!isAdmin &&
        !canViewKickOffButton &&
        hasKickOffButton &&
        ((MemberInfo) members.get(0)).getUid() == 0) {
      members.remove(0);
      adapter.setMembers(members);
    }
  }
}
