package com.obvalia.note.databinding;

import android.view.View;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the note share screen: its nav bar and the two texts above the share buttons.
 */
public abstract class NoteActivityShareBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew c;

  @NonNull
  public final TextView e;

  @NonNull
  public final TextView f;

  protected NoteActivityShareBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew c, TextView e, TextView f) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
    this.e = e;
    this.f = f;
  }
}
