/*
 * Builds the binding for the user's own podcast page. Five ids in the table place the anchor, the
 * empty text, the empty view, the nav bar and the list into slots 1 to 5. The private constructor
 * casts those slots and hands them to the parent's fields in that order. Bind state is a single
 * dirty flag, set by invalidateAll and cleared by executeBindings, because the layout has no
 * variables.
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

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class MomentsActivityMyPodcastBindingImpl extends MomentsActivityMyPodcastBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Slot numbers must agree with the cast order in the private constructor: slot 2 must hold a
    // TextView and slot 5 a QueryListView, or the cast throws ClassCastException.
    sViewsWithIds.put(R.id.anchor_view, 1);
    sViewsWithIds.put(R.id.empty_text_view, 2);
    sViewsWithIds.put(R.id.empty_view, 3);
    sViewsWithIds.put(R.id.navBar, 4);
    sViewsWithIds.put(R.id.podcast_list_view, 5);
  }

  private long mDirtyFlags = -1L;

  public MomentsActivityMyPodcastBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six slots: the root in slot 0 plus the five ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private MomentsActivityMyPodcastBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (View) bindings[1]
        , (TextView) bindings[2]
        , (View) bindings[3]
        , (NavigationBarNew) bindings[4]
        , (QueryListView) bindings[5]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks the new binding dirty so the first rebind runs.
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
    // Every variable id is refused with false, so a caller can tell the value was not applied.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
