/*
 * Shows who liked one podcast: open() puts the podcast id and like count into the launch intent,
 * and initData builds the PodcastLikeList for that id. initViews needs that list: it titles the
 * nav bar with the count, ties the list view to the list through PodcastLikersAdapter and loads
 * the first page.
 */
package cn.obvalia.moments.detail;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView2;
import cn.obvalia.moments.R;
import cn.obvalia.moments.adapter.PodcastLikersAdapter;
import cn.obvalia.moments.model.PodcastLikeList;

import com.obvalia.baselogic.activity.RendaVelBaseActivity;

/**
 * Lists the members who liked one podcast. The id and like count come from launch extras; the
 * count shows in the title.
 */
public class PodcastLikersActivity extends RendaVelBaseActivity {
    private QueryListView2 likerList;
    private PodcastLikeList likeList;

    public static void open(Context context, long podcastId, int likeCount) {
        Intent intent = new Intent(context, PodcastLikersActivity.class);
        intent.putExtra("podcast_id", podcastId);
        intent.putExtra("liker_count", likeCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_podcast_likers;
    }

    @Override
    protected boolean initData() {
        // A missing id becomes 0, which is still sent as the "lid".
        likeList = new PodcastLikeList(getIntent().getLongExtra("podcast_id", 0));
        return true;
    }

    @Override
    protected void getViews() {
        likerList = findViewById(R.id.liker_list);
    }

    @Override
    protected void initViews() {
        if (getMNavBarNew() != null) {
            getMNavBarNew().setTitle(getString(R.string.moments_liker_list_title,
                    getIntent().getIntExtra("liker_count", 0)));
        }
        likerList.init(likeList, new PodcastLikersAdapter(this, likeList));
        // Runs after init, so the view is bound when the first page comes.
        likeList.refresh();
    }

    @Override
    protected void registerListeners() {
    }
}
