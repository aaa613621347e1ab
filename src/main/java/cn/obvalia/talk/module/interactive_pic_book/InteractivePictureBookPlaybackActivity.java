/*
 * Shows a paged playback list, loading more when the last item becomes visible. A PlaybackList
 * data source feeds a QueryListView through a PlaybackAdapter. The activity registers as the
 * source's query-finish listener and unregisters in onDestroy. The back image closes the screen.
 */
package cn.obvalia.talk.module.interactive_pic_book;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.interactive_pic_book.adapter.PlaybackAdapter;
import cn.obvalia.talk.module.interactive_pic_book.model.PlaybackList;

import lib.data.list.core.BaseList;
import lib.talk.app.R;

public class InteractivePictureBookPlaybackActivity extends PictureBookBaseActivity implements BaseList.OnQueryFinishListener {
    private QueryListView playbackList;
    private PlaybackList dataSource;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_interactive_picture_book_playback;
    }

    @Override
    protected void getViews() {
        playbackList = (QueryListView) findViewById(R.id.recyclerView);
    }

    @Override
    protected boolean initData() {
        dataSource = new PlaybackList();
        return true;
    }

    @Override
    protected void initViews() {
        playbackList.setLoadMoreOnLastItemVisible(true);
        playbackList.setLoaderAdapter(dataSource, new PlaybackAdapter(this, dataSource));
        // First load, started once the data source and adapter are attached; both the list view
        // and the source are refreshed.
        playbackList.refresh();
        dataSource.refresh();
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        dataSource.registerOnQueryFinishListener(this);
    }

    @Override
    protected boolean showBlackStatusBar() {
        return false;
    }

    @Override
    protected boolean hideStatusBar() {
        return true;
    }

    @Override
    public void onQueryFinished(boolean succeed, boolean hasMore, String msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dataSource is null if initData never ran, so the check keeps onDestroy from failing.
        if (dataSource != null) {
            dataSource.unregisterOnQueryFinishedListener(this);
        }
    }
}
