package cn.obvalia.moments.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

/**
 * Binding of the moments main tab's layout: the nav bar, the page titles, the "mine" view, the add
 * button group with its icon and label, and the pager.
 */
public abstract class MomentsFragmentMomentsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgAddMoments;

  @NonNull
  public final ViewPagerIndicator indicator;

  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final TextView textAddMoments;

  @NonNull
  public final View vgAddMoments;

  @NonNull
  public final View viewMine;

  @NonNull
  public final ViewPager viewPager;

  protected MomentsFragmentMomentsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgAddMoments, ViewPagerIndicator indicator,
      NavigationBarNew navBar, TextView textAddMoments, View vgAddMoments, View viewMine,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAddMoments = imgAddMoments;
    this.indicator = indicator;
    this.navBar = navBar;
    this.textAddMoments = textAddMoments;
    this.vgAddMoments = vgAddMoments;
    this.viewMine = viewMine;
    this.viewPager = viewPager;
  }
}
