package cn.cydevex.ui.widget.queryview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.util.ToastUtil;

import com.obvalia.network.data.list.IQueryList;

/**
 * A pull-to-refresh grid (with header rows) bound to a query list: pulling down (or refresh())
 * reloads it, and with load-more on, reaching the last cell asks for the next page while the list
 * has more. When a query ends the spinner stops and a failure's message is toasted.
 */
public class QueryGridView extends SwipeRefreshLayout
        implements IQueryList.OnQueryFinishListener, IQueryList.OnClearListener, Clearable {

    private final HeaderGridView gridView;
    private IQueryList queryList;
    private boolean loadMoreOnLastItemVisible;

    public QueryGridView(Context context) {
        this(context, null);
    }

    public QueryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new HeaderGridView(context);
        addView(gridView);
        setOnRefreshListener(this::reload);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (loadMoreOnLastItemVisible && total > 0 && first + visible >= total
                        && queryList != null && !isRefreshing() && queryList.hasMore()) {
                    queryList.queryMore();
                }
            }
        });
    }

    public void init(IQueryList queryList, ListAdapter adapter) {
        detach();
        this.queryList = queryList;
        if (queryList != null) {
            queryList.registerOnQueryFinishListener(this);
            queryList.registerOnClearListener(this);
        }
        gridView.setAdapter(adapter);
    }

    public void setLoaderAdapter(IQueryList queryList, ListAdapter adapter) {
        init(queryList, adapter);
    }

    /** The grid's adapter alone, as a data-binding layout hands it over. */
    public void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public HeaderGridView getRefreshableView() {
        return gridView;
    }

    public void addHeaderView(View header) {
        gridView.addHeaderView(header);
    }

    public void setLoadMoreOnLastItemVisible(boolean loadMore) {
        loadMoreOnLastItemVisible = loadMore;
    }

    /** Lets a pull-down reload the list (on unless the layout turned it off). */
    public void setupRefresh() {
        setEnabled(true);
    }

    public void refresh() {
        gridView.setSelection(0);
        setRefreshing(true);
        reload();
    }

    private void reload() {
        if (queryList != null) {
            queryList.refresh();
        } else {
            setRefreshing(false);
        }
    }

    @Override
    public void onQueryFinish(boolean res, boolean isRefresh, String errorMsg) {
        setRefreshing(false);
        if (!res && !TextUtils.isEmpty(errorMsg)) {
            ToastUtil.show(errorMsg);
        }
    }

    @Override
    public void onQueryListClear() {
        setRefreshing(false);
    }

    @Override
    public void clear() {
        detach();
        if (gridView.getItemsAdapter() instanceof Clearable) {
            ((Clearable) gridView.getItemsAdapter()).clear();
        }
    }

    private void detach() {
        if (queryList != null) {
            queryList.unregisterOnQueryFinishedListener(this);
            queryList.unregisterOnClearListener(this);
            queryList = null;
        }
    }
}
