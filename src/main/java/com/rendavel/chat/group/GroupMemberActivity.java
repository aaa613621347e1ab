/*
 * Shows a searchable list of a group's members and lets the owner switch into select mode and act
 * on members. The Group arrives through the static pendingGroup set by launch and is taken once in
 * initData, which reports failure when none was pending. Typing in the search bar filters the
 * adapter; tapping a member opens a sheet to set or remove admin or to delete the member, and each
 * of these ends in a group refresh. Group update notifications reload the group and refresh the
 * adapter; the listener is registered in registerListeners and removed in onDestroy.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.XCEditSheet;
import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.group.GroupManager;

import com.rendavel.chat.R;
import com.rendavel.chat.groupannouncement.util.GroupManagerCheckUtilKt;
import com.rendavel.chat.operation.GroupOperation;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
        implements GroupManager.GroupInfoUpdateListener {
    // handed over by launch() and taken in initData()
    private static Group pendingGroup;

    private Group group;
    private SearchBar searchBar;
    private ListView memberListView;
    private GroupMemberListAdapter memberAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_member;
    }

    @Override
    public boolean supportDataBinding() {
        return false;
    }

    @Override
    protected boolean initData() {
        group = pendingGroup;
        pendingGroup = null;
        // Returning false tells the base class that data setup failed because no group was
        // pending.
        return group != null;
    }

    @Override
    protected void getViews() {
        memberListView = findViewById(R.id.member_list);
    }

    @Override
    protected void initViews() {
        // The search bar is taken from the base class's navigation bar only when that bar is a
        // SearchBar.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        searchBar.setSearchEnabled(true);
        searchBar.setHint(getString(R.string.group_search_member_hint));

        memberAdapter = new GroupMemberListAdapter(this, group);
        memberListView.setAdapter(memberAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupManager.instance().unregisterGroupInfoUpdateListener(this);
    }

    @Override
    public void onGroupInfoUpdate() {
        // Replaces the held group with the manager's current copy for the same dialog id before
        // the adapter redraws.
        group = GroupManager.instance().getGroup(group.getDialogId());
        memberAdapter.refreshGroup();
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Only owners can toggle select mode; each tap on the right nav view flips it.
        if (!group.isOwner()) {
            return;
        }

        memberAdapter.setSelectMode(!memberAdapter.isSelectMode());
    }

    @Override
    protected void registerListeners() {
        GroupManager.instance().registerGroupInfoUpdateListener(this);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null text is filtered as an empty string.
                memberAdapter.filter(s == null ? "" : s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        memberAdapter.setOnItemClickListener(member -> showMemberMenu(member));
    }

    // actions: 1 set admin, 2 remove admin, 3 delete member
    private void showMemberMenu(MemberInfo member) {
        // Admin status comes from the shared admin uid list; a null list counts nobody as admin,
        // so the sheet offers set admin.
        List<Long> admins = GroupManagerCheckUtilKt.getAdminUids();
        boolean isAdmin = admins != null && admins.contains(member.getUid());

        // A member whose uid is in the list gets action 2 with the remove text, any other member
        // action 1 with the set text; delete is always offered as the second item.
        int adminAction = isAdmin ? 2 : 1;
        String adminText = getString(isAdmin ? R.string.group_remove_admin : R.string.group_set_admin);

        ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        items.add(new XCEditSheet.Item(adminAction, adminText));
        items.add(new XCEditSheet.Item(3, getString(R.string.group_delete_member)));

        XCEditSheet.show(this, null, items, tag -> onMemberAction(member, tag));
    }

    private void onMemberAction(MemberInfo member, int tag) {
        if (tag == 1 || tag == 2) {
            updateAdmin(tag, member);
        } else if (tag == 3) {
            // Deletion asks for confirmation first, while admin changes run at once.
            SDAlertDlg.show(getString(R.string.group_delete_member_prompt), this, confirmed -> {
                onDeleteConfirmed(member, confirmed);
            });
        }
    }

    private void onDeleteConfirmed(MemberInfo member, boolean confirmed) {
        if (confirmed) {
            GroupOperation.deleteMember(this, group.getDialogId(), member.getUid(), new GroupOperation.OnDeleteGroupMember() {
                @Override
                public void onSuccess() {
                    // A successful delete asks the manager to reload this group by its dialog id.
                    refreshGroup();
                }

                @Override
                public void onFailed(String message) {
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
                }
            });
        }
    }

    private void refreshGroup() {
        GroupManager.instance().refreshGroup(group.getDialogId());
    }


    public static void launch(Context context, Group group) {
        // A null group starts nothing.
        if (group == null) {
            return;
        }
        // The group travels through the static field rather than in the intent.
        pendingGroup = group;
        Intent intent = new Intent(context, GroupMemberActivity.class);
        context.startActivity(intent);
    }

    private void saveAdminUids(ArrayList<Long> admins){
        GroupManagerCheckUtilKt.setAdminUids(admins);
        refreshGroup();
    }

    private void updateAdmin(int tag, MemberInfo member) {
        List<Long> currentAdmins = GroupManagerCheckUtilKt.getAdminUids();
        // The shared list is edited in place when it exists; otherwise a new list is started.
        ArrayList<Long> adminUids = currentAdmins != null ? (ArrayList<Long>) currentAdmins : new ArrayList<>();

        if (tag == 1) {
            adminUids.add(member.getUid());
        }else if (tag == 2){
            // Removing by Long.valueOf drops the matching uid value rather than an element at an
            // index.
            adminUids.remove(Long.valueOf(member.getUid()));
        }

        // The local admin list is saved and the group refreshed only inside the callback given to
        // setAdmins.
        GroupManager.instance().setAdmins(group.getDialogId(),adminUids, () -> {
            saveAdminUids(adminUids);
        });
    }

}
