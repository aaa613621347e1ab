/*
 * Shows the detail page of one live broadcast room. The page starts from intent extras, which hold
 * either a RoomInfo object or just a room id, fetches the full details through LiveApi, and fills
 * the header views, the join/playback button and a pager of one or two fragments. The
 * broadcastingInfo and enrollState fields are shared state: loadData and the purchase callbacks
 * change them, and the refresh methods read them to pick button text, status badge and visibility.
 * Join clicks, playback taps and catalog events all lead into playPlayback or an enrollment
 * request, which gate paid content behind a buy dialog or a direct purchase call. Comments are
 * written in a bottom CommentView that takes the join button's place while open, and added or
 * edited comments are pushed into the first fragment.
 */
package com.obvalia.livebroadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.option.PictureSelectOptions;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.livebroadcast.dialog.BuyDirectBroadcastingDialog;
import com.obvalia.livebroadcast.model.BroadcastingEvent;
import com.obvalia.livebroadcast.model.BroadcastingLesson;
import com.obvalia.livebroadcast.model.LiveCastEvent;
import com.obvalia.livebroadcast.model.RoomInfo;
import com.obvalia.livebroadcast.model.purchase.BroadcastingPurchasePresenter;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.ProductType;
import com.obvalia.pay.pay.RechargeActivity;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.FreeTalkService;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.talk.baseui.utils.comment.CommentView;
import com.obvalia.talk.baseui.utils.comment.api.CommentApi;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.toast.ToastUtil;

import lib.base.image.ImageLoader;
import lib.base.web.WebViewUtils;
import lib.social.comment.model.CommentItem;
import lib.social.comment.text.CommentTextProcessor;

import app.common.account.AccountManager;
import app.common.account.AccountManagerProvider;
import app.common.data.JsonResult;
import app.common.kit.base.activity.BaseActivity;
import app.common.kit.base.event.picture.PictureEventType;
import app.common.kit.base.presenter.BroadcastingPresenter;
import app.common.kit.base.web.WebUrlType;
import app.common.kit.base.web.route.UrlOpener;
import app.common.kit.model.user.RatingOwner;
import app.common.network.HttpEngine;
import app.common.stats.StatisticsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播详情页
 */

