/*
 * Holds the one view of its layout, a FrameLayout, as a public final field. A generated subclass
 * finds that view, casts it, and passes it once through the protected constructor.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_my_coupon: the views its screen looks up.
 */
public abstract class ActivityMyCouponBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout fragmentContainer;

  protected ActivityMyCouponBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout fragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentContainer = fragmentContainer;
  }
}
