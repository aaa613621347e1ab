/*
 * Shows the podcast comments held by the podcast comment manager and keeps the list current. The
 * screen is opened through start, which logs an entry event for the servicer or customer role and
 * marks the given message read. onCreate registers this activity as a comment listener and
 * onDestroy removes it; each new-comment callback asks the adapter to refresh.
 */
package cn.obvalia.talk.ui.podcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.common.Account;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.message.ChatMessage;
import cn.obvalia.talk.common.message.CommentUpdateListener;
import cn.obvalia.talk.common.message.MessageItem;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

public class PodcastCommentMessageActivity extends BaseActivity implements CommentUpdateListener {
    private PodcastCommentAdapter adapter;
    private ListView listView;

    public static void start(Context context, MessageItem podcast) {
        if (Account.isServicer()) {
            EventTracker.onEvent(context, "podcast_comment_servicer", "页面进入");
        } else {
            EventTracker.onEvent(context, "podcast_comment_customer", "页面进入");
        }
        // The cast needs podcast to really be a ChatMessage; any other MessageItem throws
        // ClassCastException before the screen opens.
        AppInstance.messageManager().markAsRead((ChatMessage) podcast);
        context.startActivity(new Intent(context, PodcastCommentMessageActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return Layouts.activity_podcast_comment;
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        this.listView = (ListView) findViewById(Ids.qvServicerCourse);
    }

    @Override
    protected void initData() {
        this.titleBar.setLeftText(getString(Strings.my_news_comment_title));
        // The adapter gets the manager's comments once here, and later changes reach the list only
        // through refresh in onNewComment.
        this.adapter = new PodcastCommentAdapter(this, AppInstance.podcastCommentManager().getComments());
        this.listView.setAdapter(this.adapter);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with unregistering in onDestroy, so the listener is dropped when
        // the activity is destroyed.
        AppInstance.podcastCommentManager().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstance.podcastCommentManager().unregisterListener(this);
    }

    @Override
    public void onNewComment(long podcastId) {
        this.adapter.refresh();
    }
}
