package com.alvevel.reading.book.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvalia.image.imageloader.ImageLoadUtil;

/**
 * A book's cover, with an optional mask drawn over it (a lock). Its height follows its width at
 * the cover's 3:4.
 */
public class BookView extends FrameLayout {
    private final ImageView coverView;
    private final ImageView maskView;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new ImageView(context);
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the width in pixels and the height at 4/3 of it. */
    public void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, width * 4 / 3);
        } else {
            lp.width = width;
            lp.height = width * 4 / 3;
        }
        setLayoutParams(lp);
    }

    public void setBookCover(String url) {
        ImageLoadUtil.INSTANCE.getInstance().displayImage(url, coverView);
    }

    /** A drawable over the cover; 0 takes it away. */
    public void setMask(int resId) {
        if (resId == 0) {
            maskView.setImageDrawable(null);
        } else {
            maskView.setImageResource(resId);
        }
    }
}
