/*
 * Holds the five views of the one-field edit screen as public final fields. The subclass
 * constructor fills them once, in the order it casts them from the mapped array.
 */
package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBar;

/**
 * Binding of R.layout.d: the one-field edit screen (title bar, input, prompt, a slot subclasses may
 * hide, and the confirm button).
 */
public abstract class BaseActivityEditTextBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBar navBar;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final TextView tvPrompt;

  /**
   * Typed as a plain View, so callers can use only View methods on it, such as setVisibility,
   * unless they cast it.
   */
  @NonNull
  public final View extraView;

  @NonNull
  public final TextView btnConfirm;

  protected BaseActivityEditTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavigationBar navBar, EditText etInput, TextView tvPrompt, View extraView, TextView btnConfirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.etInput = etInput;
    this.tvPrompt = tvPrompt;
    this.extraView = extraView;
    this.btnConfirm = btnConfirm;
  }
}
