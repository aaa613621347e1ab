/*
 * Builds the binding for a layout whose fifteen mapped views have single-letter ids. mapBindings
 * fills a sixteen-slot array, and the constructor casts slots 1 to 15 into the parent's fields.
 * The root is then tagged and scheduled for a first rebind. The layout has no variables or
 * observed fields, so each rebind only clears the dirty flag.
 */
package cn.obvalia.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.moments.R;

public class MomentsFragmentCustomerProfileBindingImpl extends MomentsFragmentCustomerProfileBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Slots run in the same alphabetical order as the parent's parameters. Each id here must also
    // exist in the inflated layout; otherwise its slot stays null and the matching field receives
    // null.
    sViewsWithIds.put(R.id.b, 1);
    sViewsWithIds.put(R.id.c, 2);
    sViewsWithIds.put(R.id.d, 3);
    sViewsWithIds.put(R.id.e, 4);
    sViewsWithIds.put(R.id.f, 5);
    sViewsWithIds.put(R.id.g, 6);
    sViewsWithIds.put(R.id.j, 7);
    sViewsWithIds.put(R.id.k, 8);
    sViewsWithIds.put(R.id.m, 9);
    sViewsWithIds.put(R.id.n, 10);
    sViewsWithIds.put(R.id.o, 11);
    sViewsWithIds.put(R.id.p, 12);
    sViewsWithIds.put(R.id.s, 13);
    sViewsWithIds.put(R.id.t, 14);
    sViewsWithIds.put(R.id.v, 15);
  }

  private long mDirtyFlags = -1L;

  public MomentsFragmentCustomerProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 covers the root slot plus slots 1 to 15.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
  }

  private MomentsFragmentCustomerProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (GridView) bindings[2]
        , (TextView) bindings[3]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        , (TextView) bindings[10]
        , (LinearLayout) bindings[11]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[13]
        , (LinearLayout) bindings[14]
        , (VoicePlayView) bindings[15]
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
        // A non-zero value means invalidateAll has run since the last executeBindings.
        return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variable ids exist for this layout, so every call reports the variable as unhandled.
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
