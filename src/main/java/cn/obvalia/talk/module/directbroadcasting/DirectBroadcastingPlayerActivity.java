/*
 * Shows a live cast to a viewer. It builds a PlayerView inside the container and hands it to a
 * PlayerControllerImpl. The overlay then switches between an idle state (mask, status text or buy
 * bar) and a player state, as the controller reports status. Room events from the inherited
 * liveCastPresenter decide when playback starts: each room message plays a URL only while
 * isLiveAvailable holds. A host-exit signal posts a runnable that stops the player three seconds
 * later unless a new message cancels it first. Buying access, recharging, rewards, following the
 * host and a 140-character question panel are also handled. A recharge that returns OK re-runs the
 * purchase or the question send.
 */
package cn.obvalia.talk.module.directbroadcasting;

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

import cn.cydevex.module.account.UserInfo;
import cn.cydevex.net.HttpTask;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.ImageUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.directbroadcasting.api.LiveCastApi;
import cn.obvalia.talk.module.directbroadcasting.dialog.MakeRewardDialog;
import cn.obvalia.talk.module.directbroadcasting.helper.StatsHelper;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCast;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCastPresenter;
import cn.obvalia.talk.module.directbroadcasting.model.PlayerController;
import cn.obvalia.talk.module.directbroadcasting.model.QuestionEvent;
import cn.obvalia.talk.module.directbroadcasting.model.RewardCalculator;
import cn.obvalia.talk.module.directbroadcasting.model.RoomMessage;
import cn.obvalia.talk.module.directbroadcasting.model.player.PlayerControllerImpl;
import cn.obvalia.talk.module.directbroadcasting.model.player.PlayerView;
import cn.obvalia.talk.module.pay.RechargeActivity;
import cn.obvalia.talk.module.profile.follow.manager.FollowManager;
import cn.obvalia.talk.utils.Analytics;
import cn.obvalia.talk.utils.UserNavigator;
import cn.obvalia.talk.utils.common.PriceFormatter;
import cn.obvalia.talk.utils.common.Route;
import cn.obvalia.talk.utils.voice.VoicePlayer;
import cn.obvalia.talk.utils.widgets.NavigationBar;

import java.util.ArrayList;

/**
 * Audience-side live player screen; it listens to both the player controller (status, purchase)
 * and the room presenter (room events), and to recharge prompts from purchase or question flows.
 */
