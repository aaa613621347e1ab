/*
 * Shows the detail page of a live broadcast room. It reads the room from the launching intent or
 * by id, asks the view model for fresh room data, and renders the cover, title, price, status and
 * a bottom action button. The button's label and visibility follow ownership, enrollment, playback
 * availability and build restrictions. Parsed responses flow from onRoomInfoLoaded through
 * refreshRoomViews and bindRoomInfo into the header views and two pager fragments, a course info
 * page and a schedule page. Taps and bus events drive enrollment, playback purchase, recharge and
 * routing, all sharing roomInfo, enrollState and pendingLessonId, so purchase callbacks rely on
 * playPlayback having stored the lesson to open.
 */
package com.obvalia.live.common.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.voice.AudioUploadOperation;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.web.callback.OnAudioUploaded;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.comment.Comment;
import com.obvalia.baselogic.comment.CommentView;
import com.obvalia.baselogic.comment.opertaion.CommentOperation;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.detail.interfaces.OnPlaybackBuyListener;
import com.obvalia.live.common.detail.viewmodel.DirectBroadcastingViewModel;
import com.obvalia.live.common.detail.viewmodel.OnDeleteDirectBroadcasting;
import com.obvalia.live.common.model.LivecastEventType;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.model.SeriesDirectBroadcastingLesson;
import com.obvalia.live.common.roombase.model.DirectBroadcastingManagerNew;
import com.obvalia.live.common.viewmodel.OnBuyDirectBroadcastingRecharge;
import com.obvalia.livebroadcast.R;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingDetailBinding;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback;
import com.obvalia.talk.baseservice.coupon.TradeCouponType;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.CouponDialogService;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播详情页
 */
