/*
 * Exposes the image view of a center-banner item. It also holds the HomeCenterBanner the item
 * shows and the click presenter that receives taps; the concrete subclass sets both through
 * setVariable.
 */
package com.rendavel.customer.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;
import com.rendavel.customer.model.HomeCenterBanner;

/**
 * The views of item_homepage_center_banner that callers use, taken from the layout by id.
 */
public abstract class ItemHomepageCenterBannerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;


  /**
   * Null until set with BR.presenter. A tap is ignored while it is null.
   */
  @Nullable
  protected com.rendavel.customer.model.HomeCenterBanner mPresenter;

  /**
   * Set with BR.itemPresenter. It receives the tapped view together with the banner.
   */
  @Nullable
  protected com.obvalia.talk.baseui.databinding.ItemClickPresenter mItemPresenter;
  protected ItemHomepageCenterBannerBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
  }
}
