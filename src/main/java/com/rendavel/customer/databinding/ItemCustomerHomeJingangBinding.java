/*
 * Exposes the image and text views of a jingang grid item. It also holds the two variables its
 * subclass binds: the Poster that supplies the title and image, and the click presenter that
 * receives taps.
 */
package com.rendavel.customer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseservice.service.Poster;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;

/**
 * The views of item_customer_home_jingang that callers use, taken from the layout by id.
 */
public abstract class ItemCustomerHomeJingangBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;


  /**
   * Set through setVariable with BR.presenter. While it is null the views are left untouched.
   */
  @Nullable
  protected com.obvalia.talk.baseservice.service.Poster mPresenter;

  /**
   * Set with BR.itemPresenter. Taps are ignored while this field or mPresenter is null.
   */
  @Nullable
  protected com.obvalia.talk.baseui.databinding.ItemClickPresenter mItemPresenter;
  protected ItemCustomerHomeJingangBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.textView = textView;
  }
}
