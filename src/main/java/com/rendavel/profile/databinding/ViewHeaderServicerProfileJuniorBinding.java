/*
 * Holds typed references to the 37 views of the junior teacher profile header, so callers reach
 * them without findViewById. ViewHeaderServicerProfileJuniorBindingImpl looks each view up by id
 * and passes them to the constructor in one fixed order, and the final fields are set once there.
 * The class declares no binding variables, so it carries views and nothing else.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.cydevex.ui.widget.FlowLayout;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;

/**
 * Binding of the junior teacher profile's header (R.layout.x): banners b, avatar h, name M, id S, region R_2, labels g, voice T, intro texts A/B/C, certificates r, badges o, comments m, classroom d/j.
 */
public abstract class ViewHeaderServicerProfileJuniorBinding extends ViewDataBinding {
  @NonNull
  public final ShadowedBannerView b;

  @NonNull
  public final ImageView h;

  @NonNull
  public final TextView M;

  @NonNull
  public final TextView S;

  @NonNull
  public final TextView R_2;

  @NonNull
  public final FlowLayout g;

  @NonNull
  public final VoicePlayView T;

  @NonNull
  public final TextView y;

  /**
   * Declared as plain View, as are u, v, i, e, E, L, O, P, d, f, k, n and s, so code that needs a
   * specific widget type must cast, and a wrong cast fails only at run time.
   */
  @NonNull
  public final View z;

  @NonNull
  public final View u;

  @NonNull
  public final View v;

  @NonNull
  public final TextView w;

  @NonNull
  public final TextView x;

  @NonNull
  public final View i;

  @NonNull
  public final View e;

  @NonNull
  public final TextView A;

  @NonNull
  public final TextView B;

  @NonNull
  public final TextView C;

  @NonNull
  public final View E;

  @NonNull
  public final TextView F;

  @NonNull
  public final TextView G;

  @NonNull
  public final TextView H;

  @NonNull
  public final TextView J;

  @NonNull
  public final View L;

  @NonNull
  public final TextView N;

  @NonNull
  public final View O;

  @NonNull
  public final View P;

  @NonNull
  public final TextView Q;

  @NonNull
  public final View d;

  @NonNull
  public final ImageView j;

  @NonNull
  public final View f;

  @NonNull
  public final View k;

  @NonNull
  public final View n;

  @NonNull
  public final LinearLayout m;

  @NonNull
  public final RecyclerView o;

  @NonNull
  public final RecyclerView r;

  @NonNull
  public final View s;

  /**
   * Parameters arrive in the same order as slots 1 to 37 of the implementation's bindings array.
   * Inserting or reordering a parameter means changing the matching cast there too. Otherwise a
   * view lands in the wrong field, or a cast throws ClassCastException. _localFieldCount is the
   * number of observable fields tracked, and the implementation passes 0.
   */
  protected ViewHeaderServicerProfileJuniorBinding(Object _bindingComponent, View _root, int _localFieldCount, ShadowedBannerView b, ImageView h, TextView M, TextView S, TextView R_2, FlowLayout g, VoicePlayView T, TextView y, View z, View u, View v, TextView w, TextView x, View i, View e, TextView A, TextView B, TextView C, View E, TextView F, TextView G, TextView H, TextView J, View L, TextView N, View O, View P, TextView Q, View d, ImageView j, View f, View k, View n, LinearLayout m, RecyclerView o, RecyclerView r, View s) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.h = h;
    this.M = M;
    this.S = S;
    this.R_2 = R_2;
    this.g = g;
    this.T = T;
    this.y = y;
    this.z = z;
    this.u = u;
    this.v = v;
    this.w = w;
    this.x = x;
    this.i = i;
    this.e = e;
    this.A = A;
    this.B = B;
    this.C = C;
    this.E = E;
    this.F = F;
    this.G = G;
    this.H = H;
    this.J = J;
    this.L = L;
    this.N = N;
    this.O = O;
    this.P = P;
    this.Q = Q;
    this.d = d;
    this.j = j;
    this.f = f;
    this.k = k;
    this.n = n;
    this.m = m;
    this.o = o;
    this.r = r;
    this.s = s;
  }
}
