/*
 * Shows up to maxCount photos from a QueryList as square cells in an AbsListView, loading each
 * photo's URL into the cell's ImageView. getCount caps the visible length at maxCount. getView
 * inflates a cell only when no recycled view is offered, sizes it so maxCount cells and their gaps
 * fill the screen width minus side margins, and otherwise reuses the ViewHolder kept in the view's
 * tag. A click logs an analytics event under the given key, then hands the position to the
 * optional OnPhotoClick listener.
 */
package com.rendavel.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rendavel.profile.R;
import com.obvalia.account.image.Photo;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.utils.AndroidPlatformUtil;

public class ProfilePagePhotoAdapter extends BaseAdapter {

    private final QueryList queryList;
    /**
     * Serves both as the item cap and as the number of cells per row in the width calculation, so
     * it must be positive or getView divides by zero.
     */
    private int maxCount;
    private final String analyticsKey;
    private OnPhotoClick listener;

    public ProfilePagePhotoAdapter(QueryList queryList, String analyticsKey, int maxCount) {
        this.queryList = queryList;
        this.analyticsKey = analyticsKey;
        this.maxCount = maxCount;
    }

    /**
     * The analytics event is logged on every click, even when no listener has been set.
     */
    private void onPhotoClicked(Context context, int position, View view) {
        UMAnalyticsHelper.onEvent(context, analyticsKey, "点击相册-外部图片");
        if (null != listener) {
            listener.onPhotoClick(position);
        }
    }

    public void setOnPhotoClickListener(OnPhotoClick listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (null == queryList) {
            return 0;
        }
        // Example: 12 items with maxCount 4 gives 4; 3 items gives 3.
        return queryList.itemCount() > maxCount ? maxCount : queryList.itemCount();
    }

    @Override
    public Object getItem(int position) {
        // Not null-checked: it is only reached for positions below getCount, which is 0 when
        // queryList is null.
        return queryList.itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Context context = parent.getContext();
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // Inflating without a parent leaves the view with no layout params, which is why
            // params can be null below.
            convertView = LayoutInflater.from(context).inflate(R.layout.D, null);
            ViewHolder.setPhotoView(viewHolder, (ImageView) convertView.findViewById(R.id.k0));
            convertView.setTag(viewHolder);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Square cells: screen width minus side margins, split evenly with gaps between cells
            int maxWidth = AndroidPlatformUtil.getDeviceScreenWidth(context) - AndroidPlatformUtil.dpToPx(15, context) * 2;
            int spaceWidth = AndroidPlatformUtil.dpToPx(5, context);
            // Example: a 1080px-wide screen at density 3 gives maxWidth 1080 - 45*2 = 990 and
            // spaceWidth 15, so with maxCount 4 each cell is (990 - 45) / 4 = 236px after integer
            // division.
            int itemWidth = (maxWidth - spaceWidth * (maxCount - 1)) / maxCount;
            if (null == params) {
                params = new AbsListView.LayoutParams(itemWidth, itemWidth);
            } else {
                params.height = itemWidth;
                params.width = itemWidth;
            }
            convertView.setLayoutParams(params);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Items of the QueryList are assumed to be Photo, or this cast fails.
        Photo photo = (Photo) getItem(position);
        ImageLoadUtil.INSTANCE.getInstance().displayImage(photo.url(), ViewHolder.getPhotoView(viewHolder));
        // The listener is set again on each bind so that a recycled view reports its current
        // position, not the one it was first created for.
        convertView.setOnClickListener((view) -> onPhotoClicked(context, position, view));
        return convertView;
    }

    private static class ViewHolder {
        private ImageView photoView;

        static ImageView getPhotoView(ViewHolder holder) {
            return holder.photoView;
        }

        static void setPhotoView(ViewHolder holder, ImageView photoView) {
            holder.photoView = photoView;
        }
    }

    public interface OnPhotoClick {
        void onPhotoClick(int position);
    }
}
