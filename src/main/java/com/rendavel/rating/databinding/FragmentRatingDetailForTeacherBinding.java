/*
 * Keeps the NavigationBarNew under id navBar and the QueryListView under id list_ratings as public
 * final fields. FragmentRatingDetailForTeacherBindingImpl fills them once, in that order, from
 * slots 1 and 2 of its mapped views.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_rating__k: the views its screen looks up.
 */
public abstract class FragmentRatingDetailForTeacherBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final QueryListView listRatings;

  protected FragmentRatingDetailForTeacherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavigationBarNew navBar,
      QueryListView listRatings) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.listRatings = listRatings;
  }
}
