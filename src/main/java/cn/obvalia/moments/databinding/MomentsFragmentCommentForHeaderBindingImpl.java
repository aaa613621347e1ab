/*
 * Links the comment-page layout to its binding by finding four child views by id. It casts them,
 * in slot order, into the parent's CommentView, NavigationBarNew, QueryListView and TextView
 * fields. It then tags the root and schedules a rebind. With no variables or observed fields,
 * executeBindings just clears the flag.
 */
package cn.obvalia.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.moments.R;

import com.obvalia.baselogic.comment.CommentView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class MomentsFragmentCommentForHeaderBindingImpl extends MomentsFragmentCommentForHeaderBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.comment_view, 1);
    sViewsWithIds.put(R.id.nav_bar, 2);
    sViewsWithIds.put(R.id.qv_comments, 3);
    sViewsWithIds.put(R.id.tv_tip, 4);
  }

  private long mDirtyFlags = -1L;

  public MomentsFragmentCommentForHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five slots are needed: the root at slot 0 plus the four ids in the static table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private MomentsFragmentCommentForHeaderBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (CommentView) bindings[1]
        , (NavigationBarNew) bindings[2]
        , (QueryListView) bindings[3]
        , (TextView) bindings[4]
        );
    ((View) bindings[0]).setTag(null);
    // Tags the root so the framework can map the view back to this binding.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false because the binding registers no observable fields (its local field count is
    // 0), so no change can mark it dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
