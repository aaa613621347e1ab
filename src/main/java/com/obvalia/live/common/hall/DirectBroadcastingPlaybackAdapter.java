/*
 * Binds each RoomInfo of a paged list to a grid cell showing a cover, status badge, counts, tag,
 * price and a title that can highlight a search keyword. getItemView inflates a cell and stores a
 * ViewHolder as its tag. onBindViewHolder fills that holder for one position and wires the cell's
 * click target to openRoom. openRoom logs an analytics event, then routes through ARouter to a
 * detail, anchor or audience page depending on the room's status and owner. The playbackMode and
 * keyword fields change how later binds draw the badge and the title.
 */
package com.obvalia.live.common.hall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.widgets.VoiceProcessWavingView;
import com.obvalia.utils.AndroidPlatformUtil;

public class DirectBroadcastingPlaybackAdapter extends BaseListAdapter2<DirectBroadcastingPlaybackAdapter.ViewHolder, RoomInfo> {

    /**
     * When false, the status badge is hidden and only the play count is shown;
     * BoughtDirectBroadcastingFragment sets it to true.
     */
    private boolean playbackMode = false;
    /**
     * Matched case-insensitively against titles; a null or empty value turns highlighting off.
     */
    private String keyword;

    public DirectBroadcastingPlaybackAdapter(Context context, BaseList list) {
        super(context, list);
    }

    /**
     * Holds the views of one inflated cell so binds don't search the view tree again. clickTarget
     * is private and is reached only through the two static helpers.
     */
    static class ViewHolder {
        public TextView statusView;
        View backgroundView;
        TextView playCountView;
        TextView enrollView;
        ImageView coverImage;
        VoiceProcessWavingView wavingView;
        public TextView titleView;
        public TextView priceView;
        TextView tagView;
        private View clickTarget;


        static View getClickTarget(ViewHolder holder) {
            return holder.clickTarget;
        }

        static void setClickTarget(ViewHolder holder, View clickTarget) {
            holder.clickTarget = clickTarget;
        }
    }