public class DirectBroadcastingPlayerActivity extends BaseLiveCastActivity
        implements
        PlayerController.StatusListener,
        PlayerController.PurchaseListener,
        LiveCastPresenter.ViewListener,
        LiveCastApi.RechargeListener {
    /**
     * True when the follow button should reappear after the keyboard closes; set by
     * updateFollowButton(true) and cleared when playback enters the player state.
     */
    private boolean followedFlag = false;

    /**
     * Overlay modes: player hides the mask and status header, idle shows the mask plus either the
     * buy bar or the status header.
     */
    private enum ViewState {
        player,
        idle
    }

    /**
     * Null until initViews calls setViewState(idle); isLiveAvailable treats null as not available,
     * so no playback can start before the views exist.
     */
    private ViewState viewState;
    protected ImageView imvVideoMask;

    private View vgBuy;
    private TextView tvBuy;
    private View vgAsk;
    private NavigationBar navBar;
    private PlayerView playerView;

    /**
     * The player's layout params from before the first non-empty layout change, used to restore it
     * when the layout becomes empty again.
     */
    private ViewGroup.LayoutParams savedLayoutParams;

    //头部
    private View vgStatus;
    private PictureView pvAvatar;
    private TextView tvNickname;
    private TextView tvStatus;
    private ImageView imvBottomMask;
    private View vgInfo;
    private ImageView imvShare;
    private TextView tvName;
    private ImageView imvAvatar;
    private TextView tvAskQuestion;
    private TextView tvSendQuestion;
    private TextView tvQuestionCount;
    private EditText etQuestion;
    private ImageView imvReward;
    private TextView tvFollowHead;
    private TextView tvFollow;

    private RewardCalculator rewardCalculator;
    private PlayerController presenter;
    private StatsHelper statsHelper;

    private MakeRewardDialog rewardDialog;

    private FollowManager followManager;

    /**
     * Tracks the page-entry event, then passes the cast under the "RoomInfo" extra;
     * FLAG_ACTIVITY_CLEAR_TOP makes Android clear activities stacked above an existing instance
     * rather than stacking a second one on top.
     */
    public static void launch(Context context, LiveCast cast) {
        Analytics.EventTracker.track(context, PAGE_NAME, "页面进入");

        Intent intent = new Intent(context, DirectBroadcastingPlayerActivity.class);
        intent.putExtra("RoomInfo", cast);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.activity_direct_broadcasting_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveCastPresenter.addViewListener(this);
        AppInstances.getProfileCache().put(liveCastPresenter.getLiveCast().getHost());
    }

    @Override
    protected String getSdkVersion() {
        if (playerView == null) {
            return "unknown";
        }
        return playerView.getSDKVersion();
    }

    @Override
    protected boolean initData() {
        if (!super.initData()) {
            return false;
        }
        Route route = AppInstances.getRoute();
        rewardCalculator = new RewardCalculator(route);
        followManager = AppInstances.getFollowManager();
        // The controller is created here with this activity as its purchase and status listener;
        // initViews later casts it to PlayerControllerImpl to attach the view, so the concrete
        // type must stay PlayerControllerImpl.
        presenter = new PlayerControllerImpl();
        presenter.setPurchaseListener(this);
        presenter.setStatusListener(this);
        statsHelper = new StatsHelper();

        return true;
    }

    @Override
    protected void getViews() {
        super.getViews();
        vgAsk = findViewById(AppResources.IdRes.vgAsk);
        vgBuy = findViewById(AppResources.IdRes.vgBuy);
        tvBuy = (TextView) findViewById(AppResources.IdRes.tvBuy);
        imvVideoMask = (ImageView) findViewById(AppResources.IdRes.imvVideoMask);
        pvAvatar = (PictureView) findViewById(AppResources.IdRes.pvAvatar);
        tvNickname = (TextView) findViewById(AppResources.IdRes.tvNickname);
        tvStatus = (TextView) findViewById(AppResources.IdRes.tvStatus);
        imvShare = (ImageView) findViewById(AppResources.IdRes.imvShare);
        imvReward = (ImageView) findViewById(AppResources.IdRes.imvReward);
        imvBottomMask = (ImageView) findViewById(AppResources.IdRes.imvBottomMask);
        vgStatus = findViewById(AppResources.IdRes.vgStatus);
        tvFollow = (TextView) findViewById(AppResources.IdRes.tvFollow);
        tvFollowHead = (TextView) findViewById(AppResources.IdRes.tvFollowHead);
        vgInfo = findViewById(AppResources.IdRes.vgInfo);
        tvName = (TextView) findViewById(AppResources.IdRes.tvName);

        tvAskQuestion = (TextView) findViewById(AppResources.IdRes.tvAskQuestion);
        imvAvatar = (ImageView) findViewById(AppResources.IdRes.imvAvatar);
        navBar = (NavigationBar) findViewById(AppResources.IdRes.nvAskBar);
        tvSendQuestion = (TextView) findViewById(AppResources.IdRes.tvSendQuestion);
        tvQuestionCount = (TextView) findViewById(AppResources.IdRes.tvQuestionTextCount);
        etQuestion = (EditText) findViewById(AppResources.IdRes.etQuestion);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvBuy.setText(getString(AppResources.StringRes.direct_trial_pay_btn, room.getPriceText()));
        findViewById(AppResources.IdRes.ivAddPhoto).setVisibility(View.GONE);
        imvBottomMask.setImageDrawable(ImageUtil.getDrawable(this, AppResources.DrawableRes.direct_broadcast_text_mask_down));
        imvVideoMask.setImageDrawable(ImageUtil.getDrawable(this, AppResources.DrawableRes.direct_broadcasting_player_bg));
        imvVideoMask.setVisibility(View.VISIBLE);

        PlayerControllerImpl  impl = (PlayerControllerImpl)presenter;
        playerView = new PlayerView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        playerView.setLayoutParams(params);
        container.addView(playerView);


        // The view is added to the container before it is given to the controller, so the
        // controller receives a view that is already attached.
        impl.setPlayerView(playerView);
        // Idle is set before onLiveCastUpdated so that viewState is defined when room-type
        // handling runs; passing firstUpdate=false leaves loadingView untouched here.
        setViewState(ViewState.idle);
        onLiveCastUpdated(room, false);

        UserInfo user = room.getHost();
        if (user != null) {
            AppInstances.getImageLoader().loadAvatar(user.getAvatarUrl(), imvAvatar, AppResources.DrawableRes.default_avatar);
            tvName.setText(user.getName());
        }
        // The header follow button is shown only when the room belongs to someone else and a host
        // is known.
        if (!room.isMine() && user != null) {
            tvFollowHead.setVisibility(View.VISIBLE);
        } else {
            tvFollowHead.setVisibility(View.GONE);
        }

        navBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vgAsk.setVisibility(View.GONE);
                DeviceUtil.hideSoftInput(DirectBroadcastingPlayerActivity.this);
            }
        });

        vgAsk.setVisibility(View.GONE);
        tvAskQuestion.setVisibility(View.VISIBLE);
        tvAskQuestion.setText(getString(AppResources.StringRes.direct_broadcasting_question_ask));
        // A zero question fee shows the free prompt; otherwise the send button carries the price
        // with two decimals, for example a price of 1.5 is shown as "1.50".
        if (room.getQuestionFee() == 0) {
            tvSendQuestion.setText(getString(AppResources.StringRes.direct_broadcasting_question_ask));
            etQuestion.setHint(getString(AppResources.StringRes.direct_broadcasting_question_free_ask_hint));
        } else {
            tvSendQuestion.setText(getString(AppResources.StringRes.direct_broadcasting_question_ask_money,
                    String.format("%.2f", room.getQuestionPrice())));
            etQuestion.setHint(getString(AppResources.StringRes.direct_broadcasting_question_ask_hint));
        }

        tvQuestionCount.setText("0/140");
        // The ask panel is set to half the screen height, for example 960 px on a 1920 px screen,
        // creating FrameLayout params if the view has none.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vgAsk.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getScreenHeight(this) / 2);
        } else {
            layoutParams.height = DeviceUtil.getScreenHeight(this) / 2;
        }
        vgAsk.setLayoutParams(layoutParams);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        tvBuy.setOnClickListener(this);
        imvReward.setOnClickListener(this);
        imvShare.setOnClickListener(this);
        tvFollowHead.setOnClickListener(this);
        tvAskQuestion.setOnClickListener(this);
        tvSendQuestion.setOnClickListener(this);
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followHost();
            }
        });
        vgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserNavigator.UserProfileNavigator.open(
                        DirectBroadcastingPlayerActivity.this,
                        liveCastPresenter.getLiveCast().getHost());
            }
        });

        // The length filter caps input at 140 characters, so the counter below never passes
        // 140/140; typing "hello" shows "5/140".
        etQuestion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        etQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    tvQuestionCount.setText("0/140");
                } else {
                    tvQuestionCount.setText(s.length() + "/" + 140);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void refreshLiveTime() {
        long lessSeconds = liveCastPresenter.getRemainingSeconds();
        long min = (lessSeconds / 60);
        vgInfo.setVisibility(View.VISIBLE);
        if (liveCastPresenter.isTimeLimited() && min > 0) {
            timeText.setText(getString(AppResources.StringRes.direct_broadcasting_live_time_left, min));
        } else if (lessSeconds <= 0) {
            timeText.setText(AppResources.StringRes.direct_broadcasting_live_time_exceeded);
        } else {
            vgInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.setStatusListener(null);
            presenter.setExtraListener(null);
            presenter.setPurchaseListener(null);
            presenter.release();
            presenter = null;
        }
        statsHelper.cancel();
        statsHelper = null;
        getMRootView().removeCallbacks(exitPromptRunnable);
        super.onDestroy();
    }

    /**
     * A non-empty layout remembers the player's original params and fills the container with a copy
     * of fullScreenParams with zero margins. An empty layout restores the remembered params, and
     * does nothing if none were saved.
     */
    @Override
    protected void onPlayerLayoutChanged(String layout) {
        super.onPlayerLayoutChanged(layout);
        refreshLiveTime();
        if (!TextUtils.isEmpty(layout)) {
            // The original params are captured only once, so a second non-empty layout does not
            // overwrite them with a full-screen copy.
            if (savedLayoutParams == null) {
                savedLayoutParams = playerView.getLayoutParams();
            }

            // A copy of the inherited fullScreenParams with zero margins fills the container
            // without changing the shared params object.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) fullScreenParams);
            params.setMargins(0, 0, 0, 0);
            applyPlayerLayout(params, layout, false);
        } else {
            if (savedLayoutParams != null) {
                applyPlayerLayout(savedLayoutParams, layout, true);
            }
        }
    }

    /**
     * When restoring saved params, the params are applied before the full-screen flag; when
     * entering a named layout, the flag comes first. The flag is true only for an empty layout,
     * which is the restore case.
     */
    private void applyPlayerLayout(ViewGroup.LayoutParams params, String layout, boolean saved) {
        if (saved) {
            playerView.setLayoutParams(params);
            playerView.setFullScreen(TextUtils.isEmpty(layout));
        } else {
            playerView.setFullScreen(TextUtils.isEmpty(layout));
            playerView.setLayoutParams(params);
        }
    }

    /**
     * Shows a toast and returns false for empty text or text whose PriceFormatter.getLength is
     * below 5; otherwise returns true.
     */
    private boolean checkQuestionLength(CharSequence text) {
        if (TextUtils.isEmpty(text) || PriceFormatter.getLength(text) < 5) {
            ToastUtil.show(AppResources.StringRes.direct_broadcasting_question_question_length_limit);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        trackClick(id);
        if (AppResources.IdRes.tvBuy == id) {
            liveCastPresenter.purchase(this, this);
        } else if (AppResources.IdRes.imvReward == id) {
            // The first tap creates the reward dialog and later taps re-show the existing one;
            // both paths then call showRewardDialog to load the amounts.
            if (rewardDialog == null) {
                rewardDialog = MakeRewardDialog.create(this, new MakeRewardDialog.RewardListener() {
                    @Override
                    public void onReward(boolean pay) {
                        // The reward API is called only when the dialog reports pay=true, using
                        // the amount currently selected in the dialog; failures show the server's
                        // error message.
                        if (pay) {
                            final LiveCast cast = liveCastPresenter.getLiveCast();

                            LiveCastApi.reward(DirectBroadcastingPlayerActivity.this,
                                    cast.getId(),
                                    rewardDialog.getAmount(), new HttpTask.HttpCallback() {
                                @Override
                                public void onTaskFinish(HttpTask task) {
                                    if (!task.result.success) {
                                        ToastUtil.show(task.result.getErrorMessage());
                                    } else {
                                        Analytics.EventTracker.track(
                                                DirectBroadcastingPlayerActivity.this,
                                                PAGE_NAME,
                                                "打赏成功");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSwitchAmount() {
                        Analytics.EventTracker.track(DirectBroadcastingPlayerActivity.this,
                                PAGE_NAME, "点击“切换金额”");
                        showRewardDialog();
                    }
                });
            } else {
                rewardDialog.show();
            }
            showRewardDialog();
        } else if (AppResources.IdRes.tvFollowHead == id) {
            followHost();
        } else if (AppResources.IdRes.imvShare == id) {
            openShare();
        } else if (AppResources.IdRes.tvAskQuestion == id) {
            vgAsk.setVisibility(View.VISIBLE);
            DeviceUtil.showSoftInput(etQuestion, this);
        } else if (AppResources.IdRes.tvSendQuestion == id) {
            Analytics.EventTracker.track(this, PAGE_NAME, "我来提问按钮点击");
            // Text is checked locally first. REQUEST_CODE_RECHARGE is passed so that a recharge
            // started from this path returns to onActivityResult, which re-clicks this button.
            if (checkQuestionLength(etQuestion.getText())) {
                liveCastPresenter.askQuestion(this,
                        etQuestion.getText().toString(),
                        REQUEST_CODE_RECHARGE,
                        new LiveCastApi.QuestionCallback() {
                            @Override
                            public void onResult(boolean isSuccess, String error) {
                                if (isSuccess) {
                                    // The event label depends on whether the room's question fee
                                    // is zero; on success the panel is cleared and hidden, the
                                    // keyboard closes and the room status is refreshed.
                                    if (room != null && room.getQuestionFee() == 0) {
                                        Analytics.EventTracker.track(DirectBroadcastingPlayerActivity.this,
                                                PAGE_NAME, "免费提问成功");
                                    } else {
                                        Analytics.EventTracker.track(DirectBroadcastingPlayerActivity.this,
                                                PAGE_NAME, "付费提问成功");
                                    }
                                    etQuestion.setText("");
                                    ToastUtil.show(AppResources.StringRes.direct_broadcasting_question_ask_success);
                                    vgAsk.setVisibility(View.GONE);
                                    DeviceUtil.hideSoftInput(DirectBroadcastingPlayerActivity.this);
                                    roomStatus.refresh();
                                } else {
                                    ToastUtil.show(error);
                                }
                            }
                        });
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onRecharge(double priceNeeded) {
        Analytics.EventTracker.track(this, PAGE_NAME, "去充值按钮点击");
        RechargeActivity.startForResult(this, priceNeeded, REQUEST_CODE_RECHARGE);
    }

    @Override
    public void onRechargeCancel() {
        Analytics.EventTracker.track(this, PAGE_NAME, "去充值情况下取消按钮点击");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_RECHARGE) {
                if (vgBuy.getVisibility() == View.VISIBLE) {
                    liveCastPresenter.purchase(this, this);
                } else {
                    tvSendQuestion.performClick();
                }
            }
        }
    }

    @Override
    public void onPrompt(String prompt) {
    }

    /**
     * Requires rewardDialog to exist; it is only called from the reward click path after the
     * dialog has been created or shown.
     */
    private void showRewardDialog() {
        rewardDialog.setData("", rewardCalculator.getAmounts());
    }

    @Override
    public void onBackPressed() {
        if (super.handleBackPress()) {
            return;
        }

        if (MakeRewardDialog.handleBackPressed(this)) {
            return;
        }

        String title = DeviceUtil.isChinese() ? "确定退出直播么?" : "Confirm to leave？";
        SDAlertDlg.show(title, this, new SDAlertDlg.AlertDlgListener() {
            @Override
            public void onAlertDlgClicked(boolean confirm) {
                if (confirm) {
                    DirectBroadcastingPlayerActivity.super.onBackPressed();
                }
            }
        }).setConfirmText(DeviceUtil.isChinese() ? "退出" : "Leave");
    }

    /**
     * Player state hides the mask, the status header and the follow button, and clears
     * followedFlag. In the idle state, needPurchase decides between the buy bar with comments
     * hidden and the status header with comments restored when commentsShown is set. The nickname
     * and status texts stay hidden while the keyboard is open.
     */
    private void setViewState(ViewState state) {
        viewState = state;
        Logger.e("setViewState:" + state);
        if (state == ViewState.player) {
            imvVideoMask.setVisibility(View.INVISIBLE);
            vgStatus.setVisibility(View.INVISIBLE);
            tvFollow.setVisibility(View.GONE);
            followedFlag = false;
        } else {
            boolean b = liveCastPresenter != null && liveCastPresenter.needPurchase();
            if (b) {
                vgBuy.setVisibility(View.VISIBLE);
                vgStatus.setVisibility(View.GONE);
                showComments(false);
                imvVideoMask.setVisibility(View.VISIBLE);
            } else {
                vgBuy.setVisibility(View.GONE);
                vgStatus.setVisibility(View.VISIBLE);
                if (!getMIsKeyboardShowing()) {
                    tvStatus.setVisibility(View.VISIBLE);
                    tvNickname.setVisibility(View.VISIBLE);
                }
                if (commentsShown) {
                    showComments(true);
                }
                imvVideoMask.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNeedPurchase() {
        Logger.e("purchase: onNeedPurchase in PlayerActivity");
        LiveCastApi.requestPurchase(this, liveCastPresenter.getLiveCast().getId(), null);

        setViewState(ViewState.idle);
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onNoLiveHost() {
        setViewState(ViewState.idle);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorToast(String msg) {
        ToastUtil.showLong(msg);
    }

    /**
     * Stops playback only if the state is still player and the controller exists, so a runnable
     * that runs late after another stop does nothing. It is posted with a 3000 ms delay and
     * removed when a new room message arrives or the activity is destroyed.
     */
    private Runnable exitPromptRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewState == ViewState.player && presenter != null) {
                setViewState(ViewState.idle);
                tvStatus.setText(AppResources.StringRes.direct_broadcasting_host_exit_prompt);
                presenter.stop();
                // animated=true makes the follow button visible, and sets followedFlag, only when
                // the host is not yet followed.
                updateFollowButton(true);
            }
        }
    };

    @Override
    public void onLiveCastUpdated(LiveCast cast, boolean firstUpdate) {
        super.onLiveCastUpdated(cast, firstUpdate);
        if (cast.getHost() != null) {
            pvAvatar.setData(cast.getHost().getAvatar(this));
            tvNickname.setText(cast.getHost().getName());
        }
        LiveCast.RoomType type = cast.getRoomType();
        if (type == LiveCast.RoomType.kIdle) {
            if (presenter.getStatus() == PlayerController.Status.playing) {
                getMRootView().postDelayed(exitPromptRunnable, 3000);
            } else {
                setViewState(ViewState.idle);
            }
        } else if (type == LiveCast.RoomType.kStopped) {
            setViewState(ViewState.idle);
        }
        if (firstUpdate) {
            if (room.getOnlineCount() > 0) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRoomEnter() {
        Logger.e("onRoomEnter");
        if (liveCastPresenter.getLiveCast().getRoomType() != LiveCast.RoomType.kLive) {
            tvStatus.setText(getString(AppResources.StringRes.direct_host_not_ready));
        }
    }

    @Override
    public void onRoomMessage(RoomMessage message, boolean fromHistory) {
        if (isLiveAvailable()) {
            presenter.play(message.getPlayUrl());
        }
    }

    @Override
    public void onRoomClosed(String reason) {
        ToastUtil.show(reason);
        finish();
    }

    @Override
    public void onRoomMessageReceived(RoomMessage message) {
        // A new message cancels any pending exit stop before playback resumes with the presenter's
        // current message.
        getMRootView().removeCallbacks(exitPromptRunnable);
        if (isLiveAvailable()) {
            presenter.play(liveCastPresenter.getCurrentMessage().getPlayUrl());
        }
    }

    @Override
    public void onExitPrompt() {
        tvStatus.setText(getString(AppResources.StringRes.direct_broadcasting_host_exit_prompt));
        getMRootView().postDelayed(exitPromptRunnable, 3000);
    }

    @Override
    public void onRemoved() {
        ToastUtil.show(getString(AppResources.StringRes.direct_broadcasting_removed_toast));
        super.onBackPressed();
    }

    @Override
    public void onQuestionAnswered(UserInfo whoCare, QuestionEvent question) {
        questionPanel.setQuestionId(question.getId());
        questionPanel.showQuestion(whoCare, question.getContent(), false);
    }

    /**
     * Playback is allowed only when viewState is set, the room is live, the controller exists, no
     * purchase is pending and the viewer is in the room; all five must hold.
     */
    private boolean isLiveAvailable() {
        boolean isLiveCast = (liveCastPresenter != null
                && liveCastPresenter.getLiveCast().getRoomType()
                == LiveCast.RoomType.kLive);

        return (viewState == ViewState.idle || viewState == ViewState.player)
                && isLiveCast
                && presenter != null
                && !liveCastPresenter.needPurchase()
                && liveCastPresenter.isInRoom();
    }

    @Override
    void showMoreMenu() {
        final LiveCast live = liveCastPresenter.getLiveCast();
        final ArrayList<String> names = new ArrayList<>();
        final String viewDetail = getString(AppResources.StringRes.direct_broadcasting_view_detail);
        final String hide = commentsShown ? getString(AppResources.StringRes.direct_broadcasting_hide_comment)
                : getString(AppResources.StringRes.direct_broadcasting_show_comment);
        final String report = getString(AppResources.StringRes.direct_broadcasting_report);
        names.add(viewDetail);
        names.add(hide);
        names.add(report);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceUtil.dpToPx(178, this), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = DeviceUtil.dpToPx(70, this);
        params.rightMargin = DeviceUtil.dpToPx(10, this);

        XCActionSheet.show(this, names, true, new XCActionSheet.ActionSheetListener() {
            @Override
            public void onActionItemClick(String title) {
                if (title.equals(report)) {
                    LiveCastApi.report(DirectBroadcastingPlayerActivity.this,
                            live.getId(), new HttpTask.HttpCallback() {
                                @Override
                                public void onTaskFinish(HttpTask task) {
                                    if (task.result.success) {
                                        ToastUtil.show(getString(AppResources.StringRes.direct_broadcasting_report_successfully));
                                    } else {
                                        ToastUtil.show(task.result.getErrorMessage());
                                    }
                                }
                            });
                } else if (title.equals(viewDetail)) {
                    Analytics.EventTracker.track(DirectBroadcastingPlayerActivity.this, PAGE_NAME, "点击查看直播详情");
                    DirectBroadcastingDetailActivity.open(
                            DirectBroadcastingPlayerActivity.this, live, true);
                } else if (title.equals(getString(AppResources.StringRes.direct_broadcasting_hide_comment))) {
                    // Hiding comments records an analytics event; showing them only flips
                    // commentsShown and updates the list.
                    commentsShown = false;
                    Analytics.EventTracker.track(DirectBroadcastingPlayerActivity.this, PAGE_NAME, "点击隐藏评论");
                    showComments(commentsShown);
                } else if (title.equals(getString(AppResources.StringRes.direct_broadcasting_show_comment))) {
                    commentsShown = true;
                    showComments(commentsShown);
                }
            }
        }, params);
    }

    @Override
    public void onStatusChanged(PlayerController.Status status) {
        Logger.e("onStatusChanged-->" + status);
        if (status == PlayerController.Status.connecting) {
            VoicePlayer.instance().stop();
            setViewState(ViewState.idle);
            String prompt = getString(AppResources.StringRes.direct_broadcasting_connecting);
            tvStatus.setText(prompt);
        } else if (status == PlayerController.Status.reconnecting) {
            setViewState(ViewState.idle);
            String prompt = getString(AppResources.StringRes.direct_broadcasting_audience_error_prompt);
            tvStatus.setText(prompt);
        } else if (status == PlayerController.Status.playing) {
            statsHelper.cancel();
            setViewState(ViewState.player);
        }

        // On error, a live room schedules hideStatusRunnable to retry through statsHelper; any
        // other room type cancels retries and shows the host-exit text.
        if (status == PlayerController.Status.error) {
            if (liveCastPresenter.getLiveCast().getRoomType() == LiveCast.RoomType.kLive) {
                statsHelper.schedule(hideStatusRunnable);
            } else {
                statsHelper.cancel();
                setViewState(ViewState.idle);
                tvStatus.setText(AppResources.StringRes.direct_broadcasting_host_exit_prompt);
            }
        }
    }

    @Override
    public void onPlayerError(PlayerController controller) {
        if (liveCastPresenter.getLiveCast().getRoomType() == LiveCast.RoomType.kIdle) {
            tvStatus.setText(AppResources.StringRes.direct_broadcasting_host_exit_prompt);
        } else {
            tvStatus.setText(AppResources.StringRes.direct_broadcasting_host_error_prompt);
            statsHelper.schedule(hideStatusRunnable);
        }
        setViewState(ViewState.idle);
    }

    /**
     * When run by statsHelper, it calls presenter.retry only if isLiveAvailable still holds at
     * that moment.
     */
    private Runnable hideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLiveAvailable()) {
                presenter.retry();
            }
        }
    };

    /**
     * On success the follow button text and enabled state are refreshed without changing its
     * visibility, the header follow button is hidden and a toast is shown; on failure the server
     * error is shown as a long toast.
     */
    private void followHost() {
        final long teacherId = liveCastPresenter.getLiveCast().getHostId();
        followManager.follow(teacherId, new FollowManager.FollowListener() {
            @Override
            public void onFollowSuccess(long followedMemberId, boolean followed) {
                updateFollowButton(false);
                Analytics.EventTracker.track(DirectBroadcastingPlayerActivity.this,
                        PAGE_NAME,
                        "关注按钮点击");
                tvFollowHead.setVisibility(View.GONE);
                ToastUtil.show(getString(AppResources.StringRes.servicer_follow_success));
            }

            @Override
            public void onFollowFailed(long followedMemberId, boolean followed, String error) {
                ToastUtil.showLong(error);
            }
        });
    }

    /**
     * Sets the text and enabled state from the follow cache. For example, a host not yet followed
     * gets the follow text and an enabled button. When animated, it also sets followedFlag=true
     * and makes the button visible; a followed host gets the already-followed text, a disabled
     * button and hidden visibility.
     */
    private void updateFollowButton(boolean animated) {
        long teacherId = liveCastPresenter.getLiveCast().getHostId();
        boolean followed = followManager.isFollowed(teacherId);
        if (followed) {
            tvFollow.setText(AppResources.StringRes.already_followed);
        } else {
            tvFollow.setText(AppResources.StringRes.follow_host);
        }
        tvFollow.setEnabled(!followed);
        if (animated) {
            followedFlag = !followed;
            tvFollow.setVisibility(followed ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onKeyboardStateChange(boolean openKeyboard) {
        super.onKeyboardStateChange(openKeyboard);
        if (openKeyboard) {
            tvStatus.setVisibility(View.GONE);
            tvNickname.setVisibility(View.GONE);
            vgBuy.setVisibility(View.GONE);
            tvFollow.setVisibility(View.GONE);
        } else {
            boolean b = liveCastPresenter != null && liveCastPresenter.needPurchase();
            if (!b) {
                tvStatus.setVisibility(View.VISIBLE);
                tvNickname.setVisibility(View.VISIBLE);
            } else {
                vgBuy.setVisibility(View.VISIBLE);
            }

            if (followedFlag) {
                tvFollow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && vgAsk.getVisibility() == View.VISIBLE) {
            vgAsk.setVisibility(View.GONE);
            DeviceUtil.hideSoftInput(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    String getPageName() {
        return PAGE_NAME;
    }

    /**
     * Page name passed with every analytics event recorded on this screen.
     */
    private static final String PAGE_NAME = "tab_live_cast_player";

    /**
     * One request code is shared by the purchase and question recharge paths; onActivityResult
     * tells them apart by the buy bar's visibility.
     */
    private static final int REQUEST_CODE_RECHARGE = 1002;
}
