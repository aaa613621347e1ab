package cn.obvalia.moments.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the junior student profile screen (moments_activity_customer_profile): its root is the container
 * the routed page goes into.
 */
public abstract class MomentsActivityCustomerProfileBinding extends ViewDataBinding {
  protected MomentsActivityCustomerProfileBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
