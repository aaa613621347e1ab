package com.obvalia.network.data.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A BaseList filled page by page. A subclass sends the request in [query] and reports the page
 * with [onQueryResult]; a refresh replaces the items, a later page adds to them. One load runs at
 * a time; a refresh started during a load wins, and the older load's result is dropped.
 */
public abstract class XCQueryList<T> extends BaseList<T> implements IQueryList {
    protected final ArrayList<T> items = new ArrayList<>();
    private final Set<OnQueryFinishListener> finishListeners = new LinkedHashSet<>();
    private final Set<OnClearListener> clearListeners = new LinkedHashSet<>();
    private boolean more = true;
    private int generation;
    private boolean querying;

    /** Sends the request for the first page ([isRefresh]) or the next one; [token] goes back with the result. */
    protected abstract void query(boolean isRefresh, int token);

    @Override
    public int itemCount() {
        return items.size();
    }

    @Override
    public T itemAt(int index) {
        return items.get(index);
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isQuerying() {
        return querying;
    }

    @Override
    public boolean hasMore() {
        return more;
    }

    @Override
    public void refresh() {
        querying = true;
        query(true, ++generation);
    }

    @Override
    public void queryMore() {
        if (querying || !more) {
            return;
        }
        querying = true;
        query(false, ++generation);
    }

    @Override
    public void cancelQuery() {
        generation++;
        querying = false;
    }

    /**
     * The outcome of the load that got [token]. On success [page] is placed (replacing the items
     * on a refresh) and [hasMore] says whether another page exists; a failure keeps the items.
     */
    protected void onQueryResult(int token, boolean isRefresh, boolean success, List<T> page, boolean hasMore, String errorMsg) {
        if (token != generation) {
            return;
        }
        querying = false;
        if (success) {
            if (isRefresh) {
                items.clear();
            }
            if (page != null) {
                items.addAll(page);
            }
            more = hasMore;
            notifyListUpdate();
        }
        OnQueryFinishListener[] copy;
        synchronized (finishListeners) {
            copy = finishListeners.toArray(new OnQueryFinishListener[0]);
        }
        for (OnQueryFinishListener l : copy) {
            l.onQueryFinish(success, isRefresh, errorMsg);
        }
        notifyQueryFinish(success, errorMsg);
    }

    /** Called when a load has ended, after the finish listeners; nothing here, a subclass may load on. */
    protected void notifyQueryFinish(boolean succeed, String reason) {
    }

    /** Empties the list and drops a running load. */
    public void clear() {
        generation++;
        querying = false;
        items.clear();
        more = true;
        OnClearListener[] copy;
        synchronized (clearListeners) {
            copy = clearListeners.toArray(new OnClearListener[0]);
        }
        for (OnClearListener l : copy) {
            l.onQueryListClear();
        }
        notifyListUpdate();
    }

    @Override
    public void registerOnQueryFinishListener(OnQueryFinishListener listener) {
        if (listener != null) {
            synchronized (finishListeners) {
                finishListeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterOnQueryFinishedListener(OnQueryFinishListener listener) {
        synchronized (finishListeners) {
            finishListeners.remove(listener);
        }
    }

    @Override
    public void registerOnClearListener(OnClearListener listener) {
        if (listener != null) {
            synchronized (clearListeners) {
                clearListeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterOnClearListener(OnClearListener listener) {
        synchronized (clearListeners) {
            clearListeners.remove(listener);
        }
    }
}
