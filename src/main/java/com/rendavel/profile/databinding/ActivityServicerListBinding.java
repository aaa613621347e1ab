/*
 * A subclass passes in both views once, through the protected constructor; the fields are final
 * and never change after that.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryGridView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the teachers-of-one-label list (R.layout.e): b the bar, c the grid.
 */
public abstract class ActivityServicerListBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew b;

  @NonNull
  public final QueryGridView2 c;

  /**
   * Takes a NavigationBarNew and then a QueryGridView2, matching slots 1 and 2 in the subclass.
   */
  protected ActivityServicerListBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew b, QueryGridView2 c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
  }
}
