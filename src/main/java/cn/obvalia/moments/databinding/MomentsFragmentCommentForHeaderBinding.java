package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.obvalia.baselogic.comment.CommentView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the podcast detail page: the nav bar, the comment list (under the podcast header),
 * the prompt over it and the comment input.
 */
public abstract class MomentsFragmentCommentForHeaderBinding extends ViewDataBinding {
  @NonNull
  public final CommentView commentView;

  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final QueryListView qvComments;

  @NonNull
  public final TextView tvTip;

  protected MomentsFragmentCommentForHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CommentView commentView, NavigationBarNew navBar,
      QueryListView qvComments, TextView tvTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentView = commentView;
    this.navBar = navBar;
    this.qvComments = qvComments;
    this.tvTip = tvTip;
  }
}
