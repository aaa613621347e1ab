/*
 * Shows a group's profile, looked up by dialog id, and lets the user either open the group chat
 * when already a member or send a join request. start puts the id in the "dialog_id" extra.
 * initViews reads the group from the group manager, binds it and marks the dialog read. The group
 * field is read again and rebound on every chat-info change from the manager and on every Join
 * event, so bindGroup runs many times and must accept a null group. The apply button reads that
 * same field when it is clicked, so it always acts on the latest binding.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.PictureView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.api.GroupApi;
import cn.obvalia.talk.module.message.chat.ChatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import app.chat.im.model.Group;
import app.chat.im.manager.notifier.ChatInfoNotifier;
import app.talk.core.R;
import app.talk.core.utils.route.CourseNavigator;
import app.talk.core.utils.stat.EventTracker;

import lib.common.model.MemberInfo;
import lib.common.http.DownloadCallback;
import lib.common.http.HttpEngine.HttpResponse;

@Route(path = "/talk/message/group/apply")
public class GroupApplyActivity extends BaseActivity implements ChatInfoNotifier.Listener {
    private PictureView avatarView;
    private TextView nameView;
    private TextView signView;
    private TextView memberCountView;
    private TextView isMemberView;
    private TextView ownerNameView;
    private View applyView;

    /**
     * Holds null when the manager has no group for dialogId. It is replaced in initViews,
     * onChatInfoChanged and on Join events.
     */
    private Group group;

    /**
     * Set from the intent extra. A missing extra reads as 0, which makes initData return false.
     */
    private long dialogId;

    public static void start(Context context, long dialogId) {
        Intent intent = new Intent(context, GroupApplyActivity.class);
        intent.putExtra("dialog_id", dialogId);
        context.startActivity(intent);
    }

    private void bindGroup(Group group) {
        // A null group leaves every view as it was last bound.
        if (group == null) {
            return;
        }

        avatarView.setData(group.getAvatar(this));

        nameView.setText(group.getName());

        // Chinese locales append "人". Other locales append "member" for a count of 1 or less and
        // "members" above that, with no space: 1 gives "1member" and 5 gives "5members".
        memberCountView.setText(String.format("%s%s", group.getMemberCount(),
                AndroidVersion.isChinese() ? "人" : (group.getMemberCount() > 1 ? "members" : "member")));

        signView.setText(group.getSign());

        // Members get a white button with green "already in group" text. Everyone else gets a
        // green button with white "apply to join" text.
        if (group.isMember()) {
            applyView.setBackgroundResource(R.drawable.bn_white_selector);
            isMemberView.setTextColor(getResources().getColor(R.color.main_green));
            isMemberView.setText(getString(R.string.im_already_in_group));
        } else {
            applyView.setBackgroundResource(R.drawable.bg_green_selector);
            isMemberView.setTextColor(getResources().getColor(R.color.white));
            isMemberView.setText(getString(R.string.im_apply_join_group));
        }

        MemberInfo member = AppInstances.getMemberManager().getMemberInfo(group.getOwnerId());

        // When the owner is unknown or has an empty name, ownerNameView keeps whatever text it had
        // before.
        if (member != null && !TextUtils.isEmpty(member.getName())) {
            // The whole name, from 0 to its length, is made clickable and opens the owner through
            // CourseNavigator. initViews sets LinkMovementMethod on this view so that clicks on
            // the span reach the listener.
            ownerNameView.setText(SpanStyler
                    .makeClickable(0, member.getName().length(), member.getName(),
                    getResources().getColor(R.color.text_color_clickable), false, new View.OnClickListener() {
                        @Override
                        @AutoClick
                        public void onClick(View v) {
                            ClickTracker.track(v);
                            CourseNavigator.open(GroupApplyActivity.this, member);
                        }
                    }));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_apply;
    }

    @Override
    protected void getViews() {
        avatarView = (PictureView) findViewById(R.id.pvAvatar);
        nameView = (TextView) findViewById(R.id.tvName);
        signView = (TextView) findViewById(R.id.tvSign);
        memberCountView = (TextView) findViewById(R.id.tvMemberCount);
        isMemberView = (TextView) findViewById(R.id.tvIsMember);
        ownerNameView = (TextView) findViewById(R.id.tvOwnerName);
        applyView = findViewById(R.id.vgApply);
    }

    @Override
    protected boolean initData() {
        dialogId = getIntent().getLongExtra("dialog_id", 0);
        return dialogId != 0;
    }

    @Override
    protected void initViews() {
        // This must be set before any bind, so clicks on the owner-name span are handled.
        ownerNameView.setMovementMethod(LinkMovementMethod.getInstance());

        group = AppInstances.getGroupManager().getGroup(dialogId);

        bindGroup(group);

        // Opening this page marks the dialog as read.
        AppInstances.getGroupManager().markRead(dialogId, true);
    }

    @Override
    public void onChatInfoChanged() {
        group = AppInstances.getGroupManager().getGroup(dialogId);

        bindGroup(group);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstances.getGroupManager().removeListener(this);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);

        // Only Join events cause a rebind. Other event types are handled by the base class alone.
        if (event.getType() == Group.Action.Join) {
            group = AppInstances.getGroupManager().getGroup(dialogId);

            bindGroup(group);
        }
    }

    @Override
    protected void registerListeners() {
        AppInstances.getGroupManager().addListener(this);

        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.track(v);
                // A member goes straight into the chat and this page closes. A null group or a
                // non-member sends a join request instead.
                if (group != null && group.isMember()) {
                    ChatActivity.startWithGroup(GroupApplyActivity.this, group);

                    GroupApplyActivity.this.finish();
                } else {
                    EventTracker.track(BaseApp.getApplication(), "s_chat_group_page", "点击申请加入");

                    GroupApi.applyToGroup(GroupApplyActivity.this, dialogId, new DownloadCallback.OnTaskFinishListener() {
                        @Override
                        public void onTaskFinish(DownloadCallback callback) {
                            HttpResponse response = callback.response;
                            // On success only a prompt is shown. The button's look is not changed
                            // here; it changes only when a later rebind happens.
                            if (response.success) {
                                ToastUtil.show(getString(R.string.im_apply_success_prompt));
                            } else {
                                // Code 5 opens the chat with the current group field and leaves
                                // this page open. Every other failure code shows the server's
                                // message.
                                switch (response.code) {
                                    case 5:
                                        ChatActivity.startWithGroup(GroupApplyActivity.this, group);

                                        break;
                                    case 7:
                                        ToastUtil.show(response.getMessage());
                                        break;
                                    default:
                                        ToastUtil.show(response.getMessage());
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
