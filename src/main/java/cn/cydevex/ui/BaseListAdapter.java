/*
 * Adapts a BaseList to an Android adapter view. It subscribes to the list when built, answers
 * count and item queries from it, and on each list update refreshes the view before passing the
 * update on to its own listeners. Subclasses build rows in getItemView, and Clearable rows are
 * remembered so clear() can release them and detach from the list.
 */
package cn.cydevex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvalia.network.data.list.BaseList;

import java.util.HashSet;

public abstract class BaseListAdapter<T> extends BaseAdapter
        implements BaseList.OnListUpdateListener, Clearable {

    protected String mUMAnalyticsKey = "";
    protected String mUMAnalyticsTag = "";

    /**
     * Source of count and items; the adapter stays registered on it until clear() runs.
     */
    protected BaseList<? extends T> mList;

    public Context mContext;
    /**
     * Row views from getView that implement Clearable; the HashSet keeps a recycled view from
     * being stored twice.
     */
    private final HashSet<Clearable> mClearableItems = new HashSet<>();
    private final HashSet<BaseList.OnListUpdateListener> onListUpdateListeners = new HashSet<>();

    public BaseListAdapter(Context context, BaseList list) {
        mContext = context;
        mList = list;

        mList.registerOnListUpdateListener(this);
    }

    public void setUMAnalytics(String key, String tag) {
        mUMAnalyticsKey = key;
        mUMAnalyticsTag = tag;
    }

    /**
     * Clears and forgets every remembered row, then unregisters from mList so no further updates
     * arrive.
     */
    @Override
    public void clear() {
        for (Clearable clearable : mClearableItems) {
            clearable.clear();
        }
        mClearableItems.clear();

        mList.unregisterOnListUpdateListener(this);
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.itemAt(position);
    }

    @Override
    public int getCount() {
        return mList.itemCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = getItemView(position, convertView, parent);
        if (itemView instanceof Clearable) {
            mClearableItems.add((Clearable) itemView);
        }

        return itemView;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * Called by mList: the adapter view is refreshed first, then the adapter's own listeners are
     * told.
     */
    @Override
    public void onListUpdate() {
        notifyDataSetChanged();
        notifyListeners();
    }

    public void registerOnListUpdateListener(BaseList.OnListUpdateListener listener) {
        onListUpdateListeners.add(listener);
    }

    public void unregisterOnListUpdateListener(BaseList.OnListUpdateListener listener) {
        onListUpdateListeners.remove(listener);
    }

    /**
     * Iterates over a copy, so a listener may register or unregister during its callback without
     * breaking the loop.
     */
    private void notifyListeners() {
        for (BaseList.OnListUpdateListener item
                : new HashSet<BaseList.OnListUpdateListener>(onListUpdateListeners)) {
            item.onListUpdate();
        }
    }
}
