/*
 * Holds the note editor's six views as final, non-null references that a subclass constructor
 * fills once. Editor code can then reach each view directly instead of looking it up by id.
 */
package com.obvalia.note.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the note editor: nav bar, title and content fields, photo grid and the bottom bar that follows the keyboard.
 */
public abstract class NoteActivityEditBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView etTitle;

  @NonNull
  public final TextView etContent;

  @NonNull
  public final GridView gridPhotos;

  @NonNull
  public final View bottomBar;

  /**
   * The views must arrive in exactly this order and none may be null; the first three arguments
   * pass to ViewDataBinding unchanged.
   */
  protected NoteActivityEditBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew navBar, LinearLayout contentLayout, TextView etTitle, TextView etContent, GridView gridPhotos, View bottomBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.contentLayout = contentLayout;
    this.etTitle = etTitle;
    this.etContent = etContent;
    this.gridPhotos = gridPhotos;
    this.bottomBar = bottomBar;
  }
}
