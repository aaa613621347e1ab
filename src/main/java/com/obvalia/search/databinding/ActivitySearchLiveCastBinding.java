/*
 * Holds typed references to the live-cast search layout's search bar, result grid and empty-state
 * text. The generated subclass fills these from the inflated view tree.
 */
package com.obvalia.search.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryGridView2;

import com.obvalia.talk.baseui.widgets.SearchBar;

public abstract class ActivitySearchLiveCastBinding extends ViewDataBinding {

  public final SearchBar searchBar;
  public final QueryGridView2 resultGrid;
  /**
   * Cast from the view with id text_title, which sits in slot 2 of the mapped array.
   */
  public final TextView emptyText;

  /**
   * This constructor will be called from child classes.
   */
  protected ActivitySearchLiveCastBinding(Object bindingComponent, View root, int localFieldCount,
      SearchBar searchBar, QueryGridView2 resultGrid, TextView emptyText) {
    // localFieldCount is the number of observable fields the base binding watches.
    super(bindingComponent, root, localFieldCount);
    this.searchBar = searchBar;
    this.resultGrid = resultGrid;
    this.emptyText = emptyText;
  }

}
