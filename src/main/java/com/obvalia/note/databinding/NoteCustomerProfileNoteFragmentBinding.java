package com.obvalia.note.databinding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding of the notes tab of a member's profile: the note list in a layout that loads more at
 * the bottom, and the text shown when there are no notes.
 */
public abstract class NoteCustomerProfileNoteFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ListView b;

  @NonNull
  public final SmartRefreshLayout c;

  @NonNull
  public final TextView d;

  protected NoteCustomerProfileNoteFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, ListView b, SmartRefreshLayout c, TextView d) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
  }
}
