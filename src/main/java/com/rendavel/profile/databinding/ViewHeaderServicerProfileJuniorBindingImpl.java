/*
 * Builds the header binding from an inflated root view. The static table gives each view id a
 * slot, the public constructor fills a 38-slot array from the view tree, and the private one casts
 * slots 1 to 37 into the superclass fields. Slot 0 holds the root. With no binding variables, the
 * dirty flag is the only state: invalidateAll raises it and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings reports it.
 */
package com.rendavel.profile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.profile.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.cydevex.ui.widget.FlowLayout;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;

public class ViewHeaderServicerProfileJuniorBindingImpl extends ViewHeaderServicerProfileJuniorBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each view id to its slot in the bindings array, and these slot numbers must agree with
    // the casts in the private constructor. For example, R.id.b goes to slot 1 and is cast to
    // ShadowedBannerView for field b.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.b, 1);
    sViewsWithIds.put(R.id.h, 2);
    sViewsWithIds.put(R.id.M, 3);
    sViewsWithIds.put(R.id.S, 4);
    sViewsWithIds.put(R.id.R2, 5);
    sViewsWithIds.put(R.id.g, 6);
    sViewsWithIds.put(R.id.T, 7);
    sViewsWithIds.put(R.id.y, 8);
    sViewsWithIds.put(R.id.z, 9);
    sViewsWithIds.put(R.id.u, 10);
    sViewsWithIds.put(R.id.v, 11);
    sViewsWithIds.put(R.id.w, 12);
    sViewsWithIds.put(R.id.x, 13);
    sViewsWithIds.put(R.id.i, 14);
    sViewsWithIds.put(R.id.e, 15);
    sViewsWithIds.put(R.id.A, 16);
    sViewsWithIds.put(R.id.B, 17);
    sViewsWithIds.put(R.id.C, 18);
    sViewsWithIds.put(R.id.E, 19);
    sViewsWithIds.put(R.id.F, 20);
    sViewsWithIds.put(R.id.G, 21);
    sViewsWithIds.put(R.id.H, 22);
    sViewsWithIds.put(R.id.J, 23);
    sViewsWithIds.put(R.id.L, 24);
    sViewsWithIds.put(R.id.N, 25);
    sViewsWithIds.put(R.id.O, 26);
    sViewsWithIds.put(R.id.P, 27);
    sViewsWithIds.put(R.id.Q, 28);
    sViewsWithIds.put(R.id.d, 29);
    sViewsWithIds.put(R.id.j, 30);
    sViewsWithIds.put(R.id.f, 31);
    sViewsWithIds.put(R.id.k, 32);
    sViewsWithIds.put(R.id.n, 33);
    sViewsWithIds.put(R.id.m, 34);
    sViewsWithIds.put(R.id.o, 35);
    sViewsWithIds.put(R.id.r, 36);
    sViewsWithIds.put(R.id.s, 37);
  }

  /**
   * Starts nonzero, so hasPendingBindings is true as soon as the field is set, and 0x1 is the only
   * other nonzero value later written.
   */
  private long mDirtyFlags = -1L;

  public ViewHeaderServicerProfileJuniorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 38 is the array size: slot 0 for the root plus the 37 slots named in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
  }

  private ViewHeaderServicerProfileJuniorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ShadowedBannerView) bindings[1]
        , (ImageView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (TextView) bindings[5]
        , (FlowLayout) bindings[6]
        , (VoicePlayView) bindings[7]
        , (TextView) bindings[8]
        , (View) bindings[9]
        , (View) bindings[10]
        , (View) bindings[11]
        , (TextView) bindings[12]
        , (TextView) bindings[13]
        , (View) bindings[14]
        , (View) bindings[15]
        , (TextView) bindings[16]
        , (TextView) bindings[17]
        , (TextView) bindings[18]
        , (View) bindings[19]
        , (TextView) bindings[20]
        , (TextView) bindings[21]
        , (TextView) bindings[22]
        , (TextView) bindings[23]
        , (View) bindings[24]
        , (TextView) bindings[25]
        , (View) bindings[26]
        , (View) bindings[27]
        , (TextView) bindings[28]
        , (View) bindings[29]
        , (ImageView) bindings[30]
        , (View) bindings[31]
        , (View) bindings[32]
        , (View) bindings[33]
        , (LinearLayout) bindings[34]
        , (RecyclerView) bindings[35]
        , (RecyclerView) bindings[36]
        , (View) bindings[37]
        );
    ((View) bindings[0]).setTag(null);
    // The root's layout tag was cleared just before this call, and setRootTag now stores this
    // binding on the root so it can be found from the view.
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
    // Accepts any id and value and stores nothing, and the true result tells the caller the
    // variable was handled.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // No variables feed any view, so a rebind pass only clears the dirty flag, after which
    // hasPendingBindings returns false.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
