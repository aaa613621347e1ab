/*
 * Declares the four views of the purchased-course tab as final fields, which a subclass passes in
 * after finding them. The list is a QueryListView2, the empty view is a plain View, and both
 * buttons are TextViews.
 */
package com.obvalia.course.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout course_fragment_my_purchased_course: the purchased-lessons tab's list, its empty
 * view and its two buttons.
 */
public abstract class CourseFragmentMyPurchasedCourseBinding extends ViewDataBinding {
  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 purchase;

  @NonNull
  public final android.view.View empty;

  @NonNull
  public final android.widget.TextView add;

  @NonNull
  public final android.widget.TextView addSecondary;

  /**
   * The underscore-prefixed parameters go to ViewDataBinding untouched.
   */
  protected CourseFragmentMyPurchasedCourseBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.cydevex.ui.widget.queryview.QueryListView2 purchase, android.view.View empty, android.widget.TextView add, android.widget.TextView addSecondary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.purchase = purchase;
    this.empty = empty;
    this.add = add;
    this.addSecondary = addSecondary;
  }
}
