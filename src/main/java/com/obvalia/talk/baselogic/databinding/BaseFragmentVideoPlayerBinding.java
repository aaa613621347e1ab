/*
 * Exposes the ten views of the video player fragment as public final fields, so callers drive the
 * playback UI directly through them. The fields are set once in the constructor and, being final,
 * are never reassigned. The subclass supplies them in slot order, from the surface at slot 1 to
 * the animation view at slot 10.
 */
package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.AnimationView;

/**
 * Binding of base_fragment_video_player: the video surface, its control bar (play, times, seek
 * bar), the back button and the loading covers.
 */
public abstract class BaseFragmentVideoPlayerBinding extends ViewDataBinding {
  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final LinearLayout controlLayout;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView ivLoadingBg;

  /**
   * Here loadingView is an ImageView and loadingAnimationView is the AnimationView. In the base
   * page binding, loadingView is the AnimationView.
   */
  @NonNull
  public final ImageView loadingView;

  @NonNull
  public final AnimationView loadingAnimationView;

  protected BaseFragmentVideoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SurfaceView surfaceView,
      LinearLayout controlLayout,
      ImageView ivPlay,
      TextView tvCurrentTime,
      SeekBar seekBar,
      TextView tvTotalTime,
      ImageView backButton,
      ImageView ivLoadingBg,
      ImageView loadingView,
      AnimationView loadingAnimationView) {
    // The local field count goes to the base class, which sizes its observer storage from it. The
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.surfaceView = surfaceView;
    this.controlLayout = controlLayout;
    this.ivPlay = ivPlay;
    this.tvCurrentTime = tvCurrentTime;
    this.seekBar = seekBar;
    this.tvTotalTime = tvTotalTime;
    this.backButton = backButton;
    this.ivLoadingBg = ivLoadingBg;
    this.loadingView = loadingView;
    this.loadingAnimationView = loadingAnimationView;
  }
}
