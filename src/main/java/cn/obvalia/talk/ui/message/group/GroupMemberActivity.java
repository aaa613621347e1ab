/*
 * Shows one group's members in a grid that has a header: a CourseHeader view sits above cells from
 * MemberAdapter, and the title bar shows the member count. The group arrives as a serializable
 * extra, and initData asks the group manager to load its members. Each onDataChanged replaces the
 * group with the manager's copy for the same id, then redraws the title, the header and the grid.
 * Activity results are passed on to the header, which is released in onDestroy after the listener
 * is removed.
 */
package cn.obvalia.talk.ui.message.group;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.util.DisplayUtils;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.entity.GroupInfo;
import cn.obvalia.talk.model.message.group.GroupListener;
import cn.obvalia.talk.ui.base.BaseActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class GroupMemberActivity extends BaseActivity implements GroupListener {

    private GridViewWithHeaderAndFooter membersGrid;
    private MemberAdapter adapter;

    /**
     * Starts as the copy taken from the intent; its id keys every later lookup.
     */
    private GroupInfo group;
    private CourseHeader memberHeader;

    public static void launch(Context context, GroupInfo group) {
        Intent intent = new Intent(context, GroupMemberActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    /**
     * The title string takes the member count as its format argument. The header is rebound on
     * every call, so it follows data changes.
     */
    private void showTitle(GroupInfo group) {
        titleBar.setLeftText(getString(R.string.im_group_member_title,
                group.getMemberCount()));

        memberHeader.bind(group);
    }



    @Override
    public void onDataChanged() {
        group = AppInstance.groupManager().findGroup(group.getId());
        showTitle(group);
        adapter.refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_members;
    }

    @Override
    protected boolean checkParams() {
        // A missing extra gives null, and the activity is rejected.
        group = (GroupInfo) getIntent().getSerializableExtra("group");

        return group != null;
    }

    @Override
    protected void initViews() {
        membersGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gvMembers);
    }

    @Override
    protected void initData() {
        AppInstance.groupManager().loadMembers(group.getId());
        // Created before showTitle runs, because showTitle binds this header.
        memberHeader = new CourseHeader(this, group);

        adapter = new MemberAdapter(this, group);
        membersGrid.a(memberHeader.getView());
        showTitle(group);
        membersGrid.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        AppInstance.groupManager().addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header gets every result, whatever the request code, and decides for itself what to
        // handle.
        memberHeader.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstance.groupManager().removeListener(this);
        memberHeader.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard on every resume, including a return from another screen.
        DisplayUtils.hideKeyboard(this);
    }
}
