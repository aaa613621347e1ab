/*
 * Holds typed, final references to the combined-search layout's search bar, root layout and
 * content layout. The generated subclass passes these in after mapping the inflated view tree.
 */
package com.obvalia.search.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.SearchBar;

public abstract class ActivityCombineSearchBinding extends ViewDataBinding {

  public final SearchBar searchBar;
  public final RelativeLayout rootLayout;
  public final RelativeLayout contentLayout;

  /**
   * This constructor will be called from child classes.
   */
  protected ActivityCombineSearchBinding(Object bindingComponent, View root, int localFieldCount,
      SearchBar searchBar, RelativeLayout rootLayout, RelativeLayout contentLayout) {
    // localFieldCount tells the base binding how many observable fields it watches.
    super(bindingComponent, root, localFieldCount);
    this.searchBar = searchBar;
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
  }

}
