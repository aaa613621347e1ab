/*
 * Runs the host's side of a live broadcast on top of BaseLiveCastActivity: camera preview,
 * starting the push, sharing whiteboard images and showing question badges. When channel info
 * arrives, onLiveCastQueryDone binds a LiveCastSessionImpl to the WhiteBoardView preview and the
 * push URL, then starts the preview after a cooldown. Whiteboard images come from the local or
 * remote picker (request codes 1000 and 1003), may be uploaded through the controller, then pass
 * through shareWhiteBoardImage to showWhiteBoard. Session callbacks drive the status label and
 * tracking, and onDestroy releases the session and stamps the static lastCloseTime that the next
 * instance reads.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.photo.InnerPhoto;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCast;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCastInfo;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCastManager;
import cn.obvalia.talk.module.directbroadcasting.model.LiveCastSession;
import cn.obvalia.talk.module.directbroadcasting.model.QuestionState;
import cn.obvalia.talk.module.directbroadcasting.model.impl.LiveCastSessionImpl;
import cn.obvalia.talk.module.directbroadcasting.model.impl.WhiteBoardView;
import cn.obvalia.talk.module.directbroadcasting.whiteboard.WhiteBoardHelper;
import cn.obvalia.talk.module.directbroadcasting.widget.LiveCastWhiteBoardControllerView;
import cn.obvalia.talk.utils.analytics.EventTracker;
import cn.obvalia.talk.utils.picture.LocalPicturesOptions;
import cn.obvalia.talk.utils.picture.PictureActivityHelper;
import cn.obvalia.talk.utils.picture.RemotePictureSource;
import cn.obvalia.talk.utils.picture.SelectLocalPicturesActivity;
import cn.obvalia.talk.utils.picture.SelectRemotePicturesActivity;
import cn.obvalia.talk.utils.voice.VoiceManager;
import cn.obvalia.talk.utils.widgets.RedPointNumberView;

import java.util.ArrayList;

/**
 * 直播间UI层
 */
