/*
 * Exposes the layout's single QueryListView as a final field, which the subclass sets once after
 * mapping.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_group_discover: the group list.
 */
public abstract class ActivityGroupDiscoverBinding extends ViewDataBinding {
  @NonNull
  public final QueryListView queryListView;

  /**
   * The list view arrives already cast from binding slot 1.
   */
  protected ActivityGroupDiscoverBinding(Object _bindingComponent, View _root, int _localFieldCount, QueryListView queryListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.queryListView = queryListView;
  }
}
