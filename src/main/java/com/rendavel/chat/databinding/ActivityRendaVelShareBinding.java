package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.SearchBar;

/**
 * Binding of the share screen's layout (R.layout.b): the search bar in the nav bar's place and
 * the list of chats to share to.
 */
public abstract class ActivityRendaVelShareBinding extends ViewDataBinding {
  @NonNull
  public final SearchBar navBar;

  @NonNull
  public final ListView listView;

  protected ActivityRendaVelShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SearchBar navBar, ListView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.listView = listView;
  }
}
