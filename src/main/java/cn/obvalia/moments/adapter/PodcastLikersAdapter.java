/*
 * Shows the users who liked a podcast as a list, one row per PodcastLike. getItemView inflates a
 * fixed-height row and keeps its four child views in a ViewHolder stored as the view's tag.
 * onBindViewHolder looks up the liker's MemberInfo by user id, fills in the round avatar and
 * display name, sets the divider margins by position, and makes the row open that member's profile
 * through a ProfileService found by route.
 */
package cn.obvalia.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;
import cn.weldalor.im.chat.utils.MemberInfoManager;
import cn.obvalia.moments.R;
import cn.obvalia.moments.model.PodcastLike;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;

public class PodcastLikersAdapter extends
    BaseListAdapter2<PodcastLikersAdapter.ViewHolder, PodcastLike> {

  private final LayoutInflater inflater;

  public PodcastLikersAdapter(Context context, BaseList list) {
    super(context, list);
    // mContext is read only after super(context, list) returns, so the inflater must be created
    // after that call.
    inflater = LayoutInflater.from(mContext);
  }

  @Override
  protected void onBindViewHolder(int index, ViewHolder holder) {
    // A null holder leaves the row unbound.
    if (holder == null) {
      return;
    }

    // The cast expects every list item to be a PodcastLike; any other item type throws
    // ClassCastException here.
    final PodcastLike like = (PodcastLike) mList.itemAt(index);
    // memberInfo is final so the click listener below opens the profile of the member as it was
    // when the row was bound.
    final MemberInfo memberInfo = MemberInfoManager.getInstance()
        .getMemberInfo(like.getUserId());
    ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(memberInfo.getAvatarUrl(), holder.avatar,
        R.mipmap.a);
    holder.nameView.setText(memberInfo.showName());

    // The cast expects the divider's parent to give it margin params; when none are set yet, a
    // match-parent, 1-pixel-high set is created.
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.dividerView.getLayoutParams();
    if (lp == null) {
      lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }
    // 最后一项的分割线不留边距
    if (index == mList.itemCount() - 1) {
      lp.setMargins(0, 0, 0, 0);
    } else {
      lp.setMargins(AndroidPlatformUtil.dpToPx(15, mContext), 0,
          AndroidPlatformUtil.dpToPx(15, mContext), 0);
    }
    holder.dividerView.setLayoutParams(lp);

    // Each bind sets a new listener, which replaces the one left on a reused row.
    holder.clickView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The profile service is looked up by route path on every click, not once per adapter.
        ProfileService profileService = (ProfileService) ARouter.getInstance().build(
            "/app_common/service/profile").navigation();
        profileService.openProfile(mContext, memberInfo);
      }
    });
  }

  @Override
  protected View getItemView(int index, ViewGroup parent) {
    ViewHolder holder = new ViewHolder();
    // With a null parent the root layout's own params are dropped, so the row height is set
    // explicitly below.
    View view = inflater.inflate(R.layout.B, null);
    holder.avatar = view.findViewById(R.id.X);
    holder.nameView = view.findViewById(R.id.X0);
    holder.dividerView = view.findViewById(R.id.e2);
    holder.clickView = view.findViewById(R.id.m0);
    view.setTag(holder);

    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        AndroidPlatformUtil.dpToPx(65, mContext)));
    return view;
  }

  /**
   * Holds the row's child views, looked up once in getItemView so binding needs no further view
   * lookups.
   */
  static class ViewHolder {

    public ImageView avatar;
    public TextView nameView;
    public View dividerView;
    public View clickView;
  }
}
