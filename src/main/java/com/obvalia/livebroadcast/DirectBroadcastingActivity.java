package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.picture.RemotePickerArgs;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.SelectRemotePicturesActivity;
import cn.obvalia.picture.selector.PictureSelectOptions;

import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.livebroadcast.core.BroadcastingEvent;
import com.obvalia.livebroadcast.core.LiveBroadcaster;
import com.obvalia.livebroadcast.core.LiveCastRoom;
import com.obvalia.livebroadcast.core.QuestionEvent;
import com.obvalia.livebroadcast.core.RoomInfo;
import com.obvalia.livebroadcast.core.SessionEvent;
import com.obvalia.livebroadcast.core.stream.BroadcastView;
import com.obvalia.livebroadcast.core.stream.BroadcastViewPresenter;
import com.obvalia.livebroadcast.widget.LiveCastWhiteBoardControllerView;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.DeviceInfo;
import com.obvalia.talk.baseui.utils.PreferenceUtils;
import com.obvalia.talk.baseui.utils.common.PermissionHelper;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.widgets.RedPointNumberView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.listener.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import lib.common.media.picture.select.model.PictureFile;
import lib.common.model.CoursePicture;
import lib.common.stats.StatisticsUtil;

import support.ui.ResourceUtils;
import support.ui.graphics.drawable.DrawableUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Host-side live page. It streams camera video, drives the image whiteboard, and shows broadcaster
 * status and network quality to the user while reporting them to liveTracker.
 */
