/*
 * Backs a list with one ImageView per InnerPhoto and loads each photo's URL through ImageLoadUtil.
 * Positions index the list directly and also serve as item ids.
 */
package com.obvalia.course.detail.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.ArrayList;

/**
 * The description pictures of an official class course, one full-width picture a row.
 */
public class OfficialClassDescPhotoAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Stored as given, so later changes to this list appear once the adapter is told to refresh; a
     * null list makes getCount throw.
     */
    private final ArrayList<InnerPhoto> photos;

    public OfficialClassDescPhotoAdapter(Context context, ArrayList<InnerPhoto> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public InnerPhoto getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every recycled row is an ImageView created below, so the cast holds; only new views get
        // their layout set up.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // With WRAP_CONTENT height, adjustViewBounds lets the row's height follow the
            // picture's aspect ratio across the full width.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        ImageLoadUtil.INSTANCE.getInstance().displayImage(getItem(position).getUrl(), imageView);
        return imageView;
    }
}
