/*
 * Concrete binding for a teacher cell. It maps the five child views by id and keeps a two-bit
 * dirty mask. Bit 0x1 marks a new profile from setServicerProfile, and bit 0x2 marks a full
 * invalidate. Either bit makes executeBindings copy the profile's name into the name view.
 */
package com.obvalia.topic.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.topic.BR;
import com.obvalia.topic.R;
import com.rendavel.profile.domain.ServicerProfile;

public class ViewItemTopicTeacherBindingImpl extends ViewItemTopicTeacherBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.avatar, 1);
    sViewsWithIds.put(R.id.name, 2);
    sViewsWithIds.put(R.id.flagImage, 3);
    sViewsWithIds.put(R.id.certifiedBadge, 4);
    sViewsWithIds.put(R.id.callButton, 5);
  }

  /**
   * Starts as all ones, so the binding counts as pending even before invalidateAll replaces the
   * value with 0x2.
   */
  private long mDirtyFlags = -1L;

  public ViewItemTopicTeacherBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root at index 0 and the five mapped views at 1 to 5.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ViewItemTopicTeacherBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (ImageView) bindings[3]
        , (View) bindings[4]
        , (View) bindings[5]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setServicerProfile(@Nullable ServicerProfile servicerProfile) {
    this.mServicerProfile = servicerProfile;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.servicerProfile);
    super.requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, so a pending 0x1 is replaced. 0x2 alone still passes the 0x3
        // test in executeBindings.
        mDirtyFlags = 0x2L;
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
    if (BR.servicerProfile == variableId) {
      setServicerProfile((ServicerProfile) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
        // The flags are read and cleared under the lock. A profile set after the clear therefore
        // leaves its bit for the next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    ServicerProfile profile = mServicerProfile;
    if ((dirtyFlags & 0x3L) != 0) {
      // A null profile clears the text. For example, flags of 0x1 after setServicerProfile(null)
      // write null to the name view.
      name.setText(profile == null ? null : profile.getName());
    }
  }
}