@Route(path = "/livecast/directbroadcasting/detail")
public class DirectBroadcastingDetailActivity
        extends BaseBindingActivity<DirectBroadcastingViewModel, LivecastActivityDirectBroadcastingDetailBinding>
        implements OnPlaybackBuyListener, View.OnClickListener, OnBuyDirectBroadcastingRecharge, CommentView.CommentViewListener
{
    /**
     * Null until it is filled from the intent extra or created by the first successful load. Most
     * view updates dereference it, so they are meant to run only after one of those has happened.
     */
    private RoomInfo roomInfo;
    private Account account;
    /**
     * Fallback room id, used for loading and for getId while roomInfo is still null.
     */
    private long roomId;
    /**
     * Mirrors the server's enroll flag. 1 makes the button read as entering the room and 0 offers
     * enrollment; any other value leaves the button label as it was.
     */
    private int enrollState;
    /**
     * Forwarded unchanged to every enroll and playback purchase request made from this page.
     */
    private long referId;
    /**
     * Two fixed tab titles filled in initData. The fragments array starts with the same length but
     * may later be replaced by a one-element array for single rooms.
     */
    private final String[] titles = new String[2];
    private Fragment[] fragments = new Fragment[titles.length];
    private FragmentPagerAdapter adapter;
    /**
     * Read from the intent. When true, the action button stays hidden for rooms without playback,
     * whatever their status.
     */
    private boolean hidePanel = false;
    /**
     * Limits the page-enter analytics event to one send per activity, because the room is loaded
     * again after an edit returns.
     */
    private boolean hasTrackedPageView = false;
    /**
     * Lesson chosen in the last playPlayback call. The purchase callbacks read it so they can open
     * that same lesson once payment or enrollment succeeds.
     */
    private long pendingLessonId = 0;

    /**
     * Puts the room object under room_info for the share and edit pages. Each call builds a new
     * Param, so a caller can add its own keys without affecting others.
     */
    private Param buildRoomParam() {
        Param param = new Param();
        param.put("room_info", roomInfo);
        return param;
    }

    /**
     * True only when the viewer still has to pay and the build is the parent build or the Google
     * Play channel. In that mode the buy button and playback entry are hidden rather than offered.
     * It calls needsPurchase, so roomInfo must be non-null.
     */
    private boolean isRestrictedMode() {
        return needsPurchase() && (BaseApp.isParentBuild() || BaseApp.isGooglePlayChannel());
    }

    /**
     * Runs after each load and during view setup. It returns early while roomInfo is null, so the
     * call from initViews does nothing when the intent carried only an id. Owners get the
     * more-menu icon and everyone else a share icon, matching what onNavBarRightViewClick does.
     */
    private void refreshRoomViews(HashMap<Long, MemberInfo> users, ArrayList<Long> enrollers) {
        if (roomInfo == null) {
            return;
        }

        bindRoomInfo(users, enrollers);
        if (isOwner()) {
            mBindingView.navBar.setRightImageResource(R.mipmap.livecast_ic_more, getString(R.string.action_more));
        } else {
            mBindingView.navBar.setRightImageResource(R.mipmap.livecast_ic_share, getString(R.string.share));
        }
        updatePlaybackButton();
        updatePlaybackEntry();
    }

    /**
     * users and enrollers are null when called from initViews, or possibly empty lists after a
     * load; they are only passed on to the detail fragment.
     */
    private void bindRoomInfo(HashMap<Long, MemberInfo> users, ArrayList<Long> enrollers) {
        if (roomInfo == null) {
            return;
        }

        if (roomInfo.isFree()) {
            mBindingView.shareGift.setVisibility(View.GONE);
        } else {
            mBindingView.shareGift.setVisibility(View.VISIBLE);
        }
        ImageLoadUtil.INSTANCE.getInstance().displayImage(roomInfo.getPrefaceStr(), mBindingView.imgCover);
        mBindingView.tvTitle.setText(roomInfo.getTitle());

        // Live type 1 is shown as a series with lesson count and duration; every other type shows
        // only the duration followed by a unit string.
        if (roomInfo.getLiveType() == 1) {
            mBindingView.tvLessonInfo.setText(getString(R.string.livecast_series_lesson_info, roomInfo.getLessonCount(), roomInfo.getDuration()));
        } else {
            mBindingView.tvLessonInfo.setText(roomInfo.getDuration() + getString(R.string.livecast_duration_unit));
        }
        if (roomInfo.isFree()) {
            mBindingView.tvPrice.setText(getString(R.string.livecast_free));
            mBindingView.tvPrice.setTextColor(getResources().getColor(R.color.livecast_highlight));
        } else {
            mBindingView.tvPrice.setText(getString(R.string.livecast_price_prefix) + roomInfo.priceNumberStr());
            mBindingView.tvPrice.setTextColor(getResources().getColor(R.color.livecast_main));
        }
        mBindingView.tvEnrolled.setShadowLayer(1f, 0f, 2f, getResources().getColor(R.color.livecast_shadow));

        if (roomInfo.isEnroll()) {
            mBindingView.tvEnrolled.setVisibility(View.VISIBLE);
        } else {
            mBindingView.tvEnrolled.setVisibility(View.GONE);
        }

        // The start time line is shown only for rooms that can be played back.
        if (roomInfo.canLPlayback()) {
            mBindingView.tvStartTime.setVisibility(View.VISIBLE);
        } else {
            mBindingView.tvStartTime.setVisibility(View.GONE);
        }

        // Status, playback entry, tabs and the detail fragment are refreshed after the header
        // fields, so all of them read the same roomInfo state.
        updateStatusView();
        updatePlaybackEntry();
        updateFragmentTabs();
        updateDetailFragment(users, enrollers);
    }

    /**
     * Type 0 rooms keep only the course info page: the array is replaced by a one-element array
     * holding slot 0, and the adapter, whose count reads fragments.length, is told to refresh.
     * Other types show the tab strip and hand roomInfo to the schedule fragment.
     */
    private void updateFragmentTabs() {
        if (roomInfo.getLiveType() == 0) {
            mBindingView.tabDivider.setVisibility(View.GONE);
            mBindingView.tabIndicator.setVisibility(View.GONE);
            Fragment fragment = fragments[0];
            fragments = new Fragment[1];
            fragments[0] = fragment;
            // adapter is still null when this runs from initViews, because refreshRoomViews is
            // called before the adapter is built. The new array length is picked up when the
            // adapter is created.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            mBindingView.tabDivider.setVisibility(View.VISIBLE);
            mBindingView.tabIndicator.setVisibility(View.VISIBLE);
            if (fragments != null
                    && fragments[1] != null
                    && fragments[1] instanceof DirectBroadcastingDetailScheduleFragment) {
                ((DirectBroadcastingDetailScheduleFragment) fragments[1]).setRoomInfo(roomInfo);
            }
        }
    }

    /**
     * Compares the logged-in uid with the room owner; with no roomInfo it compares against 0.
     * account is assigned in initData, so this needs initData to have completed.
     */
    private boolean isOwner() {
        return account.getUid() == (roomInfo != null ? roomInfo.getOwnerId() : 0);
    }

    /**
     * Only action 1, the delete item built in showCommentMenu, is handled. On server success the
     * comment is removed from the detail fragment; on failure the server message is shown.
     */
    private void handleCommentAction(Comment comment, int actionId) {
        if (1 == actionId) {
            CommentOperation.deleteComment(this, getId(), comment.getCid(), new CommentOperation.OnDeleteComment() {
                @Override
                public void onDeleteFailed(String msg) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                }

                @Override
                public void onDeleteSuccess() {
                    onCommentRemoved(comment);
                }
            });
        }
    }

    /**
     * Returns Unit so it can serve as the callback of the Kotlin picture selection helper. The
     * paths are placed in a new ArrayList before they reach the comment view.
     */
    private Unit setPictures(List<String> pics) {
        mBindingView.commentView.setImage(new ArrayList<>(pics));
        return Unit.INSTANCE;
    }

    /**
     * On success the state is set to enrolled and the button is relabeled locally without
     * reloading, then the share page opens. The analytics label depends on whether the room is a
     * series.
     */
    private void onEnrollResult(HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            if (roomInfo.getLiveType() == 1) {
                UMAnalyticsHelper.onEvent(this, "Series_Live_Class", "直接点击底部购买");
            } else {
                UMAnalyticsHelper.onEvent(this, "tab_live_cast_detail", "报名成功");
            }
            enrollState = 1;
            mBindingView.btnAction.setText(getString(R.string.livecast_enter_room));
            share();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }

    /**
     * Receives the user's choice from the confirm dialog; false does nothing. The progress HUD
     * stays up until a delete callback arrives, and success closes this page.
     */
    private void deleteRoom(boolean isDelete) {
        if (isDelete) {
            XCProgressHUD.show(this);
            mViewModel.deleteDirectBroadcasting(roomInfo.getRoomId(), new OnDeleteDirectBroadcasting() {
                @Override
                public void onDeleteFailed(String msg) {
                    XCProgressHUD.dismiss(DirectBroadcastingDetailActivity.this);
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                }

                @Override
                public void onDeleteSuccess() {
                    XCProgressHUD.dismiss(DirectBroadcastingDetailActivity.this);
                    DirectBroadcastingDetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * The sheet reports the chosen label, so the action is picked by comparing it with the three
     * labels built in onNavBarRightViewClick. Edit passes requestCode 1000, which onActivityResult
     * answers by reloading the room.
     */
    private void handleMoreAction(String shateStr, String editStr, String deleteStr, String selStr) {
        if (selStr.equals(shateStr)) {
            share();
        } else if (selStr.equals(editStr)) {
            Param param = buildRoomParam();
            param.put("requestCode", 1000);
            RouterConstants.INSTANCE.openUrl(DirectBroadcastingDetailActivity.this,
                    "/livecast/directbroadcasting/edit", param);
        } else if (selStr.equals(deleteStr)) {

            SDAlertDlg.showConfirm(getString(R.string.livecast_delete_confirm),
                    getString(R.string.livecast_confirm), DirectBroadcastingDetailActivity.this,
                    (value) -> deleteRoom(value));
        }
    }

    /**
     * ent holds the enroll flag, the room info and the enroller ids; ext holds member profiles and
     * the owner's curriculum count. The first load creates roomInfo and sends the playback
     * analytics event once; later loads parse into the existing object. The owner's follow state
     * is pushed to FollowManager.
     */
    private void onRoomInfoLoaded(HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            ArrayList<Long> enrollers = new ArrayList<>();
            HashMap<Long, MemberInfo> users = new HashMap<>();

            if (task.result.data.has("ent")) {
                JSONObject jsonEnt = task.result.data.optJSONObject("ent");
                enrollState = jsonEnt.optInt("enroll");
                if (roomInfo == null) {
                    roomInfo = new RoomInfo();
                    roomInfo.parse(jsonEnt.optJSONObject("info"));
                    if (roomInfo.canLPlayback()) {
                        UMAnalyticsHelper.onEvent(this, "playback", "有回放的直播详情页面进入");
                    }
                } else {
                    roomInfo.parse(jsonEnt.optJSONObject("info"));
                }
                FollowManager.getInstance().setFollowed(roomInfo.getOwnerId(), roomInfo.isFollowed());

                if (jsonEnt.has("enrollers")) {
                    JSONArray enrollersArray = jsonEnt.optJSONArray("enrollers");
                    // An absent or empty array leaves enrollers as an empty list, so later code
                    // always receives a list after a load.
                    if (enrollersArray != null && enrollersArray.length() > 0) {
                        for (int i = 0; i < enrollersArray.length(); i++) {
                            enrollers.add(enrollersArray.optLong(i));
                        }
                    }
                }
            }

            if (task.result.data.has("ext")) {
                JSONObject jsonExt = task.result.data.optJSONObject("ext");
                if (jsonExt != null && jsonExt.has("users")) {
                    JSONArray array = jsonExt.optJSONArray("users");

                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // Profiles are keyed by id, so if the same id appears twice the last
                            // parsed profile wins.
                            MemberInfo info = new ServicerProfile().parseJson(array.optJSONObject(i));
                            users.put(info.id(), info);
                        }
                    }
                }
                // Looks up the owner among the parsed users and gives them the curriculum count;
                // if the owner is missing, setOwner receives null. This runs only when ext is
                // present, so without ext the owner set earlier is kept.
                final ServicerProfile ownProfile = (ServicerProfile) users.get(roomInfo.getOwnerId());
                if (ownProfile != null) {
                    ownProfile.setCurriculumCount(jsonExt.optInt("curriculumcn"));
                }
                roomInfo.setOwner(ownProfile);
            }
            // Views refresh even when ent or ext were missing, using empty collections.
            refreshRoomViews(users, enrollers);
            if (!hasTrackedPageView) {
                hasTrackedPageView = true;
                if (roomInfo.getLiveType() == 1) {
                    UMAnalyticsHelper.onEvent(this, "Series_Live_Class", "页面进入");
                } else {
                    UMAnalyticsHelper.onEvent(this, "tab_live_cast_detail", "页面进入");
                }
            }
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }

    /**
     * Ignores indices beyond the current page count. For example, tapping the second tab after a
     * single room has shrunk the pages to one does nothing.
     */
    private void selectPage(int index) {
        if (adapter.getCount() > index) {
            mBindingView.viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Used as the result callback of the enroll flow started from playPlayback for rooms without
     * playback. On success it marks the room enrolled and opens the lesson stored in
     * pendingLessonId.
     */
    private void onBuyPlaybackResult(HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            UMAnalyticsHelper.onEvent(this, "Series_Live_Class", "点击观看回放后购买（成功才算）");
            enrollState = 1;
            roomInfo.setEnrolled();
            mBindingView.btnAction.setText(getString(R.string.livecast_enter_room));
            playPlayback(pendingLessonId);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }

    /**
     * Example: a non-owner viewing a paid room they have not enrolled in gets true; being the
     * owner, being enrolled or a free room each give false. It dereferences roomInfo, so callers
     * must have one.
     */
    private boolean needsPurchase() {
        return !isOwner() && !roomInfo.isEnroll() && !roomInfo.isFree();
    }

    /**
     * Opens an ARouter page in the audience group with the lesson id and the room. Entering a live
     * room uses lesson 0.
     */
    private void openRoute(long lessonId, String path) {
        Postcard postcard = ARouter.getInstance().build(path)
                .withLong("lesson_id", lessonId)
                .withSerializable("RoomInfo", roomInfo);
        postcard.setGroup("audience");
        postcard.navigation();
    }

    /**
     * Prefers the id of the loaded room over the intent id; the response is handled in
     * onRoomInfoLoaded.
     */
    private void loadRoomInfo() {
        mViewModel.getDirectBroadcastingRoomInfo(roomInfo == null ? roomId : roomInfo.getRoomId(),
                this::onRoomInfoLoaded);
    }

    /**
     * The last argument tells the fragment whether the viewer is enrolled, derived as enrollState
     * == 1.
     */
    private void updateDetailFragment(HashMap<Long, MemberInfo> users, ArrayList<Long> enrollers) {
        if (fragments != null
                && fragments[0] != null
                && fragments[0] instanceof DirectBroadcastingDetailFragment) {
            ((DirectBroadcastingDetailFragment) fragments[0]).updateRoomInfo(
                    roomInfo, users, enrollers, enrollState == 1);
        }
    }

    private void share() {
        if (roomInfo != null) {
            RouterConstants.INSTANCE.openUrl(this, "/livecast/directbroadcasting/share", buildRoomParam());
        }
    }

    /**
     * The checks run in order. An active call or another entered room stops with a toast before
     * anything is stored. Then the lesson is remembered and payment is handled. Only rooms that
     * are free, owned or already enrolled open the playback page directly.
     */
    private void playPlayback(long lessonId) {
        UMAnalyticsHelper.onEvent(this, "playback", "点击观看回放");

        // 检查是否在通话中
        Param checkCallParam = new Param();
        checkCallParam.put("method", "isBusy");
        // Asks the call service through a route, with method isBusy, whether a call is running; a
        // true result stops playback.
        if (RouterConstants.INSTANCE.openUrl(this, "/freetalk/service/call/free", checkCallParam).getResult()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.livecast_busy_in_call);
            return;
        }

        if (DirectBroadcastingManagerNew.getInstance().isEnteredSomeRoom()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.livecast_already_in_room);
            return;
        }

        pendingLessonId = lessonId;

        // 检查是否需要购买
        if (needsPurchase()) {
            UMAnalyticsHelper.onEvent(this, "playback", "付费弹窗弹出");

            // Rooms with playback offer the coupon dialog with the price divided by 100, so 1990
            // becomes 19.9. If the dialog service cannot be obtained, the purchase runs straight
            // away with an empty coupon array.
            if (roomInfo.canLPlayback()) {
                // 可回放：弹出优惠券弹窗
                CouponDialogService service = (CouponDialogService) ARouter.getInstance()
                        .build("/pay/sercive/coupon/dialog")
                        .navigation();

                if (service != null) {
                    service.liveCastDialog(
                            this,
                            getString(R.string.livecast_buy_playback_title),
                            roomInfo.getPrice() / 100f,
                            true,
                            roomInfo.getOwnerId(),
                            TradeCouponType.BUY_LIVE_CAST_PLAYBACK,
                            new CouponDialogCallback() {
                                @Override
                                public void onDlgClicked(boolean confirmed, JSONArray coupons) {
                                    // Cancelling the dialog does nothing. Confirming buys with the
                                    // selected coupons and passes this activity as the purchase
                                    // listener.
                                    if (confirmed) {
                                        mViewModel.buyPlayback(roomInfo.getRoomId(), referId, coupons, DirectBroadcastingDetailActivity.this);
                                    }
                                }

                                @Override
                                public void onRecharge(double shortgoldcoin) {
                                    DirectBroadcastingDetailActivity.this.onRecharge(shortgoldcoin);
                                }

                                @Override
                                public void onCancelRecharge() {
                                    DirectBroadcastingDetailActivity.this.onCancelRecharge();
                                }
                            }
                    );
                } else {
                    mViewModel.buyPlayback(roomInfo.getRoomId(), referId, new JSONArray(), this);
                }
            } else {
                // 不可回放：走报名流程
                mViewModel.tryEnrollDirectBroadcastingRoom(this,
                        roomInfo.getPrice() / 100f,
                        roomInfo.isFree(),
                        referId,
                        roomInfo.getRoomId(),
                        roomInfo.getOwnerId(),
                        TradeCouponType.BUY_LIVE_CAST,
                        this,
                        this::onBuyPlaybackResult
                );
            }
            return;
        }

        // 已购买或者免费，直接跳转播放页面
        openRoute(lessonId, "/livecast/directbroadcasting/playback");
    }

    /**
     * Playback rooms hide the button in restricted mode and otherwise offer buy or watch. Other
     * rooms hide it when restricted, stopped, hidePanel is set, or the stop flag is shown to a
     * non-owner. The rest read enter room when live or enrolled, or an enroll label when
     * enrollState is 0. Example: an upcoming paid room with enrollState 0 shows the paid enroll
     * label.
     */
    private void updatePlaybackButton() {
        if (roomInfo == null) {
            return;
        }

        if (roomInfo.canLPlayback()) {
            if (isRestrictedMode()) {
                mBindingView.btnAction.setVisibility(View.GONE);
                return;
            }

            mBindingView.btnAction.setVisibility(View.VISIBLE);
            if (needsPurchase()) {
                // 可回放：显示购买文案
                mBindingView.btnAction.setText(getString(R.string.livecast_buy_playback));
            } else {
                // 已购买或免费：显示查看文案
                mBindingView.btnAction.setText(getString(R.string.livecast_watch_playback));
            }
            return;
        }

        if (isRestrictedMode()
                || roomInfo.getStatus() == RoomInfo.Status.kStopped
                || hidePanel
                || (roomInfo.showStop() && !isOwner())) {
            mBindingView.btnAction.setVisibility(View.GONE);
            return;
        }

        mBindingView.btnAction.setVisibility(View.VISIBLE);
        if (roomInfo.getStatus() == RoomInfo.Status.kLive || enrollState == 1) {
            mBindingView.btnAction.setText(getString(R.string.livecast_enter_room));
        } else if (enrollState == 0) {
            if (roomInfo.isFree()) {
                mBindingView.btnAction.setText(getString(R.string.livecast_enroll_free));
            } else {
                mBindingView.btnAction.setText(getString(R.string.livecast_enroll_paid));
            }
        }
    }

    /**
     * The entry appears when the room can be played back or has a playback lesson, unless
     * restricted mode hides it. It dereferences roomInfo.
     */
    private void updatePlaybackEntry() {
        if (isRestrictedMode()) {
            mBindingView.playbackEntry.setVisibility(View.GONE);
            return;
        }

        if (roomInfo.canLPlayback() || roomInfo.hasPlaybackLesson()) {
            mBindingView.playbackEntry.setVisibility(View.VISIBLE);
        } else {
            mBindingView.playbackEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Video processing takes precedence over live. Stopped or showStop is then split on playback
     * availability, and every other state counts as upcoming and shows the start time as its
     * status text.
     */
    private void updateStatusView() {
        mBindingView.tvStartTime.setText(getString(R.string.livecast_start_time, roomInfo.getStartTimeStr()));

        if (roomInfo.isVideoInProcessing()) {
            mBindingView.statusBackground.setBackgroundResource(R.drawable.livecast_status_bg_gray);
            mBindingView.tvStatus.setTextColor(getResources().getColor(R.color.livecast_gray));
            mBindingView.tvStatus.setText(getString(R.string.livecast_video_processing));
        } else if (roomInfo.getStatus() == RoomInfo.Status.kLive) {
            mBindingView.statusBackground.setBackgroundResource(R.drawable.livecast_status_bg_live);
            mBindingView.tvStatus.setTextColor(getResources().getColor(R.color.livecast_status_text));
            mBindingView.tvStatus.setText(getString(R.string.livecast_living));
        } else if (roomInfo.getStatus() == RoomInfo.Status.kStopped || roomInfo.showStop()) {
            if (roomInfo.canLPlayback()) {
                // 有回放
                mBindingView.statusBackground.setBackgroundResource(R.drawable.livecast_status_bg_playback);
                mBindingView.tvStatus.setTextColor(getResources().getColor(R.color.livecast_status_text));
                mBindingView.tvStatus.setText(getString(R.string.livecast_playback));
            } else {
                // 无回放
                mBindingView.statusBackground.setBackgroundResource(R.drawable.livecast_status_bg_gray);
                mBindingView.tvStatus.setTextColor(getResources().getColor(R.color.livecast_gray));
                mBindingView.tvStatus.setText(getString(R.string.livecast_ended));
            }
        } else {
            mBindingView.statusBackground.setBackgroundResource(R.drawable.livecast_status_bg_upcoming);
            mBindingView.tvStatus.setTextColor(getResources().getColor(R.color.livecast_main));
            mBindingView.tvStatus.setText(getString(R.string.livecast_start_time, roomInfo.getStartTimeStr()));
        }
    }

    /**
     * This recharge opens with CLEAR_TOP and NEW_TASK and no request code, so unlike onRecharge it
     * never retries the purchase on return.
     */
    @Override
    public void onBalanceNotEnough(long liveId, String msg) {
        // Only the confirm choice opens recharge; cancelling just closes the alert.
        SDAlertDlg.showAlert(msg, this, (value) -> {
            if (value) {
                ARouter.getInstance()
                        .build("/pay/recharge/activity")
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .navigation();
            }
        })
                .setCancelText(getString(R.string.livecast_cancel))
                .setConfirmText(getString(R.string.livecast_go_recharge))
                .setConfirmTextColor(R.color.livecast_highlight);
    }

    /**
     * Only records the analytics event; nothing is retried or reset.
     */
    @Override
    public void onCancelRecharge() {
        UMAnalyticsHelper.onEvent(this, "tab_live_cast_detail", "去充值情况下取消按钮点击");
    }

    /**
     * Offers a single delete item with id 1, which is the id handleCommentAction matches.
     */
    protected void showCommentMenu(Comment comment) {
        ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        items.add(new XCEditSheet.Item(1, getString(R.string.livecast_delete)));
        XCEditSheet.show(this, null, items, (action) -> { handleCommentAction(comment, action); });
    }

    @Override
    public void onPlaybackBuyFailed(long liveId, String msg) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
    }

    /**
     * After a comment is sent, the fragment receives it and the comment bar is hidden. The action
     * button is then recomputed, because starting a comment had hidden it.
     */
    protected void onCommentAdded(Comment comment) {
        if (fragments != null && fragments[0] != null && fragments[0] instanceof DirectBroadcastingDetailFragment) {
            ((DirectBroadcastingDetailFragment) fragments[0]).addComment(comment);
        }

        mBindingView.commentView.setVisibility(View.GONE);
        updatePlaybackButton();
    }

    protected void onCommentRemoved(Comment comment) {
        if (fragments != null && fragments[0] != null && fragments[0] instanceof DirectBroadcastingDetailFragment) {
            ((DirectBroadcastingDetailFragment) fragments[0]).removeComment(comment);
        }
    }

    /**
     * Room id used for comment requests. It falls back to the intent id before the room is known.
     */
    protected long getId() {
        return null != roomInfo ? roomInfo.getRoomId() : roomId;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_detail;
    }

    /**
     * Fills both fragment slots before the adapter is built. The detail fragment gets the intent
     * room, which may be null, together with the intent id.
     */
    @Override
    protected void getViews() {
        fragments[0] = DirectBroadcastingDetailFragment.newInstance(roomInfo, roomId);
        fragments[1] = DirectBroadcastingDetailScheduleFragment.newInstance();
    }

    /**
     * Opens recharge with the shortfall under request code 1001. A successful return clicks the
     * action button again, retrying the action that ran short.
     */
    @Override
    public void onRecharge(double shortgoldcoin) {
        UMAnalyticsHelper.onEvent(this, "tab_live_cast_detail", "去充值按钮点击");
        ARouter.getInstance()
                .build("/pay/recharge/activity")
                .withDouble("amount", shortgoldcoin)
                .navigation(this, 1001);
    }

    /**
     * Returns false when the intent carries neither a room nor a room id. Otherwise it resets
     * per-page state, takes the account and fills the tab titles.
     */
    @Override
    protected boolean initData() {
        hidePanel = getIntent().getBooleanExtra("hidePanel", false);
        roomInfo = (RoomInfo) getIntent().getSerializableExtra("broadcasting_info");
        roomId = getIntent().getLongExtra("room_id", 0);
        referId = getIntent().getLongExtra("refer_id", 0);

        if (roomInfo == null && roomId == 0) {
            return false;
        }
        hasTrackedPageView = false;

        account = AccountImpl.getImpl();

        pendingLessonId = 0;

        titles[0] = getString(R.string.livecast_tab_course_info);
        titles[1] = getString(R.string.livecast_tab_schedule);
        return true;
    }

    @Override
    protected void initViews() {
        // Looks up the comment bar's inner layout by id and removes its system-window fitting and
        // bottom padding, so it sits flush at the bottom of this page.
        View barLayout = mBindingView.commentView.findViewById(cn.obvalia.moments.R.id.P1);
        barLayout.setFitsSystemWindows(false);
        barLayout.setPadding(barLayout.getPaddingLeft(), barLayout.getPaddingTop(), barLayout.getPaddingRight(), 0);

        mBindingView.hiddenView.setVisibility(View.GONE);

        // Runs before the adapter exists. With an intent room it already shrinks the fragments
        // array for single rooms, so the adapter starts with the right count.
        refreshRoomViews(null, null);
        mBindingView.commentView.hideInput();

        mBindingView.tabIndicator.setTitles(titles);
        mBindingView.tabIndicator.setIndicatorColor(getResources().getColor(R.color.livecast_main));
        // The selector reads the fragments field on every call, so replacing the array in
        // updateFragmentTabs changes the count. POSITION_UNCHANGED keeps existing pages in place
        // on refresh, and item ids equal positions.
        adapter = getFragmentAdapter(new FragmentSelector() {
            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_UNCHANGED;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });

        mBindingView.viewPager.setAdapter(adapter);
        mBindingView.viewPager.setCurrentItem(0, true);
        mBindingView.commentView.setVisibility(View.VISIBLE);
        // Binds again now that the adapter exists, so a tab change made here reaches the adapter
        // through notifyDataSetChanged.
        bindRoomInfo(null, null);
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 comes from the edit page and reloads the room. 1001 comes from recharge and retries
        // the button action. 1002 is picture selection, read here only on API 33 and above.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadRoomInfo();
        } else if (RESULT_OK == resultCode && requestCode == 1001) {
            mBindingView.btnAction.performClick();
        } else if (RESULT_OK == resultCode && requestCode == 1002
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data,
                    (pics) -> setPictures(pics));
        }
    }

    /**
     * Voice comments: the recorded file is uploaded and only the returned url is set on the
     * comment view; a failed upload shows a toast.
     */
    @Override
    public void onAudioRecordFinished(String audioPath) {
        AudioUploadOperation.uploadAudio(audioPath, new OnAudioUploaded() {
            @Override
            public void onAudioUploadFailed(String msg) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
            }

            @Override
            public void onAudioUploadSuccess(String url) {
                mBindingView.commentView.setAudioUrl(url);
            }
        });
    }

    /**
     * Action button: playback rooms go to playPlayback with the first lesson, and owners open the
     * anchor page. Non-live rooms without enrollment start enrollment when enrollState is 0 and
     * otherwise stop. Live rooms or enrolled users enter the audience page.
     */
    @Override
    public void onClick(View v) {
        if (R.id.btn_action == v.getId()) {
            if (roomInfo == null) {
                return;
            }

            // 可回放：走回放流程
            if (roomInfo.canLPlayback()) {
                playPlayback(roomInfo.getFirstLessonId());
                return;
            } else if (isOwner()) {
                Param param = new Param();
                param.put("RoomInfo", roomInfo);
                RouterConstants.INSTANCE.openUrl(null,
                        "/livecast/directbroadcasting/anchor", param);
                return;
            }

            if (roomInfo.getStatus() != RoomInfo.Status.kLive
                    && enrollState != 1) {
                if (enrollState == 0) {
                    UMAnalyticsHelper.onEvent(this, "tab_live_cast_detail", "点击立即报名");
                    mViewModel.tryEnrollDirectBroadcastingRoom(this,
                            roomInfo.getPrice() / 100f,
                            roomInfo.isFree(),
                            referId,
                            roomInfo.getRoomId(),
                            roomInfo.getOwnerId(),
                            TradeCouponType.BUY_LIVE_CAST,
                            this,
                            this::onEnrollResult);
                }
                return;
            }

            openRoute(0, "/livecast/directbroadcasting/audience");
        } else if (R.id.playback_entry == v.getId()) {
            playPlayback(roomInfo.getFirstLessonId());
        } else if (R.id.share_gift == v.getId()) {
            UMAnalyticsHelper.onEvent(this, "tab_live_cast_detail", "分享有礼按钮点击");
            share();
        }
    }

    /**
     * Hides the keyboard and shows a HUD that both callbacks dismiss. On success the comment goes
     * to the fragment and the input is cleared.
     */
    @Override
    public void onCommentViewSendComment(Comment comment, String content, final int duration,
                                         final String extra, final ArrayList<String> images) {
        AndroidPlatformUtil.hideSoftInput(this);
        XCProgressHUD.show(this);
        CommentOperation.OnSendComment listener = new CommentOperation.OnSendComment() {
            @Override
            public void onSendCommentFailed(String msg) {
                XCProgressHUD.dismiss(DirectBroadcastingDetailActivity.this);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
            }

            @Override
            public void onSendCommentSuccess(Comment comment) {
                XCProgressHUD.dismiss(DirectBroadcastingDetailActivity.this);
                onCommentAdded(comment);
                mBindingView.commentView.resetAndClearInput();
            }
        };
        // Without pictures the comment is sent at once with a null photo list.
        if (images == null || images.isEmpty()) {
            CommentOperation.sendComment(this, getId(), comment, content, duration, extra, null, listener);
            return;
        }
        // The picked pictures are uploaded first; the comment carries the uploaded photos.
        ArrayList<InnerPhoto> photos = new ArrayList<>();
        // Each local path fills both path fields of InnerPhoto. The comment is sent from the
        // upload callback with the uploaded photos, so its send waits for the upload.
        for (String path : images) {
            photos.add(new InnerPhoto(path, path, true));
        }
        ((PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation())
                .uploadInnerPhotos(this, this, photos, null, uploaded -> {
                    CommentOperation.sendComment(this, getId(), comment, content, duration, extra, uploaded, listener);
                    return Unit.INSTANCE;
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRoomInfo();
    }

    /**
     * Dispatches page bus events by type; types not handled here go to the base class.
     */
    @Override
    public void onEventMainThread(Event event) {
        if (EventTypePicture.kInnerPhotoSelected == event.getType()) {
            ArrayList<String> photos = (ArrayList<String>) event.getData();
            mBindingView.commentView.setImage(photos);
        } else if (event.getType() == LivecastEventType.kStartComment) {
            Comment comment = (Comment) event.getData();
            if (null != comment) {
                mBindingView.commentView.setCurrentComment(comment);
            }
            // Starting a comment hides the action button and shows the comment bar with the
            // keyboard. The button comes back when the comment is sent, or when the keyboard
            // closes without the voice panel open.
            mBindingView.btnAction.setVisibility(View.GONE);
            mBindingView.commentView.setVisibility(View.VISIBLE);
            mBindingView.commentView.showKeyboard(this);
        } else if (event.getType() == LivecastEventType.kDeleteComment) {
            Comment comment = (Comment) event.getData();
            if (null != comment) {
                showCommentMenu(comment);
            }
        } else if (event.getType() == LivecastEventType.kStartPlayback) {
            // The lesson id must belong to the room's lessons before playback starts; an unknown
            // id does nothing, though the analytics event is still sent.
            long lessonId = ((Long) event.getData()).longValue();
            if (roomInfo.getLessons() != null) {
                Iterator<SeriesDirectBroadcastingLesson> iterator = roomInfo.getLessons().iterator();
                while (iterator.hasNext()) {
                    SeriesDirectBroadcastingLesson item = iterator.next();
                    if (item.getLessonId() == lessonId) {
                        playPlayback(lessonId);
                        break;
                    }
                }
            }
            UMAnalyticsHelper.onEvent(this, "Series_Live_Class", "观看回放按钮点击（课程安排内）");
        } else if (event.getType() == LivecastEventType.kLivePlaying) {
            // Live state events disable the button while playing and closing, and re-enable it
            // with the enter label once the room has closed.
            mBindingView.btnAction.setEnabled(false);
            mBindingView.btnAction.setText(R.string.livecast_live_playing);
            LogEx.debug("直播进行中。。。");
        } else if (event.getType() == LivecastEventType.kLiveClosing) {
            mBindingView.btnAction.setEnabled(false);
            mBindingView.btnAction.setText(R.string.livecast_live_closing);
            LogEx.debug("直播关闭中。。。");
        } else if (event.getType() == LivecastEventType.kLiveClosed) {
            mBindingView.btnAction.setEnabled(true);
            mBindingView.btnAction.setText(R.string.livecast_enter_room);
            LogEx.debug("直播已关闭。。。");
        }else {
            super.onEventMainThread(event);
        }
    }

    @Override
    public void onKeyboardStateChange(boolean active) {
        super.onKeyboardStateChange(active);

        // When the keyboard closes the input is hidden. Unless the voice panel is open, the bar
        // hides as well and the action button state is restored.
        if (!active) {
            mBindingView.commentView.hideInput();
            if (!mBindingView.commentView.isVoicePanelShown()) {
                mBindingView.commentView.setVisibility(View.GONE);
                updatePlaybackButton();
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Owners get a share, edit and delete sheet; everyone else goes straight to share.
        if (isOwner()) {
            ArrayList<String> items = new ArrayList<>();
            String shateStr = getString(R.string.livecast_share);
            String editStr = getString(R.string.livecast_edit);
            String deleteStr = getString(R.string.livecast_delete);
            items.add(shateStr);
            items.add(editStr);
            items.add(deleteStr);

            XCActionSheet.show(this, items, (sel) -> handleMoreAction(shateStr, editStr, deleteStr, sel))
                    .setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
        } else {
            share();
        }
    }

    @Override
    public void onSelectPhotoListener() {
        AndroidPlatformUtil.hideSoftInput(this);
        // Starts a one-picture selection with request code 1002, which onActivityResult answers.
        LocalPictureSelectUtils.INSTANCE.startSelectPicture(this, new LocalPictureSelectUtils.Builder()
                .setBusinessType(2)
                .setSelectCount(1)
                .setNeedConfirmSelect(false)
                .setRequestCode(1002));
    }

    @Override
    protected void registerListeners() {
        mBindingView.commentView.setCommentViewListener(this);
        mBindingView.shareGift.setOnClickListener(this);

        mBindingView.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mBindingView.tabIndicator.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the schedule page hides the keyboard and the comment bar, since
                // comments belong to the course info page.
                if(position == 0) {
                    UMAnalyticsHelper.onEvent(DirectBroadcastingDetailActivity.this, "Series_Live_Class", "课程信息按钮点击");
                } else if(position == 1) {
                    AndroidPlatformUtil.hideSoftInput(DirectBroadcastingDetailActivity.this);
                    mBindingView.commentView.setVisibility(View.GONE);
                    UMAnalyticsHelper.onEvent(DirectBroadcastingDetailActivity.this, "Series_Live_Class", "课程安排TAB点击");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tab clicks go through selectPage, which ignores indices beyond the page count.
        mBindingView.tabIndicator.setOnItemClick((value) -> selectPage(value));
        mBindingView.btnAction.setOnClickListener(this);
        mBindingView.playbackEntry.setOnClickListener(this);
    }

    /**
     * Marks the room enrolled, hides the action button and opens the lesson remembered by
     * playPlayback. This activity is the listener handed to buyPlayback.
     */
    @Override
    public void onPlaybackBought(long liveId) {
        enrollState = 1;
        roomInfo.setEnrolled();
        mBindingView.btnAction.setVisibility(View.GONE);

        openRoute(pendingLessonId, "/livecast/directbroadcasting/playback");
    }
}
