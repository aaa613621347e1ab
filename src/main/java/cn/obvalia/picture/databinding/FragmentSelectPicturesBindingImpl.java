/*
 * Binds fragment_select_pictures: it locates nine views by id into the base class fields and
 * applies one bindingId click listener to four of them. setVariable stores the listener, sets bit
 * 0x1 and requests a rebind. executeBindings takes and clears the flags under the lock before
 * touching the views.
 */
package cn.obvalia.picture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.picture.BR;
import cn.obvalia.picture.R;

public class FragmentSelectPicturesBindingImpl extends FragmentSelectPicturesBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_cancel, 1);
    sViewsWithIds.put(R.id.catalog_switch, 2);
    sViewsWithIds.put(R.id.gv_pictures, 3);
    sViewsWithIds.put(R.id.layout_confirm, 4);
    sViewsWithIds.put(R.id.layout_media_access, 5);
    sViewsWithIds.put(R.id.lv_catalog, 6);
    sViewsWithIds.put(R.id.tv_bucket_name, 7);
    sViewsWithIds.put(R.id.tv_confirm, 8);
    sViewsWithIds.put(R.id.tv_request_media_access, 9);
  }

  /**
   * Holds the listener set through setVariable and stays null until then; passing null on to the
   * views clears their click listeners.
   */
  @Nullable
  private View.OnClickListener mBindingId;

  /**
   * Bit 0x1 marks a bindingId change and bit 0x2 is set by invalidateAll; starting with all bits
   * set makes the first check report pending work.
   */
  private long mDirtyFlags = -1L;

  public FragmentSelectPicturesBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private FragmentSelectPicturesBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (View) bindings[2]
        , (GridView) bindings[3]
        , (View) bindings[4]
        , (View) bindings[5]
        , (ListView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    if (BR.bindingId == variableId) {
      // The cast throws ClassCastException for a value that is not a View.OnClickListener, while
      // null passes.
      mBindingId = (View.OnClickListener) variable;
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      requestRebind();
      return true;
    }
    // False tells the caller that this binding has no variable with that id.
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
        // Copying and zeroing the flags under the lock means a setVariable that races with this
        // pass sets its bit again for the next pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Only the bindingId bit triggers this update; btnCancel, gvPictures and the other unlisted
    // views never receive the listener here.
    if ((dirtyFlags & 0x1L) != 0) {
      catalogSwitch.setOnClickListener(mBindingId);
      tvBucketName.setOnClickListener(mBindingId);
      tvConfirm.setOnClickListener(mBindingId);
      tvRequestMediaAccess.setOnClickListener(mBindingId);
    }
  }
}
