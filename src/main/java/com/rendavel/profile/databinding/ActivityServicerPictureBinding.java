package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryGridView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the photo wall and its editor (R.layout.g): the bar, the grid of the wall (queryGridView) or of the editor (photoGridView), and the editor's delete bar.
 */
public abstract class ActivityServicerPictureBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final QueryGridView2 queryGridView;

  @NonNull
  public final QueryGridView2 photoGridView;

  @NonNull
  public final View deleteBar;

  @NonNull
  public final View deleteButton;

  protected ActivityServicerPictureBinding(Object _bindingComponent, View _root, int _localFieldCount, NavigationBarNew navBar, QueryGridView2 queryGridView, QueryGridView2 photoGridView, View deleteBar, View deleteButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.queryGridView = queryGridView;
    this.photoGridView = photoGridView;
    this.deleteBar = deleteBar;
    this.deleteButton = deleteButton;
  }
}
