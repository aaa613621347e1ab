/*
 * Shows the current user's own live casts in a queryable list and swaps in an empty-state prompt
 * when there are none. parseIntent creates a LiveCastList for a fixed endpoint, scopes it to the
 * signed-in user id and registers this activity as its data listener. setupContent binds the list
 * to the QueryListView through a LiveCastAdapter. onResume refreshes the list each time the screen
 * becomes visible, and onDestroy unregisters the listener.
 */
package cn.obvalia.talk.ui.directbroadcasting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.data.list.DataChangeListener;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.livecast.LiveCastList;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class MyDirectBroadcastingActivity extends BaseActivity
        implements DataChangeListener {

    private QueryListView listView;
    private LiveCastList broadcastList;
    private TextView emptyView;

    public static void start(Context context) {
        EventTracker.onEvent(context, "tab_my_live_cast", "页面进入");
        Intent intent = new Intent(context, MyDirectBroadcastingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs when the list reports a change: a count of zero hides the list and shows the prompt
     * text, and any positive count does the reverse.
     */
    @Override
    public void onDataChanged() {
        if (broadcastList.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_direct_broadcasting;
    }

    @Override
    protected boolean parseIntent() {
        // Created in parseIntent so it exists before setupContent binds it; parseIntent always
        // returns true.
        broadcastList = new LiveCastList("/ugc/livecast/get/list");
        broadcastList.setUserId(AppInstance.getInstance().getUserId());
        broadcastList.addDataListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        listView = (QueryListView) findViewById(R.id.qvDirectBroadcasting);
        emptyView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setupContent() {
        titleBar.setRightImageResource(R.drawable.group_add);

        LiveCastAdapter adapter = new LiveCastAdapter(this, broadcastList);
        listView.bind(broadcastList, adapter);
    }

    @Override
    protected void bindListeners() {
    }

    /**
     * The right title-bar button, which setupContent gives the add icon, opens the creation
     * screen, and onResume refreshes this list again on return.
     */
    @Override
    protected void onRightClick() {
        DirectBroadcastingCreateActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addDataListener in parseIntent, so the list no longer holds this activity as
        // a listener once it is destroyed.
        broadcastList.removeDataListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.refresh();
    }
}
