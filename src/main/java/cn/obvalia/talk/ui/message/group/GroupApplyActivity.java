/*
 * Shows one group's avatar, name, sign and member count for the dialog id passed in the launching
 * intent, and lets the user post a request to join it. initData draws whatever the group manager
 * already holds for that id, then asks the manager to fetch the group again. Because the activity
 * is registered as a group listener, each onDataChanged looks the group up again by the same id
 * and redraws. The listener is removed in onDestroy, so the manager keeps no reference to a
 * destroyed activity.
 */
package cn.obvalia.talk.ui.message.group;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.util.DisplayUtils;
import cn.cydevex.ui.widget.PictureView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.entity.GroupInfo;
import cn.obvalia.talk.model.message.group.GroupListener;
import cn.obvalia.talk.model.http.HttpApi;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyActivity extends BaseActivity implements GroupListener {

    /**
     * Read from the "dialog_id" extra; zero stands for a missing extra and makes checkParams
     * reject the launch.
     */
    private long dialogId;

    private PictureView avatarView;
    private TextView nameView;
    private TextView signView;
    private TextView memberCountView;
    private TextView isMemberView;
    private View applyView;

    /**
     * Latest group looked up for dialogId, replaced on every data change; showGroup tolerates it
     * being null.
     */
    GroupInfo group;

    public static void launch(Context context, long dialogId) {
        Intent intent = new Intent(context, GroupApplyActivity.class);
        // The key must match the one checkParams reads.
        intent.putExtra("dialog_id", dialogId);
        context.startActivity(intent);
    }

    /**
     * A null group leaves every view unchanged. For a Chinese locale the count gets a Chinese unit
     * suffix. Otherwise the plural depends on the count: 1 gives "1member" and 3 gives "3members",
     * with no space.
     */
    private void showGroup(GroupInfo group) {
        if (group != null) {
            avatarView.setData(group.getAvatar());
            nameView.setText(group.getName());
            memberCountView
                    .setText(group.getMemberCount() + (DisplayUtils
                            .isChinese() ? "人" : group.getMemberCount() > 1
                            ? "members" : "member"));
            signView.setText(group.getSign());

            // Both branches set the background, the text colour and the text, so a change in
            // membership redraws the button fully: members see a white button saying they are
            // already in, others a green button to apply.
            if (group.isMember()) {
                applyView.setBackgroundResource(R.drawable.bn_white_selector);
                isMemberView.setTextColor(getResources().getColor(R.color.main_green));
                isMemberView.setText(getString(R.string.im_already_in_group));
            } else {
                applyView.setBackgroundResource(R.drawable.bg_green_selector);
                isMemberView.setTextColor(getResources().getColor(R.color.white));
                isMemberView.setText(getString(R.string.im_apply_join_group));
            }
        }
    }


    final void sendApplyRequest() {
        JSONObject param = new JSONObject();

        try {
            param.put("dialogid", dialogId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tracking category depends on whether the current account is a servicer.
        EventTracker.track(Account.getUserId(), Account.isServicer() ? "group_servicer" : "group_customer",
                "点击申请加入");

        // The reply is handled by ApplyCallback, which receives this activity.
        HttpApi.post("/im/group/askadd", param, new ApplyCallback(this));
    }

    @Override
    public void onDataChanged() {
        // Looks the group up again by id rather than reusing the old reference, so the screen
        // shows the manager's current copy.
        group = AppInstance.groupManager().findGroup(dialogId);
        showGroup(group);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_apply;
    }

    @Override
    protected boolean checkParams() {
        dialogId = getIntent().getLongExtra("dialog_id", 0);
        return dialogId != 0;
    }

    @Override
    protected void initViews() {
        avatarView = (PictureView) findViewById(R.id.pvAvatar);
        nameView = (TextView) findViewById(R.id.tvName);
        signView = (TextView) findViewById(R.id.tvSign);
        memberCountView = (TextView) findViewById(R.id.tvMemberCount);
        isMemberView = (TextView) findViewById(R.id.tvIsMember);
        applyView = findViewById(R.id.vgApply);
    }

    @Override
    protected void initData() {
        // Cached data is shown at once; the fresh copy requested next arrives later through
        // onDataChanged.
        group = AppInstance.groupManager().findGroup(dialogId);
        showGroup(group);
        AppInstance.groupManager().requestGroup(dialogId);
    }

    @Override
    protected void bindListeners() {
        applyView.setOnClickListener(new ApplyClickListener(this));
        AppInstance.groupManager().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstance.groupManager().removeListener(this);
    }
}
