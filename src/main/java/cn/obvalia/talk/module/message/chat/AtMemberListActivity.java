/*
 * Picker that returns one group member to mention to the activity that started it. initData builds
 * the list from cached group info: it drops the current user, reverses the order and prepends an
 * at-all entry when the group allows it. It also asks the group manager to fetch members again. If
 * the cache was empty, onGroupMembersChanged builds the same list when members arrive. A tap
 * returns the chosen MemberInfo with RESULT_OK and closes the screen.
 */
package cn.obvalia.talk.module.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.baseui.widgets.SearchBar;
import com.obvalia.utils.AccountInfo;

import core.im.chat.group.GroupInfo;
import core.im.chat.message.groupchat.GroupEvents;
import core.talk.main.IdRes;
import core.talk.main.IconRes;
import core.talk.main.LayoutRes;
import core.talk.main.StringRes;
import lib.chat.model.MemberInfo;

import java.util.ArrayList;
import java.util.Collections;

public class AtMemberListActivity extends BaseActivity
        implements GroupEvents.OnGroupMembersChangedListener {

    private SearchBar searchBar;
    private ListView memberListView;
    private ArrayList<MemberInfo> members;
    private AtMemberAdapter adapter;
    private GroupInfo group;

    /**
     * The caller receives the selection in onActivityResult under requestCode, as extra
     * "selected_member_info".
     */
    public static void launchForResult(final Activity activity, long groupId,
                                       int requestCode) {
        Intent intent = new Intent(activity, AtMemberListActivity.class);
        intent.putExtra("group_id", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_at_member_list;
    }

    @Override
    protected void getViews() {
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        memberListView = (ListView) findViewById(IdRes.qvMemberInfo);
    }

    @Override
    protected boolean initData() {
        // A missing extra reads as group id 0.
        group = AppInstances.getGroupManager().
                getGroupInfo(getIntent().getLongExtra("group_id", 0));

        // A group id of 0 makes initData return false.
        if (group.getGroupId() == 0) {
            return false;
        }

        // With no cached members, members stays null and the adapter starts with it.
        // onGroupMembersChanged fills it later.
        if (group.getMembers().size() > 0) {
            members = new ArrayList<>(group.getMembers());
            // Leave out the current user
            AccountInfo member = AppInstances.getAccount();
            // Removing inside the for-each is followed straight away by break, so the iterator
            // never advances after the removal. Only the first match is dropped.
            for (MemberInfo info : members) {
                if (info.getUserId() == member.getUserId()) {
                    members.remove(info);
                    break;
                }
            }
            // Reversing first and then inserting at index 0 keeps the at-all entry on top. For
            // example, [A, me, B] becomes [A, B], then [B, A], then [all, B, A].
            Collections.reverse(members);
            if (group.hasAtAll()) {
                members.add(0, new MemberInfo(0, getString(StringRes.at_all),
                        group.getId(), group.getId(), 0));
            }
        }
        // Requested even when cached members exist; the reply comes through onGroupMembersChanged.
        AppInstances.getGroupManager().requestMembers(group.getGroupId());
        return true;
    }

    @Override
    protected void initViews() {
        adapter = new AtMemberAdapter(this, members);
        memberListView.setAdapter(adapter);
        searchBar.setHint(getString(StringRes.search));
        searchBar.setEditable(true);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s == null ? "" : s.toString());
                if (!TextUtils.isEmpty(s)) {
                    searchBar.setRightImageResource(IconRes.close);
                } else {
                    searchBar.setRightImageResource(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View view) {
                ClickTracker.trackClick(view);
                searchBar.clearInput();
            }
        });
    }

    @Override
    protected void registerListeners() {
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @AutoClick
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                ClickTracker.trackItemClick(parent, view, position);
                Intent intent = new Intent();
                // The tapped entry may be the synthetic at-all item, so the caller has to handle
                // it.
                intent.putExtra("selected_member_info",
                        (MemberInfo) adapter.getItem(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Removed again in onDestroy.
        AppInstances.getGroupManager().addListener(this);
    }

    @Override
    public void onGroupMembersChanged() {
        // Updates are ignored once a non-empty list exists, so the cached list built in initData
        // is never replaced.
        if (members != null && members.size() > 0) {
            return;
        }
        // Members are read fresh by group id, but hasAtAll below still uses the group captured in
        // initData.
        members = new ArrayList<>(AppInstances.getGroupManager().
                getGroupInfo(group.getGroupId()).getMembers());
        // Leave out the current user
        AccountInfo member = AppInstances.getAccount();
        for (MemberInfo info : members) {
            if (info.getUserId() == member.getUserId()) {
                members.remove(info);
                break;
            }
        }
        Collections.reverse(members);
        if (group.hasAtAll()) {
            members.add(0, new MemberInfo(0, getString(StringRes.at_all),
                    group.getId(), group.getId(), 0));
        }
        // The adapter receives the rebuilt list, including the current-user removal, reversal and
        // at-all entry.
        adapter.setData(members);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstances.getGroupManager().removeListener(this);
    }
}
