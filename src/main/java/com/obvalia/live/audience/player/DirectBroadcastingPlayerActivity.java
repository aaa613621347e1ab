/*
 * Runs the audience side of a live room: it puts a video view into the floating container, drives
 * an NEPlayer through it, and reacts to room and player callbacks by switching between a playing
 * and an idle view state. Room events start playback, schedule a delayed stop, or hand reconnects
 * to retryLogic, and each start goes through isPlayable. Purchases and paid questions that lack
 * balance open the recharge screen with request code 1002, and onActivityResult then resumes the
 * step that was waiting. initData must create the player before initViews casts and initializes
 * it. onDestroy detaches and nulls the player so late tasks do nothing.
 */
package com.obvalia.live.audience.player;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.rendavel.profile.domain.FollowManager;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.account.profile.ServerAccountProfile;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.baselogic.voice.VoiceNotifyViewController;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.audience.R;
import com.obvalia.live.audience.player.model.DirectBroadcastingPlayer;
import com.obvalia.live.audience.player.model.NEPlayer;
import com.obvalia.live.audience.player.model.NEVideoView;
import com.obvalia.live.audience.player.model.SDKOptions;
import com.obvalia.live.common.model.Channel;
import com.obvalia.live.common.model.Question;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.roombase.DirectBroadcastingBaseActivity;
import com.obvalia.live.common.roombase.model.PurchaseListener;
import com.obvalia.live.common.viewmodel.OnBuyDirectBroadcastingRecharge;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 直播间页面
 */
