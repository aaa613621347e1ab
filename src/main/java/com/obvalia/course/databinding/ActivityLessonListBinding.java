/*
 * Holds one layout's NavigationBarNew in c, QueryListView2 in d and TextView in b as final public
 * fields, set once through the protected constructor, whose arguments arrive in that order from
 * slots 1 to 3 of the subclass.
 */
package com.obvalia.course.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout t: the views its screen looks up.
 */
public abstract class ActivityLessonListBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew c;

  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 d;

  @NonNull
  public final android.widget.TextView b;

  protected ActivityLessonListBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew c, cn.cydevex.ui.widget.queryview.QueryListView2 d, android.widget.TextView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
    this.d = d;
    this.b = b;
  }
}
