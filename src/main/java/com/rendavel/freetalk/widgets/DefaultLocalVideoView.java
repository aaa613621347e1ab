/*
 * Inflates a layout holding one image view, and exposes that layout's root view and a loadImage
 * method that shows a URL in the image view through the shared image loader.
 */
package com.rendavel.freetalk.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rendavel.freetalk.R;
import com.obvalia.image.imageloader.ImageLoadUtil;

public class DefaultLocalVideoView {
    private final View rootView;
    private ImageView imageView;

    public DefaultLocalVideoView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.d, null);
        // Stores this wrapper as the root view's tag, so code that holds only the view can get
        // back to it with getTag.
        rootView.setTag(this);
        findViews();
    }

    private void findViews() {
        imageView = rootView.findViewById(R.id.h);
    }

    public void loadImage(String url) {
        ImageLoadUtil.INSTANCE.getInstance().displayImage(url, imageView);
    }

    public View getRootView() {
        return rootView;
    }
}
