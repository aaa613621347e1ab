package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the junior student profile's profile tab (R.layout.p): s the content, e the introduction block with
 * m the text, n the four-line reference, j the expand toggle and v the voice intro; o the badge row with f its
 * title, g "all" and b the tiles; t the photo row with k its title and c the grid; p the groups; d the empty prompt.
 */
public abstract class MomentsFragmentCustomerProfileBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout b;

  @NonNull
  public final GridView c;

  @NonNull
  public final TextView d;

  @NonNull
  public final LinearLayout e;

  @NonNull
  public final TextView f;

  @NonNull
  public final TextView g;

  @NonNull
  public final TextView j;

  @NonNull
  public final TextView k;

  @NonNull
  public final TextView m;

  @NonNull
  public final TextView n;

  @NonNull
  public final LinearLayout o;

  @NonNull
  public final LinearLayout p;

  @NonNull
  public final LinearLayout s;

  @NonNull
  public final LinearLayout t;

  @NonNull
  public final VoicePlayView v;

  protected MomentsFragmentCustomerProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout b, GridView c, TextView d, LinearLayout e, TextView f, TextView g, TextView j, TextView k, TextView m, TextView n, LinearLayout o, LinearLayout p, LinearLayout s, LinearLayout t, VoicePlayView v) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.j = j;
    this.k = k;
    this.m = m;
    this.n = n;
    this.o = o;
    this.p = p;
    this.s = s;
    this.t = t;
    this.v = v;
  }
}
