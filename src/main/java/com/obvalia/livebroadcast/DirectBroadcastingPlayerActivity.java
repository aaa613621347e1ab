/*
 * Runs the viewer-side screen of a live broadcast room: it plays the room's stream in a PlayerView
 * and surrounds it with host info, buy, reward, follow, share, report and ask-question controls.
 * Room callbacks (stream updated or changed) start playback through livePlayer only when
 * isPlayable allows it. Player status callbacks then switch the UI between the player and idle
 * view states, and errors schedule resumePlayRunnable on countdownTimer. When the host leaves or
 * the room goes idle mid-play, exitPromptRunnable is posted with a delay and removed again if a
 * new stream arrives or the screen is destroyed. viewState, followVisible, commentShown and
 * savedLayoutParams are shared between these paths.
 */
package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.XCActionSheet;

import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.livebroadcast.dialog.AskQuestionDialog;
import com.obvalia.livebroadcast.dialog.MakeRewardDialog;
import com.obvalia.livebroadcast.room.LiveCastRoom;
import com.obvalia.livebroadcast.room.LivePlayer;
import com.obvalia.livebroadcast.room.QuestionEvent;
import com.obvalia.livebroadcast.room.RoomInfo;
import com.obvalia.livebroadcast.room.RoomStore;
import com.obvalia.livebroadcast.room.SessionEvent;
import com.obvalia.livebroadcast.room.player.LivePlayerImpl;
import com.obvalia.livebroadcast.room.player.PlayerView;
import com.obvalia.livebroadcast.timer.RetryScheduler;
import com.obvalia.pay.pay.RechargeActivity;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import common.data.app.live.LiveHostHolder;
import common.ui.ResourceUtils;
import common.ui.compat.res.DrawableUtils;
import common.ui.image.ImageLoader;

import lib.base.json.JsonResult;
import lib.base.service.core.account.AccountHelper;
import lib.base.service.core.route.Router;
import lib.base.service.social.follow.FollowManager;
import lib.base.stat.StatisticsUtil;
import lib.base.user.MemberInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as listener for the room, the player and its status, and the broadcasting API, so most
 * behaviour arrives through the callback overrides below rather than direct calls.
 */
