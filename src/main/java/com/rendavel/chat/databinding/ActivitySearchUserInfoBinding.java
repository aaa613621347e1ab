package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.SearchBar;

/**
 * Binding of the chat search screen's layout (R.layout.a): the search bar in the nav bar's place
 * and the list of chats.
 */
public abstract class ActivitySearchUserInfoBinding extends ViewDataBinding {
  @NonNull
  public final SearchBar navBar;

  @NonNull
  public final ListView listView;

  protected ActivitySearchUserInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SearchBar navBar, ListView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.listView = listView;
  }
}