@Route(path = "/livecast/directbroadcasting/audience", group = "audience", name = "直播间：观众")
public class DirectBroadcastingPlayerActivity extends DirectBroadcastingBaseActivity implements
        PurchaseListener, DirectBroadcastingPlayer.OnStatusChangeListener,
        DirectBroadcastingPlayer.OnCompletionListener, OnBuyDirectBroadcastingRecharge {

    /**
     * Shown whenever setViewState is idle and hidden (INVISIBLE, not GONE) while video plays, so
     * the layout around it does not shift.
     */
    protected ImageView coverImage;
    private View purchaseView;
    private TextView priceText;
    private ImageView ownerBackground;
    private ImageView ownerAvatar;
    private TextView ownerNicknameText;
    private TextView ownerTitleText;
    // 状态
    private TextView statusText;
    private TextView followTipText;
    // 打赏
    private int rewardAmount = 0;
    // 关注
    private FollowManager followManager;
    private TextView followButton;
    /**
     * Remembers whether the follow button should come back after the soft keyboard closes; set by
     * updateFollowButton(true), cleared when playback starts.
     */
    private boolean showFollowButton = false;

    private NavigationBarNew navigationBar2;
    private View questionPanel2;
    private TextView wordCountText;
    private EditText questionInput;
    private TextView sendButton2;

    private View chatPanel;
    private ImageView moreButton;
    private ImageView rewardButton;
    private TextView inputTrigger;
    private ImageView blurBackground;

    //播放器
    private DirectBroadcastingPlayer player;
    /**
     * Takes reconnectTask on player errors or unexpected completion and is cancelled once status
     * reaches playing, so at most one reconnect chain should be pending.
     */
    private RetryLogic retryLogic;

    //播放器
    private NEVideoView videoView;
    /**
     * Holds the video view's layout params from before the first white board page, so they can be
     * restored when the page is cleared; captured once and never reset.
     */
    private ViewGroup.LayoutParams savedVideoLayoutParams;

    //打赏
    private RewardManager rewardManager;
    /**
     * Stays null until initViews calls setViewState, which makes isPlayable return false before
     * the views exist.
     */
    private ViewState viewState;
    private View ownerCard;

    private enum ViewState {
        player,//直播间播放界面
        idle,//非直播间界面
    }

    @Override
    protected int getLayoutResId() {
        // Layout inflated by the base activity; getViews looks up its child ids, so those ids must
        // exist in it.
        return R.layout.b;
    }

    @Override
    protected boolean initData() {
        // If the base class rejects the room data, none of the managers or the player are created
        // and the caller must not go on to initViews.
        boolean ret = super.initData();
        if (!ret) {
            return false;
        }

        rewardManager = new RewardManager(OnlineConfig.getInstance());
        followManager = FollowManager.getInstance();
        // The concrete type matters: initViews casts player to NEPlayer to call initialize, so
        // swapping in another DirectBroadcastingPlayer breaks that cast.
        player = new NEPlayer();
        player.setOnStatusChangeListener(this);
        player.setOnCompletionListener(this);
        // Listeners are registered before initialize, so status changes raised during setup
        // already reach this activity.
        retryLogic = new RetryLogic();

        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        View broadcastingPlayer = findViewById(R.id.b0);
        // Drops system-window fitting and zeroes only the bottom padding, letting the player area
        // reach the bottom edge while keeping the other three paddings from the layout.
        broadcastingPlayer.setFitsSystemWindows(false);
        broadcastingPlayer.setPadding(
                broadcastingPlayer.getPaddingLeft(),
                broadcastingPlayer.getPaddingTop(),
                broadcastingPlayer.getPaddingRight(),
                0);

        // Fills the purchase price from room info at start; it is not refreshed here if the price
        // changes later.
        priceText.setText(getString(R.string.F, mRoomInfo.priceNumberStr()));

        findViewById(R.id.t).setVisibility(View.GONE);

        blurBackground.setImageDrawable(BitmapUtil.loadDrawable(this,
                R.mipmap.b));
        coverImage.setImageDrawable(BitmapUtil.loadDrawable(this,
                R.mipmap.d));
        coverImage.setVisibility(View.VISIBLE);

        // Safe only because initData assigned an NEPlayer; the video view fills the floating
        // container and is centred, then handed to the player with the device-based SDK options.
        NEPlayer nePlayer = (NEPlayer) player;
        videoView = new NEVideoView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        lp.gravity = Gravity.CENTER;
        videoView.setLayoutParams(lp);

        floatingContainer.addView(videoView);

        nePlayer.initialize(videoView, createPlayerOptions());
        // Idle state is applied before the first onRoomInfoUpdate, so a room that is already idle
        // or stopped keeps the cover and chat panel shown.
        setViewState(ViewState.idle);
        onRoomInfoUpdate(mRoomInfo, false);
        MemberInfo ownerInfo = mRoomInfo.getOwner();
        // The owner may be missing: then the avatar and nickname keep their layout defaults and
        // the follow tip stays hidden.
        if (null != ownerInfo) {
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(ownerInfo.getAvatarUrl(), ownerAvatar,
                    R.mipmap.a);
            ownerNicknameText.setText(ownerInfo.getShowName());
        }

        // 关注
        if (!mRoomInfo.isFollowed() && null != ownerInfo) {
            followTipText.setVisibility(View.VISIBLE);
        } else {
            followTipText.setVisibility(View.GONE);
        }

        navigationBar2.setBackViewClickListener(view -> hideQuestionPanel2(view));

        questionPanel2.setVisibility(View.GONE);
        inputTrigger.setVisibility(View.VISIBLE);
        inputTrigger.setText(getString(R.string.p));
        // A price of exactly 0 marks a free question. Otherwise the send label carries the float
        // price with two decimals in the default locale, for example 1.5 shows as 1.50.
        if (mRoomInfo.getQuestionPrice() == 0) {
            sendButton2.setText(getString(R.string.p));
            questionInput.setHint(getString(R.string.t));
        } else {
            sendButton2.setText(getString(R.string.r,
                    String.format(Locale.getDefault(),
                            "%.2f", mRoomInfo.getQuestionPriceFloat())));
            questionInput.setHint(getString(R.string.q));
        }
        // Starts the counter at 0/140; the same 140 is the LengthFilter limit set in
        // registerListeners, so both must change together.
        wordCountText.setText(String.format(Locale.getDefault(),
                "0/%d", 140));

        // Makes the question panel half the screen height, for example 960 px on a 1920 px screen,
        // creating params when the layout gave none.
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) questionPanel2.getLayoutParams();
        if (lp2 == null) {
            lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    AndroidPlatformUtil.getScreenHeight(this) / 2);
        } else {
            lp2.height = AndroidPlatformUtil.getScreenHeight(this) / 2;
        }
        questionPanel2.setLayoutParams(lp2);

        // With immersive mode the title bar is pushed below the status bar, and the white board is
        // pushed down by the status bar height plus a fixed dimension so it sits under the bar.
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            int statusBarHeight = AndroidPlatformUtil.getStatusBarHeight(this);
            View titleBar = findViewById(R.id.c);
            FrameLayout.LayoutParams barLp = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
            if (barLp != null) {
                barLp.topMargin = statusBarHeight;
            }

            barLp = (FrameLayout.LayoutParams) whiteBoardController.getLayoutParams();
            if (barLp != null) {
                barLp.topMargin =
                        statusBarHeight +
                                (int) ResourcesUtils.getDimension(this, R.dimen.a);
            }
        }
    }

    private void hideQuestionPanel2(View view) {
        // Hides the panel and the keyboard together; the text typed so far is kept for the next
        // time the panel opens.
        questionPanel2.setVisibility(View.GONE);
        AndroidPlatformUtil.hideSoftInput(this);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        priceText.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        followTipText.setOnClickListener(this);
        inputTrigger.setOnClickListener(this);
        sendButton2.setOnClickListener(this);
        // The follow button and the owner card use method references instead of this activity's
        // onClick, so their ids never reach the onClick dispatch.
        followButton.setOnClickListener(this::onBackButtonClick);
        ownerCard.setOnClickListener(this::onShareClick);

        questionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        // Shows the current length against 140; because the LengthFilter cuts input at 140, the
        // count never goes past 140/140. An empty field shows 0/140, a 23 character one shows
        // 23/140.
        questionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    wordCountText.setText(String.format(Locale.getDefault(), "0/%d",
                            140));
                } else {
                    wordCountText.setText(String.format(Locale.getDefault(), "%d/%d",
                            charSequence.length(), 140));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected String getRoomType() {
        // Before initViews creates the video view the room type is reported as unknown; after that
        // it is the video SDK version.
        if (videoView == null) {
            return "unknown";
        }
        return videoView.getSDKVersion();
    }

    @Override
    public void showSharePanel() {
        RoomInfo info = room.getRoomInfo();
        ArrayList<String> actions = new ArrayList<>();
        final String strDetail = getString(R.string.D);
        // The middle action is labelled from canSendMessage, and the tap handler compares the
        // picked string against both labels, so the two resources must hold different texts.
        final String strToggleMessage = canSendMessage ? getString(R.string.k) :
                getString(R.string.C);
        final String strReport = getString(R.string.w);
        actions.add(strDetail);
        actions.add(strToggleMessage);
        actions.add(strReport);

        // The sheet is 178 dp wide and anchored bottom-end with 70 dp bottom and 10 dp right
        // margins, converted to pixels for this screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                AndroidPlatformUtil.dpToPx(178, this),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.bottomMargin = AndroidPlatformUtil.dpToPx(70, this);
        params.rightMargin = AndroidPlatformUtil.dpToPx(10, this);

        XCActionSheet.show(this, actions, true,
                s -> {
                    if (s.equals(strReport)) {
                        SDAlertDlg.showDlg(getString(R.string.x), this,
                                aBoolean -> {
                                    if (aBoolean) {
                                        // Reporting waits for the user to confirm; the room id is
                                        // read from the room info captured when the sheet opened.
                                        mViewModel.reportBadLive(info.getRoomId(),
                                                task -> onReportResult(task));
                                    }
                                }).setConfirmText(getString(R.string.J));
                    } else if (s.equals(strDetail)) {
                        UMAnalyticsHelper.onEvent(this, "tab_live_cast_player", "点击查看直播详情");
                        ARouter.getInstance().build("/livecast/directbroadcasting/detail")
                                .withLong("room_id", mRoomInfo.getRoomId()).withBoolean("hidePanel", true).navigation();

                    } else if (s.equals(getString(R.string.k))) {
                        // Hiding comments flips canSendMessage, which setViewState also reads, so
                        // a later return to idle keeps the message list hidden.
                        canSendMessage = false;
                        UMAnalyticsHelper.onEvent(this, "tab_live_cast_player", "点击隐藏评论");
                        setMessageListVisible(canSendMessage);
                    } else if (s.equals(getString(R.string.C))) {
                        canSendMessage = true;
                        setMessageListVisible(canSendMessage);
                    }
                }, params);
    }

    @Override
    protected void updateWhiteBoard(String whiteBoardPage) {
        // The base class runs first and the room header is refreshed before the video is moved,
        // whether a page is shown or cleared.
        super.updateWhiteBoard(whiteBoardPage);
        refreshRoomView();
        if (!TextUtils.isEmpty(whiteBoardPage)) {
            // Captured only on the first non-empty page, so switching between pages keeps the
            // pre-white-board params rather than the floating ones.
            if (null == savedVideoLayoutParams) {
                savedVideoLayoutParams = videoView.getLayoutParams();
            }

            // Copies the floating params as FrameLayout params with all margins zeroed, then
            // applies them without restoring.
            ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) floatingLayoutParams);
            lp.setMargins(0, 0, 0, 0);
            applyVideoLayout(lp, whiteBoardPage, false);
        } else {
            // With no saved params the video stays where it is; this happens when the page is
            // cleared before any page was shown.
            if (null != savedVideoLayoutParams) {
                applyVideoLayout(savedVideoLayoutParams, whiteBoardPage, true);
            }
        }
    }

    @Override
    protected void refreshRoomView() {
        //刷新房间信息显示
        long leftTime = room.leftTime();
        // Whole minutes are left time divided by 60, truncated. Example: 150 gives 2 and, while
        // ongoing, the title shows 2. With 45 left, minutes is 0 but time is still positive, so
        // the owner card is hidden. A value of 0 or less takes the second title.
        long leftMinutes = leftTime / 60;
        ownerCard.setVisibility(View.VISIBLE);
        if (room.isOnGoing() && leftMinutes > 0) {
            titleText.setText(getString(R.string.o, leftMinutes));
        } else if (leftTime <= 0) {
            titleText.setText(R.string.n);
        } else {
            ownerCard.setVisibility(View.GONE);
        }
    }

    /**
     * The order of the two calls depends on present: when restoring, params are set before full
     * screen is toggled; otherwise full screen is toggled first. Full screen is on exactly when
     * the page string is empty.
     */
    private void applyVideoLayout(ViewGroup.LayoutParams lp, String whiteBoardPage, boolean present) {
        if (present) {
            videoView.setLayoutParams(lp);
            videoView.setFullScreen(TextUtils.isEmpty(whiteBoardPage));
        } else {
            videoView.setFullScreen(TextUtils.isEmpty(whiteBoardPage));
            videoView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 from a successful recharge continues a step. If the purchase view
        // is still up, the purchase is retried; otherwise the send button is clicked again, which
        // reruns validation and the price check.
        if (RESULT_OK == resultCode && requestCode == 1002) {
            if (purchaseView.getVisibility() == View.VISIBLE) {
                room.purchase(this, this);
            } else {
                sendButton2.performClick();
            }
        }
    }

    @Override
    public void onRecharge(double advancePrice) {
        UMAnalyticsHelper.onEvent(this, "tab_live_cast_player", "去充值按钮点击");
        // The shortfall is passed as the amount, and request code 1002 routes the result back into
        // onActivityResult.
        ARouter.getInstance().build("/pay/recharge/activity").withDouble("amount", advancePrice)
                .navigation(this, 1002);
    }

    @Override
    public void onCancelRecharge() {
        UMAnalyticsHelper.onEvent(this, "tab_live_cast_player", "去充值情况下取消按钮点击");
    }

    @Override
    public void onNeedPurchase() {
        // Reports the fee prompt for the room, returns to idle so setViewState can show the
        // purchase view, and stops any playback already running.
        LogEx.log("purchase: onNeedPurchase in PlayerActivity");
        RoomInfo info = room.getRoomInfo();
        mViewModel.reportPopFee(info.getRoomId(), null);
        setViewState(ViewState.idle);
        if (null != player) {
            player.stop();
        }
    }

    @Override
    public void onPurchaseSuccess() {
        // Re-evaluates the idle layout, which now depends on room.needPurchase, and shows the
        // question entry point.
        setViewState(ViewState.idle);
        questionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPurchaseError(String msg) {
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity, for example after rejecting room
        // data, so registration and analytics are skipped.
        if (isFinishing()) {
            return;
        }
        if (room != null) {
            // Registering here is what routes purchase callbacks back to onNeedPurchase,
            // onPurchaseSuccess and onPurchaseError.
            room.setPurchaseListener(this);
            UMAnalyticsHelper.onEvent("tab_live_cast_player", "页面进入");
            MemberInfoManager.getInstance().cacheMemberInfo(room.getRoomInfo().getOwner());
        }

    }

    @Override
    protected void onDestroy() {

        // Listeners are cleared before destroy so no player callback reaches this finishing
        // activity; nulling player makes isPlayable and idleStopTask do nothing afterward.
        if (null != player) {
            player.setOnCompletionListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnStatusChangeListener(null);
            player.destroy();
            player = null;
        }
        if (null != retryLogic) {
            // Cancelling before clearing the field keeps any pending reconnectTask from calling
            // the player after destruction.
            retryLogic.cancel();
        }
        retryLogic = null;
        // Removes a pending idleStopTask so it cannot run after destruction. Like retryLogic, the
        // root view is missing when the base class rejected the data.
        if (null != getMRootView()) {
            getMRootView().removeCallbacks(idleStopTask);
        }
        // The base class is destroyed last, after the player and scheduled tasks are released.
        super.onDestroy();
    }

    @Override
    public void onChannelChanged(Channel channel, boolean isForce) {
        // The force flag is not used: a new channel is played only when isPlayable holds,
        // otherwise the change is ignored.
        if (isPlayable()) {
            player.playUrl(channel.getPullUrl());
        }
    }

    @Override
    public void onRoomEnter() {
        LogEx.log("onRoomEnter");
        // Any status other than live shows a fixed status string; a live room leaves the text
        // unchanged.
        if (room.getRoomInfo().getStatus() != RoomInfo.Status.kLive) {
            statusText.setText(getString(R.string.E));
        }
    }

    @Override
    public void onRoomEnterError(String msg) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
        // Entering failed, so the message is shown long and the activity closes.
        finish();
    }

    @Override
    public void onRoomStartDirectBroadcasting(Channel channel) {
        // A stop may have been scheduled by an earlier end of broadcast; removing it first keeps
        // the new stream from being stopped three seconds in.
        getMRootView().removeCallbacks(idleStopTask);
        if (isPlayable()) {
            // Plays the pull URL of the room's current channel, not the channel passed in.
            player.playUrl(room.getChannel().getPullUrl());
        }
    }

    @Override
    public void onRoomStartDirectBroadcastingError(String msg) {
    }

    @Override
    public void onRoomStopDirectBroadcasting() {
        statusText.setText(getString(R.string.m));
        // Stopping is delayed 3000 ms; idleStopTask then acts only if the view is still in the
        // player state.
        getMRootView().postDelayed(idleStopTask, 3000);
    }

    @Override
    public void onRoomInfoUpdate(RoomInfo roomInfo, boolean finalUpdate) {
        // The background and title use the owner from each update, while the avatar and nickname
        // in initViews are set once.
        super.onRoomInfoUpdate(roomInfo, finalUpdate);
        ImageLoadUtil.INSTANCE.getInstance().displayImage(roomInfo.getOwner().getAvatarUrl(), ownerBackground);
        ownerTitleText.setText(roomInfo.getOwner().getShowName());
        RoomInfo.Status status = roomInfo.getStatus();
        if (status == RoomInfo.Status.kIdle) {
            // An idle room does not cut a stream that is still playing: the stop is delayed 3000
            // ms so the tail can finish. If nothing plays, the idle state is applied now.
            if (player.getStatus() == DirectBroadcastingPlayer.Status.playing) {
                getMRootView().postDelayed(idleStopTask, 3000);
            } else {
                setViewState(ViewState.idle);
            }

        } else if (status == RoomInfo.Status.kStopped) {
            setViewState(ViewState.idle);
        }

        // Only the final update decides the question button: a tip above 0 hides it, 0 or less
        // shows it.
        if (finalUpdate) {
            if (mRoomInfo.getTip() > 0) {
                questionButton.setVisibility(View.GONE);
            } else {
                questionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRoomKickOut() {
        // Being kicked shows a long toast and closes the room.
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.v));
        finish();
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // Back is handled in this order: the base class, then the open question panel, then any
        // open alert dialog, then a leave confirmation. Each step returns true, so back never
        // falls through to the default.
        if (super.onBackNavigationRequested()) {
            return true;
        }

        if (questionPanel2.getVisibility() == View.VISIBLE) {
            questionPanel2.setVisibility(View.GONE);
            AndroidPlatformUtil.hideSoftInput(this);
            return true;
        }
        if (SDAlertDlg.onBackPressed(this)) {
            return true;
        }

        // The prompt and confirm labels are chosen by system language, Chinese or English, instead
        // of resources.
        String strMsg = AndroidPlatformUtil.isChinese() ? "确定退出直播么?"
                : "Confirm to leave？";
        SDAlertDlg.showDlg(strMsg, this, aBoolean -> onLeaveConfirmed(aBoolean))
                .setConfirmText(AndroidPlatformUtil.isChinese() ? "退出"
                        : "Leave");
        return true;
    }

    @Override
    public void onAnswer(MemberInfo answerInfo, Question question) {
        // Sets the question id before showing the answer so the view ties the answer to that
        // question.
        questionView.setQuestionId(question.getQuestionId());
        questionView.showAnswer(answerInfo, question.getContent(), false);
    }

    private void onReportResult(HttpTask task) {
        HttpEngine.Result result = task.result;
        // A successful report shows a fixed confirmation; otherwise the server's error message is
        // shown.
        if (result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.y));
            return;
        }
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
    }

    @Override
    protected void getViews() {
        super.getViews();

        // Binds every view this class reads; it runs after the base class so the base views are
        // already bound.
        purchaseView = findViewById(R.id.Y);
        priceText = findViewById(R.id.G);
        coverImage = findViewById(R.id.r);
        ownerBackground = findViewById(R.id.x);
        ownerTitleText = findViewById(R.id.N);
        statusText = findViewById(R.id.S);
        followButton = findViewById(R.id.J);
        followTipText = findViewById(R.id.K);
        ownerCard = findViewById(R.id.a0);
        ownerNicknameText = findViewById(R.id.M);
        inputTrigger = findViewById(R.id.F);
        ownerAvatar = findViewById(R.id.f);
        navigationBar2 = findViewById(R.id.w);
        sendButton2 = findViewById(R.id.R);
        questionPanel2 = findViewById(R.id.W);
        wordCountText = findViewById(R.id.O);
        rewardButton = findViewById(R.id.o);
        moreButton = findViewById(R.id.p);
        chatPanel = findViewById(R.id.e0);
        questionInput = findViewById(R.id.d);
        blurBackground = findViewById(R.id.h);
    }


    private SDKOptions createPlayerOptions() {
        SDKOptions sdkOptions = new SDKOptions();
        // The device id goes to the SDK as the third-party user id; the private config keeps
        // NEPlayerConfig defaults.
        sdkOptions.thirdUserId = AppInstanceHelper.getInstance().getDeviceId();
        NEPlayerConfig config = new NEPlayerConfig();
        sdkOptions.privateConfig = config;
        return sdkOptions;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click is tracked first, including ones that fall through to the base class.
        trackClick(id);
        if (R.id.G == id) {
            // The price text starts the purchase; this activity is both the context and the
            // listener for the result.
            room.purchase(this, this);
        } else if (R.id.o == id) {
            new RendaVelDialog(this, R.layout.d) {
            }.addViewHolder(new RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.i) {
                @Override
                public void onGetView(RendaVelDialog rendaVelDialog, ImageView view) {
                    // 关闭按钮
                    view.setOnClickListener(view1 -> {
                        if (rendaVelDialog != null) {
                            rendaVelDialog.dismiss(true);
                        }
                    });
                }
            }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.Q) {
                @Override
                public void onGetView(RendaVelDialog rendaVelDialog, TextView view) {
                    // 点击确定打赏
                    view.setOnClickListener(view1 -> {
                        if (rendaVelDialog != null) {
                            rendaVelDialog.dismiss(true);
                        }
                        // Sends whatever rewardAmount holds when confirm is tapped, which is the
                        // last value picked by the change button or at dialog bind.
                        mViewModel.reward(room.getRoomInfo().getRoomId(),
                                rewardAmount, task -> onRewardResult(task));
                    });
                }

                private void onRewardResult(HttpTask task) {
                    HttpEngine.Result result = task.result;
                    if (result.success) {
                        UMAnalyticsHelper.onEvent(DirectBroadcastingPlayerActivity.this, "tab_live_cast_player", "打赏成功");
                        return;
                    }

                    // Error code 4 offers recharge through a confirm dialog. This recharge uses
                    // CLEAR_TOP and NEW_TASK flags and no request code, so it does not come back
                    // through onActivityResult and the reward is not resent.
                    if (result.errorCode == 4) {
                        SDAlertDlg.showDlg(result.errMsg(), DirectBroadcastingPlayerActivity.this,
                                confirm -> {
                                    if (confirm) {
                                        ARouter.getInstance()
                                                .build("/pay/recharge/activity")
                                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .navigation();
                                    }
                                })
                                .setCancelText(getString(R.string.c))
                                .setConfirmText(AndroidPlatformUtil.isChinese() ? "立即充值" : "Top up")
                                .setConfirmColor(R.color.a);
                        return;
                    }
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
                }
            }).addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.T) {
                @Override
                public void onGetView(RendaVelDialog rendaVelDialog, TextView changeButton) {
                    TextView finalAmountText = rendaVelDialog.findViewById(R.id.E);
                    // rewardAmount is in hundredths and is divided by 100 for display with pattern
                    // ##0.00. Example: 1250 shows 12.50, and 5 shows 0.05.
                    rewardAmount = rewardManager.pickReward();
                    String sym = "￥%s";
                    String pat = "##0.00";
                    finalAmountText.setText(String.format(Locale.getDefault(),
                            sym, new DecimalFormat(pat).format(rewardAmount / 100f)));

                    changeButton.setOnClickListener(view -> {
                        UMAnalyticsHelper.onEvent(DirectBroadcastingPlayerActivity.this, "tab_live_cast_player",
                                "点击“切换金额”");
                        // Each tap picks a fresh amount from rewardManager and redraws the same
                        // text view, so the confirm holder sends the new value.
                        rewardAmount = rewardManager.pickReward();
                        finalAmountText.setText(String.format(
                                Locale.getDefault(), sym,
                                new DecimalFormat(pat).format(rewardAmount / 100f)));
                    });
                }
            }).show();
        } else if (R.id.K == id) {
            followOwner();
        } else if (R.id.p == id) {
            loadPictureAndShare();
        } else if (R.id.F == id) {
            // Opens the question panel and focuses its input with the keyboard; the panel's back
            // button and the send success path hide it again.
            questionPanel2.setVisibility(View.VISIBLE);
            AndroidPlatformUtil.showSoftInput(questionInput, this);
        } else if (R.id.R == id) {
            UMAnalyticsHelper.onEvent(DirectBroadcastingPlayerActivity.this,
                    "tab_live_cast_player", "我来提问按钮点击");
            // Validation shows its own toast, so an invalid question just returns here.
            if (!isQuestionValid(questionInput.getText())) {
                return;
            }
            RoomInfo roomInfo = room.getRoomInfo();
            // Free questions are sent directly; priced ones first show a confirm dialog built from
            // balance and price.
            if (roomInfo.getQuestionPrice() == 0) {
                mViewModel.sendQuestion(roomInfo.getRoomId(), questionInput.getText().toString(),
                        roomInfo.getQuestionPrice(), (success, msg) -> onQuestionSent(success, msg));
            } else {
                new RendaVelDialog(this, R.layout.c) {
                }.addViewHolder(
                        new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.D) {
                            @Override
                            public void onGetView(RendaVelDialog rendaVelDialog, TextView titleText) {
                                // Uses one string as the title unless it is empty, then falls back
                                // to another.
                                String otherMessage = getString(R.string.d);
                                if (!TextUtils.isEmpty(otherMessage)) {
                                    titleText.setText(otherMessage);
                                } else {
                                    titleText.setText(getString(R.string.a));
                                }
                            }
                        })
                        .addViewHolder(
                                new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.C) {
                                    @Override
                                    public void onGetView(RendaVelDialog rendaVelDialog,
                                                          TextView descText) {
                                        double questionPriceFloat = roomInfo.getQuestionPriceFloat();
                                        // Shortfall is price minus balance. A tolerance of 0.0001
                                        // keeps rounding noise from counting as too little, and a
                                        // balance of 0.001 or less is treated as zero. Example:
                                        // price 5.00, balance 3.00 gives a shortfall of 2.00 and
                                        // shows both balance and shortfall; balance 0 shows only
                                        // the shortfall; balance 5.00 shows the price.
                                        double advancePrice = questionPriceFloat -
                                                getAccountProfile().getBalance();
                                        String desc;
                                        if (questionPriceFloat > getAccountProfile().getBalance() + 0.0001) {
                                            if (getAccountProfile().getBalance() <= 0.001) {
                                                desc = getString(R.string.g,
                                                        advancePrice);
                                            } else {
                                                desc = getString(R.string.f,
                                                        getAccountProfile().getBalance(),
                                                        advancePrice);
                                            }
                                        } else {
                                            desc = getString(R.string.e,
                                                    questionPriceFloat > 0 ? questionPriceFloat : 0.0);
                                        }
                                        descText.setText(desc);
                                    }
                                })
                        .addViewHolder(
                                new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.a) {
                                    @Override
                                    public void onGetView(RendaVelDialog rendaVelDialog,
                                                          TextView cancelText) {
                                        // Cancel dismisses with true while send dismisses with
                                        // false; the flag is passed to RendaVelDialog as given.
                                        cancelText.setOnClickListener(view -> rendaVelDialog.dismiss(true));
                                    }
                                })
                        .addViewHolder(
                                new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.b) {
                                    @Override
                                    public void onGetView(RendaVelDialog rendaVelDialog,
                                                          TextView sendText) {
                                        double questionPriceFloat = roomInfo.getQuestionPriceFloat();
                                        double advancePrice = questionPriceFloat -
                                                getAccountProfile().getBalance();
                                        // Uses the same 0.0001 tolerance as the description, so
                                        // the label and the action on tap agree on whether
                                        // recharge is needed.
                                        if (questionPriceFloat > getAccountProfile().getBalance() + 0.0001) {
                                            sendText.setText(getString(R.string.P));
                                        } else {
                                            sendText.setText(getString(R.string.i));
                                        }
                                        sendText.setTextColor(getResources().getColor(R.color.a));
                                        sendText.setOnClickListener(view -> {
                                            // The dialog closes before either path runs, so a
                                            // failed recharge leaves no dialog open.
                                            rendaVelDialog.dismiss(false);
                                            // A shortfall beyond the same tolerance opens recharge
                                            // with request code 1002, so onActivityResult can
                                            // resend the question once payment succeeds.
                                            if (questionPriceFloat > getAccountProfile().getBalance() + 0.0001) {
                                                ARouter.getInstance().build("/pay/recharge/activity")
                                                        .withDouble("amount", advancePrice)
                                                        .navigation(DirectBroadcastingPlayerActivity.this,
                                                                1002);
                                            } else {
                                                mViewModel.sendQuestion(roomInfo.getRoomId(),
                                                        questionInput.getText().toString(),
                                                        roomInfo.getQuestionPrice(),
                                                        (success, msg) -> onSendResult(success, msg));
                                            }
                                        });
                                    }

                                    // Same result handling as onQuestionSent: analytics split by
                                    // whether the room price is 0, then the input is cleared, the
                                    // panel and keyboard are hidden, and the question list is
                                    // refreshed.
                                    private void onSendResult(boolean success, String msg) {
                                        if (success) {
                                            if (null != mRoomInfo &&
                                                    mRoomInfo.getQuestionPrice() == 0) {
                                                UMAnalyticsHelper.onEvent(DirectBroadcastingPlayerActivity.this,
                                                        "tab_live_cast_player", "免费提问成功");
                                            } else {
                                                UMAnalyticsHelper.onEvent(DirectBroadcastingPlayerActivity.this,
                                                        "tab_live_cast_player", "付费提问成功");
                                            }
                                            questionInput.setText("");
                                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.s);
                                            questionPanel2.setVisibility(View.GONE);
                                            AndroidPlatformUtil.hideSoftInput(DirectBroadcastingPlayerActivity.this);
                                            questionList.refresh();
                                        } else {
                                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                                        }
                                    }
                                })
                        .show();
            }
        } else {
            // Ids not handled here fall through to the base activity's click handling.
            super.onClick(v);
        }
    }

    @Override
    public void onCompletion(DirectBroadcastingPlayer player) {
        // A natural end in an idle room just shows a status; in any other status the end is
        // treated as a drop, and a reconnect is handed to retryLogic. Both paths return to idle.
        if (room.getRoomInfo().getStatus() == RoomInfo.Status.kIdle) {
            statusText.setText(R.string.m);
        } else {
            statusText.setText(R.string.l);
            retryLogic.retry(reconnectTask);
        }
        setViewState(ViewState.idle);
    }

    @Override
    public void onStatusChanged(DirectBroadcastingPlayer.Status status) {
        // Status changes are logged before handling, including ones that change no views.
        LogEx.log("onStatusChanged-->" + status);

        if (status == DirectBroadcastingPlayer.Status.connecting) {
            // On connecting the voice notification is cleared and idle is shown with a status
            // text; reconnecting shows idle with another text.
            VoiceNotifyViewController.getInstance().clearNotification();
            setViewState(ViewState.idle);
            String msg = getString(R.string.j);
            statusText.setText(msg);
        } else if (status == DirectBroadcastingPlayer.Status.reconnecting) {
            setViewState(ViewState.idle);
            String msg = getString(R.string.h);
            statusText.setText(msg);
        } else if (status == DirectBroadcastingPlayer.Status.playing) {
            // Reaching playing cancels pending retries so a late reconnect does not restart a
            // working stream.
            retryLogic.cancel();
            setViewState(ViewState.player);
        }

        // Handled apart from the chain above: errors while the room is live are retried; otherwise
        // retries stop and idle is shown with a status.
        if (status == DirectBroadcastingPlayer.Status.error) {
            if (room.getRoomInfo().getStatus() == RoomInfo.Status.kLive) {
                retryLogic.retry(reconnectTask);
            } else {
                retryLogic.cancel();
                setViewState(ViewState.idle);
                statusText.setText(R.string.m);
            }
        }
    }

    /**
     * Checks isPlayable again when it runs, because the room may have stopped or needed purchase
     * since it was scheduled.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (isPlayable()) {
                player.reconnect();
            }
        }
    };

    /**
     * Posted 3000 ms after a stop or idle signal. It acts only if still in the player state and
     * the player exists, then stops playback and offers the follow button when the owner is not
     * followed.
     */
    private final Runnable idleStopTask = new Runnable() {
        @Override
        public void run() {
            if (viewState == ViewState.player && player != null) {
                setViewState(ViewState.idle);
                statusText.setText(R.string.m);
                player.stop();
                updateFollowButton(true);
            }
        }
    };

    /**
     * Stores the state for isPlayable and idleStopTask, then updates views. Player state hides the
     * cover, chat panel and follow button. Idle state either shows the purchase view and hides
     * chat and messages, or hides the purchase view, shows chat and the cover, shows the status
     * and title only when the keyboard is down, and shows messages only if canSendMessage is set.
     */
    private void setViewState(ViewState viewState) {
        this.viewState = viewState;
        LogEx.log("setViewState:" + viewState);
        if (viewState == ViewState.player) {
            coverImage.setVisibility(View.INVISIBLE);
            chatPanel.setVisibility(View.INVISIBLE);
            followButton.setVisibility(View.GONE);
            showFollowButton = false;
        } else {
            if (this.room != null && this.room.needPurchase()) {
                purchaseView.setVisibility(View.VISIBLE);
                chatPanel.setVisibility(View.GONE);
                setMessageListVisible(false);
                coverImage.setVisibility(View.VISIBLE);
            } else {
                purchaseView.setVisibility(View.GONE);
                chatPanel.setVisibility(View.VISIBLE);
                if (!getMIsKeyboardShowing()) {
                    statusText.setVisibility(View.VISIBLE);
                    ownerTitleText.setVisibility(View.VISIBLE);
                }
                if (canSendMessage) {
                    setMessageListVisible(true);
                }
                coverImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isPlayable() {
        // Playback needs all of these: a view state already set, a live room, a player not yet
        // destroyed, no pending purchase, and a ready pull channel. The room check is first so
        // later needPurchase calls never see a null room.
        boolean isLive = room != null && room.getRoomInfo().getStatus() == RoomInfo.Status.kLive;
        return (viewState == ViewState.idle || viewState == ViewState.player)
                && isLive
                && player != null
                && !room.needPurchase()
                && room.isPullChannelReady();
    }

    private void followOwner() {
        long ownerId = room.getRoomInfo().getOwnerId();
        // toggleFollow either follows or unfollows; the success handler treats both alike,
        // refreshing the button without auto-showing it and hiding the follow tip.
        followManager.toggleFollow(this, ownerId, new FollowManager.OnFollowResultListener() {
            @Override
            public void onActionFailure(long id, boolean isFollow, String errMsg) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
            }

            @Override
            public void onActionSuccess(long id, boolean isFollow) {
                updateFollowButton(false);
                UMAnalyticsHelper.onEvent(DirectBroadcastingPlayerActivity.this, "tab_live_cast_player",
                        "关注按钮点击");
                followTipText.setVisibility(View.GONE);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(getString(R.string.O));
            }
        });
    }

    private void onBackButtonClick(View view) {
        // Only forwards the follow button tap to followOwner.
        followOwner();
    }

    private void onShareClick(View view) {
        Param param = new Param();
        param.put("id", room.getRoomInfo().getOwner().getId());
        // Owners with role 2 open as type 2, others as type 1; the id and type fill the
        // placeholders of the profile route.
        param.put("type", room.getRoomInfo().getOwner().hasRole(2) ? 2 : 1);
        RouterConstants.INSTANCE.openUrl(this, "/user/:type/:id", param);
    }

    private void updateFollowButton(boolean autoShow) {
        // A followed owner shows one label and a disabled button. Only autoShow calls change
        // visibility and showFollowButton, which onKeyboardStateChange reads to restore the
        // button.
        long ownerId = room.getRoomInfo().getOwnerId();
        boolean isFollowed = followManager.isFollowed(ownerId);
        if (isFollowed) {
            followButton.setText(R.string.b);
        } else {
            followButton.setText(R.string.G);
        }
        followButton.setEnabled(!isFollowed);
        if (autoShow) {
            showFollowButton = !isFollowed;
            followButton.setVisibility(showFollowButton ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isQuestionValid(CharSequence question) {
        boolean valid = true;
        // An empty question or one shorter than 5 by FormatUtils.getTextLength is refused with a
        // toast.
        if (TextUtils.isEmpty(question) || FormatUtils.getTextLength(question) < 5) {
            valid = false;
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                    R.string.u);
        }
        return valid;
    }

    private void onQuestionSent(boolean success, String msg) {
        if (success) {
            // Analytics split on the room price being 0; on success the input is cleared, the
            // panel and keyboard hidden and the list refreshed, and on failure the message is
            // shown.
            if (null != mRoomInfo && mRoomInfo.getQuestionPrice() == 0) {
                UMAnalyticsHelper.onEvent(this, "tab_live_cast_player", "免费提问成功");
            } else {
                UMAnalyticsHelper.onEvent(this, "tab_live_cast_player", "付费提问成功");
            }
            questionInput.setText("");
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                    R.string.s);
            questionPanel2.setVisibility(View.GONE);
            AndroidPlatformUtil.hideSoftInput(this);
            questionList.refresh();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
        }
    }

    private void onLeaveConfirmed(boolean v) {
        // Only a confirmed dialog closes the room; cancelling leaves it running.
        if (v) {
            finish();
        }
    }

    private IAccountProfile getAccountProfile() {
        // Parent builds read balance from ServerAccountProfile and all others from
        // CustomerAccountProfile; the paid question dialog reads balance from here.
        if (BaseApp.isParentBuild()) {
            return ServerAccountProfile.getInstance();
        }
        return CustomerAccountProfile.getInstance();
    }

    @Override
    public void onKeyboardStateChange(boolean shown) {
        super.onKeyboardStateChange(shown);
        // An open keyboard hides the status, title, purchase view and follow button. On close, the
        // purchase view returns if still needed, otherwise the status and title; the follow button
        // returns only if showFollowButton is set.
        if (shown) {
            statusText.setVisibility(View.GONE);
            ownerTitleText.setVisibility(View.GONE);
            purchaseView.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else {
            if (null != room && room.needPurchase()) {
                purchaseView.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                ownerTitleText.setVisibility(View.VISIBLE);
            }
            if (showFollowButton) {
                followButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
