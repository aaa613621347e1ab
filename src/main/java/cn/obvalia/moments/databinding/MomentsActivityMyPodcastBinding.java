package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the user's own moments page: the nav bar, the list of the user's moments and the
 * empty view shown while it has none.
 */
public abstract class MomentsActivityMyPodcastBinding extends ViewDataBinding {
  @NonNull
  public final View anchorView;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final View emptyView;

  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final QueryListView podcastListView;

  protected MomentsActivityMyPodcastBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View anchorView, TextView emptyTextView, View emptyView,
      NavigationBarNew navBar, QueryListView podcastListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.anchorView = anchorView;
    this.emptyTextView = emptyTextView;
    this.emptyView = emptyView;
    this.navBar = navBar;
    this.podcastListView = podcastListView;
  }
}
