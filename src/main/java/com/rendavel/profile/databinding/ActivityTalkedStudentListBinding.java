/*
 * Holds typed, non-null references to the two views of the talked-students list, set once by the
 * subclass constructor.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the talked-students list (R.layout.j): e the bar, f the list.
 */
public abstract class ActivityTalkedStudentListBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew e;

  @NonNull
  public final QueryListView2 f;

  /**
   * Parameter order must match the subclass, which passes slot 1 and then slot 2.
   */
  protected ActivityTalkedStudentListBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew e, QueryListView2 f) {
    super(_bindingComponent, _root, _localFieldCount);
    this.e = e;
    this.f = f;
  }
}
