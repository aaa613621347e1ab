/*
 * Lists podcasts from a FansPodcastList in a QueryListView, and shows a prompt text instead of the
 * list whenever the list holds no items. The activity registers itself as the list's refresh
 * listener in initData and unregisters in onDestroy, so each onListUpdate re-runs the empty check.
 * The chat passed in through start is used for one thing: each time the window gains focus, the
 * chat manager is told that this chat is on screen.
 */
package cn.obvalia.talk.ui.podcast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.data.list.DataRefreshListener;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.chat.Chat;
import cn.obvalia.talk.model.chat.ChatInfo;
import cn.obvalia.talk.model.podcast.FansPodcastList;
import cn.obvalia.talk.model.podcast.PodcastList;
import cn.obvalia.talk.ui.base.BaseActivity;

public class FansPodcastsActivity extends BaseActivity implements DataRefreshListener {

    private PodcastList podcastPresenter;
    private PodcastAdapter podcastAdapter;

    private TextView promptView;
    private QueryListView podcastListView;

    private ChatInfo chatInfo;

    /**
     * 跳转
     *
     * @param context  context
     * @param chatInfo 聊天信息
     */
    public static void start(Context context, ChatInfo chatInfo) {
        Intent intent = new Intent(context, FansPodcastsActivity.class);
        intent.putExtra("chat_info", chatInfo);
        context.startActivity(intent);
    }

    /**
     * A count below 1, meaning zero, shows the prompt and hides the list; a count of 1 or more
     * does the reverse.
     */
    private void refreshEmptyView() {
        if (podcastPresenter.itemCount() < 1) {
            promptView.setVisibility(View.VISIBLE);
            podcastListView.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.GONE);
            podcastListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListUpdate() {
        refreshEmptyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_podcast_list;
    }

    @Override
    protected void getViews() {
        podcastListView = (QueryListView) findViewById(R.id.qvPodcast);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected boolean initData() {
        chatInfo = (ChatInfo) getIntent().getSerializableExtra("chat_info");
        // The listener is registered here, before initViews starts the first refresh, so every
        // update from that load reaches refreshEmptyView.
        podcastPresenter = new FansPodcastList();
        podcastPresenter.registerListener(this);

        return true;
    }

    @Override
    protected void initViews() {
        podcastAdapter = new PodcastAdapter(this, podcastPresenter, true);
        podcastListView.setLoadMoreOnLastItemVisible(true);

        podcastListView.setLoaderAdapter(podcastPresenter, podcastAdapter);
        podcastListView.refresh();
        // Runs once right after refresh so the prompt or list is set correctly before the first
        // update arrives.
        refreshEmptyView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        podcastPresenter.unregisterListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only a gain of focus counts, and the cast needs the passed ChatInfo to also be a Chat.
        if (hasFocus) {
            if (chatInfo != null) {
                AppInstance.chatManager().onChatShown((Chat) chatInfo);
            }
        }
    }

    @Override
    protected void registerListeners() {
        // Needs podcastAdapter, which initViews creates.
        podcastAdapter.setOnItemActionListener(new FansPodcastsItemListener(this));
    }
}
