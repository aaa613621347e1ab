package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.e: the screenshot share page: the share picture, the WeChat and Moments buttons and the close button.
 */
public abstract class BaseActivityScreenShotBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final View shareWechat;

  @NonNull
  public final View shareCircle;

  @NonNull
  public final View close;

  protected BaseActivityScreenShotBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgShare,
      View shareWechat,
      View shareCircle,
      View close) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgShare = imgShare;
    this.shareWechat = shareWechat;
    this.shareCircle = shareCircle;
    this.close = close;
  }
}
