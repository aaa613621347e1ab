/*
 * Lists the users who liked one podcast. launch puts the podcast id and the like count in the
 * intent. initData builds a PodcastLikersQuery from the id, and initViews binds that query with a
 * PodcastLikerAdapter to the QueryListView and starts loading.
 */
package cn.obvalia.moments;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.moments.adapter.PodcastLikerAdapter;
import cn.obvalia.moments.model.PodcastLikersQuery;

import app.base.ui.common.activity.ActivityContext;

public class PodcastLikersActivity extends ActivityContext {
    private QueryListView likerList;
    private PodcastLikersQuery likersQuery;
    private long podcastId;

    public static void launch(Context context, long id, int likerCount) {
        Intent intent = new Intent(context, PodcastLikersActivity.class);
        intent.putExtra("podcast_id", id);
        intent.putExtra("liker_count", likerCount);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_student_list;
    }

    @Override
    protected void getViews() {
        likerList = findViewById(R.id.qvMemberInfo);
    }

    @Override
    protected boolean initData() {
        // A missing id falls back to 0, and a query is still built from it.
        podcastId = getIntent().getLongExtra("podcast_id", 0);
        likersQuery = new PodcastLikersQuery(podcastId);
        return true;
    }

    @Override
    protected void initViews() {
        // The title shows the count passed in at launch, not a count taken from the loaded list.
        getMNavBar().setLeftText(getString(R.string.moment_liker_list_title, getIntent().getIntExtra("liker_count", 0)));
        PodcastLikerAdapter adapter = new PodcastLikerAdapter(this, likersQuery);
        likerList.setQuery(likersQuery, adapter);
        likerList.load();
    }

    @Override
    protected void registerListeners() {

    }
}
