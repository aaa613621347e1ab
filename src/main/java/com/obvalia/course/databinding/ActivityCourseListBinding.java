/*
 * Holds three views of one layout as final public fields, a NavigationBarNew in c, a RecyclerView
 * in b and a ViewPager in e, each set once by the protected constructor from the views the
 * subclass finds in the inflated tree.
 */
package com.obvalia.course.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout l: the views its screen looks up.
 */
public abstract class ActivityCourseListBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew c;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView b;

  @NonNull
  public final androidx.viewpager.widget.ViewPager e;

  protected ActivityCourseListBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew c, androidx.recyclerview.widget.RecyclerView b, androidx.viewpager.widget.ViewPager e) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
    this.b = b;
    this.e = e;
  }
}
