package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of a topic's moments page: the nav bar (with the share panel's anchor under it), the
 * pull-to-refresh list of the topic's moments and the empty view with its text.
 */
public abstract class MomentsFragmentTopicMonmentsBinding extends ViewDataBinding {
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

  protected MomentsFragmentTopicMonmentsBinding(Object _bindingComponent, View _root,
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
