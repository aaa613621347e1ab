/*
 * Holds typed references to the group-search layout's search bar, result list, root layout, title
 * text and content frame. The generated subclass passes all five in after mapping the inflated
 * view tree.
 */
package com.obvalia.search.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.obvalia.talk.baseui.widgets.SearchBar;

public abstract class ActivitySearchGroupBinding extends ViewDataBinding {

  public final SearchBar searchBar;
  /**
   * Cast from the view with id group_list, in slot 3 of the mapped array.
   */
  public final QueryListView resultList;
  public final RelativeLayout rootLayout;
  public final TextView titleText;
  public final FrameLayout contentFrame;

  /**
   * This constructor will be called from child classes.
   */
  protected ActivitySearchGroupBinding(Object bindingComponent, View root, int localFieldCount,
      SearchBar searchBar, QueryListView resultList, RelativeLayout rootLayout,
      TextView titleText, FrameLayout contentFrame) {
    // localFieldCount is the number of observable fields the base binding tracks.
    super(bindingComponent, root, localFieldCount);
    this.searchBar = searchBar;
    this.resultList = resultList;
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.contentFrame = contentFrame;
  }

}
