/*
 * Lists the app-wide ChatList conversations through MessageAdapter, under a tappable search header
 * that opens SearchUserInfoActivity. Pull-down does not reload anything: it ends the refresh
 * indicator right away and offers a dialog that clears every unread count. The right nav button
 * opens group discovery. Several user actions, and each kSetTop event, are reported to
 * EventTracker under the "message_tab" category. The adapter is released in onDestroy.
 */
package cn.obvalia.talk.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.cydevex.ui.widget.refresh.PullToRefreshBase;
import cn.cydevex.util.LocaleUtil;
import cn.weldalor.im.chat.ChatList;
import cn.weldalor.im.chat.EventType;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppController;
import cn.obvalia.talk.model.AppInstances;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.group.kt.GroupDiscoverActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class MessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
    /**
     * The shared instance from AppInstances, the same source SearchUserInfoActivity reads.
     */
    private ChatList conversations;
    private QueryListView messageList;
    private MessageAdapter messageAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
    }

    @Override
    protected boolean initData() {
        conversations = AppInstances.getChatList();
        return true;
    }

    @Override
    protected void getViews() {
        messageList = (QueryListView) findViewById(R.id.qvMessages);
    }

    @Override
    protected void initViews() {
        // The header is added before setAdapter, since some ListView versions reject a header once
        // an adapter is set.
        messageAdapter = new MessageAdapter(this, conversations);
        ((ListView) messageList.getRefreshableView()).addHeaderView(createSearchHeader());
        messageAdapter.setTrackInfo("message_tab", "点击【播客评论】");
        ((ListView)(messageList.getRefreshableView())).setAdapter(messageAdapter);
    }

    @Override
    protected void registerListeners() {
        messageList.setOnRefreshListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is only created in initViews, so it can still be null here.
        if (messageAdapter != null) {
            messageAdapter.release();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.track(this, "message_tab", "点击搜索群");
        GroupDiscoverActivity.launcher.launch(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Posted to the view's queue so the indicator closes after this callback returns; the
        // dialog below appears right away.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                messageList.onRefreshComplete();
            }
        });
        SDAlertDlg.show(getString(R.string.message_refresh_unread_count), this, new SDAlertDlg.OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean confirmClick) {
                if (confirmClick) {
                    // Unread counts are cleared only on confirm; cancelling leaves them unchanged.
                    conversations.clearUnreadCount();
                }
            }
        }).setConfirmText(getString(R.string.ok));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * 创建通讯录显示样式
     */
    private View createSearchHeader() {
        // Inflated with no parent, so the list layout params are set explicitly below: full width
        // and a 48 dp height, of type AbsListView.LayoutParams because the view is a list header.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_search_title, null);
        TextView searchHint = (TextView) headerView.findViewById(R.id.searchViewTitle);
        searchHint.setText(R.string.message_search_contacts);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(MessageActivity.this, "message_tab", "点击搜索");
                SearchUserInfoActivity.start(MessageActivity.this);
            }
        });
        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocaleUtil.dpToPx(48, this));
        headerView.setLayoutParams(params);
        return headerView;
    }

    @Override
    public void onEventMainThread(EventMessage eventMessage) {
        super.onEventMainThread(eventMessage);
        // Only kSetTop is tracked here; every event first goes to the base class handler.
        if (eventMessage.getType() == EventType.kSetTop) {
            EventTracker.track(AppController.getContext(), "message_tab", "置顶成功");
        }
    }
}
