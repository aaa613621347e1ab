package cn.obvalia.moments.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the topic moments screen: a container that holds the topic's moments page.
 */
public abstract class MomentsActivityTopicMonmentsBinding extends ViewDataBinding {
  protected MomentsActivityTopicMonmentsBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