public class DirectBroadcastingActivity extends BaseLiveCastActivity implements
        LiveCastSession.LiveCastErrorListener, LiveCastSession.LiveCastPlayerListener {

    /**
     * Static, so it is shared across instances and outlives this activity; it starts at 0, so on
     * the first launch the elapsed time is huge and no preview delay applies.
     */
    private static long lastCloseTime;
    private TextView statusView;

    private WhiteBoardView previewView;
    private LiveCastSession liveCastSession;
    private ImageView videoMaskView;
    private ImageView bottomMaskView;
    private TextView startButton;
    private ImageButton switchCameraButton;
    private ImageButton pictureButton;
    private ImageView whiteBoardDrawPrompt;
    private RedPointNumberView questionCountView;
    /**
     * True only when an open keyboard hid a start button that was visible, so closing the keyboard
     * brings back exactly that button; onStatusMessage clears it so a button hidden for a status
     * message stays hidden.
     */
    private boolean promptHiddenByKeyboard;
    /**
     * Set 500 ms after startPreview; onReadyToStart and the preview runnable each check the
     * other's condition, so whichever happens last reveals the start button.
     */
    private boolean liveViewReady = false;
    /**
     * Keeps the BadNetwork tracking event to at most once per activity instance, while the
     * on-screen tip still appears on every report.
     */
    private boolean badNetworkReported = false;

    /**
     * Kept in a field so showStatus can cancel a pending hide before it shows new text.
     */
    private Runnable hideStatusRunnable = new Runnable() {
        @Override
        public void run() {
            statusView.setVisibility(View.GONE);
        }
    };

    /**
     * Position in the room's whiteboard photo list; showCurrentPhoto clamps it into range before
     * using it.
     */
    private int currentPhotoIndex = 0;

    /** 启动直播间Activity
     * @param context 上下文
     * @param liveCast 直播间描述
     */
    public static void launch(Context context, LiveCast liveCast) {
        // Records the page entry before the activity starts; the LiveCast goes in the "RoomInfo"
        // extra.
        EventTracker.onEvent(context, "tab_live_cast_anchor", "页面进入");
        Intent intent = new Intent(context, DirectBroadcastingActivity.class);
        intent.putExtra("RoomInfo", liveCast);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_direct_broadcasting;
    }

    @Override
    protected String getSDKVersion() {
        // previewView exists only after initViews, so earlier calls report "unknown".
        return previewView == null ? "unknown" : previewView.getSDKVersion();
    }

    @Override
    protected boolean initData() {
        // Adds no setup of its own; it returns false exactly when the base setup fails.
        if (!super.initData()) {
            return false;
        }

        return true;
    }

    @Override
    protected void getViews() {
        // The base binds its own views first, so the shared fields are available to later steps.
        super.getViews();

        startButton = (TextView) findViewById(R.id.tvStart);
        switchCameraButton = (ImageButton) findViewById(R.id.switchBtn);
        pictureButton = (ImageButton) findViewById(R.id.btnPicture);
        videoMaskView = (ImageView) findViewById(R.id.imvVideoMask);
        bottomMaskView = (ImageView) findViewById(R.id.imvBottomMask);
        whiteBoardDrawPrompt = (ImageView) findViewById(R.id.imvWhiteBoardDrawPrompt);
        questionCountView = (RedPointNumberView) findViewById(R.id.vQuestionCount);
        statusView = (TextView) findViewById(R.id.tvStatus);
    }

    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.rootView).getRootView().setBackgroundColor(getResources().getColor(R.color.bg_content));
        videoMaskView.setImageDrawable(DrawableUtil.loadDrawable(this, R.mipmap.direct_broadcasting_player_bg));
        bottomMaskView.setImageDrawable(DrawableUtil.loadDrawable(this, R.mipmap.direct_broadcast_text_mask_down));
        // The preview is created in code rather than inflated, and fills videoContainer, centered.
        // The start button stays invisible until both the preview and the controller are ready.
        previewView = new WhiteBoardView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        previewView.setLayoutParams(layoutParams);
        videoContainer.addView(previewView);
        startButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLiveCastQueryDone(LiveCastInfo channelInfo, boolean isSuccess) {
        if (!isSuccess) {
            return;
        }

        // Built only after a successful query, using the push URL held by liveCastController; this
        // activity listens to the session for both player events and errors.
        liveCastSession = new LiveCastSessionImpl(previewView, liveCastController.getChannelInfo().getPushUrl());
        liveCastSession.setPlayerListener((LiveCastSession.LiveCastPlayerListener) this);
        liveCastSession.setErrorListener((LiveCastSession.LiveCastErrorListener) this);

        // keep at least two seconds between closing the previous session and starting a new preview
        long currentTime = System.currentTimeMillis();
        // Example: if the previous instance closed 500 ms ago, delayTime = 2000 - 500 = 1500;
        // after 2000 ms or more it stays 0.
        long delayTime = 0;
        if (currentTime - lastCloseTime < 2000) {
            delayTime = 2000 - (currentTime - lastCloseTime);
        }
        getMRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The session may have been released and nulled by onDestroy while this post was
                // waiting.
                if (liveCastSession == null) {
                    return;
                }
                liveCastSession.startPreview();
                // After starting the preview, it waits another 500 ms before removing the mask and
                // marking the view ready.
                getMRootView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the controller is not ready yet, onReadyToStart shows the button
                        // later because liveViewReady will be true.
                        if (liveCastController != null && liveCastController.isReadyToStart()) {
                            startButton.setVisibility(View.VISIBLE);
                        }

                        // Detaching the placeholder mask uncovers the preview underneath it.
                        ViewGroup viewGroup = (ViewGroup)videoMaskView.getParent();
                        if (viewGroup != null && viewGroup instanceof ViewGroup) {
                            viewGroup.removeView(videoMaskView);
                        }
                        liveViewReady = true;
                    }
                }, 500);
            }
        }, delayTime);
    }

    /**
     * True only when the room has a photo set whose list is non-empty.
     */
    private boolean hasPhotoList(LiveCast liveCast) {
        return liveCast.getWhiteBoardPhotos() != null && !liveCast.getWhiteBoardPhotos().getPhotos().isEmpty();
    }

    /**
     * Does nothing when there are no photos. With shareImage false (used when a room loads) it
     * only updates the counter; with true it also saves the index for the room and shares that
     * photo.
     */
    private void showCurrentPhoto(boolean shareImage) {
        if (currentLiveCast.getWhiteBoardPhotos() == null || currentLiveCast.getWhiteBoardPhotos().getPhotos().isEmpty()) {
            return;
        }
        ArrayList<InnerPhoto> photos = currentLiveCast.getWhiteBoardPhotos().getPhotos();
        // Example: with 3 photos an index of 5 becomes 2, and -1 becomes 0.
        if (currentPhotoIndex >= photos.size()) {
            currentPhotoIndex = photos.size() - 1;
        } else if (currentPhotoIndex < 0) {
            currentPhotoIndex = 0;
        }
        // The counter is 1-based, so index 2 of 3 photos shows "3 / 3".
        photoIndexView.setText((currentPhotoIndex + 1) + " / " + photos.size());
        if (shareImage) {
            WhiteBoardHelper.saveCurrentPhotoIndex(currentLiveCast.getRoomId(), currentPhotoIndex);
            shareWhiteBoardImage(photos.get(currentPhotoIndex).getPath());
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        whiteBoardDrawPrompt.setOnClickListener(this);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick(R.id.tvStart);
                startLive();
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick(R.id.switchBtn);
                if (liveCastSession != null) {
                    liveCastSession.switchCamera();
                }
            }
        });
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty whiteboard URL from the controller leads to picking or sharing an
                // image. Otherwise null is shared; the success event and the draw prompt are both
                // skipped for an empty URL.
                if (TextUtils.isEmpty(liveCastController.getWhiteBoardUrl())) {
                    EventTracker.onEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "点击分享图片白板");
                    if (!hasPhotoList(currentLiveCast)) {
                        LocalPicturesOptions options = new LocalPicturesOptions();
                        // One image at most, with a blank-board choice offered; the result comes
                        // back as request 1000 in onActivityResult.
                        options.maxSelectCount = 1;
                        options.showBlankWhiteBoard = true;
                        SelectLocalPicturesActivity.start(DirectBroadcastingActivity.this, options, 1000);
                    } else {
                        showCurrentPhoto(true);
                    }
                } else {
                    shareWhiteBoardImage(null);
                }
            }
        });
        whiteBoardControllerView.setChangeWhiteBoardButtonClick(new LiveCastWhiteBoardControllerView.WhiteBoardButtonListener() {
            @Override
            public void onSelectPictureClick() {
                EventTracker.onEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "选图片功能使用");
                if (hasPhotoList(currentLiveCast)) {
                    // The remote picker receives the room's photo list and may also offer local
                    // pictures; its result comes back as request 1003.
                    SelectRemotePicturesActivity.start(DirectBroadcastingActivity.this,
                        new RemotePictureSource(currentLiveCast.getWhiteBoardPhotos().getPhotos(), 1).setMultiple(true).setShowLocalButton(true),
                            getString(R.string.direct_broadcasting_pic_input_title), 1003);
                } else {
                    LocalPicturesOptions options = new LocalPicturesOptions();
                    options.maxSelectCount = 1;
                    options.showBlankWhiteBoard = true;
                    SelectLocalPicturesActivity.start(DirectBroadcastingActivity.this, options, 1000);
                }
            }

            @Override
            public void onNextClick() {
                // Stops at the last photo with a toast instead of wrapping; onPreviousClick does
                // the same at index 0.
                if (currentPhotoIndex < currentLiveCast.getWhiteBoardPhotos().getPhotos().size() - 1) {
                    currentPhotoIndex++;
                    showCurrentPhoto(true);
                } else {
                    ToastUtil.show(R.string.white_board_last_photo);
                }
            }

            @Override
            public void onPreviousClick() {
                if (currentPhotoIndex > 0) {
                    currentPhotoIndex--;
                    showCurrentPhoto(true);
                } else {
                    ToastUtil.show(R.string.white_board_first_photo);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.imvWhiteBoardDrawPrompt == id) {
            whiteBoardDrawPrompt.setVisibility(View.GONE);
            // Storing false makes showWhiteBoard stop showing the draw prompt for good; commit
            // writes synchronously.
            SharedPreferences.Editor editor = AppInstances.getCommonPreferences().edit();
            editor.putBoolean("show_direct_broadcasting_white_board_prompt", false);
            editor.commit();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void updateLiveTime() {
        // minutes is floored. Example: with a time limit, 150 s shows 2 minutes left; 45 s gives 0
        // minutes and falls through, and since seconds > 0 the label is hidden. Zero or negative
        // seconds shows the exceeded text. Without a limit, positive time hides the label.
        long seconds = liveCastController.getRemainingSeconds();
        long minutes = (seconds / 60);

        liveTimeView.setVisibility(View.VISIBLE);
        if (liveCastController.hasTimeLimit() && minutes > 0) {
            liveTimeView.setText(getString(R.string.direct_broadcasting_live_time_left, minutes));
        } else if (seconds <= 0) {
            liveTimeView.setText(R.string.direct_broadcasting_live_time_exceeded);
        } else {
            liveTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first picked item is used. Items that need upload are shared under the path the
        // upload returns, and the others are shared by their own path, tracked as a blank
        // whiteboard.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            ArrayList<PictureActivityHelper.PictureItem> pictureItems = (ArrayList<PictureActivityHelper.PictureItem>) data.getSerializableExtra("pics");
            if (pictureItems != null && !pictureItems.isEmpty()) {
                PictureActivityHelper.PictureItem pictureItem = pictureItems.get(0);
                EventTracker.onEvent(this, "tab_live_cast_anchor", "白板功能使用");
                if (pictureItem.needUpload()) {
                    // The loading dialog is dismissed in both upload callbacks, so a failure only
                    // shows its reason as a toast.
                    LoadingDialog.show(this);
                    liveCastController.uploadPicture(pictureItems.get(0), new LiveCastManager.UploadCallback() {
                        @Override
                        public void onUploadSuccess(String path) {
                            LoadingDialog.dismiss(DirectBroadcastingActivity.this);
                            shareWhiteBoardImage(path);
                        }

                        @Override
                        public void onUploadFailed(String reason) {
                            LoadingDialog.dismiss(DirectBroadcastingActivity.this);
                            ToastUtil.show(reason);
                        }
                    });
                } else {
                    EventTracker.onEvent(this, "tab_live_cast_anchor", "空白白板使用");
                    shareWhiteBoardImage(pictureItem.getPath());
                }
            }
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            InnerPhoto photo = (InnerPhoto) data.getSerializableExtra("selected_inner_photo");
            // -1 is the default when no position was returned; a position of 0 or more jumps to
            // that photo in the list and shares it.
            int index = data.getIntExtra("selected_inner_photo_position", -1);
            if (index >= 0) {
                currentPhotoIndex = index;
                showCurrentPhoto(true);
            } else {
                // A local photo is uploaded first and shared under the returned path; a remote one
                // is shared by its own path.
                if (photo.isLocal()) {
                    LoadingDialog.show(this);
                    liveCastController.uploadPicture(new PictureActivityHelper.PictureItem(photo.getPath()), new LiveCastManager.UploadCallback() {
                        @Override
                        public void onUploadSuccess(String path) {
                            LoadingDialog.dismiss(DirectBroadcastingActivity.this);
                            shareWhiteBoardImage(path);
                        }

                        @Override
                        public void onUploadFailed(String reason) {
                            LoadingDialog.dismiss(DirectBroadcastingActivity.this);
                            ToastUtil.show(reason);
                        }
                    });
                } else {
                    shareWhiteBoardImage(photo.getPath());
                }
            }
        }
    }
   private void shareWhiteBoardImage(final String imageUrl) {
       // The loading dialog is dismissed in both callbacks; the board is shown locally only once
       // the controller reports a successful share.
       LoadingDialog.show(this);
       liveCastController.shareWhiteBoard(imageUrl, new WhiteBoardHelper.ShareListener() {
           @Override
           public void onShareSuccess() {
               LoadingDialog.dismiss(DirectBroadcastingActivity.this);
               showWhiteBoard(imageUrl);
               if (!TextUtils.isEmpty(imageUrl)) {
                   EventTracker.onEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "成功分享图片白板");
               }
           }

           @Override
           public void onShareFailed(String reason) {
               LoadingDialog.dismiss(DirectBroadcastingActivity.this);
               ToastUtil.show(reason);
           }
       });
    }


    @Override
    protected void showWhiteBoard(String url) {
        // Clears the drawing state of the controller view before the base shows the new image.
        whiteBoardControllerView.resetDrawing();
        super.showWhiteBoard(url);

        // The prompt appears only for a non-empty URL and until the user has dismissed it once
        // (the default is true); the theme picks which image is used.
        if (!TextUtils.isEmpty(url) && AppInstances.getCommonPreferences().getBoolean("show_direct_broadcasting_white_board_prompt", true)) {
            whiteBoardDrawPrompt.setVisibility(View.VISIBLE);
            if (AppConfig.useRedTheme()) {
                whiteBoardDrawPrompt.setImageResource(R.drawable.white_board_draw_tip_red);
            } else {
                whiteBoardDrawPrompt.setImageResource(R.drawable.white_board_draw_tip_blue);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The session is null until channel info arrives and after onDestroy, so lifecycle calls
        // are forwarded only while it exists.
        if (liveCastSession != null) {
            liveCastSession.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (liveCastSession != null) {
            liveCastSession.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (liveCastSession != null) {
            // The EventMessage carries kLiveClosing if the session was still recording at
            // teardown, and kLiveClosed otherwise.
            if (liveCastSession.getStatus() == LiveCastSession.LiveCastStatus.recording) {
                a.a.a.c_2.a().d(new EventMessage(LiveCastEvent.kLiveClosing));
            } else {
                a.a.a.c_2.a().d(new EventMessage(LiveCastEvent.kLiveClosed));
            }
            // Listeners are detached before release, so session callbacks no longer reach this
            // activity, and nulling the field stops the pending preview runnables.
            liveCastSession.setErrorListener((LiveCastSession.LiveCastErrorListener)null);
            liveCastSession.setPlayerListener((LiveCastSession.LiveCastPlayerListener)null);
            liveCastSession.release();
            liveCastSession = null;
        }
        super.onDestroy();
        // Stamped after teardown; the next instance's onLiveCastQueryDone measures its 2000 ms
        // cooldown from here.
        lastCloseTime = System.currentTimeMillis();
    }

    void startLive() {
        // The controller decides whether pushing may begin; if not, only a long toast is shown.
        if (!liveCastController.isStartable()) {
            ToastUtil.showLong(R.string.direct_broadcasting_start_fail);
            return;
        }

        // Voice playback is stopped before the push begins; the start button is hidden even if the
        // session does not exist yet.
        VoiceManager.getInstance().stopPlay();
        liveCastTracker.trackStart(liveCastController);
        if (liveCastSession != null) {
            liveCastSession.startPush();
        }
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkQuality(LiveCastSession liveCastSession, int status) {
        // Only status 1 is handled: it shows the tip, which hides itself after 3 s, and tracks
        // BadNetwork once.
        if (status == 1) {
            showStatus(R.string.bad_network_tip, true);
            if (!badNetworkReported) {
                liveCastTracker.trackEvent(liveCastController, "BadNetwork");
                badNetworkReported = true;
            }
        }
    }

    @Override
    public void onStatusChanged(LiveCastSession session, LiveCastSession.LiveCastStatus status) {
        Logger.e("onStatusChanged:" + status.ordinal());

        // Error code 3 picks the network-specific text; codes 1 to 5 map to tracking names, and
        // any other code shows the generic text without an error event.
        if (status == LiveCastSession.LiveCastStatus.error) {
            int errorTextRes = R.string.direct_broadcasting_error_restart;
            if (session.getErrorCode() == 3) {
                errorTextRes = R.string.direct_broadcasting_network_error_restart;
            }
            int sessionError = session.getErrorCode();
            String errorMessage = "";
            if (sessionError == 3) {
                errorMessage = "ErrorNetwork";
            } else if (sessionError == 4) {
                errorMessage = "ErrorAudio";
            } else if (sessionError == 5) {
                errorMessage = "ErrorVideo";
            } else if (sessionError == 1) {
                errorMessage = "ErrorStart";
            } else if (sessionError == 2) {
                errorMessage = "ErrorEnd";
            }

            if (errorMessage.length() > 0) {
                liveCastTracker.trackEvent(liveCastController, errorMessage);
            }
            final int error = errorTextRes;
            // The dialog cannot be cancelled and has no cancel button, so any click finishes the
            // activity; the status text is shown without auto-hide.
            SDAlertDlg.show(getString(errorTextRes), this, new SDAlertDlg.AlertDlgListener() {
                @Override
                public void onAlertDlgClicked(boolean confirm) {
                    DirectBroadcastingActivity.this.finish();
                }
            }).setCancelable(false).setCancelButtonVisible(false);

            liveCastTracker.trackEnd(liveCastController);
            showStatus(error, false);
        } else if (status == LiveCastSession.LiveCastStatus.connecting) {
            showStatus(R.string.direct_broadcasting_connecting, false);
        } else if (status == LiveCastSession.LiveCastStatus.recording) {
            statusView.setVisibility(View.GONE);
        } else {
            // For the other statuses the label is hidden only once the controller is ready to
            // start.
            if (liveCastController.isReadyToStart()) {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLiveCastLoaded(LiveCast liveCast, boolean isSuccess) {
        super.onLiveCastLoaded(liveCast, isSuccess);

        // A room whose type is already kLive gets the restart label on the start button.
        if (liveCast.getRoomType() == LiveCast.RoomType.kLive) {
            startButton.setText(R.string.direct_broadcasting_restart_btn);
        }

        if (isSuccess && hasPhotoList(liveCast)) {
            // Restores the saved photo position and updates the counter without sharing it again.
            currentPhotoIndex = liveCast.getWhiteBoardPhotos().getCurrentIndex();
            showCurrentPhoto(false);
        }
    }

    @Override
    public void onChannelInfoUpdated(LiveCastInfo channelInfo) {

    }

    @Override
    public void onReadyToStart() {
        super.onReadyToStart();

        // Pairs with the preview runnable: the button appears only when the live view is already
        // prepared.
        if (liveViewReady) {
            startButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusMessage(String reason) {
        super.onStatusMessage(reason);

        // A status message hides the start button, and clearing the flag stops the keyboard from
        // bringing it back.
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(reason);
        startButton.setVisibility(View.GONE);
        promptHiddenByKeyboard = false;
    }

    @Override
    public void onQuestionAdded(QuestionState state) {
        super.onQuestionAdded(state);

        questionCountView.setData(questionManager.getUnreadCount());
    }

    @Override
    public void onQuestionUpdated(QuestionState state) {
        super.onQuestionUpdated(state);

        questionCountView.setData(questionManager.getUnreadCount());
    }

    @Override
    public void onQuestionCountChanged(int questionCount) {
        // With the question panel open, new questions count as read; the badge still shows the
        // count passed in.
        if (questionPanel.getVisibility() == View.VISIBLE) {
            questionManager.clearUnread();
        }
        questionCountView.setData(questionCount);
    }

    @Override
    public void onMessageReceived(String reason) {

    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onPlayStopped() {
    }

    @Override
    String getTabName() {
        return "tab_live_cast_anchor";
    }

    private void setCommentVisible(boolean commentVisible) {
        // Only hiding comments is tracked; the base applies the new visibility.
        this.commentVisible = commentVisible;
        if (!commentVisible) {
            EventTracker.onEvent(this, "tab_live_cast_anchor", "点击隐藏评论");
        }
        updateCommentVisibility(commentVisible);
    }

    @Override
    public void onKeyboardStateChange(boolean state) {
        super.onKeyboardStateChange(state);

        if (state) {
            // Hides the start button only if it was visible, and remembers that so the keyboard
            // closing restores it.
            if (startButton.getVisibility() == View.VISIBLE) {
                promptHiddenByKeyboard = true;
                startButton.setVisibility(View.GONE);
            }
        } else {
            if (promptHiddenByKeyboard) {
                promptHiddenByKeyboard = false;
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    void showMoreActions() {
        // The state and labels are captured at open time, and the tapped item is recognised by
        // comparing its text with these labels.
        final boolean showComments = commentVisible;
        final String shareText = getString(R.string.direct_broadcasting_share);
        final String toggleText = showComments ? getString(R.string.direct_broadcasting_hide_comment) : getString(R.string.direct_broadcasting_show_comment);
        ArrayList<String> actions = new ArrayList<>();
        actions.add(shareText);
        actions.add(toggleText);
        // The sheet is 178 dp wide, anchored bottom-right with a 70 dp bottom and 10 dp right
        // margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DeviceUtil.dpToPx(178.0f, this), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = DeviceUtil.dpToPx(70.0f, this);
        layoutParams.rightMargin = DeviceUtil.dpToPx(10.0f, this);
        XCActionSheet.show(this, actions, true, new XCActionSheet.ActionSheetListener() {
            @Override
            public void onActionItemClick(String tag) {
                if (tag.equals(toggleText)) {
                    setCommentVisible(!showComments);
                } else if (tag.equals(shareText)) {
                    trackClick(R.id.imvShare);
                    share();
                }
            }
        }, layoutParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While the keyboard is up, a touch only dismisses it and is consumed; otherwise it passes
        // through.
        if (getMIsKeyboardShowing()) {
            DeviceUtil.hideSoftInput(this);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The base gets the back press first, for example to close its own panels.
        if (super.handleBackPress()) {
            return;
        }

        // Asks for confirmation when the room is already kLive or the session is recording; the
        // title and button text come from DeviceUtil.isZh. Confirming tracks the end and calls the
        // base onBackPressed directly, skipping this override.
        if (liveCastController.getLiveCast().getRoomType() == LiveCast.RoomType.kLive ||
                (liveCastSession != null && liveCastSession.getStatus() == LiveCastSession.LiveCastStatus.recording)) {
            String title = "提示";
            String confirmText = "结束直播";
            if (!DeviceUtil.isZh()) {
                title = "Confirm";
                confirmText = "End";
            }
            SDAlertDlg.show(title, getString(R.string.direct_broadcasting_end_live_prompt),
                this, new SDAlertDlg.AlertDlgListener() {
                    @Override
                    public void onAlertDlgClicked(boolean confirm) {
                        if (confirm) {
                            liveCastTracker.trackEnd(liveCastController);
                            DirectBroadcastingActivity.super.onBackPressed();
                        }
                    }
                }).setConfirmText(confirmText);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean trackClick(int resId) {
        // Returns true only when the base handled the click; the camera-switch event is tracked
        // here, but the method still returns false.
        if (super.trackClick(resId)) {
            return true;
        }
        if (R.id.switchBtn == resId) {
            EventTracker.onEvent(this, "tab_live_cast_anchor", "点击切换摄像头");
        }
        return false;
    }

    /**
     * Any pending hide is cancelled first, so an earlier auto-hiding message cannot hide this
     * text. Example: a bad-network tip followed by "connecting" keeps "connecting" visible.
     */
    private void showStatus(int textRes, boolean autoHide) {
        statusView.setText(textRes);
        statusView.setVisibility(View.VISIBLE);
        statusView.removeCallbacks(hideStatusRunnable);
        if (autoHide) {
            statusView.postDelayed(hideStatusRunnable, 3000);
        }
    }
}
