/*
 * Holds two views as final fields, both set once by the subclass: b, a NavigationBarNew, and c, a
 * QueryListView2.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_my_groups: the title bar and the group list.
 */
public abstract class ActivityMyGroupsBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew b;

  @NonNull
  public final QueryListView2 c;

  /**
   * b arrives from slot 1 and c from slot 2.
   */
  protected ActivityMyGroupsBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew b, QueryListView2 c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
  }
}
