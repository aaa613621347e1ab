/*
 * Exposes the sortable grid as a non-null final field; ActivityPhotosSortBindingImpl passes in the
 * instance it finds by id while mapping the inflated view tree.
 */
package cn.obvalia.picture.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.picture.widget.SortableGridView;

/**
 * Binding of activity_photos_sort: the sortable photo grid.
 */
public abstract class ActivityPhotosSortBinding extends ViewDataBinding {
  @NonNull
  public final SortableGridView sortableGridView;

  protected ActivityPhotosSortBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SortableGridView sortableGridView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sortableGridView = sortableGridView;
  }
}
