/*
 * Feeds a list widget with one row per bucket from an untyped ArrayList, building or reusing
 * PictureCatalogItem rows and binding each to its bucket, the currently selected bucket id and the
 * cache flag. Both setters replace shared state and call notifyDataSetChanged, so visible rows
 * rebind with the new list or the new highlight.
 */
package cn.obvalia.picture.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.obvalia.picture.model.Bucket;
import cn.obvalia.picture.utils.AsyncThumbnailLoader;

import java.util.ArrayList;

public class CatalogListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList buckets;

    private AsyncThumbnailLoader thumbnailLoader;

    private int selectedBucketId;

    private boolean useCache;

    public void setBuckets(ArrayList buckets) {
        this.buckets = buckets;
        this.notifyDataSetChanged();
    }

    public void setSelectedBucketId(int selectedBucketId) {
        this.selectedBucketId = selectedBucketId;
        this.notifyDataSetChanged();
    }

    public CatalogListAdapter(Context context, ArrayList buckets,
                              AsyncThumbnailLoader thumbnailLoader, int selectedBucketId,
                              boolean useCache) {
        this.context = context;
        this.buckets = buckets;
        this.thumbnailLoader = thumbnailLoader;
        this.selectedBucketId = selectedBucketId;
        this.useCache = useCache;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows until setBuckets supplies
        // one.
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows carry no distinct ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureCatalogItem item;
        // A recycled row is cast straight to PictureCatalogItem, so every view handed back here
        // must have come from this adapter; bind then overwrites all of its content.
        if (convertView != null) {
            item = (PictureCatalogItem) convertView;
        } else {
            item = new PictureCatalogItem(context, thumbnailLoader);
        }

        item.bind((Bucket) getItem(position), selectedBucketId, useCache);

        return item;
    }
}