    /**
     * Logs the click with the key and tag given through setUMAnalytics before navigating. Any
     * status other than kLive goes to the detail route with only the room id. A live room goes to
     * the anchor route when its owner id equals the current account's uid, and to the audience
     * route otherwise; both live routes carry the whole RoomInfo as a Serializable extra.
     */
    private void openRoom(RoomInfo roomInfo, View view) {
        UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag);
        if (roomInfo.getStatus() != RoomInfo.Status.kLive) {
            //详情页
            ARouter.getInstance().build("/livecast/directbroadcasting/detail")
                    .withLong("room_id", roomInfo.getRoomId())
                    .navigation();
        } else {
            //直播页面
            if (roomInfo.getOwnerId() == AccountImpl.getImpl().getUid()) {
                //房主
                ARouter.getInstance().build("/livecast/directbroadcasting/anchor")
                        .withSerializable("RoomInfo", roomInfo).navigation();
            } else {
                //听众
                Postcard postcard = ARouter.getInstance().build("/livecast/directbroadcasting/audience")
                        .withSerializable("RoomInfo", roomInfo)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // ARouter normally takes a route's group from the first path segment; this puts
                // the postcard in the "audience" group, so lookup uses that group instead.
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an audience page already in
                // the task.
                postcard.setGroup("audience");
                postcard.navigation();
            }
        }
    }

    /**
     * Inflates the cell layout without attaching it, caches its child views in a new ViewHolder,
     * and stores the holder as the view's tag for later binds.
     */
    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.q, parent, false);

        holder.statusView = view.findViewById(R.id.X0);
        holder.backgroundView = view.findViewById(R.id.z1);
        holder.playCountView = view.findViewById(R.id.y0);
        holder.enrollView = view.findViewById(R.id.z0);
        holder.titleView = view.findViewById(R.id.e1);
        holder.priceView = view.findViewById(R.id.N0);
        holder.tagView = view.findViewById(R.id.F0);
        holder.coverImage = view.findViewById(R.id.d0);
        holder.wavingView = view.findViewById(R.id.K1);

        // Taps are taken on this child view rather than the whole cell; onBindViewHolder attaches
        // the listener to it.
        ViewHolder.setClickTarget(holder, view.findViewById(R.id.k0));

        // Sets a shadow with radius 1, no horizontal offset and a 2-pixel downward offset. It is
        // set once per inflated cell because it doesn't vary with the item.
        holder.enrollView.setShadowLayer(1, 0, 2, mContext.getResources().getColor(R.color.b));

        view.setTag(holder);

        return view;
    }

    @Override
    protected void onBindViewHolder(int position, final ViewHolder holder) {
        // A missing holder leaves the cell as it was.
        if (null == holder) {
            return;
        }

        final RoomInfo roomInfo = getItem(position);
        final String prefaceStr = roomInfo.getPrefaceStr();
        // The cover load is deferred to the next pre-draw, when coverImage has been laid out, and
        // uses corners of 4dp converted to pixels. The listener removes itself on its first call
        // so the image loads only once.
        holder.coverImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(prefaceStr, holder.coverImage,
                                AndroidPlatformUtil.dpToPx(4, mContext));
                        holder.coverImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

        // Cells are reused, so the waving animation is stopped and hidden on every bind; only the
        // live branch below turns it back on.
        holder.wavingView.setVisibility(View.GONE);
        holder.wavingView.stopWaving();

        // The branches are checked in order: processing, live, not yet started, then ended. A room
        // whose video is still processing therefore shows the processing badge even if its status
        // is kLive.
        if (playbackMode) {
            if (roomInfo.isVideoInProcessing()) {
                holder.backgroundView.setBackgroundResource(R.drawable.h);
                holder.statusView.setTextColor(mContext.getResources().getColor(R.color.d));
                holder.statusView.setText(mContext.getString(R.string.T));
                holder.playCountView.setText(mContext.getString(R.string.y,
                        roomInfo.getPlayCount()));
            } else if (roomInfo.getStatus() == RoomInfo.Status.kLive) {
                //直播中
                holder.backgroundView.setBackgroundResource(R.drawable.j);

                holder.statusView.setTextColor(mContext.getResources().getColor(R.color.k));
                holder.statusView.setText(mContext.getString(R.string.F));

                // Live rooms show the online count in place of the play count.
                holder.playCountView.setText(mContext.getString(R.string.G,
                        roomInfo.getOnlineCount()));

                holder.wavingView.setVisibility(View.VISIBLE);
                holder.wavingView.startWaving();
            } else if (roomInfo.getStatus() != RoomInfo.Status.kStopped && !roomInfo.showStop()) {
                //未开始
                holder.backgroundView.setBackgroundResource(R.drawable.l);

                holder.statusView.setTextColor(mContext.getResources().getColor(R.color.g));
                holder.statusView.setText(roomInfo.getStartTimeStr());

                holder.playCountView.setText(mContext.getString(R.string.y,
                        roomInfo.getPlayCount()));

            } else {
                //已结束
                if (roomInfo.canLPlayback()) {
                    //可以回放
                    holder.backgroundView.setBackgroundResource(R.drawable.e);

                    holder.statusView.setTextColor(mContext.getResources().getColor(R.color.k));
                    holder.statusView.setText(mContext.getString(R.string.n0));
                } else {
                    holder.backgroundView.setBackgroundResource(R.drawable.h);

                    holder.statusView.setTextColor(mContext.getResources().getColor(R.color.d));
                    holder.statusView.setText(mContext.getString(R.string.x));
                }

                holder.playCountView.setText(mContext.getString(R.string.y,
                        roomInfo.getPlayCount()));
            }
        } else {
            // Outside playback mode, the badge view is hidden and only the play count is filled
            // in.
            holder.backgroundView.setVisibility(View.GONE);
            holder.playCountView.setText(mContext.getString(R.string.y,
                    roomInfo.getPlayCount()));
        }
        // The match compares upper-cased copies. The highlight start comes from the upper-cased
        // title and the length from the keyword. For title "Java Basics" and keyword "bas", "JAVA
        // BASICS" contains "BAS" at index 5, so characters 5 to 7 of the original title, "Bas",
        // get colored.
        if (!TextUtils.isEmpty(keyword) && roomInfo.getTitle().toUpperCase().contains(keyword.toUpperCase())) {
            holder.titleView.setText(SpanUtils.setColorSpan(roomInfo.getTitle().toUpperCase().indexOf(keyword.toUpperCase()),
                    keyword.length(), roomInfo.getTitle(), mContext.getResources().getColor(R.color.f)));
        } else {
            holder.titleView.setText(roomInfo.getTitle());
        }

        // The listener is replaced on each bind and captures this position's roomInfo, so a reused
        // cell opens the room it currently shows.
        ViewHolder.getClickTarget(holder).setOnClickListener(view -> {
            openRoom(roomInfo, view);
        });

        if (roomInfo.isEnroll()) {
            holder.enrollView.setVisibility(View.VISIBLE);
        } else {
            holder.enrollView.setVisibility(View.GONE);
        }

        // A liveType of 1 takes precedence over isGood(). A cell matching neither has its tag
        // hidden, so a reused cell doesn't keep an old tag.
        if (roomInfo.getLiveType() == 1) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setBackgroundResource(R.drawable.b);
            holder.tagView.setTextColor(mContext.getResources().getColor(R.color.e));
            holder.tagView.setText(R.string.E);
        } else if (roomInfo.isGood()) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setBackgroundResource(R.drawable.c);
            holder.tagView.setTextColor(mContext.getResources().getColor(R.color.g));
            holder.tagView.setText(R.string.D);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        // Free rooms show a fixed label; any other room shows a prefix string joined to
        // priceNumberStr().
        if (roomInfo.isFree()) {
            holder.priceView.setText(mContext.getString(R.string.X));
            holder.priceView.setTextColor(mContext.getResources().getColor(R.color.f));
        } else {
            holder.priceView.setText(mContext.getString(R.string.q0)+roomInfo.priceNumberStr());
            holder.priceView.setTextColor(mContext.getResources().getColor(R.color.g));
        }
    }

    /**
     * Does not notify the adapter, so cells already bound keep their old highlighting until they
     * are bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Read only in onBindViewHolder, so it takes effect for rows bound after the call;
     * BoughtDirectBroadcastingFragment sets it right after constructing the adapter.
     */
    void setPlaybackMode(boolean playbackMode) {
        this.playbackMode = playbackMode;
    }
}
