package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;

import app.chat.im.manager.notifier.GroupApplyNotifier;
import app.talk.core.R;

/**
 * List of group apply messages, refreshed through GroupApplyNotifier.
 */
public class GroupApplyMessageActivity extends BaseActivity implements GroupApplyNotifier.Listener {
    private ListView listView;
    private GroupApplyAdapter adapter;
    private long currentDialogId = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, GroupApplyMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_apply_message;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.listApplyMessage);
    }

    @Override
    protected void initViews() {
        adapter = new GroupApplyAdapter(this);

        listView.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {
        // Paired with removeListener() in onDestroy().
        AppInstances.getGroupApplyManager().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstances.getGroupApplyManager().removeListener(this);
    }

    /**
     * The list refreshes only when the notified dialog id differs from the last one seen, so
     * repeated notifications for one id are skipped. The tracker starts at 0, so a notification
     * carrying 0 never refreshes.
     */
    @Override
    public void onApplyDialogChanged(long dialogId) {
        if (currentDialogId == dialogId) {
            return;
        }

        currentDialogId = dialogId;

        adapter.refresh();
    }
}
