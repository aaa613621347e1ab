/*
 * Adapts a QueryList of photos into at most maxCount square cells for a grid. Cell size comes from
 * the screen width, 20 dp side margins, 5 dp gaps and maxCount. Cells are reused through a
 * ViewHolder stored as the view tag. Each click logs an analytics event with pageName and then
 * passes the position to the OnPhotoClick listener, if one is set.
 */
package cn.obvalia.moments.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.obvalia.moments.R;

import com.obvalia.account.image.Photo;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.talk.baseui.widgets.CornerImageView;
import com.obvalia.utils.AndroidPlatformUtil;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class MomentsProfilePagePhotoAdapter extends BaseAdapter {
    private final QueryList queryList;
    private final String pageName;
    private OnPhotoClick photoClickListener;
    /**
     * Used both as the cap on cells and as the column count when sizing cells, so it must be
     * positive because getView divides by it.
     */
    private int maxCount;

    public MomentsProfilePagePhotoAdapter(QueryList queryList, String pageName, int maxCount) {
        this.queryList = queryList;
        this.pageName = pageName;
        this.maxCount = maxCount;
    }

    /**
     * The event is logged before the listener check, so clicks are counted even when no listener
     * is set.
     */
    private void notifyPhotoClick(Context context, int position, View v) {
        UMAnalyticsHelper.d(context, pageName, "\u70b9\u51fb\u76f8\u518c-\u5916\u90e8\u56fe\u7247");
        if (photoClickListener != null) {
            photoClickListener.onPhotoClick(position);
        }
    }

    public void setOnPhotoClickListener(OnPhotoClick photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid. Otherwise the count is capped: 7 items with maxCount 4
        // gives 4, and 2 items gives 2.
        if (queryList == null) {
            return 0;
        }

        if (queryList.itemCount() > maxCount) {
            return maxCount;
        } else {
            return queryList.itemCount();
        }
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here. Positions stay below getCount, so they stay within the
        // list.
        return queryList.itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null parent the inflated root has no layout params, so the null branch below
            // normally builds new ones.
            convertView = inflater.inflate(R.layout.s,
                    null);
            viewHolder.imageView = (CornerImageView) convertView.findViewById(R.id.Z);
            convertView.setTag(viewHolder);

            // Square cells: screen width minus side margins, split evenly with gaps between columns
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // For example, if dpToPx(20) gives 60 and dpToPx(5) gives 15 on a 1080 px screen with
            // maxCount 4: width is 960, totalPadding is 45 and itemWidth is 915 / 4 = 228.
            int width = AndroidPlatformUtil.getScreenWidth(context) - AndroidPlatformUtil.dpToPx(20.0f, context) * 2;
            int m = AndroidPlatformUtil.dpToPx(5.0f, context);
            int totalPadding = m * (maxCount - 1);
            int itemWidth = (width - totalPadding) / maxCount;
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
            } else {
                layoutParams.height = itemWidth;
                layoutParams.width = itemWidth;
            }
            convertView.setLayoutParams(layoutParams);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The list's items must be Photo, or this cast fails.
        Photo photo = (Photo) getItem(position);

        ImageLoadUtil.INSTANCE.getInstance().displayImage(photo.b(), viewHolder.imageView);

        // The radius of 8 dp is converted with AutoSizeUtils on every bind and passed as all four
        // arguments of c.
        int radius = AutoSizeUtils.dp2px(context, 8f);
        viewHolder.imageView.c(radius, radius, radius, radius);

        // The listener is replaced on each bind, so a reused cell reports its current position.
        convertView.setOnClickListener(v -> notifyPhotoClick(context, position, v));
        return convertView;
    }

    public interface OnPhotoClick {
        void onPhotoClick(int position);
    }

    /**
     * Holds the image view found once at inflate time, so reused cells skip findViewById.
     */
    private class ViewHolder {
        private CornerImageView imageView;
    }
}
