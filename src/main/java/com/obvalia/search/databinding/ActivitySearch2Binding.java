/*
 * Holds typed references to the search screen's search bar, result list and title text. The
 * generated subclass fills these from the inflated layout.
 */
package com.obvalia.search.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView2;

import com.obvalia.talk.baseui.widgets.SearchBar;

public abstract class ActivitySearch2Binding extends ViewDataBinding {

  public final SearchBar searchBar;
  public final QueryListView2 resultList;
  public final TextView titleText;

  /**
   * This constructor will be called from child classes.
   */
  protected ActivitySearch2Binding(Object bindingComponent, View root, int localFieldCount,
      SearchBar searchBar, QueryListView2 resultList, TextView titleText) {
    // localFieldCount is the number of observable fields the base binding watches.
    super(bindingComponent, root, localFieldCount);
    this.searchBar = searchBar;
    this.resultList = resultList;
    this.titleText = titleText;
  }

}
