/*
 * Shows a paged list of podcast messages from a PodcastMessageList provider inside a
 * QueryListView. showTitleBar creates the provider and makes this activity its listener. initData
 * wires it to the list and refreshes it behind a loading dialog, and onLoadFinished closes that
 * dialog whatever the outcome. A kUpdatePodcastList event that carries a Podcast is passed to the
 * provider's update.
 */
package cn.obvalia.talk.ui.podcast;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.EventMessage;
import cn.cydevex.data.list.OnQueryFinishedListener;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.cydevex.util.Logger;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.message.ChatMessage;
import cn.obvalia.talk.common.message.MessageItem;
import cn.obvalia.talk.common.podcast.Podcast;
import cn.obvalia.talk.common.podcast.PodcastEventType;
import cn.obvalia.talk.common.podcast.PodcastMessageList;
import cn.obvalia.talk.ui.base.BaseActivity;

public class PodcastCreateMessageActivity extends BaseActivity implements OnQueryFinishedListener {
    private PodcastMessageList dataProvider;
    private PodcastMessageAdapter adapter;
    private QueryListView queryListView;

    public static void start(Context context, MessageItem podcast) {
        // The cast needs podcast to really be a ChatMessage; any other MessageItem throws
        // ClassCastException.
        AppInstance.messageManager().markAsRead((ChatMessage) podcast);
        context.startActivity(new Intent(context, PodcastCreateMessageActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return Layouts.activity_podcast_message;
    }

    @Override
    protected boolean showTitleBar() {
        // The provider and its listener exist before initData hands the provider to the list.
        this.dataProvider = new PodcastMessageList();
        this.dataProvider.addListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        this.queryListView = (QueryListView) findViewById(Ids.qvServicerCourse);
    }

    @Override
    protected void initData() {
        this.adapter = new PodcastMessageAdapter(this, this.dataProvider, true);
        // Reaching the last visible item loads the next page.
        this.queryListView.setLoadMoreOnLastItemVisible(true);
        this.queryListView.init(this.dataProvider, this.adapter);
        LoadingDialog.show(this);
        Logger.log("XCProgressHUD.showProgressHUB(this)");
        // The dialog shown above is closed in onLoadFinished, which dismisses it for success and
        // failure alike.
        this.dataProvider.refresh();
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later load results from reaching this destroyed activity.
        this.dataProvider.removeListener(this);
    }

    @Override
    public void onLoadFinished(boolean succ, boolean hasMore, String reason) {
        Logger.log("XCProgressHUD.dismiss(this)");
        LoadingDialog.dismiss(this);
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        // Events of other types, or without a Podcast as their data, are ignored.
        if (msg.getType() == PodcastEventType.kUpdatePodcastList) {
            Object obj = msg.getData();
            if (obj != null && (obj instanceof Podcast)) {
                this.dataProvider.update((Podcast) obj);
            }
        }
    }
}
