/*
 * Shows a searchable member list for a group passed through a static field that start sets and
 * initData clears. The nav bar is used as a SearchBar, and each text change filters the adapter.
 * An owner gets a right button that toggles the adapter's edit mode and switches its label between
 * delete and done. Other users get an empty right label, and their clicks on it are ignored.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import cn.obvalia.talk.module.base.BaseActivity;

import com.obvalia.talk.baseui.widgets.SearchBar;

import app.chat.im.model.Group;
import app.talk.core.R;

public class GroupMemberActivity extends BaseActivity {
    private ListView listView;
    private GroupMemberListAdapter adapter;
    private SearchBar searchBar;

    // Handed from start() to initData()
    private static Group pendingGroup;
    private Group group;

    public static void start(Context context, Group group) {
        if (group == null) {
            return;
        }

        pendingGroup = group;

        Intent intent = new Intent(context, GroupMemberActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_members;
    }

    @Override
    protected boolean initData() {
        // The pending group is taken once. With nothing pending, initData returns false.
        group = pendingGroup;
        if (group == null) {
            return false;
        }

        pendingGroup = null;

        return true;
    }

    @Override
    protected void getViews() {
        listView = (ListView) findViewById(R.id.lvMembers);
    }

    @Override
    protected void initViews() {
        // The nav bar is kept as searchBar only when it is a SearchBar.
        if (getMNavBar() instanceof SearchBar) {
            searchBar = (SearchBar) getMNavBar();
        }
        searchBar.setSearchMode(true);
        searchBar.setHint(getString(R.string.search));
        if (group.isOwner()) {
            searchBar.setRightText(getString(R.string.delete));
        } else {
            searchBar.setRightText("");
        }

        adapter = new GroupMemberListAdapter(this, group);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (!group.isOwner()) {
            return;
        }

        // The mode is toggled first and the label then follows the new state. Entering edit mode
        // shows "done", and leaving it shows "delete".
        adapter.setEditMode(!adapter.isEditMode());
        if (adapter.isEditMode()) {
            searchBar.setRightText(getString(R.string.done));
        } else {
            searchBar.setRightText(getString(R.string.delete));
        }
    }

    @Override
    protected void registerListeners() {
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters the list, and null text is treated as "".
                adapter.filter(null == s ? "" : s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
