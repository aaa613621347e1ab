/*
 * Supplies square grid cells for a copy of a list of InnerPhoto items, optionally preceded by a
 * whiteboard entry that is shown as a text cell instead of an image. The owning grid calls
 * computeItemSize before cells are inflated, because getView sizes each newly inflated cell from
 * itemSize. A click on the image or the text reports the photo and a position shifted back by one
 * when the whiteboard entry is present. So the whiteboard reports -1 and every real photo reports
 * its index in the caller's list.
 */
package cn.obvalia.picture.remote;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvalia.picture.R;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class SelectRemotePictureAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A copy of the caller's list; with showBlankPhoto, index 0 holds the whiteboard entry and
     * every caller index sits one higher.
     */
    private final ArrayList photos;
    private final boolean showBlankPhoto;
    /**
     * Cell edge in pixels; it stays 0 until computeItemSize runs, which would give zero-size
     * cells.
     */
    private int itemSize = 0;
    private OnItemClickListener itemClickListener;

    private static class ViewHolder {
        private ImageView imageView;
        private TextView textView;

        public void setImageView(ImageView image) {
            this.imageView = image;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setTextView(TextView text) {
            this.textView = text;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(InnerPhoto photo, int position);
    }

    public SelectRemotePictureAdapter(Context context, ArrayList photos, boolean showBlankPhoto) {
        this.context = context;
        // Copying keeps the inserted whiteboard entry out of the caller's list.
        this.photos = new ArrayList(photos);
        this.showBlankPhoto = showBlankPhoto;
        if (showBlankPhoto) {
            // The whiteboard entry uses the configured whiteboard URL as both of its paths and is
            // never drawn as an image, since getView shows the text cell at position 0.
            this.photos.add(0, new InnerPhoto(OnlineConfig.getInstance().getWhiteboardUrl(),
                    OnlineConfig.getInstance().getWhiteboardUrl(), false));
        }
    }

    private void onImageClicked(InnerPhoto photo, int position, View view) {
        if (itemClickListener != null) {
            // Example: with the whiteboard entry, grid position 3 reports index 2 and the entry
            // itself reports -1.
            itemClickListener.onItemClick(photo, showBlankPhoto ? position - 1 : position);
        }
    }

    private void onSelectClicked(InnerPhoto photo, int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(photo, showBlankPhoto ? position - 1 : position);
        }
    }

    /**
     * In landscape the screen height stands in for the width. Example: width 1080, spanCount 3,
     * column 9 gives (1080 - 2 * 9) / 3 = 354; integer division drops any remainder.
     */
    public void computeItemSize(int spanCount, int column) {
        int screenWidth;
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = AndroidPlatformUtil.getScreenHeight(context);
        } else {
            screenWidth = AndroidPlatformUtil.getScreenWidth(context);
        }
        itemSize = (screenWidth - (spanCount - 1) * column) / spanCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        if (photos == null) {
            return 0;
        } else {
            return photos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // Size is applied only when a cell is inflated, so a recycled view keeps its old size
        // after computeItemSize changes itemSize.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.h, null);
            holder.setImageView((ImageView) view.findViewById(R.id.j));
            holder.setTextView((TextView) view.findViewById(R.id.s));
            view.setTag(holder);
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)
                    view.getLayoutParams();
            // The view is inflated without a parent, so both a missing and an existing
            // LayoutParams are handled.
            if (null == layoutParams) {
                layoutParams =
                        new AbsListView.LayoutParams(itemSize, itemSize);
            } else {
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
            }
            view.setLayoutParams(layoutParams);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        InnerPhoto photo = (InnerPhoto) getItem(position);
        // Both visibilities are set in each branch because a recycled holder may still be in the
        // other state.
        if (showBlankPhoto && position == 0) {
            holder.getImageView().setVisibility(View.GONE);
            holder.getTextView().setVisibility(View.VISIBLE);
        } else {
            holder.getTextView().setVisibility(View.GONE);
            holder.getImageView().setVisibility(View.VISIBLE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(photo.thumbPath(), holder.getImageView());
        }
        // Listeners are rebound on every call so a recycled view reports its current photo and
        // position, not those of its earlier item.
        holder.getImageView().setOnClickListener(v -> onImageClicked(photo, position, v));
        holder.getTextView().setOnClickListener(v -> onSelectClicked(photo, position, v));
        return view;
    }
}
