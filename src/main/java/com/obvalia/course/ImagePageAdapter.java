/*
 * ViewPager asks instantiateItem for each page. It builds a new ImageView, starts the photo load
 * and adds the view to the container. The view itself is the page's key, so isViewFromObject
 * checks identity and destroyItem removes that same view.
 */
package com.obvalia.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.image.imageloader.ImageLoadUtil;

import java.util.List;

/**
 * Pages through course photos, one picture per page. A null photo shows an empty page.
 */
public class ImagePageAdapter extends PagerAdapter {
    private final Context context;
    /**
     * A raw List. Items that are not InnerPhoto, including null, get an ImageView with no image.
     */
    private final List images;

    public ImagePageAdapter(Context context, List images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Views are not reused: each page gets a new view, which destroyItem removes again.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Object item = images.get(position);
        if (item instanceof InnerPhoto) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(((InnerPhoto) item).getUrl(), imageView);
        }
        // The page must be added to the container here. Returning it alone would leave it off
        // screen.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem returned as the key for this position.
        container.removeView((View) object);
    }
}
