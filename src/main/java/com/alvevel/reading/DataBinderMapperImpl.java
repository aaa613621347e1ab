/*
 * Picks the generated binding class for an inflated view of one of two layouts, and maps each
 * layout's root tag back to its layout id. getDataBinder and getLayoutId use the same pair of tag
 * constants, so renaming a layout means changing both methods.
 */
package com.alvevel.reading;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alvevel.reading.databinding.ActivityLockedPicturebookProductBindingImpl;
import com.alvevel.reading.databinding.ActivityPictureBookExplainBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String TAG_EXPLAIN = "layout/activity_picture_book_explain_0";
  private static final String TAG_LOCKED = "layout/activity_locked_picturebook_product_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The root view's tag must match the constant for the requested layout. A known layout id with
    // any other tag throws, and a layout id not listed here returns null.
    final Object tag = view.getTag();
    if (layoutId == R.layout.activity_picture_book_explain) {
      if (TAG_EXPLAIN.equals(tag)) {
        return new ActivityPictureBookExplainBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_picture_book_explain is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.activity_locked_picturebook_product) {
      if (TAG_LOCKED.equals(tag)) {
        return new ActivityLockedPicturebookProductBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_locked_picturebook_product is invalid. Received: " + tag);
    }
    return null;
  }

  /**
   * Neither layout binds from several root views, so this overload returns null for every id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the inverse of getDataBinder; a tag it does not know yields 0.
    if (TAG_EXPLAIN.equals(tag)) {
      return R.layout.activity_picture_book_explain;
    }
    if (TAG_LOCKED.equals(tag)) {
      return R.layout.activity_locked_picturebook_product;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
