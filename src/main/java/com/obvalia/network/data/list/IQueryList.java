package com.obvalia.network.data.list;

/** A list loaded page by page from the server. */
public interface IQueryList {
    /** Hears that a load ended: whether it worked, whether it was a refresh, and the error text. */
    interface OnQueryFinishListener {
        void onQueryFinish(boolean res, boolean isRefresh, String errorMsg);
    }

    /** Hears that the list was emptied. */
    interface OnClearListener {
        void onQueryListClear();
    }

    /** Loads the first page again. */
    void refresh();

    /** Loads the next page, if there is one and no load is running. */
    void queryMore();

    boolean hasMore();

    /** Drops a running load: its result is not placed. */
    void cancelQuery();

    void registerOnQueryFinishListener(OnQueryFinishListener listener);

    void unregisterOnQueryFinishedListener(OnQueryFinishListener listener);

    void registerOnClearListener(OnClearListener listener);

    void unregisterOnClearListener(OnClearListener listener);

    void registerOnListUpdateListener(BaseList.OnListUpdateListener listener);

    void unregisterOnListUpdateListener(BaseList.OnListUpdateListener listener);
}
