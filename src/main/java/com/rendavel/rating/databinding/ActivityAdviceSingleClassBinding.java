/*
 * Holds, as public final fields, the eleven views of one layout that carry ids, so a screen can
 * read them without looking each one up. ActivityAdviceSingleClassBindingImpl finds the views in
 * the inflated tree and passes them to the constructor, which stores each once.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.rendavel.rating.teacher.widgets.AdviceWordsAndSentences;
import com.rendavel.rating.teacher.widgets.RatingStarView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_rating__b: the views its screen looks up.
 */
public abstract class ActivityAdviceSingleClassBinding extends ViewDataBinding {
  @NonNull
  public final AdviceWordsAndSentences b;

  @NonNull
  public final TextView c;

  @NonNull
  public final CheckBox d;

  @NonNull
  public final EditText f;

  @NonNull
  public final TextView g;

  @NonNull
  public final ImageView h;

  @NonNull
  public final View i;

  @NonNull
  public final TextView k;

  @NonNull
  public final TextView l;

  @NonNull
  public final View m;

  @NonNull
  public final RatingStarView n;

  /**
   * The views arrive in the same order as the fields. _localFieldCount is handed on to
   * ViewDataBinding, which sizes its table of observed fields by it.
   */
  protected ActivityAdviceSingleClassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdviceWordsAndSentences b,
      TextView c,
      CheckBox d,
      EditText f,
      TextView g,
      ImageView h,
      View i,
      TextView k,
      TextView l,
      View m,
      RatingStarView n) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
    this.k = k;
    this.l = l;
    this.m = m;
    this.n = n;
  }
}