public class DirectBroadcastingActivity extends BaseBroadcastActivity implements
        LiveBroadcaster.StatusListener, LiveBroadcaster.NetworkListener, EventListener {
    private TextView startButton;
    private ImageButton switchButton;
    private ImageButton pictureButton;
    private ImageView videoMaskView;
    private ImageView bottomMaskView;
    private ImageView whiteBoardPromptView;
    private boolean liveStarted = false;
    /**
     * Static so it outlives each instance. It is set in onDestroy and read in onSessionEvent to
     * space a new stream after the previous page closed.
     */
    private static long lastExitTime;
    private TextView statusText;
    private LiveBroadcaster broadcastController;
    private BroadcastView broadcastView;
    private boolean startButtonHiddenByKeyboard;
    private boolean badNetworkShown = false;
    private RedPointNumberView questionCountView;

    public static void launchWithPermissions(Context context, RoomInfo info) {
        // Permissions are requested only from an Activity; any other context opens the page
        // directly. The callback opens the page whatever the outcome of the request.
        if (context instanceof Activity) {
            PermissionHelper.PermissionRequester.request((Activity) context,
                    new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"},
                    granted -> {
                        launchActivity(context, info);
                        return null;
                    },
                    null);
        } else {
            launchActivity(context, info);
        }
    }

    private static void launchActivity(Context context, RoomInfo info) {
        StatisticsUtil.recordEvent(context, "tab_live_cast_anchor", "页面进入");

        Intent intent = new Intent(context, DirectBroadcastingActivity.class);
        intent.putExtra("RoomInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting;
    }

    @Override
    protected void getViews() {
        super.getViews();
        startButton = findViewById(R.id.tvStart);
        switchButton = findViewById(R.id.switchBtn);
        pictureButton = findViewById(R.id.btnPicture);
        videoMaskView = findViewById(R.id.imvVideoMask);
        bottomMaskView = findViewById(R.id.imvBottomMask);
        whiteBoardPromptView = findViewById(R.id.imvWhiteBoardDrawPrompt);
        questionCountView = findViewById(R.id.vQuestionCount);
        statusText = findViewById(R.id.tvStatus);
    }

    @Override
    protected boolean initData() {
        if (!super.initData()) {
            return false;
        }

        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.rootView).getRootView().setBackgroundColor(
                getResources().getColor(R.color.bg_content));

        videoMaskView.setImageDrawable(
                DrawableUtils.getDrawable(this, R.mipmap.livecast_direct_broadcasting_player_bg)
        );

        bottomMaskView.setImageDrawable(
                DrawableUtils.getDrawable(this, R.mipmap.livecast_direct_broadcast_text_mask_down)
        );

        // The preview fills broadcastContainer and is centred. The presenter is built on it, so
        // broadcastController exists from here on.
        broadcastView = new BroadcastView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        broadcastView.setLayoutParams(layoutParams);

        broadcastContainer.addView(broadcastView);
        broadcastController = new BroadcastViewPresenter(broadcastView);
        // Stays hidden until streaming has run for 500 ms in onSessionEvent.
        startButton.setVisibility(View.INVISIBLE);

        // Under a full-screen layout the controls move below the status bar, and the whiteboard
        // sits a further space_55 below that.
        if (DeviceInfo.Companion.isFullScreenLayout()) {
            int topMargin = AndroidVersion.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.controlsLayout).getLayoutParams();
            if (params != null) {
                params.topMargin = topMargin;
            }
            params = (FrameLayout.LayoutParams) whiteBoardView.getLayoutParams();
            if (params != null) {
                params.topMargin = topMargin + (int) ResourceUtils.getDimension(this, R.dimen.space_55);
            }
        }
    }

    @Override
    protected void onWhiteBoardImageChanged(String url) {
        // Drawings are cleared before the base class applies the new image.
        whiteBoardView.clearWhiteBoard();
        super.onWhiteBoardImageChanged(url);

        // The draw prompt shows only for a non-empty image, and only until the user taps it once;
        // onClick stores false under this key.
        if (!TextUtils.isEmpty(url) && PreferenceUtils.getBoolean("show_direct_broadcasting_white_board_prompt", true)) {
            whiteBoardPromptView.setVisibility(View.VISIBLE);
            if (BaseApp.isServicer()) {
                whiteBoardPromptView.setImageResource(R.drawable.livecast_white_board_draw_tip_red);
            } else {
                whiteBoardPromptView.setImageResource(R.drawable.livecast_white_board_draw_tip_blue);
            }
        }
    }

    private int currentPhotoIndex = 0;

    private void showCurrentPhoto(boolean save) {
        // Returns quietly when the room has no picture list or the list is empty.
        if (roomInfo.getPictures() == null || roomInfo.getPictures().getItems().isEmpty()) {
            return;
        }

        ArrayList<CoursePicture> photos = roomInfo.getPictures().getItems();
        // Clamps the index into the list. With 3 photos an index of 5 becomes 2 and -1 becomes 0,
        // so the label reads "3 / 3" or "1 / 3".
        if (currentPhotoIndex >= photos.size()) {
            currentPhotoIndex = photos.size() - 1;
        } else if (currentPhotoIndex < 0) {
            currentPhotoIndex = 0;
        }

        pageIndexView.setText((currentPhotoIndex + 1) + " / " + photos.size());
        // Only with save set is the index sent to the server and the picture pushed to the
        // whiteboard; a cached restore updates just the label.
        if (save) {
            LiveApi.setCurrentPhotoIndex(roomInfo.getId(), currentPhotoIndex);
            uploadWhiteBoard(photos.get(currentPhotoIndex).getUrl());
        }
    }

    /**
     * On success the url, null included, goes to onWhiteBoardImageChanged. The share event is
     * recorded only for a non-empty url.
     */
    private void uploadWhiteBoard(String url) {
        LoadingDialogUtil.show(this);
        liveRoom.uploadImage(url, new LiveApi.WhiteBoardCallback() {
            @Override
            public void onError(String message) {
                LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess() {
                LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                onWhiteBoardImageChanged(url);
                if (!TextUtils.isEmpty(url)) {
                    StatisticsUtil.recordEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "成功分享图片白板");
                }
            }
        });
    }

    @Override
    public void onStatusMessage(String message) {
        super.onStatusMessage(message);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
        // Any status message takes the place of the start button.
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onSessionEvent(SessionEvent sessionEvent, boolean success) {
        if (success) {
            // The room is set up with the anchor id at once; only streaming waits.
            broadcastController.initRoom(liveRoom.getAnchor().getId());
            // Start streaming no sooner than 2 seconds after the previous page was closed
            long now = System.currentTimeMillis();
            // Example: a close 600 ms ago gives a 1400 ms wait. A close 2000 ms or more ago, or
            // none yet while lastExitTime is 0, gives no wait.
            long elapse = now - lastExitTime;
            if (elapse < 2000) {
                elapse = 2000 - elapse;
            } else {
                elapse = 0;
            }

            getMRootView().postDelayed(() -> {
                // onDestroy may have released and cleared the controller while this was pending.
                if (broadcastController == null) {
                    return;
                }

                broadcastController.startStreaming();
                // After 500 ms the mask is removed, and the start button is shown if the room is
                // ready. liveStarted lets onPageShown restore the button later.
                getMRootView().postDelayed(() -> {
                    if (liveRoom != null && liveRoom.isReady()) {
                        startButton.setVisibility(View.VISIBLE);
                    }
                    ViewGroup parent = (ViewGroup) videoMaskView.getParent();
                    if (parent != null) {
                        parent.removeView(videoMaskView);
                    }
                    liveStarted = true;
                }, 500);
            }, elapse);
        }
    }

    @Override
    public void onRoomClosed() {

    }

    @Override
    public void onSessionClosed(SessionEvent sessionEvent) {

    }

    @Override
    protected String getSdkVersion() {
        // May be called before initViews has created the view.
        return broadcastView == null ? "unknown" : broadcastView.getSDKVersion();
    }

    @Override
    void showShareMenu() {
        // Captured when the menu opens, so the toggle flips the state the menu showed.
        boolean visible = commentVisible;
        String shareText = getString(R.string.direct_broadcasting_share);
        String commentText = visible ? getString(R.string.direct_broadcasting_hide_comment) : getString(R.string.direct_broadcasting_show_comment);

        ArrayList<String> items = new ArrayList<>();
        items.add(shareText);
        items.add(commentText);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        AndroidVersion.dpToPx(178, this),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.bottomMargin = AndroidVersion.dpToPx(70, this);
        layoutParams.rightMargin = AndroidVersion.dpToPx(10, this);

        XCActionSheet.show(this, items, true, item -> {
            // Items are told apart by their text, so the two labels must differ.
            if (item.equals(commentText)) {
                setCommentVisible(!visible);
            } else if (item.equals(shareText)) {
                trackClick(R.id.imvShare);
                doShare();
            }
        }, layoutParams);
    }

    @Override
    String getPageName() {
        return "tab_live_cast_anchor";
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        if (liveStarted) {
            startButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusChanged(LiveBroadcaster broadcaster, LiveBroadcaster.BroadcasterState state) {
        Logger.log("onStatusChanged:" + state.ordinal());
        if (LiveBroadcaster.BroadcasterState.error == state) {
            // Error code 3 selects the network wording. Codes 1 to 5 are also reported by name;
            // any other code is not reported.
            int errorText = broadcaster.getErrorCode() == 3 ? R.string.direct_broadcasting_network_error_restart : R.string.direct_broadcasting_error_restart;

            int errorCode = broadcaster.getErrorCode();
            String reason = "";
            if (errorCode == 3) {
                reason = "ErrorNetwork";
            } else if (errorCode == 4) {
                reason = "ErrorAudio";
            } else if (errorCode == 5) {
                reason = "ErrorVideo";
            } else if (errorCode == 1) {
                reason = "ErrorStart";
            } else if (errorCode == 2) {
                reason = "ErrorEnd";
            }

            if (reason.length() > 0) {
                liveTracker.reportEvent(liveRoom, reason);
            }
            // The dialog can only be closed by its button, which finishes the activity.
            AlertDialogUtil dialog = AlertDialogUtil
                    .showMessage(
                            getString(errorText), this,
                            confirmed -> finish()
                    );
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            liveTracker.stopLive(liveRoom);
            showStatus(errorText, false);
        } else if (LiveBroadcaster.BroadcasterState.connecting == state) {
            showStatus(R.string.direct_broadcasting_connecting, false);
        } else if (LiveBroadcaster.BroadcasterState.recording == state) {
            statusText.setVisibility(View.GONE);
        } else if (liveRoom.isReady()) {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkChanged(LiveBroadcaster broadcaster, int status) {
        // 1 means a bad network
        if (status == 1) {
            showStatus(R.string.bad_network_tip, true);
            // BadNetwork is reported once per activity instance, while the tip shows on every bad
            // report and hides after 3 s.
            if (!badNetworkShown) {
                liveTracker.reportEvent(liveRoom, "BadNetwork");
                badNetworkShown = true;
            }
        }
    }

    private void showStatus(int stringId, boolean autoHide) {
        statusText.setText(stringId);
        statusText.setVisibility(View.VISIBLE);
        // A hide queued for an earlier message is cancelled so it cannot cut the new one short.
        // Messages without autoHide stay until replaced or hidden elsewhere.
        statusText.removeCallbacks(hideStatusTask);
        if (autoHide) {
            statusText.postDelayed(hideStatusTask, 3 * 1000);
        }
    }

    private Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            statusText.setVisibility(View.GONE);
        }
    };

    private boolean hasPhotos(RoomInfo roomInfo) {
        return roomInfo.getPictures() != null && !roomInfo.getPictures().getItems().isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 returns from the local picker, and only the first picture is used. A local file is
        // uploaded first, and its returned url is then sent to the whiteboard.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Serializable value = data.getSerializableExtra("pics");
                if (value instanceof ArrayList) {
                    ArrayList<PictureFile> pictureList = (ArrayList<PictureFile>) value;
                    if (pictureList != null && !pictureList.isEmpty()) {
                        PictureFile pictureFile = pictureList.get(0);
                        StatisticsUtil.recordEvent(this, "tab_live_cast_anchor", "白板功能使用");
                        if (pictureFile.isLocal()) {
                            LoadingDialogUtil.show(this);
                            liveRoom.uploadPhoto(pictureList.get(0), new LiveCastRoom.ImageUploadCallback() {
                                @Override
                                public void onError(String message) {
                                    LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                                    ToastUtil.showToast(message);
                                }

                                @Override
                                public void onSuccess(String url) {
                                    LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                                    uploadWhiteBoard(url);
                                }
                            });
                        } else {
                            StatisticsUtil.recordEvent(this, "tab_live_cast_anchor", "空白白板使用");
                            uploadWhiteBoard(pictureFile.getUrl());
                        }
                    }
                }
            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            // 1003 returns from the room picture picker. A position of 0 or more selects one of
            // the room's pictures and syncs the index. Otherwise the picture came from another
            // source and is uploaded first if local.
            CoursePicture picture = (CoursePicture)
                    data.getSerializableExtra("selected_inner_photo");
            int position = data.getIntExtra("selected_inner_photo_position", -1);
            if (position >= 0) {
                currentPhotoIndex = position;
                showCurrentPhoto(true);
            } else if (picture.isLocal()) {
                LoadingDialogUtil.show(this);
                liveRoom.uploadPhoto(new PictureFile(picture.getUrl()), new LiveCastRoom.ImageUploadCallback() {
                    @Override
                    public void onError(String message) {
                        LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                        ToastUtil.showToast(message);
                    }

                    @Override
                    public void onSuccess(String url) {
                        LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                        uploadWhiteBoard(url);
                    }
                });
            } else {
                uploadWhiteBoard(picture.getUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation while the room is live or the stream is recording. Confirming
        // stops tracking before the activity closes.
        if (liveRoom.getRoomInfo().getType() == RoomInfo.BroadcastingStatus.kLive
                || (broadcastController != null && broadcastController.getState()
                == LiveBroadcaster.BroadcasterState.recording)) {
            AlertDialogUtil
                    .showConfirm(
                            AndroidVersion.isChinese() ? "提示" : "Confirm",
                            getString(R.string.direct_broadcasting_end_live_prompt),
                            this, confirmed -> {
                        if (confirmed) {
                            liveTracker.stopLive(liveRoom);
                            DirectBroadcastingActivity.super.onBackPressed();
                        }
                    }
                    )
                    .setPositiveButtonText(AndroidVersion.isChinese() ? "结束直播" : "End");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.imvWhiteBoardDrawPrompt == v.getId()) {
            whiteBoardPromptView.setVisibility(View.GONE);
            PreferenceUtils.putBoolean("show_direct_broadcasting_white_board_prompt",
                    false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        if (broadcastController != null) {
            // The event sent tells apart a close while still recording (kLiveClosing) from any
            // other close (kLiveClosed).
            if (broadcastController.getState() == LiveBroadcaster.BroadcasterState.recording) {
                EventMessage message = new EventMessage(BroadcastingEvent.kLiveClosing);
                j.a.a.c.b().i(message);
            } else {
                EventMessage message = new EventMessage(BroadcastingEvent.kLiveClosed);
                j.a.a.c.b().i(message);
            }
            // Listeners are detached before release so nothing from the controller reaches this
            // activity once it is torn down.
            broadcastController.setNetworkListener(null);
            broadcastController.setStatusListener(null);
            broadcastController.release();
            broadcastController = null;
        }
        super.onDestroy();
        // Read by the next instance to keep the 2000 ms gap.
        lastExitTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (broadcastController != null) {
            broadcastController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (broadcastController != null) {
            broadcastController.resume();
        }
    }

    @Override
    public void onKeyboardStateChange(boolean shown) {
        super.onKeyboardStateChange(shown);
        // The flag records that the keyboard hid the button, so closing the keyboard brings it
        // back only in that case.
        if (shown) {
            if (startButton.getVisibility() == View.VISIBLE) {
                startButtonHiddenByKeyboard = true;
                startButton.setVisibility(View.GONE);
            }
        } else {
            if (startButtonHiddenByKeyboard) {
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // broadcastController is used without a null check, so this must run after initViews has
        // created it.
        broadcastController.setStatusListener(this);
        broadcastController.setNetworkListener(this);
        whiteBoardPromptView.setOnClickListener(this);
        startButton.setOnClickListener(v -> {
            trackClick(R.id.tvStart);
            startBroadcast();
        });

        switchButton.setOnClickListener(v -> {
            trackClick(R.id.switchBtn);
            if (broadcastController != null) {
                broadcastController.switchCamera();
            }
        });

        pictureButton.setOnClickListener(v -> {
            // With no whiteboard image, the button shares one: the local picker if the room has no
            // photos, otherwise the current room photo. With an image present, it clears the
            // whiteboard.
            if (TextUtils.isEmpty(liveRoom.getWhiteBoardUrl())) {
                StatisticsUtil.recordEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "点击分享图片白板");

                if (!hasPhotos(roomInfo)) {
                    PictureSelectOptions options = new PictureSelectOptions();
                    options.maxCount = 1;
                    options.showCamera = true;
                    SelectLocalPicturesActivity.launch(this, options, 1000);
                } else {
                    showCurrentPhoto(true);
                }
            } else {
                uploadWhiteBoard(null);
            }
        });

        whiteBoardView.setChangeWhiteBoardButtonClick(new LiveCastWhiteBoardControllerView.ChangeWhiteBoardButtonListener() {
            @Override
            public void onPrevClick() {
                // Stepping stops at the first photo with a hint instead of wrapping.
                if (currentPhotoIndex > 0) {
                    currentPhotoIndex--;
                    showCurrentPhoto(true);
                } else {
                    ToastUtil.showHint(R.string.white_board_first_photo);
                }
            }

            @Override
            public void onAddClick() {
                StatisticsUtil.recordEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "选图片功能使用");
                // When the room has photos, the remote picker opens limited to one selection with
                // a local entry, and results come back under 1003. Otherwise the local picker
                // answers under 1000.
                if (DirectBroadcastingActivity.this.hasPhotos(roomInfo)) {
                    RemotePickerArgs args = new RemotePickerArgs(roomInfo.getPictures().getItems(), 1);
                    args.setShowLocalEntry(true);
                    args.setShowConfirm(true);
                    SelectRemotePicturesActivity.launch(DirectBroadcastingActivity.this, args,
                            getString(R.string.direct_broadcasting_pic_input_title), 1003);
                } else {
                    PictureSelectOptions options = new PictureSelectOptions();
                    options.maxCount = 1;
                    options.showCamera = true;
                    SelectLocalPicturesActivity.launch(DirectBroadcastingActivity.this, options, 1000);
                }
            }

            @Override
            public void onNextClick() {
                // getPictures() must be non-null here. Stepping stops at the last photo.
                if (currentPhotoIndex < roomInfo.getPictures().getItems().size() - 1) {
                    currentPhotoIndex++;
                    showCurrentPhoto(true);
                } else {
                    ToastUtil.showHint(R.string.white_board_last_photo);
                }
            }
        });
    }

    @Override
    protected boolean trackClick(int id) {
        // The base class handles its own ids first. Only the camera switch is recorded here, and
        // the method still returns false.
        if (super.trackClick(id)) {
            return true;
        }

        if (id == R.id.switchBtn) {
            StatisticsUtil.recordEvent(this, "tab_live_cast_anchor", "点击切换摄像头");
        }

        return false;
    }

    @Override
    protected void updateTimeLeft() {
        long remainingTime = liveRoom.getRemainingSeconds();

        // Whole minutes, rounded down: 125 s shows 2 when time-limited. With under 60 s but more
        // than 0 left, or with no limit and time left, the label is hidden. At 0 or below the
        // exceeded text shows.
        long minutes = remainingTime / 60;
        timeLeftView.setVisibility(View.VISIBLE);
        if (liveRoom.isTimeLimited() && minutes > 0) {
            timeLeftView.setText(getString(R.string.direct_broadcasting_live_time_left, minutes));
        } else if (remainingTime <= 0) {
            timeLeftView.setText(R.string.direct_broadcasting_live_time_exceeded);
        } else {
            timeLeftView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRoomInfoUpdated(RoomInfo roomInfo, boolean fromCache) {
        super.onRoomInfoUpdated(roomInfo, fromCache);
        // A room already live offers a restart label on the start button.
        if (roomInfo.getType() == RoomInfo.BroadcastingStatus.kLive) {
            startButton.setText(R.string.direct_broadcasting_restart_btn);
        }

        // Only a cached update restores the server's photo index, and without saving, so nothing
        // is re-uploaded.
        if (fromCache && hasPhotos(roomInfo)) {
            currentPhotoIndex = roomInfo.getPictures().getCurrentIndex();
            showCurrentPhoto(false);
        }
    }

    private void setCommentVisible(boolean commentVisible) {
        this.commentVisible = commentVisible;
        if (!this.commentVisible) {
            StatisticsUtil.recordEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "点击隐藏评论");
        }
        updateCommentVisibility(this.commentVisible);
    }

    void startBroadcast() {
        if (!liveRoom.canStartBroadcast()) {
            ToastUtil.showError(R.string.direct_broadcasting_start_fail);
        } else {
            // Voice playback stops before tracking and capture begin.
            VoicePlayer.getInstance().stop();

            liveTracker.startLive(liveRoom);
            if (broadcastController != null) {
                broadcastController.startCapture();
            }
            // Hidden whether or not a controller was present to capture.
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQuestionUpdated(QuestionEvent questionEvent) {
        super.onQuestionUpdated(questionEvent);
        questionCountView.setData(questionManager.getCount());
    }

    @Override
    public void onQuestionReceived(QuestionEvent questionEvent) {
        super.onQuestionReceived(questionEvent);
        questionCountView.setData(questionManager.getCount());
    }

    @Override
    public void onRoomFinished() {

    }

    @Override
    public void onRoomNotice(String s) {

    }

    @Override
    public void onQuestionCountChanged(int count) {
        // The list is refreshed only while visible; the badge updates either way.
        if (questionListView.getVisibility() == View.VISIBLE) {
            questionManager.refresh();
        }

        questionCountView.setData(count);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the keyboard shows, a touch only hides it and is consumed.
        if (getMIsKeyboardShowing()) {
            AndroidVersion.hideKeyboard(this);
            return true;
        }

        return false;
    }
}
