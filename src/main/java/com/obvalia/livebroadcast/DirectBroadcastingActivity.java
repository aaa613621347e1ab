/*
 * Runs the anchor's side of a live room on top of the base room page. It places a full-screen
 * broadcast view in the floating container and wraps it in a BroadcastViewPresenter. That
 * presenter is then driven through room init, streaming, capture, pause, resume and release as the
 * room and the activity lifecycle advance. Room entry starts streaming after a gap measured from
 * when the previous instance was destroyed, then reveals the start button once the push channel is
 * ready. Broadcaster status and network callbacks feed a status line, tracking events and a
 * blocking error dialog. The picture whiteboard is fed from the room's own photo list stepped by
 * index or from a picked or uploaded picture, and every path ends in uploadWhiteBoard.
 */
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

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.picture.model.SelectRemotePictureOption;
import cn.obvalia.picture.remote.SelectRemotePicturesActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.live.common.model.Channel;
import com.obvalia.live.common.model.LivecastEventType;
import com.obvalia.live.common.model.Question;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.roombase.DirectBroadcastingBaseActivity;
import com.obvalia.live.common.roombase.viewmodel.OnSetWhiteBoardPoint;
import com.obvalia.live.common.roombase.widget.LiveCastWhiteBoardControllerView;
import com.obvalia.livebroadcast.core.LiveBroadcaster;
import com.obvalia.livebroadcast.core.LiveTracker;
import com.obvalia.livebroadcast.core.stream.BroadcastView;
import com.obvalia.livebroadcast.core.stream.BroadcastViewPresenter;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.widgets.RedPointNumberView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.permission.PermissionHelper;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.toast.ToastUtil;

import de.greenrobot.event.EventBus;

import kotlin.Unit;

import java.util.ArrayList;

