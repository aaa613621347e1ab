/*
 * Holds the eight views of the customer home fragment's layout as public final fields, so callers
 * reach them directly instead of looking them up. The concrete subclass finds each view and passes
 * it up through the constructor. The class declares no variables, so it only exposes views and
 * binds no data into them.
 */
package com.rendavel.customer.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import com.obvalia.baselogic.widgets.ImportantNoticeView;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.rendavel.customer.view.SearchView;

/**
 * The views of fragment_customer_home that callers use, taken from the layout by id.
 */
public abstract class FragmentCustomerHomeBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final ImportantNoticeView noticeView;

  @NonNull
  public final QueryGridView queryGridView;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final LinearLayout shortcutLayout;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass passes
   * 0. Each view argument is stored unchanged in its final field, so the subclass must pass the
   * views in exactly this parameter order.
   */
  protected FragmentCustomerHomeBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkBox, TextView firstText, NavigationBar navigationBar, ImportantNoticeView noticeView, QueryGridView queryGridView, SearchView searchView, TextView secondText, LinearLayout shortcutLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.firstText = firstText;
    this.navigationBar = navigationBar;
    this.noticeView = noticeView;
    this.queryGridView = queryGridView;
    this.searchView = searchView;
    this.secondText = secondText;
    this.shortcutLayout = shortcutLayout;
  }
}
