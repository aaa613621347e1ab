package cn.obvalia.picture.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of fragment_select_pictures: the bucket title and its switch, the picture grid, the
 * bucket list, the cancel and confirm buttons and the media-access prompt. The variable bindingId
 * takes the click listener of the title, switch, confirm and access views.
 */
public abstract class FragmentSelectPicturesBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final View catalogSwitch;

  @NonNull
  public final GridView gvPictures;

  @NonNull
  public final View layoutConfirm;

  @NonNull
  public final View layoutMediaAccess;

  @NonNull
  public final ListView lvCatalog;

  @NonNull
  public final TextView tvBucketName;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvRequestMediaAccess;

  protected FragmentSelectPicturesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancel, View catalogSwitch, GridView gvPictures, View layoutConfirm,
      View layoutMediaAccess, ListView lvCatalog, TextView tvBucketName, TextView tvConfirm,
      TextView tvRequestMediaAccess) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.catalogSwitch = catalogSwitch;
    this.gvPictures = gvPictures;
    this.layoutConfirm = layoutConfirm;
    this.layoutMediaAccess = layoutMediaAccess;
    this.lvCatalog = lvCatalog;
    this.tvBucketName = tvBucketName;
    this.tvConfirm = tvConfirm;
    this.tvRequestMediaAccess = tvRequestMediaAccess;
  }
}