@Route(path = "/livecast/directbroadcasting/anchor", name = "直播间：主播")
public class DirectBroadcastingActivity extends DirectBroadcastingBaseActivity implements
        LiveBroadcaster.StatusListener, LiveBroadcaster.NetworkListener, EventListener {
    private TextView startButton;
    private ImageButton switchButton;
    private ImageButton pictureButton;
    private ImageView videoMaskView;
    private ImageView bottomMaskView;
    private ImageView whiteBoardPromptView;
    /**
     * Set only after streaming has started and the video mask is removed; until then
     * onChannelChanged leaves the start button alone.
     */
    private boolean liveStarted = false;
    /**
     * Static so it outlives each instance. It is set in onDestroy and read in onRoomEnter to
     * space a new stream after the previous page closed.
     */
    private static long lastExitTime;
    private TextView statusText;
    private LiveBroadcaster broadcastController;
    private BroadcastView broadcastView;
    /**
     * Records that the keyboard, not the broadcast flow, hid the start button, so closing the
     * keyboard shows the button again only in that case.
     */
    private boolean startButtonHiddenByKeyboard;
    /**
     * Limits the BadNetwork tracking event to once per activity instance, while the status tip
     * itself appears on every bad-network report.
     */
    private boolean badNetworkShown = false;
    private RedPointNumberView questionCountView;
    private final LiveTracker liveTracker = new LiveTracker();

    /**
     * From an Activity, microphone and camera permissions are requested first and the page is
     * opened from the request callback; any other context launches directly without a request.
     */
    public static void launchWithPermissions(Context context, RoomInfo info) {
        if (context instanceof Activity) {
            PermissionHelper.getInstance().request((Activity) context,
                    new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"},
                    granted -> launchActivity(context, info));
        } else {
            launchActivity(context, info);
        }
    }

    private static void launchActivity(Context context, RoomInfo info) {
        UMAnalyticsHelper.onEvent(context, "tab_live_cast_anchor", "页面进入");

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
        // Paints the top of the view hierarchy, not just the layout root, so everything behind the
        // content shares the content background.
        findViewById(R.id.rootView).getRootView().setBackgroundColor(
                getResources().getColor(R.color.bg_content));

        videoMaskView.setImageDrawable(
                BitmapUtil.loadDrawable(this, R.mipmap.livecast_direct_broadcasting_player_bg)
        );

        bottomMaskView.setImageDrawable(
                BitmapUtil.loadDrawable(this, R.mipmap.livecast_direct_broadcast_text_mask_down)
        );

        // The broadcast view fills and centres in the floating container; the presenter built from
        // it is the broadcaster this activity controls and listens to.
        broadcastView = new BroadcastView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        broadcastView.setLayoutParams(layoutParams);

        floatingContainer.addView(broadcastView);
        broadcastController = new BroadcastViewPresenter(broadcastView);
        // INVISIBLE keeps its layout space; it is shown by onRoomEnter's delayed step once the
        // push channel is ready.
        startButton.setVisibility(View.INVISIBLE);

        // With an immersive status bar, the controls move down by the status bar height and the
        // whiteboard controller a further space_55 below that, by editing the existing layout
        // params in place.
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            int topMargin = AndroidVersion.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.controlsLayout).getLayoutParams();
            if (params != null) {
                params.topMargin = topMargin;
            }
            params = (FrameLayout.LayoutParams) whiteBoardController.getLayoutParams();
            if (params != null) {
                params.topMargin = topMargin + (int) ResourcesUtils.getDimension(this, R.dimen.space_55);
            }
        }
    }

    @Override
    protected void updateWhiteBoard(String url) {
        // Any drawing is cleared before the base loads the new url. The draw prompt appears only
        // for a non-empty url and only until onClick stores false under the same key. Servicer
        // accounts get the red tip and others the blue one.
        whiteBoardController.clear();
        super.updateWhiteBoard(url);

        if (!TextUtils.isEmpty(url) && AppKeyValueStore.INSTANCE.getBoolean("show_direct_broadcasting_white_board_prompt", true)) {
            whiteBoardPromptView.setVisibility(View.VISIBLE);
            if (BaseApp.isServicer()) {
                whiteBoardPromptView.setImageResource(R.drawable.livecast_white_board_draw_tip_red);
            } else {
                whiteBoardPromptView.setImageResource(R.drawable.livecast_white_board_draw_tip_blue);
            }
        }
    }

    /**
     * Index into mRoomInfo's photo list; callers may step it past either end because
     * showCurrentPhoto clamps it before use.
     */
    private int currentPhotoIndex = 0;

    /**
     * With 3 photos, an index of 5 becomes 2 and -1 becomes 0, and the counter then reads "3 / 3"
     * or "1 / 3". When save is true, the index is stored for the room through the view model and
     * that photo is pushed to the whiteboard. When false, only the counter changes, as when
     * restoring cached room info.
     */
    private void showCurrentPhoto(boolean save) {
        if (mRoomInfo.getPhotos() == null || mRoomInfo.getPhotos().isEmpty()) {
            return;
        }

        ArrayList<InnerPhoto> photos = mRoomInfo.getPhotos();
        if (currentPhotoIndex >= photos.size()) {
            currentPhotoIndex = photos.size() - 1;
        } else if (currentPhotoIndex < 0) {
            currentPhotoIndex = 0;
        }

        memberCountText.setText((currentPhotoIndex + 1) + " / " + photos.size());
        if (save) {
            mViewModel.setCourseWareIndex(mRoomInfo.getRoomId(), currentPhotoIndex);
            uploadWhiteBoard(photos.get(currentPhotoIndex).getUrl());
        }
    }

    /**
     * On success the url, null included, goes to updateWhiteBoard. The share event is
     * recorded only for a non-empty url.
     */
    private void uploadWhiteBoard(String url) {
        // Both the failure and success callbacks close this dialog.
        LoadingDialogUtil.show(this);
        mViewModel.setWhitBoardPoint(mRoomInfo.getRoomId(), null, null, url, 0, new OnSetWhiteBoardPoint() {
            @Override
            public void onSetWhiteBoardPointFailed(String message) {
                LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                ToastUtil.show(message);
            }

            @Override
            public void onSetWhiteBoardPointSuccess() {
                LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
                // The whiteboard view changes only after the server accepts the point, so a
                // failure leaves the current board in place.
                updateWhiteBoard(url);
                if (!TextUtils.isEmpty(url)) {
                    UMAnalyticsHelper.onEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "成功分享图片白板");
                }
            }
        });
    }

    @Override
    public void onRoomEnterError(String message) {
        super.onRoomEnterError(message);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onRoomEnter() {
        if (room != null) {
            // The presenter is given the room owner's id before any streaming call.
            broadcastController.initRoom(room.getRoomInfo().getOwnerId());
            // Start streaming no sooner than 2 seconds after the previous page was closed
            long now = System.currentTimeMillis();
            // If the previous page closed 500 ms ago, elapse becomes 1500 and streaming waits that
            // long; after 2 s or more it is 0 and starts at once. Before any close, lastExitTime
            // is 0, so the gap is huge and the wait is 0.
            long elapse = now - lastExitTime;
            if (elapse < 2000) {
                elapse = 2000 - elapse;
            } else {
                elapse = 0;
            }

            getMRootView().postDelayed(() -> {
                // The page may be destroyed during the delay; onDestroy nulls the controller, so
                // this check keeps a released presenter from streaming.
                if (broadcastController == null) {
                    return;
                }

                broadcastController.startStreaming();
                // Half a second after streaming starts, the start button appears only if the push
                // channel is ready. The mask over the preview is then detached; its parent is null
                // afterwards, so the removal happens once. liveStarted then lets later channel
                // changes show the button.
                getMRootView().postDelayed(() -> {
                    if (room != null && room.isPushChannelReady()) {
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
    public void onRoomStopDirectBroadcasting() {

    }

    @Override
    public void onRoomKickOut() {

    }

    @Override
    protected String getRoomType() {
        // Reports the broadcast SDK version string, or "unknown" before initViews has created the
        // view.
        return broadcastView == null ? "unknown" : broadcastView.getSDKVersion();
    }

    @Override
    public void showSharePanel() {
        // canSendMessage picks the label: "hide comment" while messages are on and "show comment"
        // otherwise, and choosing it flips the state through setCommentVisible. Items are matched
        // by their label text. The sheet is 178dp wide and anchored bottom-end, 70dp up and 10dp
        // in.
        boolean visible = canSendMessage;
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
            if (item.equals(commentText)) {
                setCommentVisible(!visible);
            } else if (item.equals(shareText)) {
                trackClick(R.id.C);
                loadPictureAndShare();
            }
        }, layoutParams);
    }

    String getPageName() {
        return "tab_live_cast_anchor";
    }

    @Override
    public void onChannelChanged(Channel channel, boolean isForce) {
        // Before liveStarted, the delayed step in onRoomEnter decides the button; afterwards any
        // channel change shows it.
        if (liveStarted) {
            startButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusChanged(LiveBroadcaster broadcaster, LiveBroadcaster.BroadcasterState state) {
        LogEx.log("onStatusChanged:" + state.ordinal());
        if (LiveBroadcaster.BroadcasterState.error == state) {
            // Error code 3 gets the network-specific restart message; every other code gets the
            // general one.
            int errorText = broadcaster.getErrorCode() == 3 ? R.string.direct_broadcasting_network_error_restart : R.string.direct_broadcasting_error_restart;

            int errorCode = broadcaster.getErrorCode();
            String reason = "";
            // Codes 1 to 5 map to tracking reasons; any other code leaves reason empty, and no
            // event is reported.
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
                liveTracker.reportEvent(room, reason);
            }
            // Back and outside touches cannot dismiss the dialog, so its button, which finishes
            // the page, is the only way out. Live tracking stops immediately, not when the user
            // answers.
            SDAlertDlg dialog = AlertDialogUtil
                    .show(
                            getString(errorText), this,
                            confirmed -> finish()
                    );
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            liveTracker.stopLive(room);
            // autoHide false keeps the error text until a later state hides it.
            showStatus(errorText, false);
        } else if (LiveBroadcaster.BroadcasterState.connecting == state) {
            showStatus(R.string.direct_broadcasting_connecting, false);
        } else if (LiveBroadcaster.BroadcasterState.recording == state) {
            statusText.setVisibility(View.GONE);
        } else if (room != null && room.isPushChannelReady()) {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkChanged(LiveBroadcaster broadcaster, int status) {
        // 1 means a bad network
        if (status == 1) {
            // The tip hides after 3 s, and each repeated report restarts that timer through
            // showStatus.
            showStatus(R.string.bad_network_tip, true);
            if (!badNetworkShown) {
                liveTracker.reportEvent(room, "BadNetwork");
                badNetworkShown = true;
            }
        }
    }

    /**
     * Removing the pending hide task first stops an older timer from clearing a newer persistent
     * message, and gives each auto-hide message a full 3 seconds. For example, messages at t=0 and
     * t=2s hide at t=5s.
     */
    private void showStatus(int stringId, boolean autoHide) {
        statusText.setText(stringId);
        statusText.setVisibility(View.VISIBLE);
        statusText.removeCallbacks(hideStatusTask);
        if (autoHide) {
            statusText.postDelayed(hideStatusTask, 3 * 1000);
        }
    }

    /**
     * A single shared instance, so removeCallbacks in showStatus can cancel the one that was
     * posted.
     */
    private Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            statusText.setVisibility(View.GONE);
        }
    };

    private boolean hasPhotos(RoomInfo roomInfo) {
        return roomInfo.getPhotos() != null && !roomInfo.getPhotos().isEmpty();
    }

    /**
     * Looked up through ARouter on every call and cast to PictureService.
     */
    private static PictureService pictureService() {
        return (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the local picker, and only its first picture is used: a local file is
        // uploaded first, while a non-local entry's path goes straight to the whiteboard. Request
        // 1003 is the remote photo picker: a position of 0 or more selects that room photo by
        // index; otherwise the returned photo is uploaded or used directly, depending on isLocal.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPictures(this, data, pictureList -> {
                    if (pictureList != null && !pictureList.isEmpty()) {
                        Picture pictureFile = pictureList.get(0);
                        UMAnalyticsHelper.onEvent(this, "tab_live_cast_anchor", "白板功能使用");
                        if (pictureFile.isLocal()) {
                            // uploadPhoto's callbacks close this dialog.
                            LoadingDialogUtil.show(this);
                            uploadPhoto(pictureFile.getPath());
                        } else {
                            UMAnalyticsHelper.onEvent(this, "tab_live_cast_anchor", "空白白板使用");
                            uploadWhiteBoard(pictureFile.getPath());
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            InnerPhoto picture = (InnerPhoto)
                    data.getSerializableExtra("selected_inner_photo");
            // -1 is the default when the picker returns no position, and it selects the
            // photo-object branch below.
            int position = data.getIntExtra("selected_inner_photo_position", -1);
            if (position >= 0) {
                currentPhotoIndex = position;
                showCurrentPhoto(true);
            } else if (picture.isLocal()) {
                LoadingDialogUtil.show(this);
                uploadPhoto(picture.getUrl());
            } else {
                uploadWhiteBoard(picture.getUrl());
            }
        }
    }

    /**
     * Uploads a local picture; its uploaded url then goes to the whiteboard.
     */
    private void uploadPhoto(String path) {
        // The path fills both InnerPhoto fields and the local flag is set. On success this dialog
        // closes before uploadWhiteBoard opens its own.
        pictureService().uploadOneInnerPhoto(null, true, new InnerPhoto(path, path, true), (position, photo) -> {
            LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
            uploadWhiteBoard(photo.getUrl());
            return Unit.INSTANCE;
        }, (code, message) -> {
            LoadingDialogUtil.dismiss(DirectBroadcastingActivity.this);
            ToastUtil.show(message);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onBackPressed() {
        // Confirmation is required while the room status is live or the presenter is recording.
        // Only a confirmed exit stops tracking and leaves, through the qualified super call inside
        // the lambda. Title and button text switch by locale.
        if (mRoomInfo.getStatus() == RoomInfo.Status.kLive
                || (broadcastController != null && broadcastController.getState()
                == LiveBroadcaster.BroadcasterState.recording)) {
            AlertDialogUtil
                    .showConfirm(
                            AndroidVersion.isChinese() ? "提示" : "Confirm",
                            getString(R.string.direct_broadcasting_end_live_prompt),
                            this, confirmed -> {
                        if (confirmed) {
                            liveTracker.stopLive(room);
                            DirectBroadcastingActivity.super.onBackPressed();
                        }
                    }
                    )
                    .setConfirmText(AndroidVersion.isChinese() ? "结束直播" : "End");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing the prompt also stores false, so updateWhiteBoard never shows it again.
        if (R.id.imvWhiteBoardDrawPrompt == v.getId()) {
            whiteBoardPromptView.setVisibility(View.GONE);
            AppKeyValueStore.INSTANCE.putBoolean("show_direct_broadcasting_white_board_prompt",
                    false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Posts kLiveClosing on EventBus if still recording and kLiveClosed otherwise. Listeners
        // are detached before release so no callback reaches this page, and nulling the controller
        // makes onRoomEnter's pending tasks and the click handlers skip it.
        if (broadcastController != null) {
            if (broadcastController.getState() == LiveBroadcaster.BroadcasterState.recording) {
                EventMessage message = new EventMessage(LivecastEventType.kLiveClosing);
                EventBus.getDefault().post(message);
            } else {
                EventMessage message = new EventMessage(LivecastEventType.kLiveClosed);
                EventBus.getDefault().post(message);
            }
            broadcastController.setNetworkListener(null);
            broadcastController.setStatusListener(null);
            broadcastController.release();
            broadcastController = null;
        }
        super.onDestroy();
        // Set after super.onDestroy; the next instance's onRoomEnter measures its 2 s gap from
        // this moment.
        lastExitTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers calls after onDestroy has released and cleared the controller.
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
        // Only a start button that was visible is hidden and remembered, so a button hidden for
        // other reasons stays hidden when the keyboard closes.
        if (shown) {
            if (startButton.getVisibility() == View.VISIBLE) {
                startButtonHiddenByKeyboard = true;
                startButton.setVisibility(View.GONE);
            }
        } else {
            if (startButtonHiddenByKeyboard) {
                startButtonHiddenByKeyboard = false;
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // broadcastController is used without a null check here, so initViews must already have
        // run.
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
            // With no whiteboard up, one is started from the room's photo at currentPhotoIndex if
            // the room has photos, or from the local picker under request 1000. With a whiteboard
            // up, a null url is sent, and on success updateWhiteBoard receives it.
            if (TextUtils.isEmpty(room.getWhiteBoardUrl())) {
                UMAnalyticsHelper.onEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "点击分享图片白板");

                if (!hasPhotos(mRoomInfo)) {
                    LocalPictureSelectUtils.INSTANCE.startSelectPicture(this, new LocalPictureSelectUtils.Builder()
                            .setSelectCount(1)
                            .setShowCamera(true)
                            .setRequestCode(1000));
                } else {
                    showCurrentPhoto(true);
                }
            } else {
                uploadWhiteBoard(null);
            }
        });

        whiteBoardController.setChangeWhiteBoardButtonClick(new LiveCastWhiteBoardControllerView.ChangeWhiteBoardButtonListener() {
            @Override
            public void onPrevClick() {
                // At either end a hint is shown instead of moving; showCurrentPhoto clamps again
                // before use.
                if (currentPhotoIndex > 0) {
                    currentPhotoIndex--;
                    showCurrentPhoto(true);
                } else {
                    ToastUtil.showHint(R.string.white_board_first_photo);
                }
            }

            @Override
            public void onAddClick() {
                UMAnalyticsHelper.onEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "选图片功能使用");
                // Rooms with photos open the remote picker, with local photos allowed and results
                // under 1003; rooms without photos open the local picker under 1000.
                if (DirectBroadcastingActivity.this.hasPhotos(mRoomInfo)) {
                    SelectRemotePictureOption args = new SelectRemotePictureOption(mRoomInfo.getPhotos());
                    args.setNeedLocalPhoto(true);
                    SelectRemotePicturesActivity.start(DirectBroadcastingActivity.this, args,
                            getString(R.string.direct_broadcasting_pic_input_title), 1003);
                } else {
                    LocalPictureSelectUtils.INSTANCE.startSelectPicture(DirectBroadcastingActivity.this, new LocalPictureSelectUtils.Builder()
                            .setSelectCount(1)
                            .setShowCamera(true)
                            .setRequestCode(1000));
                }
            }

            @Override
            public void onNextClick() {
                if (currentPhotoIndex < mRoomInfo.getPhotos().size() - 1) {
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
        // The base handles the ids it knows first; only ids it leaves unhandled reach the
        // camera-switch event, and this level always returns false.
        if (super.trackClick(id)) {
            return true;
        }

        if (id == R.id.switchBtn) {
            UMAnalyticsHelper.onEvent(this, "tab_live_cast_anchor", "点击切换摄像头");
        }

        return false;
    }

    @Override
    protected void refreshRoomView() {
        // With 150 remaining, minutes is 2 and the countdown shows if the room has a positive
        // duration. At 0 or below, the exceeded text shows. Otherwise, such as with 30 remaining
        // or no duration, the title hides.
        long remainingTime = room.leftTime();

        long minutes = remainingTime / 60;
        titleText.setVisibility(View.VISIBLE);
        if (room.getRoomInfo().getDuration() > 0 && minutes > 0) {
            titleText.setText(getString(R.string.direct_broadcasting_live_time_left, minutes));
        } else if (remainingTime <= 0) {
            titleText.setText(R.string.direct_broadcasting_live_time_exceeded);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRoomInfoUpdate(RoomInfo roomInfo, boolean fromCache) {
        super.onRoomInfoUpdate(roomInfo, fromCache);
        // A room that is already live relabels the start button as restart.
        if (roomInfo.getStatus() == RoomInfo.Status.kLive) {
            startButton.setText(R.string.direct_broadcasting_restart_btn);
        }

        // Only cached info restores the saved photo index, and save false keeps that index from
        // being written back.
        if (fromCache && hasPhotos(roomInfo)) {
            currentPhotoIndex = roomInfo.getCurrentPhotoIndex();
            showCurrentPhoto(false);
        }
    }

    /**
     * The analytics event is logged only when comments are being hidden.
     */
    private void setCommentVisible(boolean commentVisible) {
        this.canSendMessage = commentVisible;
        if (!this.canSendMessage) {
            UMAnalyticsHelper.onEvent(DirectBroadcastingActivity.this, "tab_live_cast_anchor", "点击隐藏评论");
        }
        setMessageListVisible(this.canSendMessage);
    }

    void startBroadcast() {
        // Without a ready push channel, only an error toast appears and the button stays.
        // Otherwise voice playback stops, tracking starts, capture begins and the button hides.
        if (!room.isPushChannelReady()) {
            ToastUtil.showError(R.string.direct_broadcasting_start_fail);
        } else {
            VoicePlayer.getInstance().stop();

            liveTracker.startLive(room);
            if (broadcastController != null) {
                broadcastController.startCapture();
            }
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRoomStartDirectBroadcasting(Channel channel) {

    }

    @Override
    public void onRoomStartDirectBroadcastingError(String s) {

    }

    @Override
    public void onQuestionAccepted(Question question) {
        super.onQuestionAccepted(question);
        // The badge is refreshed from the question list after the base has applied the change.
        questionCountView.setData(questionList.getQuestionCount());
    }

    @Override
    public void onQuestionIgnored(Question question) {
        super.onQuestionIgnored(question);
        questionCountView.setData(questionList.getQuestionCount());
    }

    @Override
    public void onNewQuestion(int count) {
        // The list is refreshed only while its panel is visible; the badge takes the count passed
        // by the callback.
        if (questionPanel.getVisibility() == View.VISIBLE) {
            questionList.refresh();
        }

        questionCountView.setData(count);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the keyboard is up, a touch only hides the keyboard and is consumed; otherwise the
        // touch passes on.
        if (getMIsKeyboardShowing()) {
            AndroidVersion.hideKeyboard(this);
            return true;
        }

        return false;
    }
}
