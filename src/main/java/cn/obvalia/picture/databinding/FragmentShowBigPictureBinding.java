/*
 * Holds the eight views of fragment_show_big_picture as non-null final fields, each set once by
 * the constructor. FragmentShowBigPictureBindingImpl finds each view by id and passes it in, and
 * code holding the binding reaches the views through these fields.
 */
package cn.obvalia.picture.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

/**
 * Binding of fragment_show_big_picture: the pager, the top bar (back, page count), the close
 * button and the bottom bar (check box, confirm).
 */
public abstract class FragmentShowBigPictureBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView imvClose;

  @NonNull
  public final RelativeLayout relativeBottom;

  @NonNull
  public final RelativeLayout relativeTop;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final ViewPager viewPager;

  /**
   * The parameter order must match the order in which the Impl casts bindings slots 1 to 8.
   * Swapping two arguments of the same type, such as the two RelativeLayouts or two TextViews,
   * would still compile but bind the wrong views.
   */
  protected FragmentShowBigPictureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnBack, CheckBox checkBox, ImageView imvClose, RelativeLayout relativeBottom,
      RelativeLayout relativeTop, TextView tvConfirm, TextView tvCount, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.checkBox = checkBox;
    this.imvClose = imvClose;
    this.relativeBottom = relativeBottom;
    this.relativeTop = relativeTop;
    this.tvConfirm = tvConfirm;
    this.tvCount = tvCount;
    this.viewPager = viewPager;
  }
}
