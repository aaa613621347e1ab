/*
 * Declares three views (an image, a container and a title) plus the presenter and poster variables
 * that ItemFunctionListAdvertiseBindingImpl fills in.
 */
package com.rendavel.my.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseservice.service.Poster;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;

public abstract class ItemFunctionListAdvertiseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView adImage;
    @NonNull
    public final RelativeLayout adContainer;
    @NonNull
    public final TextView adTitle;
    /**
     * Both start as null. The subclass setters setPresenter and setPoster assign them and mark the
     * binding dirty.
     */
    protected ItemClickPresenter mPresenter;
    protected Poster mPoster;

    protected ItemFunctionListAdvertiseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView adImage, RelativeLayout adContainer, TextView adTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adImage = adImage;
        this.adContainer = adContainer;
        this.adTitle = adTitle;
    }
}
