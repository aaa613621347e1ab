/*
 * Renders each RoomInfo of a paged BaseList as a card showing status, counters, owner, price and
 * length, and routes taps to the owner's profile or to a room screen. getItemView builds a row
 * once and stores its ViewHolder as the view's tag. onBindViewHolder then fills that holder for a
 * position and attaches click handlers that capture the bound RoomInfo. openRoom reads the
 * analytics key and tag held by the base adapter, which its host sets through setUMAnalytics
 * before binding.
 */
package com.obvalia.live.common.teacherlives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.livebroadcast.R;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.route.RouterConstants;

public class DirectBroadcastingAdapter
        extends BaseListAdapter2<DirectBroadcastingAdapter.ViewHolder, RoomInfo> {


    DirectBroadcastingAdapter(Context context, BaseList list) {
        super(context, list);
    }

    /**
     * Finds every child view once and keeps it in a new ViewHolder, so binding never has to search
     * the row again.
     */
    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // No parent is passed, so the row comes back detached and its root layout attributes are
        // not resolved against a parent here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.o, null);
        holder.statusBackground = view.findViewById(R.id.z1);
        holder.statusText = view.findViewById(R.id.X0);
        holder.ownerName = view.findViewById(R.id.J0);

        holder.playCountText = view.findViewById(R.id.y0);
        holder.enrollTag = view.findViewById(R.id.z0);
        holder.categoryText = view.findViewById(R.id.q0);
        holder.durationText = view.findViewById(R.id.c1);
        holder.priceText = view.findViewById(R.id.N0);
        holder.titleText = view.findViewById(R.id.e1);
        holder.countryFlag = view.findViewById(R.id.x);
        holder.vipBadge = view.findViewById(R.id.y);

        holder.previewImage = view.findViewById(R.id.d0);
        holder.avatarImage = view.findViewById(R.id.f0);
        holder.itemContainer = view.findViewById(R.id.s1);

        // Room taps go to this child view, while the owner area (itemContainer) gets its own
        // listener during binding.
        holder.setClickView(view.findViewById(R.id.k0));

        // All three labels get the same shadow: radius 1, no horizontal offset, 2 pixels down, in
        // one colour resource.
        holder.titleText.setShadowLayer(1, 0, 2, mContext.getResources().getColor(R.color.b));
        holder.playCountText.setShadowLayer(1, 0, 2, mContext.getResources().getColor(R.color.b));
        holder.enrollTag.setShadowLayer(1, 0, 2, mContext.getResources().getColor(R.color.b));
        // The tag is the only link from a row view back to its holder.
        view.setTag(holder);
        return view;
    }

    /**
     * Returns at once on a null holder. Otherwise it sets every view on each call, including the
     * else branches, so nothing left from an earlier item stays visible when a holder is bound
     * again.
     */
    @Override
    protected void onBindViewHolder(int position, final ViewHolder holder) {
        if (null == holder) {
            return;
        }
        final RoomInfo roomInfo = getItem(position);
        String url = roomInfo.getPrefaceStr();
        ImageLoadUtil.INSTANCE.getInstance().displayImage(url, holder.previewImage);
        // Order matters: a room whose video is still processing takes this branch even if its
        // status is kLive, and then shows the play count rather than the online count.
        if (roomInfo.isVideoInProcessing()) {
            holder.statusBackground.setBackgroundResource(R.drawable.g);
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.d));
            holder.statusText.setText(mContext.getString(R.string.T));

            holder.playCountText.setText(mContext.getString(
                    R.string.y, roomInfo.getPlayCount()));
        } else if (roomInfo.getStatus() == RoomInfo.Status.kLive) {
            holder.statusBackground.setBackgroundResource(R.drawable.i);
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.k));
            holder.statusText.setText(mContext.getString(R.string.F));

            holder.playCountText.setText(mContext.getString(
                    R.string.G, roomInfo.getOnlineCount()));
        } else if (roomInfo.getStatus() == RoomInfo.Status.kStopped || roomInfo.showStop()) {
            if (roomInfo.canLPlayback() || roomInfo.hasPlaybackLesson()){
                holder.statusBackground.setBackgroundResource(R.drawable.f);
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.k));
                holder.statusText.setText(mContext.getString(R.string.n0));
            } else {
                holder.statusBackground.setBackgroundResource(R.drawable.g);
                holder.statusText.setTextColor(mContext.getResources().getColor(R.color.d));
                holder.statusText.setText(mContext.getString(R.string.x));
            }

            holder.playCountText.setText(mContext.getString(
                    R.string.y, roomInfo.getPlayCount()));
        } else {
            holder.statusBackground.setBackgroundResource(R.drawable.k);
            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.g));
            holder.statusText.setText(mContext.getString(R.string.V, roomInfo.getStartTimeStr()));

            holder.playCountText.setText(
                    mContext.getString(R.string.y, roomInfo.getPlayCount()));
        }

        if (roomInfo.isEnroll()){
            holder.enrollTag.setVisibility(View.VISIBLE);
        } else {
            holder.enrollTag.setVisibility(View.GONE);
        }

        // Both are hidden first and shown again below only when the owner has a country flag URL
        // or a badge.
        holder.countryFlag.setVisibility(View.GONE);
        holder.vipBadge.setVisibility(View.GONE);

        // Viewers other than the owner see the lesson title for rooms of live type 1. The owner,
        // and every other live type, see the room title.
        if (roomInfo.getOwnerId() != AccountImpl.getImpl().getUserId() && roomInfo.getLiveType() == 1) {
            holder.titleText.setText(roomInfo.getLessonTitleToPlay());
        } else {
            holder.titleText.setText(roomInfo.getTitle());
        }

        // With no owner, the else branch clears the avatar, name, name icon and the owner-area
        // listener.
        if (null != roomInfo.getOwner()) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(
                    roomInfo.getOwner().avatarUrl(), holder.avatarImage);

            holder.ownerName.setText(roomInfo.getOwner().displayName());
            if (roomInfo.getOwner().hasNameIcon()){
                holder.ownerName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.o, 0,0,0);
            } else {
                holder.ownerName.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, 0);
            }
            // The flag shows only when the country code is non-empty, the code resolves to a
            // Country, and that Country has a non-empty flag URL.
            if (!TextUtils.isEmpty(roomInfo.getOwner().countryCode())) {
                Country country = CountryDataManager.getInstance().getCountry(
                        roomInfo.getOwner().countryCode());
                if (null != country && !TextUtils.isEmpty(country.countryFlagUrl())) {
                    holder.countryFlag.setVisibility(View.VISIBLE);
                    ImageLoadUtil.INSTANCE.getInstance().displayImage(
                            country.countryFlagUrl(), holder.countryFlag);
                }
            }

            // Set only inside this non-null owner branch, because openOwnerProfile reads
            // getOwner() without checking it.
            holder.itemContainer.setOnClickListener(view -> openOwnerProfile(roomInfo, view));

            if (roomInfo.getOwner().hasBadge()){
                holder.vipBadge.setVisibility(View.VISIBLE);
                // The badge URL comes from the online config for badge type 1 and the owner's
                // badge level.
                ImageLoadUtil.INSTANCE.getInstance().displayImage(OnlineConfig.getInstance()
                        .getBadgeUrl(1, roomInfo.getOwner().badgeLevel()), holder.vipBadge);
            }
        } else {
            holder.avatarImage.setImageDrawable(null);
            holder.ownerName.setText("");
            holder.ownerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.itemContainer.setOnClickListener(null);
        }

        String timeText;
        // Live type 1 shows a formatted lesson count. Other types join the raw duration to a
        // suffix string, so a duration of 45 gives "45" followed by that suffix.
        if (roomInfo.getLiveType() == 1) {
            timeText = mContext.getString(R.string.c0, roomInfo.getLessonCount());
        } else {
            timeText = roomInfo.getDuration() + mContext.getString(R.string.g0);
        }

        holder.categoryText.setText(roomInfo.getCategoryName());
        // Free rooms show a fixed label. Paid rooms show a prefix string joined to priceNumberStr,
        // and the text colour below follows the same isFree test.
        holder.priceText.setText(roomInfo.isFree() ? mContext.getString(R.string.X)
                : mContext.getString(R.string.q0) + roomInfo.priceNumberStr());
        holder.durationText.setText(timeText);

        if (roomInfo.isFree()) {
            holder.priceText.setTextColor(mContext.getResources().getColor(R.color.f));
        } else {
            holder.priceText.setTextColor(mContext.getResources().getColor(R.color.h));
        }

        holder.getClickView().setOnClickListener(view -> openRoom(roomInfo, view));
    }

    /**
     * Sends the owner's id and a type of 2 when the owner has role 2, or 1 otherwise, to the
     * "/user/:type/:id" route. It requires the adapter's context to be an Activity, or the cast
     * throws ClassCastException.
     */
    private void openOwnerProfile(RoomInfo roomInfo, View view){
        Param param = new Param();
        param.put("id", roomInfo.getOwner().id());
        param.put("type", roomInfo.getOwner().hasRole(2) ? 2 : 1);
        RouterConstants.INSTANCE.openUrl((Activity)mContext, "/user/:type/:id", param);
    }

    /**
     * Logs the analytics event only when a key was set. Live rooms open the anchor screen for
     * their owner and the audience screen for anyone else, passing the whole RoomInfo. Every other
     * status opens the detail screen with just the room id.
     */
    private void openRoom(RoomInfo roomInfo, View view) {
        if (!TextUtils.isEmpty(mUMAnalyticsKey)) {
            UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        }

        if (roomInfo.getStatus() == RoomInfo.Status.kLive) {
            if (roomInfo.getOwnerId() == AccountImpl.getImpl().getUserId()) {
                ARouter.getInstance().build("/livecast/directbroadcasting/anchor")
                        .withSerializable("RoomInfo", roomInfo)
                        .navigation();
            } else {
                // FLAG_ACTIVITY_CLEAR_TOP brings back an audience screen already in the task
                // instead of stacking a second one. The postcard's group is set to "audience"
                // before navigating.
                Postcard card = ARouter.getInstance().build("/livecast/directbroadcasting/audience")
                        .withSerializable("RoomInfo", roomInfo)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                card.setGroup("audience");
                card.navigation();
            }
        } else {
            ARouter.getInstance().build("/livecast/directbroadcasting/detail")
                    .withLong("room_id", roomInfo.getRoomId())
                    .navigation();
        }
    }

    /**
     * Holds direct references to one row's views. It is filled once in getItemView and rewritten
     * on every bind.
     */
    static class ViewHolder{
        View statusBackground;
        public TextView statusText;
        public TextView titleText;
        TextView playCountText;
        TextView categoryText;
        TextView enrollTag;
        TextView durationText;
        public TextView ownerName;
        TextView priceText;
        ImageView previewImage;
        ImageView countryFlag;
        ImageView vipBadge;
        ImageView avatarImage;
        View itemContainer;

        private View clickView;

        View getClickView() {
            return clickView;
        }

        void setClickView(View clickView) {
            this.clickView = clickView;
        }
    }
}
