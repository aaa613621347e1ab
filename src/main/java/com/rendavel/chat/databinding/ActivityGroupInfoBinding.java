/*
 * Exposes a GridViewWithHeaderAndFooter and a NavigationBar as final fields. The subclass casts
 * them out of its binding slots and fills them once.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_group_info: the member grid and the title bar.
 */
public abstract class ActivityGroupInfoBinding extends ViewDataBinding {
  @NonNull
  public final GridViewWithHeaderAndFooter gvMembers;

  @NonNull
  public final NavigationBar navBar;

  /**
   * gvMembers comes from slot 1 and navBar from slot 2.
   */
  protected ActivityGroupInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, GridViewWithHeaderAndFooter gvMembers, NavigationBar navBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gvMembers = gvMembers;
    this.navBar = navBar;
  }
}