@Route(path = "/livecast/directbroadcasting/detail")
public class DirectBroadcastingDetailActivity extends BaseActivity<BroadcastingPresenter, ViewDataBinding> implements
        BroadcastingPurchasePresenter.PurchaseCallback, View.OnClickListener, LiveApi.BroadcastingApiCallback, CommentView.CommentViewListener {

    private ViewPagerFixed viewPager;
    private ViewPagerIndicator pagerIndicator;
    private android.view.View indicatorDivider;
    /**
     * Fixed at two titles, detail and schedule; the fragments array below takes its initial size
     * of two from this length.
     */
    private String[] tabTitles = new String[2];
    /**
     * Slot 0 holds the detail fragment and slot 1 the catalog fragment. For type 0 rooms,
     * refreshTabs replaces this with a one-element array. The adapter reads this field on every
     * call, so it sees the replacement.
     */
    private androidx.fragment.app.Fragment[] fragments = new androidx.fragment.app.Fragment[tabTitles.length];
    /**
     * Created in initViews and null before that, which is why refreshTabs checks it before use.
     */
    private q pagerAdapter;

    private CommentView commentView;

    //直播信息
    private RoomInfo broadcastingInfo;
    //正在播放的回放课程id
    private long playbackLessonId;
    //直播间id
    private long roomId;

    /**
     * Shared instance; purchases started through it report back to this activity's
     * PurchaseCallback methods.
     */
    private BroadcastingPurchasePresenter purchasePresenter;
    private AccountManager accountManager;
    //报名状态：0 未报名，1已报名
    private int enrollState;
    /**
     * Its text and visibility are rewritten by refreshJoinButton, by both purchase paths and by
     * the live-state events in onEventMainThread.
     */
    private Button joinButton;
    private TextView promptText;

    private ImageView prefaceImage;
    private TextView titleText;
    private TextView priceText;
    private TextView durationText;
    private TextView enrolledText;
    private View startTimeLayout;
    private TextView startAtText;
    private TextView statusText;

    /**
     * Its visibility is set twice per refresh: first by refreshPlaybackEntry, then again by
     * refreshViews.
     */
    private ImageView playbackImage;

    private Button shareButton;
    /**
     * Read from the "hidePanel" extra; when true and the room has no playback, refreshJoinButton
     * hides the join button.
     */
    private boolean hidePanel = false;

    /**
     * Read from the "refer_id" extra, defaulting to 0, and passed unchanged to every purchase
     * request.
     */
    private long referId;

    /**
     * 填充视图
     */
    private void refreshViews(HashMap<Long, RatingOwner> endComments, ArrayList<Long> ids) {
        // Skipped until a room exists, for example when the page was opened with only a room id
        // and loadData has not returned yet. Both maps may be null when called from initViews.
        if (broadcastingInfo == null) {
            return;
        }
        refreshInfoViews(endComments, ids);
        // Owners get the "more" icon, whose tap opens the share/edit/delete sheet in
        // onNavBarRightViewClick; other users get a share icon, which shares directly.
        if (isOwner()) {
            getMNavBar().setRightImageResource(R.drawable.more);
        } else {
            getMNavBar().setRightImageResource(R.drawable.img_navbar_share);
        }
        refreshJoinButton();

        // This runs after refreshInfoViews, so it overrides the visibility refreshPlaybackEntry
        // gave the playback image; the room's playback state and isPlaybackVisible decide the final state.
        if (isPlaybackVisible() && (broadcastingInfo.hasPlayback() || broadcastingInfo.isReplayable())) {
            playbackImage.setVisibility(android.view.View.VISIBLE);
        } else {
            playbackImage.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Fills the header from broadcastingInfo, then runs status, playback entry, tabs and fragment
     * data in that order. The share button is shown only for paid rooms.
     */
    private void refreshInfoViews(HashMap<Long, RatingOwner> endComments, ArrayList<Long> ids) {
        if (broadcastingInfo == null) {
            return;
        }

        if (broadcastingInfo.isFree()) {
            shareButton.setVisibility(android.view.View.GONE);
        } else {
            shareButton.setVisibility(android.view.View.VISIBLE);
        }
        ImageLoader.instance().load(broadcastingInfo.getCoverUrl(), prefaceImage);

        titleText.setText(broadcastingInfo.getTitle());

        // Type 1 rooms are shown with a lesson count plus duration through one format string; any
        // other type shows the duration followed by the minutes unit.
        if (broadcastingInfo.getType() == 1) {
            durationText.setText(getString(R.string.live_schedule_lesson_count2, broadcastingInfo.getLessonCount(), broadcastingInfo.getDuration()));
        } else {
            durationText.setText(broadcastingInfo.getDuration() + getString(R.string.mins_unit));
        }

        if (broadcastingInfo.isFree()) {
            priceText.setText(getString(R.string.free));
            priceText.setTextColor(getResources().getColor(R.color.main_green));
        } else {
            // Paid rooms show the currency unit string followed by getPriceText, in yellow; free
            // rooms show the free label in green.
            priceText.setText(getString(R.string.rmb_unit) + broadcastingInfo.getPriceText());
            priceText.setTextColor(getResources().getColor(R.color.main_yellow));
        }
        // Adds a shadow of radius 1 offset 2 downward so the enrolled badge reads over the cover
        // image.
        enrolledText.setShadowLayer(1.f, 0.f, 2.f, this.getResources().getColor(R.color.black_40));
        if (broadcastingInfo.isEnrolled()) {
            enrolledText.setVisibility(android.view.View.VISIBLE);
        } else {
            enrolledText.setVisibility(android.view.View.GONE);
        }

        // The second start-time label is shown only for rooms with playback, although
        // refreshStatus sets its text in every case.
        if (broadcastingInfo.hasPlayback()) {
            startAtText.setVisibility(android.view.View.VISIBLE);
        } else {
            startAtText.setVisibility(android.view.View.GONE);
        }

        refreshStatus();
        refreshPlaybackEntry();
        refreshTabs();
        refreshFragmentData(endComments, ids);
    }

    //刷新title的显示
    private void refreshTabs() {
        // Type 0 rooms get a single page: the detail fragment is kept, the catalog slot is
        // dropped, and the tabs are hidden. For example, after this the adapter's count becomes 1,
        // so an indicator tap on position 1 is ignored by the check in registerListeners.
        if (broadcastingInfo.getType() == 0) {
            indicatorDivider.setVisibility(android.view.View.GONE);
            pagerIndicator.setVisibility(View.GONE);
            androidx.fragment.app.Fragment fragment = fragments[0];
            fragments = new androidx.fragment.app.Fragment[1];
            fragments[0] = fragment;

            if (pagerAdapter != null) {
                pagerAdapter.j();
            }

        } else {
            indicatorDivider.setVisibility(android.view.View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
            // Other types keep both tabs, and the catalog fragment receives the current room so
            // its lesson list matches the header.
            if (fragments != null && fragments[1] != null && fragments[1] instanceof BroadcastingCatalogFragment) {
                ((BroadcastingCatalogFragment) fragments[1]).setBroadcastingInfo(broadcastingInfo);
            }

        }
    }

    /**
     * Same as launchWithPanel with the panel left showing.
     */
    public static void launch(Context context, RoomInfo broadcastingInfo) {
        launchWithPanel(context, broadcastingInfo, false);
    }

    /**
     * Sends the playback-entry statistic before starting when the room already has playback. It
     * passes the room under "broadcasting_info" and the flag under "hidePanel", which initData
     * reads back.
     */
    public static void launchWithPanel(Context context, RoomInfo broadcastingInfo, boolean hidePanel) {
        if (broadcastingInfo.hasPlayback()) {
            StatisticsUtil.onEvent(context, "playback", "有回放的直播详情页面进入");
        }
        Intent intent = new Intent(context, DirectBroadcastingDetailActivity.class);
        intent.putExtra("broadcasting_info", broadcastingInfo);
        intent.putExtra("hidePanel", hidePanel);
        context.startActivity(intent);
    }

    /**
     * Compares the signed-in user id with the room owner's id. With no room loaded the comparison
     * is against 0.
     */
    private boolean isOwner() {
        long userId = accountManager.getUserId();
        return userId == (broadcastingInfo != null ? broadcastingInfo.getOwnerId() : 0);
    }

    /**
     * True only for a non-owner who is not enrolled in a paid room; it needs broadcastingInfo to
     * be non-null.
     */
    private boolean canBuy() {
        return !(isOwner() || broadcastingInfo.isEnrolled() || broadcastingInfo.isFree());
    }

    private void loadData() {
        // Uses the room object's id when one exists and otherwise the id from the "room_id" extra.
        LiveApi.getBroadcastingDetail(this, broadcastingInfo == null ? roomId : broadcastingInfo.getRoomId(), task -> {
            HttpEngine.HttpResponse httpResponse = task.response;
            if (httpResponse.success) {
                ArrayList<Long> ids = new ArrayList<>();
                HashMap<Long, RatingOwner> endComments = new HashMap<>();

                // The "ent" object carries the enroll state, the room info and the enrollers' ids.
                // The "ext" object below carries user records used as the rating owners.
                if (httpResponse.data.has("ent")) {
                    JSONObject json = httpResponse.data.optJSONObject("ent");
                    // optInt yields 0 when "enroll" is absent, so a missing value reads as not
                    // enrolled.
                    enrollState = json.optInt("enroll");

                    // When the page was opened by id only, the first response creates the room and
                    // sends the same playback-entry statistic that launchWithPanel sends for a
                    // known room.
                    if (broadcastingInfo == null) {
                        broadcastingInfo = new RoomInfo();
                        broadcastingInfo.parse(json.optJSONObject("info"));
                        if (broadcastingInfo.hasPlayback()) {
                            StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "playback", "有回放的直播详情页面进入");
                        }
                    } else {
                        broadcastingInfo.parse(json.optJSONObject("info"));
                    }

                    if (json.has("enrollers")) {
                        JSONArray per = json.optJSONArray("enrollers");
                        if (per != null && per.length() > 0) {
                            for (int i = 0; i < per.length(); ++i) {
                                // Ids are kept in array order; optLong yields 0 for an entry that
                                // is not a number.
                                ids.add(per.optLong(i));
                            }
                        }
                    }
                }

                if (httpResponse.data.has("ext")) {
                    JSONObject jsonExt = httpResponse.data.optJSONObject("ext");

                    if (jsonExt != null && jsonExt.has("users")) {
                        JSONArray per = jsonExt.optJSONArray("users");
                        if (per != null && per.length() > 0) {
                            for (int i = 0; i < per.length(); ++i) {
                                RatingOwner endComment = new RatingOwner();
                                endComment.parse(per.optJSONObject(i));
                                // Keyed by user id, so a later record with the same id replaces an
                                // earlier one.
                                endComments.put(endComment.getUserId(), endComment);
                            }
                        }
                    }

                    // If the owner is not among the "users" records, ratingOwner is null and
                    // setOwner receives null. Otherwise the owner's record also gets the
                    // "curriculumcn" count, defaulting to 0.
                    RatingOwner ratingOwner = endComments.get(broadcastingInfo.getOwnerId());
                    if (ratingOwner != null) {
                        ratingOwner.setCurriculumCount(jsonExt.optInt("curriculumcn"));
                    }

                    broadcastingInfo.setOwner(ratingOwner);
                }
                refreshViews(endComments, ids);
                // The flag keeps the page-entry statistic to a single send per activity instance,
                // even when loadData runs again after an edit returns with request code 1000.
                if (!hasReportedPageView) {
                    hasReportedPageView = true;

                    if (broadcastingInfo.getType() == 1) {
                        StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "Series_Live_Class", "页面进入");
                    } else {
                        StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "tab_live_cast_detail", "页面进入");
                    }
                }
            } else {
                ToastUtil.show(httpResponse.errMsg());
            }
        });
    }

    /**
     * Reset to false in initData and set the first time a detail response succeeds.
     */
    private boolean hasReportedPageView = false;

    //刷新fragment的数据
    private void refreshFragmentData(HashMap<Long, RatingOwner> endComments, ArrayList<Long> ids) {
        // Only acts when slot 0 holds a BroadcastingDetailFragment; the enrolled flag passed on is
        // enrollState == 1.
        if (fragments != null && fragments[0] != null && fragments[0] instanceof BroadcastingDetailFragment) {
            ((BroadcastingDetailFragment) fragments[0]).setData(broadcastingInfo, endComments, ids, enrollState == 1);
        }
    }

    /**
     * 打开分享面板
     */
    private void openShare() {
        // Does nothing without a room. Otherwise it opens the share screen with 0 as the third
        // argument, like the share button.
        if (broadcastingInfo == null) {
            return;
        }
        DirectBroadcastingShareActivity.startShare(this, broadcastingInfo, 0);
    }

    private boolean isPlaybackVisible() {
        // google play 没有回放按钮
        return !canBuy() || !"googleplay".equals(ChannelManager.instance().getChannel());
    }

    /**
     * 播放回放
     */
    private void playPlayback(long lessonId) {
        StatisticsUtil.onEvent(this, "playback", "点击观看回放");
        // Playback is refused while a free-talk call is active or while the user is broadcasting
        // live. A null service skips the call check.
        FreeTalkService freeTalkService = (FreeTalkService) ARouter.getInstance().build("/talk/service/freetalk").navigation();
        if (freeTalkService != null && freeTalkService.isInCall()) {
            ToastUtil.show(R.string.playback_denied_when_calling);
            return;
        }
        if (LiveCastEvent.instance().isLiving()) {
            ToastUtil.show(R.string.playback_denied_when_living);
            return;
        }
        // Remembered so that onPurchaseSuccess, or the retry after a direct purchase, can open the
        // lesson that was asked for.
        playbackLessonId = lessonId;

        if (canBuy()) {
            StatisticsUtil.onEvent(this, "playback", "付费弹窗弹出");
            if (broadcastingInfo.hasPlayback()) {
                // tipStr embeds cancelStr through the format string; indexOf finds its start so
                // that only that part becomes the link to the refund rules.
                String cancelStr = getString(R.string.cancel_lesson_tip_1);
                String tipStr = getString(R.string.buy_lesson_tip_1, cancelStr);
                BuyDirectBroadcastingDialog dlg = BuyDirectBroadcastingDialog.show(BaseApp.getApplication().getString(R.string.playback_pay_title),//弹窗标题
                        broadcastingInfo.getPrice(),
                        true, //是否可以使用优惠券
                        broadcastingInfo.getOwnerId(),//老师id
                        this,//dialog客户端回调
                        ProductType.Kind.kBuyDirectBroadcastingPlayback, new BuyDirectBroadcastingDialog.BuyDirectBroadcastingDialogListener() {
                            @Override
                            public void onPayRequested(double payValue) {
                                onRecharge(payValue);
                            }

                            @Override
                            public void onPayCancelled() {
                                onRechargeCancelled();
                            }

                            @Override
                            public void onCouponChoiceConfirmed(boolean usingCoupon, Coupon coupon) {
                                // A purchase is started here only when the user chose to use
                                // coupons. A combined coupon adds each sub-coupon's id, a single
                                // coupon adds its own id, and a null coupon leaves the list empty.
                                if (usingCoupon) {
                                    ArrayList<Long> couponIds = new ArrayList<>();
                                    if (coupon != null) {
                                        if (coupon.isCombined()) {
                                            for (Coupon c : coupon.getSubCoupons()) {
                                                couponIds.add(c.getCouponId());
                                            }
                                        } else {
                                            couponIds.add(coupon.getCouponId());
                                        }
                                    }
                                    // Results arrive in this activity's onPurchaseSuccess,
                                    // onPurchaseFailed and onBalanceNotEnough.
                                    purchasePresenter.buy(broadcastingInfo.getRoomId(), referId, couponIds, DirectBroadcastingDetailActivity.this);
                                }
                            }
                        });

                dlg.setConfirmColor(R.color.main_green);
                dlg.setAgreement(true, false,
                        SpanStyler.clickableText(tipStr.indexOf(cancelStr), cancelStr.length(),
                                tipStr,
                                getResources().getColor(R.color.text_color_clickable), true, view -> UrlOpener.open(DirectBroadcastingDetailActivity.this,
                                WebUrlType.kRefundRoleUrl.url(),
                                new JsonResult())));
            } else {
                // Without recorded playback, the room itself is bought as kBuyDirectBroadcasting.
                // On success the room is marked enrolled and playPlayback runs again with the
                // stored lesson id, so the same checks are repeated.
                LiveApi.buyBroadcasting(this, broadcastingInfo.getPrice(),
                        broadcastingInfo.isFree(),
                        referId,
                        broadcastingInfo.getRoomId(),
                        broadcastingInfo.getOwnerId(),
                        ProductType.Kind.kBuyDirectBroadcasting, DirectBroadcastingDetailActivity.this, task -> {
                            HttpEngine.HttpResponse httpResponse = task.response;
                            if (httpResponse.success) {
                                StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "Series_Live_Class", "点击观看回放后购买（成功才算）");
                                enrollState = 1;
                                broadcastingInfo.markEnrolled();
                                joinButton.setText(getString(R.string.direct_broadcasting_enter_btn));
                                playPlayback(playbackLessonId);
                            } else {
                                ToastUtil.show(httpResponse.errMsg());
                            }
                        });
            }
        } else {
            // Nothing to buy, so playback opens directly for the requested lesson.
            DirectBroadcastingPlaybackActivity.launch(this, broadcastingInfo, lessonId);
        }
    }

    private void refreshJoinButton() {
        if (broadcastingInfo == null) {
            return;
        }
        // Rooms with playback use the button for playback: it is hidden where isPlaybackVisible is
        // false, and otherwise reads as buy or start according to canBuy.
        if (broadcastingInfo.hasPlayback()) {
            if (isPlaybackVisible()) {
                joinButton.setVisibility(Button.VISIBLE);
                if (canBuy()) {
                    joinButton.setText(getString(R.string.direct_broadcasting_buy_playback));
                } else {
                    joinButton.setText(getString(R.string.direct_broadcasting_start_playback));
                }
            } else {
                joinButton.setVisibility(Button.GONE);
            }
        } else if (broadcastingInfo.getStatus() == RoomInfo.BroadcastingStatus.kStopped
                || hidePanel
                || broadcastingInfo.isExpired() && !isOwner()) {
            // Reached for stopped rooms, when hidePanel is set, or for expired rooms viewed by a
            // non-owner. Because && binds tighter than ||, an owner still sees the button on an
            // expired room.
            joinButton.setVisibility(Button.GONE);
        } else {
            joinButton.setVisibility(android.view.View.VISIBLE);
            // Live rooms and enrolled users get the enter text. With enrollState 0 the text
            // depends on isFree; any other enrollState value leaves the text unchanged.
            if (broadcastingInfo.getStatus() == RoomInfo.BroadcastingStatus.kLive || enrollState == 1) {
                joinButton.setText(getString(R.string.direct_broadcasting_enter_btn));
            } else if (enrollState == 0) {
                if (broadcastingInfo.isFree()) {
                    joinButton.setText(getString(R.string.direct_broadcasting_buy_free_btn));
                } else {
                    joinButton.setText(getString(R.string.direct_broadcasting_buy_btn));
                }
            }
        }
    }

    private void refreshPlaybackEntry() {
        // Shown when the room has recorded playback or is replayable; refreshViews may hide it
        // again afterwards.
        if (broadcastingInfo.hasPlayback() || broadcastingInfo.isReplayable()) {
            playbackImage.setVisibility(android.view.View.VISIBLE);
        } else {
            playbackImage.setVisibility(android.view.View.GONE);
        }

    }

    /**
     * Checks in priority order: video processing, then live, then stopped or expired, then
     * upcoming. Example: a stopped room with playback whose video is still processing gets the
     * gray processing badge, because that check runs first.
     */
    private void refreshStatus() {
        startAtText.setText(getString(R.string.direct_start_at, broadcastingInfo.getStartTimeText()));
        if (broadcastingInfo.isVideoProcessing()) {
            startTimeLayout.setBackgroundResource(R.drawable.livecast_bg_direct_broadcasting_status_gray);
            statusText.setTextColor(getResources().getColor(R.color.color_d0));
            statusText.setText(getString(R.string.direct_broadcasting_video_processing));
        } else if (broadcastingInfo.getStatus() == RoomInfo.BroadcastingStatus.kLive) {
            startTimeLayout.setBackgroundResource(R.drawable.livecast_bg_direct_broadcasting_status_orange);
            statusText.setTextColor(getResources().getColor(R.color.white));
            statusText.setText(getString(R.string.direct_broadcasting_live));
        } else if (broadcastingInfo.getStatus() == RoomInfo.BroadcastingStatus.kStopped
                || broadcastingInfo.isExpired()) {
            // Ended rooms show a blue replay badge when playback exists, and otherwise the gray
            // ended badge.
            if (broadcastingInfo.hasPlayback()) {
                startTimeLayout.setBackgroundResource(R.drawable.livecast_bg_corner_rb_rt_blue_12d5);
                statusText.setTextColor(getResources().getColor(R.color.white));
                statusText.setText(getString(R.string.playback_replay));
            } else {
                startTimeLayout.setBackgroundResource(R.drawable.livecast_bg_direct_broadcasting_status_gray);
                statusText.setTextColor(getResources().getColor(R.color.color_d0));
                statusText.setText(getString(R.string.direct_broadcasting_end_btn));
            }
        } else {
            // Upcoming rooms show a white badge with the start time in yellow.
            startTimeLayout.setBackgroundResource(R.drawable.livecast_bg_direct_broadcasting_status_white);
            statusText.setTextColor(getResources().getColor(R.color.main_yellow));
            statusText.setText(getString(R.string.direct_start_at, broadcastingInfo.getStartTimeText()));
        }
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    protected void showCommentDeleteSheet(CommentItem commentItem) {
        ArrayList<XCEditSheet.EditItem> items = new ArrayList<>();
        items.add(new XCEditSheet.EditItem(1, getString(R.string.delete)));
        // The single delete item is created with id 1; only a callback value of 1 sends the delete
        // request, and CommentDeleteCallback receives the activity and the comment.
        XCEditSheet.show(this, null, items, position -> {
            if (1 == position) {
                CommentApi.deleteComment(getCommentTargetId(), commentItem.getCommentId(), new CommentDeleteCallback(this, commentItem));
            }
        });
    }

    protected long getCommentTargetId() {
        // Comments belong to the room, identified by the loaded room's id or by the "room_id"
        // extra before the details arrive.
        return broadcastingInfo != null ? broadcastingInfo.getRoomId() : roomId;
    }

    @Override
    public void onAddPhotoClick() {
        // Hides the keyboard and opens the picker for one internal photo with request code 1001.
        // The selected paths come back through the kInnerPhotoSelected event, not
        // onActivityResult.
        AndroidVersion.hideSoftInput(this);
        PictureSelectOptions option = new PictureSelectOptions();
        option.maxCount = 1;
        option.multiSelect = false;
        option.selectType = PictureSelectOptions.SelectType.kInnerPhoto;
        SelectLocalPicturesActivity.launch(this, option, 1001);
    }

    @Override
    protected void getViews() {
        commentView = (CommentView) findViewById(R.id.cvComment);
        viewPager = (ViewPagerFixed) findViewById(R.id.id_stickynavlayout_viewpager);
        pagerIndicator = (ViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        indicatorDivider = findViewById(R.id.viewIndicatorDivider);
        // Both fragments are built here; the detail fragment receives whatever room object and
        // room id the extras gave, so either may be null or 0.
        fragments[0] = BroadcastingDetailFragment.newInstance(broadcastingInfo, roomId);
        fragments[1] = BroadcastingCatalogFragment.newInstance();

        joinButton = (Button) findViewById(R.id.btJoinRoom);
        promptText = (TextView) findViewById(R.id.tvPrompt);
        statusText = (TextView) findViewById(R.id.tvStartTime);
        startAtText = (TextView) findViewById(R.id.tvStartTime2);
        titleText = (TextView) findViewById(R.id.tvTitle);
        prefaceImage = (ImageView) findViewById(R.id.imvPreface);
        durationText = (TextView) findViewById(R.id.tvDuration);
        priceText = (TextView) findViewById(R.id.tvPrice);
        enrolledText = (TextView) findViewById(R.id.tvEnrolled);
        startTimeLayout = findViewById(R.id.vgStartTime);
        playbackImage = (ImageView) findViewById(R.id.imvPlayBack);

        shareButton = (Button) findViewById(R.id.btnShare);
    }

    @Override
    protected boolean initData() {
        // Returns false when there is neither a room object nor a non-zero room id. Otherwise it
        // resets the per-page state and fills both tab titles used by the indicator.
        hidePanel = getIntent().getBooleanExtra("hidePanel", false);
        broadcastingInfo = (RoomInfo) getIntent().getSerializableExtra("broadcasting_info");
        roomId = getIntent().getLongExtra("room_id", 0);
        referId = getIntent().getLongExtra("refer_id", 0);
        if (broadcastingInfo == null && roomId == 0) {
            return false;
        }
        hasReportedPageView = false;
        purchasePresenter = BroadcastingPurchasePresenter.instance();
        accountManager = AccountManagerProvider.accountManager();
        playbackLessonId = 0;
        tabTitles[0] = getString(R.string.live_schedule_detail);
        tabTitles[1] = getString(R.string.live_schedule_title);
        return true;

    }

    @Override
    protected void initViews() {
        promptText.setVisibility(android.view.View.GONE);
        // Runs before the adapter exists, so refreshTabs skips the adapter call at this point. The
        // refreshInfoViews call at the end repeats the refresh with the adapter in place.
        refreshViews(null, null);
        commentView.setPictureEnabled(false);
        pagerIndicator.setTitles(tabTitles);
        pagerIndicator.setIndicatorColor(getResources().getColor(R.color.main_yellow));

        // d returns the current length of fragments and t returns fragments[position], both read
        // from the field at call time.
        pagerAdapter = new q(getSupportFragmentManager()) {
            @Override
            public int d() {
                return fragments.length;
            }

            @Override
            public androidx.fragment.app.Fragment t(int position) {
                return fragments[position];
            }

        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);
        commentView.setVisibility(android.view.View.VISIBLE);
        refreshInfoViews(null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 comes from the edit screen, and an OK result reloads the details. An
        // OK result for 1001 simulates a join click, which sends the user through onClick again.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadData();
        } else if (RESULT_OK == resultCode) {
            if (1001 == requestCode) {
                joinButton.performClick();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the detail request right after base setup; until the response arrives,
        // broadcastingInfo may still be null.
        loadData();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // Handles events for picked photos, starting or deleting a comment, starting a lesson's
        // playback, and the live session's state; any other event goes to the base class.
        if (PictureEventType.kInnerPhotoSelected == event.getType()) {
            ArrayList<String> paths = (ArrayList<String>) event.getData();
            commentView.setImage(paths);
        } else if (event.getType() == BroadcastingEvent.kStartComment) {
            CommentItem comment = (CommentItem) event.getData();
            if (comment != null) {
                commentView.setCurrentComment(comment);
            }
            // Starting a comment swaps the join button for the comment box and opens the input; a
            // comment in the event data sets the current comment.
            joinButton.setVisibility(android.view.View.GONE);
            commentView.setVisibility(android.view.View.VISIBLE);
            commentView.showInput(this);
        } else if (event.getType() == BroadcastingEvent.kDeleteComment) {
            CommentItem comment = (CommentItem) event.getData();
            if (comment != null) {
                showCommentDeleteSheet(comment);
            }
        } else if (event.getType() == BroadcastingEvent.kStartPlayback) {
            // The event data is unboxed from Long. Playback starts only if that id matches one of
            // the room's lessons, while the statistic below is sent either way.
            long lessonId = (Long) event.getData();
            if (broadcastingInfo.getLessons() != null) {
                //判断一下是lessonId是否存在
                for (BroadcastingLesson lesson : broadcastingInfo.getLessons()) {
                    if (lesson.getLessonId() == lessonId) {
                        playPlayback(lessonId);
                        break;
                    }
                }
            }

            StatisticsUtil.onEvent(this, "Series_Live_Class", "观看回放按钮点击（课程安排内）");

        } else if (event.getType() == BroadcastingEvent.kLivePlaying) {
            // The button is disabled while the live session plays or closes, and is enabled again
            // with the enter text once kLiveClosed arrives.
            joinButton.setEnabled(false);
            joinButton.setText(R.string.direct_broadcasting_playing);
            Logger.log("直播进行中。。。");
        } else if (event.getType() == BroadcastingEvent.kLiveClosing) {
            joinButton.setEnabled(false);
            joinButton.setText(R.string.direct_broadcasting_closing);
            Logger.log("直播关闭中。。。");
        } else if (event.getType() == BroadcastingEvent.kLiveClosed) {
            joinButton.setEnabled(true);
            joinButton.setText(R.string.direct_broadcasting_enter_btn);
            Logger.log("直播已关闭。。。");
        } else {
            super.onEventMainThread(event);
        }
    }

    @Override
    public void onKeyboardStateChange(boolean isShow) {
        super.onKeyboardStateChange(isShow);
        // When the keyboard hides and the comment box is empty, the box is hidden and
        // refreshJoinButton restores the button; a draft keeps the box visible.
        if (!isShow) {
            commentView.onKeyboardHidden();
            if ((!commentView.hasContent())) {
                commentView.setVisibility(android.view.View.GONE);
                refreshJoinButton();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_detail;
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The chosen item is matched by comparing against the displayed strings. Edit opens with
        // request code 1000 so a save triggers a reload, and delete asks for confirmation and
        // shows a loading dialog before the request.
        if (isOwner()) {
            ArrayList<String> selects = new ArrayList<>();
            String shareText = getString(R.string.direct_broadcasting_share);
            String editText = getString(R.string.direct_broadcasting_edit);
            String deleteText = getString(R.string.delete);
            selects.add(shareText);
            selects.add(editText);
            selects.add(deleteText);

            XCActionSheet actionSheet = XCActionSheet.show(DirectBroadcastingDetailActivity.this, selects, item -> {
                if (item.equals(shareText)) {
                    openShare();
                } else if (item.equals(editText)) {
                    DirectBroadcastingEditActivity.startEdit(DirectBroadcastingDetailActivity.this,
                            broadcastingInfo,
                            1000);
                } else if (item.equals(deleteText)) {
                    AlertDialogUtil.show(getString(R.string.prompt), getString(R.string.direct_broadcasting_delete_confirm),
                            DirectBroadcastingDetailActivity.this, isConfirm -> {
                                if (isConfirm) {
                                    LoadingDialogUtil.show(DirectBroadcastingDetailActivity.this);
                                    LiveApi.deleteBroadcasting(broadcastingInfo.getRoomId(),
                                            new CommentDeleteResultCallback(DirectBroadcastingDetailActivity.this));
                                }
                            });
                }
            });
            actionSheet.setSupportImmersion(FeatureFlags.DeviceInfo.isImmersionSupported());
        } else {
            // Non-owners only get the share action.
            openShare();
        }
    }

    @Override
    protected void registerListeners() {
        commentView.setCommentViewListener(this);
        shareButton.setOnClickListener(this);
        // Moving to page 1, the schedule, hides the keyboard and the comment box; the indicator
        // follows scroll offsets.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                pagerIndicator.onPageScrolled(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "Series_Live_Class", "课程信息按钮点击");
                } else if (position == 1) {
                    AndroidVersion.hideSoftInput(DirectBroadcastingDetailActivity.this);
                    commentView.setVisibility(android.view.View.GONE);
                    StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "Series_Live_Class", "课程安排TAB点击");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerIndicator.setOnItemClick(position -> {
            // Ignores indicator taps beyond the adapter's count, for example position 1 when only
            // one page exists.
            if (pagerAdapter.d() > position) {
                viewPager.setCurrentItem(position, true);
            }
        });

        joinButton.setOnClickListener(this);
        playbackImage.setOnClickListener(this);
    }

    @Override
    public void onProcessText(String comment) {
        // Successfully processed text is put back into the comment box; a failure shows its
        // message as a toast.
        CommentTextProcessor.process(comment, new WebViewUtils.TextCallback() {
            @Override
            public void onSuccess(String comment) {
                commentView.setProcessedText(comment);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        // Rooms with playback play the room's playback lesson. Otherwise an owner opens the
        // broadcasting screen, a viewer of a live room or an enrolled viewer opens the player, and
        // enrollState 0 sends an enrollment request.
        if (R.id.btJoinRoom == id) {
            if (broadcastingInfo == null) {
                return;
            }
            if (broadcastingInfo.hasPlayback()) {
                playPlayback(broadcastingInfo.getPlaybackLessonId());
                return;
            }


            if (isOwner()) {
                DirectBroadcastingActivity.launchWithPermissions(this, broadcastingInfo);
            } else {
                if (broadcastingInfo.getStatus() == RoomInfo.BroadcastingStatus.kLive || enrollState == 1) {
                    DirectBroadcastingPlayerActivity.start(this, broadcastingInfo);
                } else if (enrollState == 0) {
                    StatisticsUtil.onEvent(this, "tab_live_cast_detail", "点击立即报名");
                    LiveApi.buyBroadcasting(this,
                            broadcastingInfo.getPrice(),
                            broadcastingInfo.isFree(),
                            referId,
                            broadcastingInfo.getRoomId(),
                            broadcastingInfo.getOwnerId(),
                            ProductType.Kind.kBuyDirectBroadcasting, DirectBroadcastingDetailActivity.this, result -> {
                                HttpEngine.HttpResponse httpResponse = result.response;
                                // On success the page marks the user enrolled, switches to the
                                // enter text and opens the share screen; the statistic name
                                // depends on whether the room is type 1.
                                if (httpResponse.success) {
                                    if (broadcastingInfo.getType() == 1) {
                                        StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "Series_Live_Class", "直接点击底部购买");
                                    } else {
                                        StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "tab_live_cast_detail", "报名成功");
                                    }
                                    enrollState = 1;
                                    joinButton.setText(getString(R.string.direct_broadcasting_enter_btn));
                                    openShare();
                                } else {
                                    ToastUtil.show(httpResponse.errMsg());
                                }
                            });
                }
            }


        } else if (R.id.imvPlayBack == id) {
            // The playback image uses the same path as the join button for rooms with playback.
            playPlayback(broadcastingInfo.getPlaybackLessonId());
        } else if (R.id.btnShare == id) {
            StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "tab_live_cast_detail", "分享有礼按钮点击");
            // Opens the same share screen as openShare, with 0 as the third argument.
            DirectBroadcastingShareActivity.startShare(this, broadcastingInfo, 0);
        }
    }

    @Override
    public void onCommentSubmit(CommentItem comment, String text, int product, String productTitle, ArrayList<String> imgUrls) {
        // The loading dialog is dismissed on both outcomes. A success hands the comment to
        // onCommentAdded and then clears the box.
        AndroidVersion.hideSoftInput(this);
        LoadingDialogUtil.show(this);
        CommentApi.addComment(getCommentTargetId(), comment, text, product, productTitle, new CommentApi.CommentApiCallback() {
            @Override
            public void onSuccess(CommentItem comment) {
                LoadingDialogUtil.dismiss(DirectBroadcastingDetailActivity.this);
                onCommentAdded(comment);
                commentView.clear();
            }

            @Override
            public void onFailure(String reason) {
                LoadingDialogUtil.dismiss(DirectBroadcastingDetailActivity.this);
                ToastUtil.show(reason);
            }
        });
    }

    protected void onCommentAdded(CommentItem commentItem) {
        // Adds the comment to the detail fragment, then hides the comment box and restores the
        // join button.
        if (fragments != null && fragments[0] != null && fragments[0] instanceof BroadcastingDetailFragment) {
            ((BroadcastingDetailFragment) fragments[0]).addComment(commentItem);
        }

        commentView.setVisibility(android.view.View.GONE);
        refreshJoinButton();
    }

    protected void onCommentUpdated(CommentItem commentItem) {
        // Only forwards the changed comment to the detail fragment when slot 0 holds one.
        if (fragments != null && fragments[0] != null && fragments[0] instanceof BroadcastingDetailFragment) {
            ((BroadcastingDetailFragment) fragments[0]).updateComment(commentItem);
        }
    }

    //以下为购买流程的回调
    @Override
    public void onRecharge(double currentAmount) {
        // Opens recharge for a result with request code 1001; an OK result replays the join click
        // in onActivityResult.
        StatisticsUtil.onEvent(this, "tab_live_cast_detail", "去充值按钮点击");
        RechargeActivity.openForResult(this, currentAmount, 1001);
    }

    @Override
    public void onBalanceNotEnough(long price, String purchasePrompt) {
        // The confirm button opens recharge without a request code, so returning from it does not
        // replay the join click.
        AlertDialogUtil dialog = AlertDialogUtil.show(purchasePrompt,
                DirectBroadcastingDetailActivity.this,
                isConfirm -> {
                    if (isConfirm) {
                        RechargeActivity.open(DirectBroadcastingDetailActivity.this);
                    }
                });

        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmText(getString(R.string.top_up));
        dialog.setConfirmTextColor(R.color.main_green);
    }

    @Override
    public void onPurchaseFailed(long productId, String errMsg) {
        // Only shows the error message; no state changes.
        ToastUtil.show(errMsg);
    }

    @Override
    public void onPurchaseSuccess(long lessonId) {
        // Marks the room enrolled, hides the join button and opens the lesson stored by
        // playPlayback in playbackLessonId.
        enrollState = 1;
        broadcastingInfo.markEnrolled();
        joinButton.setVisibility(Button.GONE);
        DirectBroadcastingPlaybackActivity.launch(DirectBroadcastingDetailActivity.this, broadcastingInfo, playbackLessonId);
    }

    @Override
    public void onRechargeCancelled() {
        // Only records the cancel statistic; the page state is left as it was.
        StatisticsUtil.onEvent(DirectBroadcastingDetailActivity.this, "tab_live_cast_detail", "去充值情况下取消按钮点击");
    }

}
