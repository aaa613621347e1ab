/*
 * Holds typed references to twenty views of the student profile layout, on top of the state that
 * ViewDataBinding keeps. It is abstract: a subclass finds each view and passes it in through the
 * protected constructor. Every field is final, so the references never change afterwards.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.cydevex.ui.widget.ViewPagerFixed;
import com.google.android.material.appbar.AppBarLayout;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

/**
 * Binding of the student profile (R.layout.a): b the app bar, h and i the open and folded bars, j the avatar, e the user-type icon, m..v the counts and texts, F the pager with its tabs G, A/C/f/g/l the action areas.
 */
public abstract class ActivityCustomerProfileBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout b;

  @NonNull
  public final NavigationBarNew h;

  @NonNull
  public final NavigationBarNew i;

  @NonNull
  public final ImageView j;

  @NonNull
  public final ImageView e;

  @NonNull
  public final TextView m;

  @NonNull
  public final TextView n;

  @NonNull
  public final TextView p;

  @NonNull
  public final TextView q;

  @NonNull
  public final TextView r;

  @NonNull
  public final TextView t;

  @NonNull
  public final TextView u;

  @NonNull
  public final TextView v;

  /**
   * These five are declared as plain View, so callers get only View methods, such as visibility
   * and click listeners, without a cast.
   */
  @NonNull
  public final View A;

  @NonNull
  public final View C;

  @NonNull
  public final View f;

  @NonNull
  public final View g;

  @NonNull
  public final View l;

  @NonNull
  public final ViewPagerIndicator G;

  @NonNull
  public final ViewPagerFixed F;

  /**
   * Arguments are positional and several share a type (eight TextViews in a row), so two swapped
   * arguments still compile but bind the wrong views; keep this order in step with the subclass
   * call.
   */
  protected ActivityCustomerProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarLayout b, NavigationBarNew h, NavigationBarNew i, ImageView j, ImageView e, TextView m, TextView n, TextView p, TextView q, TextView r, TextView t, TextView u, TextView v, View A, View C, View f, View g, View l, ViewPagerIndicator G, ViewPagerFixed F) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.h = h;
    this.i = i;
    this.j = j;
    this.e = e;
    this.m = m;
    this.n = n;
    this.p = p;
    this.q = q;
    this.r = r;
    this.t = t;
    this.u = u;
    this.v = v;
    this.A = A;
    this.C = C;
    this.f = f;
    this.g = g;
    this.l = l;
    this.G = G;
    this.F = F;
  }
}
