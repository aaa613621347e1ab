package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;
import cn.cydevex.ui.widget.queryview.QueryListView;
import com.obvalia.talk.baseui.widgets.AnimationView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the junior teacher profile (R.layout.p): b the bar, c the loading cover with its animation d, e the list under the header, f and g the bottom areas, h the booking button.
 */
public abstract class FragmentServicerProfileJuniorBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew b;

  @NonNull
  public final View c;

  @NonNull
  public final AnimationView d;

  @NonNull
  public final QueryListView e;

  @NonNull
  public final View f;

  @NonNull
  public final View g;

  @NonNull
  public final TextView h;

  protected FragmentServicerProfileJuniorBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew b, View c, AnimationView d, QueryListView e, View f, View g, TextView h) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
  }
}
