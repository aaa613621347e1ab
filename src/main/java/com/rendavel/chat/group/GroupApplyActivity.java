/*
 * Shows a group from GroupManager's cache and lets a non-member ask to join or a member go to the
 * group's chat. It reads the dialog id from the intent, shows the cached group at once, asks
 * GroupManager to refresh it, and redraws on every info update until it is destroyed. The apply
 * button posts a join request; a reply saying the user is already in the group marks it joined and
 * opens the chat.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.content.Intent;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.group.GroupManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityGroupApplyBinding;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.Locale;

/**
 * A group seen from outside: its avatar, name, sign and member count, and a button that asks to
 * join it, or opens its chat for a member. Keyed by the "dialog_id" extra that open() passes.
 */
@Route(path = "/message/activity/group/apply")
public class GroupApplyActivity extends BaseBindingActivity<RendaVelViewModel, ActivityGroupApplyBinding>
        implements GroupManager.GroupInfoUpdateListener {

    /** The server's error code for an applicant who is already in the group. */
    private static final int ERROR_ALREADY_IN_GROUP = 5;

    private long dialogId;

    public static void open(Context context, long dialogId) {
        Intent intent = new Intent(context, GroupApplyActivity.class);
        intent.putExtra("dialog_id", dialogId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_apply;
    }

    @Override
    protected boolean initData() {
        // A missing extra reads as 0, and initData then reports false.
        dialogId = getIntent().getLongExtra("dialog_id", 0);
        return dialogId != 0;
    }

    @Override
    protected void initViews() {
        // The cached group is drawn first, then redrawn when requestGroupInfo's update arrives
        // through onGroupInfoUpdate.
        showGroup(GroupManager.instance().getGroup(dialogId));
        GroupManager.instance().requestGroupInfo(dialogId, false);
    }

    @Override
    protected void registerListeners() {
        // Registered here and unregistered in onDestroy, so updates stop reaching a destroyed
        // screen.
        GroupManager.instance().registerGroupInfoUpdateListener(this);
        mBindingView.tvApply.setOnClickListener(v -> onApplyClick());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupManager.instance().unregisterGroupInfoUpdateListener(this);
    }

    @Override
    public void onGroupInfoUpdate() {
        showGroup(GroupManager.instance().getGroup(dialogId));
    }

    /** A group not fetched yet (dialog id 0) leaves the views as they are. */
    private void showGroup(Group group) {
        if (group.getDialogId() == 0) {
            return;
        }
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(group.getAvatar(), mBindingView.ivAvatar, R.drawable.o);
        mBindingView.tvName.setText(group.getName());
        mBindingView.tvSign.setText(group.getSign());
        // In Chinese the count is followed by 人; otherwise the word depends on the count, so 1
        // gives "1 member" and 3 gives "3 members".
        mBindingView.tvMemberCount.setText(String.format(Locale.getDefault(), "%d %s", group.getMemberCount(),
                AndroidPlatformUtil.isChinese() ? "人" : group.getMemberCount() > 1 ? "members" : "member"));
        // The button text matches what onApplyClick does: a member opens the chat, anyone else
        // applies.
        mBindingView.tvApply.setText(group.isMember() ? R.string.chat_group_open_chat : R.string.chat_group_apply);
    }

    private void onApplyClick() {
        // Membership is read again from GroupManager at click time, so a join recorded since the
        // last draw is honoured.
        if (GroupManager.instance().getGroup(dialogId).isMember()) {
            openChat();
            return;
        }
        new HttpTaskBuilder("/im/group/askadd")
                .addParam("dialogid", dialogId)
                .setLifecycleOwner(this)
                .setListener(this::onApplyResult)
                .execute();
    }

    private void onApplyResult(HttpTask task) {
        if (task.result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.chat_group_apply_sent));
        } else if (task.result.errorCode == ERROR_ALREADY_IN_GROUP) {
            // The local group is marked joined first, so GroupManager shows the membership before
            // the chat opens.
            GroupManager.instance().setJoined(dialogId, true);
            openChat();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
        }
    }

    private void openChat() {
        Param param = new Param();
        param.put("dialog_id", dialogId);
        RouterConstants.INSTANCE.openUrl(this, "/im/chat/group/:dialog_id", param);
        // The apply screen finishes, so going back from the chat does not return here.
        finish();
    }
}
