package com.obvalia.note.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the member's own note list: its nav bar, the list and the view shown when there are neither notes nor drafts.
 */
public abstract class NoteActivityMyNoteListBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew navigationbar;

  @NonNull
  public final QueryListView listview;

  @NonNull
  public final View emptyView;

  protected NoteActivityMyNoteListBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew navigationbar, QueryListView listview, View emptyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navigationbar = navigationbar;
    this.listview = listview;
    this.emptyView = emptyView;
  }
}
