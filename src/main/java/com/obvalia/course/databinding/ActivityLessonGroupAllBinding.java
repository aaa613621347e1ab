/*
 * Holds one layout's NavigationBarNew in b and QueryGridView2 in c as final public fields, set
 * once by the protected constructor from the views the subclass maps from ids navBar and c.
 */
package com.obvalia.course.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout s: the views its screen looks up.
 */
public abstract class ActivityLessonGroupAllBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew b;

  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryGridView2 c;

  protected ActivityLessonGroupAllBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew b, cn.cydevex.ui.widget.queryview.QueryGridView2 c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
  }
}
