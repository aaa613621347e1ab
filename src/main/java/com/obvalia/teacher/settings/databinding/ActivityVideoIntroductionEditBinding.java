/*
 * Gathers final references to sixteen views of the video introduction layout, so the page can
 * reach each one without an id lookup. Only six carry a specific type: the preview image, the two
 * cover images and three text views. The other ten are plain Views, so callers that need more than
 * View methods on them must cast. All fields are fixed once the constructor has run.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the video introduction page.
 */
public abstract class ActivityVideoIntroductionEditBinding extends ViewDataBinding {
    @NonNull
    public final View emptyVideoView;

    /**
     * Typed as CornerImageView from the shared widgets package rather than as a plain ImageView,
     * so its own methods are reachable without a cast.
     */
    @NonNull
    public final com.obvalia.talk.baseui.widgets.CornerImageView ivPreface;

    @NonNull
    public final ImageView ivSampleCover;

    @NonNull
    public final ImageView ivSamplePlayerCover;

    @NonNull
    public final View layoutEditPreface;

    @NonNull
    public final View layoutEditVideo;

    @NonNull
    public final View sampleVideoView;

    @NonNull
    public final View tvAuditHint;

    @NonNull
    public final View tvSelectPreface;

    @NonNull
    public final View tvSelectPrefaceHint;

    @NonNull
    public final TextView tvSelectVideo;

    @NonNull
    public final View tvSelectVideoHint;

    @NonNull
    public final TextView tvSubmit;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final View videoContainer;

    @NonNull
    public final View videoPreviewView;

    /**
     * Takes the sixteen views in field order, and a subclass must follow that order exactly. Many
     * parameters share the View type, so a swap would compile but put views in the wrong fields.
     */
    protected ActivityVideoIntroductionEditBinding(Object bindingComponent, View root, int localFieldCount, View emptyVideoView, com.obvalia.talk.baseui.widgets.CornerImageView ivPreface, ImageView ivSampleCover, ImageView ivSamplePlayerCover, View layoutEditPreface, View layoutEditVideo, View sampleVideoView, View tvAuditHint, View tvSelectPreface, View tvSelectPrefaceHint, TextView tvSelectVideo, View tvSelectVideoHint, TextView tvSubmit, TextView tvTips, View videoContainer, View videoPreviewView) {
        super(bindingComponent, root, localFieldCount);
        this.emptyVideoView = emptyVideoView;
        this.ivPreface = ivPreface;
        this.ivSampleCover = ivSampleCover;
        this.ivSamplePlayerCover = ivSamplePlayerCover;
        this.layoutEditPreface = layoutEditPreface;
        this.layoutEditVideo = layoutEditVideo;
        this.sampleVideoView = sampleVideoView;
        this.tvAuditHint = tvAuditHint;
        this.tvSelectPreface = tvSelectPreface;
        this.tvSelectPrefaceHint = tvSelectPrefaceHint;
        this.tvSelectVideo = tvSelectVideo;
        this.tvSelectVideoHint = tvSelectVideoHint;
        this.tvSubmit = tvSubmit;
        this.tvTips = tvTips;
        this.videoContainer = videoContainer;
        this.videoPreviewView = videoPreviewView;
    }
}
