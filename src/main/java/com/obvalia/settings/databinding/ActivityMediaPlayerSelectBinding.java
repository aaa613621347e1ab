/*
 * Holds the page's two row views, stored once by the constructor as final fields that callers read
 * directly.
 */
package com.obvalia.settings.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the media player choice page: the two player rows.
 */
public abstract class ActivityMediaPlayerSelectBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvExoPlayer;

    @NonNull
    public final TextView tvMediaPlayer;

    /**
     * The three leading arguments pass unchanged to ViewDataBinding; the two views come already
     * inflated from the layout.
     */
    protected ActivityMediaPlayerSelectBinding(Object bindingComponent, View root, int localFieldCount, TextView tvExoPlayer, TextView tvMediaPlayer) {
        super(bindingComponent, root, localFieldCount);
        this.tvExoPlayer = tvExoPlayer;
        this.tvMediaPlayer = tvMediaPlayer;
    }
}
