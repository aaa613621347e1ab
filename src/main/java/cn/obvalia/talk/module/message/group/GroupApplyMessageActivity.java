/*
 * Lists group apply messages in a ListView backed by GroupApplyAdapter. The list refreshes when
 * the GroupApplyMessageManager singleton reports an update. The activity registers as a listener
 * in registerListeners and unregisters in onDestroy.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.R;
import cn.weldalor.im.chat.group.GroupApplyMessageManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;

@Route(path = "/message/activity/group/apply/message")
public class GroupApplyMessageActivity extends RendaVelBaseActivity
        implements GroupApplyMessageManager.OnGroupApplyMessageUpdateListener {
    private ListView listView;
    private GroupApplyAdapter adapter;
    /**
     * The dialog id of the last update that triggered a refresh. It starts at 0.
     */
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
        GroupApplyMessageManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GroupApplyMessageManager.getInstance().removeListener(this);
    }

    @Override
    public void onGroupApplyMessageUpdate(long dialogId) {
        // Repeated updates for the same id are skipped. The updates 42, 42, 7 refresh the list on
        // 42, skip the second 42, then refresh on 7. An update for id 0 that arrives before any
        // other is also skipped.
        if (currentDialogId == dialogId) {
            return;
        }

        currentDialogId = dialogId;

        adapter.refresh();
    }
}
