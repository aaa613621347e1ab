/*
 * Builds the editor binding from an inflated root. The static id table tells mapBindings which of
 * eleven slots each view with an id fills, and the private constructor casts those slots into the
 * parent's fields. The layout has no variables, so invalidateAll only sets one dirty bit and
 * executeBindings only clears it.
 */
package cn.obvalia.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.FlowLayout;
import cn.obvalia.moments.R;

import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class MomentsActivityCreateMomentBindingImpl extends MomentsActivityCreateMomentBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Each slot number must match a cast in the private constructor, for example slot 2 must hold
    // an EditText and slot 6 a FlowLayout, or construction fails with ClassCastException.
    sViewsWithIds.put(R.id.content_root, 1);
    sViewsWithIds.put(R.id.et_content, 2);
    sViewsWithIds.put(R.id.gv_photos, 3);
    sViewsWithIds.put(R.id.navBar, 4);
    sViewsWithIds.put(R.id.selected_topic_text, 5);
    sViewsWithIds.put(R.id.topic_container, 6);
    sViewsWithIds.put(R.id.voice_player, 7);
    sViewsWithIds.put(R.id.voice_record_entry, 8);
    sViewsWithIds.put(R.id.voice_record_hint, 9);
    sViewsWithIds.put(R.id.voice_title, 10);
  }

  /**
   * Starts with every bit set. The constructor's invalidateAll narrows it to the single bit 0x1,
   * and executeBindings resets it to 0.
   */
  private long mDirtyFlags = -1L;

  public MomentsActivityCreateMomentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Eleven slots: the root in slot 0 plus the ten ids in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
  }

  private MomentsActivityCreateMomentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (View) bindings[1]
        , (EditText) bindings[2]
        , (GridView) bindings[3]
        , (NavigationBarNew) bindings[4]
        , (TextView) bindings[5]
        , (FlowLayout) bindings[6]
        , (VoicePlayView) bindings[7]
        , (View) bindings[8]
        , (View) bindings[9]
        , (View) bindings[10]
        );
    ((View) bindings[0]).setTag(null);
    // The root's tag has just been cleared, and setRootTag now stores this binding on the root so
    // it can later be retrieved from the view.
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
    // Bindings stay pending from construction or invalidateAll until executeBindings clears the
    // flag.
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout declares no variables, so every variable id is rejected with false.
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
