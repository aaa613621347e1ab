package cn.cydevex.ui.widget.queryview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cydevex.ui.Clearable;
import cn.cydevex.util.ToastUtil;

import com.obvalia.network.data.list.IQueryList;

/**
 * A pull-to-refresh list bound to a query list: pulling down (or refresh()) reloads it from the
 * top, and with load-more on, reaching the last row asks for the next page while the list has more.
 * When a query ends the spinner stops, a failure's message is toasted, and an empty list shows the
 * empty prompt.
 */
public class QueryListView extends SwipeRefreshLayout
        implements IQueryList.OnQueryFinishListener, IQueryList.OnClearListener, Clearable {

    private final ListView listView;
    private final TextView emptyView;
    private IQueryList queryList;
    private boolean loadMoreOnLastItemVisible;

    public QueryListView(Context context) {
        this(context, null);
    }

    public QueryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout content = new FrameLayout(context);
        listView = new ListView(context);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        // The pull-down header is the list's first row: callers count item positions after it.
        listView.addHeaderView(new View(context), null, false);
        content.addView(listView);
        content.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
        addView(content);
        setOnRefreshListener(this::reload);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (loadMoreOnLastItemVisible && total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
    }

    /** Binds the list to the query list and the adapter that shows its rows. */
    public void init(IQueryList queryList, ListAdapter adapter) {
        detach();
        this.queryList = queryList;
        if (queryList != null) {
            queryList.registerOnQueryFinishListener(this);
            queryList.registerOnClearListener(this);
        }
        listView.setAdapter(adapter);
    }

    /** Readies the list to be pulled down for a reload. */
    public void setUp() {
        setEnabled(true);
    }

    public void bindQueryList(IQueryList queryList, ListAdapter adapter) {
        init(queryList, adapter);
    }

    /** Shows the adapter's rows with no query list behind them. */
    public void setAdapter(ListAdapter adapter) {
        init(null, adapter);
    }

    /** Readies the view for a list: unbinds the one bound before. */
    public void init() {
        init(null, null);
    }

    public void setLoaderAdapter(IQueryList queryList, ListAdapter adapter) {
        init(queryList, adapter);
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void addHeaderView(View header) {
        listView.addHeaderView(header);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setLoadMoreOnLastItemVisible(boolean loadMore) {
        loadMoreOnLastItemVisible = loadMore;
    }

    /** The text shown, in this colour, when a finished query leaves the list empty. */
    public void setEmptyPrompt(String prompt, int textColor) {
        emptyView.setText(prompt);
        emptyView.setTextColor(textColor);
    }

    /** The same as setEmptyPrompt, under the name some lists call it by. */
    public void setEmptyText(String prompt, int textColor) {
        setEmptyPrompt(prompt, textColor);
    }

    /** Back to the top and reloads the list, the spinner showing until the query ends. */
    public void refresh() {
        listView.setSelection(0);
        setRefreshing(true);
        reload();
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }

    private void reload() {
        if (queryList != null) {
            queryList.refresh();
        } else {
            setRefreshing(false);
        }
    }

    private void loadMore() {
        if (queryList != null && !isRefreshing() && queryList.hasMore()) {
            queryList.queryMore();
        }
    }

    @Override
    public void onQueryFinish(boolean res, boolean isRefresh, String errorMsg) {
        setRefreshing(false);
        if (!res && !TextUtils.isEmpty(errorMsg)) {
            ToastUtil.show(errorMsg);
        }
        ListAdapter adapter = listView.getAdapter();
        boolean empty = adapter == null || adapter.getCount() == listView.getHeaderViewsCount();
        emptyView.setVisibility(empty && !TextUtils.isEmpty(emptyView.getText()) ? VISIBLE : GONE);
    }

    @Override
    public void onQueryListClear() {
        setRefreshing(false);
    }

    @Override
    public void clear() {
        detach();
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof Clearable) {
            ((Clearable) adapter).clear();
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
