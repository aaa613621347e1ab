/*
 * Keeps one final QueryListView2, c, which a subclass finds in its inflated layout and passes to
 * the constructor.
 */
package com.obvalia.course.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout d: the views its screen looks up.
 */
public abstract class ActivityClassCourseHistoryBinding extends ViewDataBinding {
  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 c;

  /**
   * Assigns c once; being final, it cannot be replaced after construction.
   */
  protected ActivityClassCourseHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.cydevex.ui.widget.queryview.QueryListView2 c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
  }
}
