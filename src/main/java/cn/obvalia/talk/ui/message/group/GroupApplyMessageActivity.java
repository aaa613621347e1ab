/*
 * Lists group application messages in a ListView fed by ApplyMessageAdapter. The list refreshes
 * when the apply manager reports a group id different from the last one seen. The activity
 * registers with the apply manager in bindListeners and unregisters in onDestroy.
 */
package cn.obvalia.talk.ui.message.group;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.message.GroupIdListener;
import cn.obvalia.talk.ui.base.BaseActivity;

public class GroupApplyMessageActivity extends BaseActivity implements GroupIdListener {


    public static void launch(Context context) {
        Intent intent = new Intent(context, GroupApplyMessageActivity.class);
        context.startActivity(intent);
    }
    private ListView listView;

    private ApplyMessageAdapter adapter;

    /**
     * Starts at 0, so the first nonzero id reported triggers a refresh.
     */
    private long groupId = 0;

    @Override
    public void onGroupChanged(long id) {
        // Repeated reports of the same id are ignored. The adapter must already exist when a
        // report arrives; initData creates it.
        if (groupId != id) {
            groupId = id;
            adapter.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_apply_message;
    }

    @Override
    protected boolean checkParams() {
        return true;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listApplyMessage);
    }

    @Override
    protected void initData() {

        adapter = new ApplyMessageAdapter(this);

        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        AppInstance.applyManager().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstance.applyManager().removeListener(this);
    }

}
