/*
 * Shows the comment messages for one chat and keeps the list in step with the shared message
 * manager. start records an analytics event, then passes a ChatInfo through the intent, and
 * onCreate makes that the chat manager's current chat. The activity listens to the message manager
 * from onCreate until onDestroy, and each update redraws the adapter. A pull-down ends the refresh
 * animation at once, then asks in a dialog whether to refresh the unread count.
 */
package cn.obvalia.talk.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.cydevex.ui.widget.refresh.PullRefreshView;
import cn.weldalor.chat.manager.MessageManager;
import cn.weldalor.chat.model.Chat;
import cn.weldalor.chat.model.ChatInfo;
import cn.weldalor.chat.model.MessageUpdateListener;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.AnalyticsUtils;

public class CommentMessageActivity extends BaseActivity implements PullRefreshView.OnRefreshListener, MessageUpdateListener {
    /**
     * Intent extra key that start writes the ChatInfo under and onCreate reads it back from.
     */
    private static String chatInfoExtra = "chat_info";

    private QueryListView servicerCourseList;
    private CommentMessageAdapter adapter;
    private MessageManager messageManager;

    public static void start(Context context, ChatInfo chatInfo) {
        // The event name depends on whether the app runs as the servicer or the customer variant,
        // so the two audiences are counted apart.
        if (AppConfig.isServicerApp()){
            AnalyticsUtils.reportEvent(context, "podcast_comment_servicer", "页面进入");
        }else {
            AnalyticsUtils.reportEvent(context, "podcast_comment_customer", "页面进入");
        }
        Intent intent = new Intent(context, CommentMessageActivity.class);
        // The ChatInfo goes in as a serializable extra, which is why onCreate reads it back with
        // getSerializableExtra.
        intent.putExtra(chatInfoExtra, chatInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Pairs with unregisterListener in onDestroy, so the manager stops calling back into this
        // activity once it is destroyed.
        AppInstance.messageManager().registerListener(this);
        // Without the extra, the chat manager keeps whatever current chat it already had.
        if (getIntent().hasExtra(chatInfoExtra)) {
            AppInstance.chatManager().setCurrentChat((Chat) (ChatInfo) getIntent().getSerializableExtra(chatInfoExtra));
        }
    }

    @Override
    public void onMessageUpdate(long askID) {
        // askID is ignored, so an update to any ask redraws the whole list.
        adapter.refresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_podcast_comment;
    }

    @Override
    protected boolean initData() {
        messageManager = AppInstance.messageManager();
        return true;
    }

    @Override
    protected void getViews() {
        servicerCourseList = (QueryListView) findViewById(R.id.qvServicerCourse);
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.podcast_comment_name));
        // The adapter reads from the messageManager set in initData, so that field must be
        // assigned before the adapter is built.
        adapter = new CommentMessageAdapter(this, messageManager);
        ((ListView) servicerCourseList.getRefreshableView()).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppInstance.messageManager().unregisterListener(this);
    }

    @Override
    protected void registerListeners() {
        servicerCourseList.setOnRefreshListener(this);
    }


    @Override
    public void onPullDownToRefresh(PullRefreshView refreshView) {
        // Completion is posted to the view's queue, so the pull indicator closes after this
        // callback returns. No data is reloaded by the pull itself.
        servicerCourseList.post(new Runnable() {
            @Override
            public void run() {
                servicerCourseList.onRefreshComplete();
            }
        });

        // Ask before refreshing the unread count
        SDAlertDlg.show(getString(R.string.message_refresh_unread_count),
                this, new SDAlertDlg.DialogClickListener() {
                    @Override
                    public void onDialogClick(boolean confirmBtn) {
                        // Only the confirm button refreshes the unread count; dismissing the
                        // dialog leaves the count unchanged.
                        if (confirmBtn) {
                            messageManager.refreshUnreadCount();
                        }
                    }
                }).setConfirmText(getString(R.string.ok));
    }

    /**
     * Pull-up does nothing on this screen.
     */
    @Override
    public void onPullUpToRefresh(PullRefreshView refreshView) {
    }

}
