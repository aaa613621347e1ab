/*
 * Finds the recording layout's views by id and hands them to the abstract binding, then keeps the
 * dirty-flag state the data binding framework needs. Construction runs mapBindings once and casts
 * each slot into the parent constructor. It then tags the root with this binding and schedules a
 * first rebind. The layout binds no variables and observes no fields, so a rebind only clears the
 * flag.
 */
package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.TextView;
import com.obvalia.baselogic.voice.VoiceRecordClickAndWaitView;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import android.util.SparseIntArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.moments.R;

public class MomentsActivityPoadcastRecordingBindingImpl extends MomentsActivityPoadcastRecordingBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Each id's slot must match the cast at that index in the constructor below. The binding count
    // passed to mapBindings is one more than the highest slot.
    sViewsWithIds.put(R.id.navBar, 1);
    sViewsWithIds.put(R.id.c, 2);
    sViewsWithIds.put(R.id.e, 3);
    sViewsWithIds.put(R.id.f, 4);
    sViewsWithIds.put(R.id.g, 5);
    sViewsWithIds.put(R.id.h, 6);
  }

  /**
   * Starts with every bit set, so the binding counts as pending until the constructor's
   * invalidateAll narrows the flag to 1.
   */
  private long mDirtyFlags = -1L;

  public MomentsActivityPoadcastRecordingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private MomentsActivityPoadcastRecordingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (NavigationBarNew) bindings[1]
        , (VoiceRecordClickAndWaitView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (View) bindings[5]
        , (VoicePlayView) bindings[6]
        );
    ((View) bindings[0]).setTag(null);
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