public class DirectBroadcastingPlayerActivity extends BaseBroadcastActivity implements
        LiveCastRoom.LiveRoomListener, LivePlayer.PlayerListener, LivePlayer.PlayerStatusListener, LiveApi.BroadcastingApiCallback, EventListener {

    private View askLayout;
    private TextView buyText;
    private View buyLayout;
    protected ImageView videoMask;
    private TextView followHeadText;
    private TextView statusText;
    private TextView followText;
    private ImageView shareImage;
    private ImageView rewardImage;
    private ImageView bottomMask;
    private TextView nameText;
    private ImageView avatarImage;
    private PictureView avatarView;
    private TextView nicknameText;
    private View statusLayout;
    private NavigationBar navigationBar;
    private TextView sendQuestionText;
    private TextView questionCountText;
    private EditText questionEdit;
    private View infoLayout;

    private TextView askQuestionText;

    private LivePlayer livePlayer;
    private PlayerView playerView;
    /**
     * Stays null until initViews calls setViewState(idle), and isPlayable returns false while it
     * is null.
     */
    private ViewState viewState;
    private FollowManager followManager;
    private RetryScheduler countdownTimer;
    /**
     * Records whether the follow text should reappear when the keyboard hides; player state clears
     * it and updateFollowState(true) sets it.
     */
    private boolean followVisible = false;
    private MakeRewardDialog rewardDialog;
    /**
     * Built in initData; its balance is the only value passed to the reward dialog.
     */
    private RoomStore roomStore;

    /**
     * Runs later through countdownTimer, so it rechecks isPlayable at run time; after onDestroy
     * nulls livePlayer, or once the room leaves kLive, it does nothing.
     */
    private Runnable resumePlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlayable()) {
                livePlayer.retry();
            }
        }
    };

    /**
     * Posted 3000 ms after the host leaves or the room turns idle during play. It acts only if the
     * screen is still in player state: it drops to idle, shows the exit prompt, stops playback and
     * shows the follow button via updateFollowState(true).
     */
    private Runnable exitPromptRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewState == ViewState.player && livePlayer != null) {
                setViewState(ViewState.idle);
                statusText.setText(R.string.direct_broadcasting_host_exit_prompt);
                livePlayer.stop();
                updateFollowState(true);
            }
        }
    };

    /**
     * Records the page-entry event and then launches with the room under the "RoomInfo" extra.
     * FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing instance in the task
     * instead of adding another copy on top.
     */
    public static void start(Context context, RoomInfo roomInfo) {
        StatisticsUtil.onEvent(context, "tab_live_cast_player", "页面进入");
        Intent intent = new Intent(context, DirectBroadcastingPlayerActivity.class);
        intent.putExtra("RoomInfo", roomInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Needs rewardDialog to exist, so it is only reached after the reward click has created the
     * dialog.
     */
    private void showRewardDialog() {
        rewardDialog.update("", roomStore.getBalance());
    }

    @Override
    protected void updateOverlayText(String text) {
        super.updateOverlayText(text);
        updateLiveTimeLeft();

        if (!TextUtils.isEmpty(text)) {
            // Saved once, so that a later empty text can restore the player's own size. The
            // restore branch does nothing until this has run once.
            if (null == savedLayoutParams) {
                savedLayoutParams = playerView.getLayoutParams(); // save current layout
            }
            // Copies the preface image's width and height into fresh params, so zeroing margins
            // here does not change the image's own params.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(prefaceImage.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            applyLayoutParams(layoutParams, text, false);
        } else if (savedLayoutParams != null) {
            applyLayoutParams(savedLayoutParams, text, true);
        }
    }

    private ViewGroup.LayoutParams savedLayoutParams;

    /**
     * The order of the two calls depends on replaceView. When restoring, the params are set before
     * the full-screen flag; when shrinking, the flag is set first.
     */
    private void applyLayoutParams(ViewGroup.LayoutParams layoutParams, String text, boolean replaceView) {
        if (replaceView) {
            playerView.setLayoutParams(layoutParams);
            playerView.setFullScreen(TextUtils.isEmpty(text));
        } else {
            playerView.setFullScreen(TextUtils.isEmpty(text));
            playerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1002) {
                if (buyLayout.getVisibility() == View.VISIBLE) {
                    liveRoom.buy(this, this);
                } else { // 课前提问触发支付
                    sendQuestionText.performClick();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (MakeRewardDialog.dismissIfShowing(this)) {
            return;
        }

        if (AskQuestionDialog.dismissIfShowing(this)) {
            return;
        }

        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        }

        AlertDialogUtil.showAlert(AndroidVersion.isChineseLocale() ? "确定退出直播么?" : "Confirm to leave？",
                DirectBroadcastingPlayerActivity.this, isYes -> {
                    if (isYes) {
                        finish();
                    }
                })
                .setConfirmText(AndroidVersion.isChineseLocale() ? "退出" : "Leave");
    }

    @Override
    public void onClick(View view) {
        // trackClick runs for every id before dispatch, and ids not handled here fall through to
        // the base class.
        int id = view.getId();

        trackClick(id);
        if (R.id.tvBuy == id) {
            liveRoom.buy(this, this);
        } else if (R.id.imvReward == id) {
            // The dialog is created once and reused. Both paths then call showRewardDialog so the
            // balance is refreshed on every open.
            if (null == rewardDialog) {
                rewardDialog = MakeRewardDialog.showOn(this, new MakeRewardDialog.RewardDialogListener() {
                    @Override
                    public void onConfirm(boolean result) {
                        if (result) {
                            // The amount is read from the dialog when the user confirms. A failed
                            // request toasts the server's error message, and success only records
                            // a statistics event.
                            RoomInfo roomInfo = liveRoom.getRoomInfo();
                            LiveApi.reward(DirectBroadcastingPlayerActivity.this,
                                    roomInfo.getRoomId(), rewardDialog.getAmount(), hrp -> {
                                        if (!hrp.result.success) {
                                            ToastUtil.show(hrp.result.errorMsg());
                                        } else {
                                            StatisticsUtil.onEvent(DirectBroadcastingPlayerActivity.this, "tab_live_cast_player", "打赏成功");
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onSwitchAmount() {
                        StatisticsUtil.onEvent(DirectBroadcastingPlayerActivity.this, "tab_live_cast_player", "点击“切换金额”");
                        showRewardDialog();
                    }
                });
            } else {
                rewardDialog.show();
            }
            showRewardDialog();

        } else if (R.id.tvFollowHead == id) {
            followHost();
        } else if (R.id.imvShare == id) {
            doShare();
        } else if (R.id.tvAskQuestion == id) {
            askLayout.setVisibility(View.VISIBLE);
            AndroidVersion.showSoftInput(questionEdit, this);
        } else if (R.id.tvSendQuestion == id) {
            StatisticsUtil.onEvent(this, "tab_live_cast_player", "我来提问按钮点击");
            // The question is sent only if it passes checkQuestionLength. Request code 1002 lets a
            // payment screen opened by askQuestion report back to onActivityResult.
            if (checkQuestionLength(questionEdit.getText())) {
                liveRoom.askQuestion(this, questionEdit.getText().toString(), 1002, (b, s) -> {
                    if (b) {
                        // Uses the base class's roomInfo field; if it is null, the success is
                        // logged in the paid branch.
                        if (roomInfo != null && roomInfo.getQuestionPrice() == 0) {
                            StatisticsUtil.onEvent(this, "tab_live_cast_player", "免费提问成功");
                        } else {
                            StatisticsUtil.onEvent(this, "tab_live_cast_player", "付费提问成功");
                        }
                        // Clears the text, closes the panel and keyboard, and refreshes the
                        // question list so the new question appears.
                        questionEdit.setText("");
                        ToastUtil.showRes(R.string.direct_broadcasting_question_ask_success);
                        askLayout.setVisibility(View.GONE);
                        AndroidVersion.hideSoftInput(this);
                        questionListView.refresh();
                    } else {
                        ToastUtil.show(s);
                    }
                });
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Rejects empty text or text whose TimeFormatter.getTextLength is under 5 and shows the
     * length-limit toast; callers must stop when it returns false.
     */
    private boolean checkQuestionLength(CharSequence text) {
        if (TextUtils.isEmpty(text) || TimeFormatter.getTextLength(text) < 5) {
            ToastUtil.showRes(R.string.direct_broadcasting_question_question_length_limit);
            return false;
        }

        return true;
    }

    @Override
    void showMoreMenu() {
        final RoomInfo roomInfo = liveRoom.getRoomInfo();
        ArrayList<String> menu = new ArrayList<>();
        String detail = getString(R.string.direct_broadcasting_view_detail);
        String comment = commentShown ? getString(R.string.direct_broadcasting_hide_comment) :
                getString(R.string.direct_broadcasting_show_comment);
        String report = getString(R.string.direct_broadcasting_report);
        menu.add(detail);
        menu.add(comment);
        menu.add(report);
        // Anchors a 178 dp wide sheet at the bottom-end corner, 70 dp above the bottom and 10 dp
        // from the right edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                AndroidVersion.dpToPx(178.0f, this), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.bottomMargin = AndroidVersion.dpToPx(70.0f, this);
        layoutParams.rightMargin = AndroidVersion.dpToPx(10.0f, this);
        XCActionSheet.show(this,
                menu, true, actionSheetContent -> {
                    // Matches the chosen entry by comparing its text with the labels built above.
                    // The hide and show branches resolve their strings again, which yields the
                    // same text as the label that was shown.
                    if (actionSheetContent.equals(report)) {
                        LiveApi.report(this, roomInfo.getRoomId(), hrp -> {
                            if (hrp.result.success) {
                                ToastUtil.show(getString(R.string.direct_broadcasting_report_successfully));
                            } else {
                                ToastUtil.show(hrp.result.errorMsg());
                            }
                        });
                    } else if (actionSheetContent.equals(detail)) {
                        StatisticsUtil.onEvent(this, "tab_live_cast_player", "点击查看直播详情");
                        DirectBroadcastingDetailActivity.launchWithPanel(this, roomInfo, true);
                    } else if (actionSheetContent.equals(getString(R.string.direct_broadcasting_hide_comment))) {
                        commentShown = false;
                        StatisticsUtil.onEvent(this, "tab_live_cast_player", "点击隐藏评论");
                        setCommentVisible(false);
                    } else if (actionSheetContent.equals(getString(R.string.direct_broadcasting_show_comment))) {
                        commentShown = true;
                        setCommentVisible(true);
                    }
                }, layoutParams);
    }

    /**
     * On success, updateFollowState(false) refreshes the follow text and enabled state without
     * touching its visibility, and the header follow button is hidden. On failure, only an error
     * toast is shown.
     */
    private void followHost() {
        long userId = liveRoom.getRoomInfo().getHostId();
        followManager.follow(userId, new FollowManager.FollowListener() {
            @Override
            public void onSuccess(long userId, boolean isFan) {
                updateFollowState(false);
                StatisticsUtil.onEvent(DirectBroadcastingPlayerActivity.this,"tab_live_cast_player", "关注按钮点击");

                followHeadText.setVisibility(View.GONE);
                ToastUtil.show(getString(R.string.servicer_follow_success));
            }

            @Override
            public void onFailure(long userId, boolean isFan, String error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * player means the stream is on screen; idle covers everything else, including the buy prompt
     * and status messages.
     */
    private enum ViewState {
        player,
        idle
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveRoom.setListener(this);
        LiveHostHolder.getInstance().setHost(liveRoom.getRoomInfo().getHost());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_player;
    }

    @Override
    protected void getViews() {
        super.getViews();

        askLayout = findViewById(R.id.vgAsk);
        buyLayout = findViewById(R.id.vgBuy);
        buyText = (TextView)findViewById(R.id.tvBuy);
        videoMask= (ImageView)findViewById(R.id.imvVideoMask);
        avatarView = (PictureView)findViewById(R.id.pvAvatar);
        nicknameText = (TextView)findViewById(R.id.tvNickname);
        statusText = (TextView) findViewById(R.id.tvStatus);
        shareImage = (ImageView)findViewById(R.id.imvShare);
        rewardImage = (ImageView)findViewById(R.id.imvReward);
        bottomMask = (ImageView)findViewById(R.id.imvBottomMask);
        statusLayout = findViewById(R.id.vgStatus);
        followText = (TextView) findViewById(R.id.tvFollow);
        followHeadText = (TextView) findViewById(R.id.tvFollowHead);
        infoLayout = findViewById(R.id.vgInfo);

        nameText = (TextView)findViewById(R.id.tvName);
        askQuestionText = (TextView) findViewById(R.id.tvAskQuestion);
        avatarImage = (ImageView)findViewById(R.id.imvAvatar);
        navigationBar = (NavigationBar)findViewById(R.id.nvAskBar);
        sendQuestionText = (TextView) findViewById(R.id.tvSendQuestion);
        questionCountText = (TextView)findViewById(R.id.tvQuestionTextCount);
        questionEdit = (EditText)findViewById(R.id.etQuestion);
    }

    @Override
    protected boolean initData() {
        if (!super.initData()) {
            return false;
        }

        roomStore = new RoomStore(AccountHelper.getAccount());
        followManager = FollowManager.getInstance();
        livePlayer = new LivePlayerImpl();
        livePlayer.setPlayerListener(this);
        livePlayer.setStatusListener(this);
        countdownTimer = new RetryScheduler();
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        buyText.setText(getString(R.string.direct_trial_pay_btn, roomInfo.getTrialPrice()));
        findViewById(R.id.ivAddPhoto).setVisibility(View.GONE);// always hidden in player
        bottomMask.setImageDrawable(DrawableUtils.getDrawable(this, R.drawable.livecast_direct_broadcast_text_mask_down));
        videoMask.setImageDrawable(DrawableUtils.getDrawable(this, R.drawable.livecast_direct_broadcasting_player_bg));
        videoMask.setVisibility(View.VISIBLE);

        // This cast holds only because initData assigns a LivePlayerImpl.
        final LivePlayerImpl player = (LivePlayerImpl) livePlayer;
        playerView = new PlayerView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        playerView.setLayoutParams(layoutParams);

        playerContainer.addView(playerView);
        player.setPlayerView(playerView);

        setViewState(ViewState.idle);
        updateRoomInfo(roomInfo, false);

        //host info
        final MemberInfo memberInfo = roomInfo.getHost();
        if (memberInfo != null) {
            ImageLoader.getInstance().displayImage(memberInfo.getAvatarUrl(), avatarImage, R.drawable.default_avatar);
            nameText.setText(memberInfo.getName());
        }

        // follow button
        if (!roomInfo.isFollowed() && memberInfo != null) {
            followHeadText.setVisibility(View.VISIBLE);
        } else {
            followHeadText.setVisibility(View.GONE);
        }

        // ask widget
        navigationBar.getBackView().setOnClickListener(view -> {
            askLayout.setVisibility(View.GONE);
            AndroidVersion.hideSoftInput(this);
        });

        // ask layout
        askLayout.setVisibility(View.GONE);
        askQuestionText.setVisibility(View.VISIBLE);
        askQuestionText.setText(getString(R.string.direct_broadcasting_question_ask));

        // A question price of 0 gives free labels. Otherwise the amount is shown with two
        // decimals, so 1.5 becomes "1.50".
        if (roomInfo.getQuestionPrice() == 0) {
            sendQuestionText.setText(getString(R.string.direct_broadcasting_question_ask));
            questionEdit.setHint(getString(R.string.direct_broadcasting_question_free_ask_hint));
        } else {
            sendQuestionText.setText(getString(R.string.direct_broadcasting_question_ask_money, String.format(Locale.getDefault(), "%.2f", roomInfo.getQuestionPriceAmount())));
            questionEdit.setHint(getString(R.string.direct_broadcasting_question_ask_hint));
        }
        // Starts the counter at 0 out of the same 140 limit that the LengthFilter enforces.
        questionCountText.setText(String.format(Locale.getDefault(), "0/%d", 140));

        // Makes the ask panel half the screen height, creating params when the view has none; a
        // 1920 px tall screen gives 960 px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) askLayout.getLayoutParams();
        if (null == params) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidVersion.getScreenHeight(this) / 2);
        } else {
            params.height = AndroidVersion.getScreenHeight(this) / 2;
        }
        askLayout.setLayoutParams(params);

        // In immersive mode, the controls are pushed below the status bar, and the start-time
        // layout goes below it plus the height_55 dimension.
        if (FeatureFlags.DeviceInfo.isImmersive()) {
            int statusBarHeight = AndroidVersion.getStatusBarHeight(this);

            FrameLayout.LayoutParams layoutParamss = (FrameLayout.LayoutParams) findViewById(R.id.controlsLayout).getLayoutParams();
            if (layoutParamss != null) {
                layoutParamss.topMargin = statusBarHeight;
            }

            layoutParamss = (FrameLayout.LayoutParams) startTimeLayout.getLayoutParams();
            if (layoutParamss != null) {
                layoutParamss.topMargin = statusBarHeight + (int) ResourceUtils.getDimension(this, R.dimen.height_55);
            }
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        buyText.setOnClickListener(this);
        rewardImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        followHeadText.setOnClickListener(this);

        askQuestionText.setOnClickListener(this);
        sendQuestionText.setOnClickListener(this);

        // Calls followHost directly, so unlike the header button this click skips trackClick.
        followText.setOnClickListener(view -> followHost());

        // Opens the host's user page through the router, passing the host id and type 2 when the
        // host has role 2, otherwise 1.
        infoLayout.setOnClickListener(view -> {
            JsonResult jTmToUser = new JsonResult();
            jTmToUser.put("id", liveRoom.getRoomInfo().getHost().getId());

            jTmToUser.put("type", liveRoom.getRoomInfo().getHost().isRole(2) ? 2 : 1);
            Router.UrlOpener.open(this, "/user/:type/:id", jTmToUser);
        });

        // Caps input at 140 chars. The watcher keeps the counter in step, so 12 chars shows
        // "12/140".
        questionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        questionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    questionCountText.setText("0/140");
                } else {
                    questionCountText.setText(String.format(Locale.getDefault(), "%d/%d", s.length(),
                            140));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void updateRoomInfo(RoomInfo roomInfo, boolean isRefresh) {
        super.updateRoomInfo(roomInfo, isRefresh);
        avatarView.setData(roomInfo.getHost().getAvatar(this));
        nicknameText.setText(roomInfo.getHost().getName());

        RoomInfo.BroadcastingStatus status = roomInfo.getStatus();
        if (status == RoomInfo.BroadcastingStatus.kIdle) {
            if (livePlayer.getStatus() == LivePlayer.PlayStatus.playing) {
                getMRootView().postDelayed(exitPromptRunnable, 3000);
            } else {
                setViewState(ViewState.idle);
            }
        } else if (status == RoomInfo.BroadcastingStatus.kStopped) {
            setViewState(ViewState.idle);
        }

        if (isRefresh) {
            // Reads the field this.roomInfo, not the parameter, and hides the price once its
            // purchase count is above zero.
            if (this.roomInfo.getPurchaseCount() > 0) {
                priceText.setVisibility(View.GONE);
            } else {
                priceText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Playback needs a joined, live room that needs no purchase, a player, and a view state that
     * is set; the only state this rejects is null.
     */
    private boolean isPlayable() {
        boolean isLiveBroadcasting = liveRoom != null  && liveRoom.getRoomInfo().getStatus() == RoomInfo.BroadcastingStatus.kLive;
        boolean inPlayableState = (viewState == ViewState.idle || viewState == ViewState.player);
        return inPlayableState && isLiveBroadcasting && livePlayer != null && !liveRoom.needBuy() && liveRoom.isJoined();
    }

    /**
     * In player state, the mask, status and follow text are hidden and followVisible is cleared.
     * In idle state, the buy layout replaces the status area when a purchase is needed, with
     * comments hidden. Otherwise the status area shows, status text and nickname appear only while
     * the keyboard is hidden, and comments come back only if commentShown. The mask is visible in
     * both idle branches.
     */
    private void setViewState(ViewState state) {
        viewState = state;
        Logger.log("setViewState:" + state);
        if (state == ViewState.player) {

            videoMask.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.INVISIBLE);
            followText.setVisibility(View.GONE);
            followVisible = false;

        } else {
            boolean needBuy = liveRoom != null ? liveRoom.needBuy() : false;
            if (needBuy) {
                buyLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                setCommentVisible(false);
                videoMask.setVisibility(View.VISIBLE);

            } else {
                buyLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);

                if (!getMIsKeyboardShowing()) {
                    statusText.setVisibility(View.VISIBLE);
                    nicknameText.setVisibility(View.VISIBLE);
                }

                if (commentShown) {
                    setCommentVisible(true);
                }
                videoMask.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayStatusChanged(LivePlayer.PlayStatus status) {
        Logger.log("onStatusChanged-->" + status);
        if (status == LivePlayer.PlayStatus.connecting) {
            VoicePlayer.getInstance().stop();
            setViewState(ViewState.idle);
            String message = getString(R.string.direct_broadcasting_connecting);
            statusText.setText(message);
        } else if (status == LivePlayer.PlayStatus.reconnecting) {
            setViewState(ViewState.idle);
            String message = getString(R.string.direct_broadcasting_audience_error_prompt);
            statusText.setText(message);
        } else if (status == LivePlayer.PlayStatus.playing) {
            countdownTimer.cancel();
            setViewState(ViewState.player);
        }

        // An error is checked separately: while the room is kLive a retry is scheduled; otherwise
        // retries are cancelled and the host-exit prompt is shown. Statuses not named here change
        // nothing.
        if (status == LivePlayer.PlayStatus.error) {
            if (liveRoom.getRoomInfo().getStatus() == RoomInfo.BroadcastingStatus.kLive) {
                countdownTimer.schedule(resumePlayRunnable);
            } else {
                countdownTimer.cancel();
                setViewState(ViewState.idle);
                statusText.setText(R.string.direct_broadcasting_host_exit_prompt);
            }
        }
    }

    @Override
    public void onStreamUpdated(SessionEvent event, boolean replayMode) {
        if (isPlayable()) {
            livePlayer.play(event.getStreamUrl());
        }
    }

    @Override
    public void onStreamChanged(SessionEvent event) {
        getMRootView().removeCallbacks(exitPromptRunnable);
        if (isPlayable()) {
            livePlayer.play(liveRoom.getCurrentSession().getStreamUrl());
        }
    }

    @Override
    public void onRoomError(String error) {
        ToastUtil.show(error);
        finish();
    }

    @Override
    public void onRechargeClick(double money) {
        StatisticsUtil.onEvent(this, "tab_live_cast_player", "去充值按钮点击");
        RechargeActivity.open(this, money, 1002);
    }

    @Override
    public void onRoomRemoved() {
        ToastUtil.show(getString(R.string.direct_broadcasting_removed_toast));
        super.onBackPressed();
    }

    @Override
    public void onHostLeaving() {
        statusText.setText(getString(R.string.direct_broadcasting_host_exit_prompt));
        getMRootView().postDelayed(exitPromptRunnable, 3000);
    }

    @Override
    public void onRechargeCanceled() {
        StatisticsUtil.onEvent(this, "tab_live_cast_player", "去充值情况下取消按钮点击");
    }

    @Override
    public void onHostLoadFailed(LivePlayer player) {
        if (liveRoom.getRoomInfo().getStatus() == RoomInfo.BroadcastingStatus.kIdle) {
            statusText.setText(getString(R.string.direct_broadcasting_host_exit_prompt));
        } else {
            statusText.setText(getString(R.string.direct_broadcasting_host_error_prompt));
            countdownTimer.schedule(resumePlayRunnable);
        }
        setViewState(ViewState.idle);
    }

    @Override
    protected String getPlayerVersion() {
        return playerView == null ? "unknown" : playerView.getSDKVersion();
    }

    @Override
    public void onQuestionAnswered(MemberInfo response, QuestionEvent question) {
        questionView.setQuestionId(question.getQuestionId());
        questionView.showQuestion(response, question.getContent(), false);
    }

    @Override
    public void showErrorToast(String error) {
        ToastUtil.showError(error);
    }

    @Override
    public void onNeedPurchase() {
        Logger.log("purchase: onNeedPurchase in PlayerActivity");
        LiveApi.buy(this, liveRoom.getRoomInfo().getRoomId(), null);
        setViewState(ViewState.idle);
        if (livePlayer != null) {
            livePlayer.stop();
        }
    }

    @Override
    public void onRoomEnter() {
        Logger.log("onRoomEnter");
        if (liveRoom.getRoomInfo().getStatus() != RoomInfo.BroadcastingStatus.kLive) {
            statusText.setText(getString(R.string.direct_host_not_ready));
        }
    }

    @Override
    protected void updateLiveTimeLeft() {
        long timeLeft = liveRoom.getTimeLeft();
        long minutes = timeLeft / 60;
        infoLayout.setVisibility(View.VISIBLE);
        if (liveRoom.hasTimeLimit() && minutes > 0) {
            liveTimeText.setText(getString(R.string.direct_broadcasting_live_time_left, minutes));
        } else {
            if (timeLeft <= 0) {
                liveTimeText.setText(R.string.direct_broadcasting_live_time_exceeded);
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

    public void onSharePrompt(String error) {
    }

    @Override
    public void onHostOffline() {
        setViewState(ViewState.idle);
        priceText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (null != livePlayer) {
            livePlayer.setStatusListener(null);
            livePlayer.setEventListener(null);
            livePlayer.setPlayerListener(null);
            livePlayer.release();
            livePlayer = null;
        }

        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        getMRootView().removeCallbacks(exitPromptRunnable);
        super.onDestroy();
    }

    @Override
    public void onKeyboardStateChange(boolean show) {
        super.onKeyboardStateChange(show);
        if (show) {
            statusText.setVisibility(View.GONE);
            nicknameText.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
            followText.setVisibility(View.GONE);

        } else {
            boolean needBuy = liveRoom != null ? liveRoom.needBuy() : false;
            if (!needBuy) {
                statusText.setVisibility(View.VISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
            } else {
                buyLayout.setVisibility(View.VISIBLE);
            }

            if (followVisible) {
                followText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    String getPageTag() {
        return "tab_live_cast_player";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (askLayout.getVisibility() == View.VISIBLE) {
                askLayout.setVisibility(View.GONE);
                AndroidVersion.hideSoftInput(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Text and enabled state always follow FollowManager's isFollowed for the host. Visibility and
     * followVisible change only when flag is true: not followed gives visible and followVisible
     * true, while followed gives gone and false.
     */
    private void updateFollowState(boolean flag) {
        long hostUserId = liveRoom.getRoomInfo().getHostId();
        boolean follow = followManager.isFollowed(hostUserId);
        if (follow) {
            followText.setText(R.string.already_followed);
        } else {
            followText.setText(R.string.follow_host);
        }

        followText.setEnabled(!follow);
        if (flag) {
            followVisible = !follow;

            if (follow) {
                followText.setVisibility(View.GONE);
            } else {
                followText.setVisibility(View.VISIBLE);
            }
        }
    }
}
