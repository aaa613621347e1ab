/*
 * Holds the single GridView of one layout as final public field b, set once by the protected
 * constructor from the view the subclass maps from id b.
 */
package com.obvalia.course.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout p: the views its screen looks up.
 */
public abstract class ActivityCourseSubCategoryMoreBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.GridView b;

  protected ActivityCourseSubCategoryMoreBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.GridView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
