/*
 * Runs the screen for one call: it takes the call manager's current session, or starts a call for
 * a servicer passed in the intent, and redraws ring tone, status text, buttons and video views
 * whenever the session reports a state change. A CallHelper built on the peer's chat controller
 * feeds a message list, so text and pictures can be exchanged during the call, and older messages
 * load when the list is scrolled to its top. initViews, bindListeners and the click handlers read
 * session, peerInfo and callHelper, which only a successful initData sets. A closed session
 * finishes the activity, and onDestroy detaches listeners and releases the session, the helper and
 * the ring player.
 */
package cn.obvalia.talk.ui.call;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.net.listener.ErrorListener;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.util.Logger;
import cn.cydevex.ui.widget.PictureView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.member.MemberInfo;
import cn.obvalia.talk.model.call.CallListener;
import cn.obvalia.talk.model.call.CallManager;
import cn.obvalia.talk.model.call.CallSession;
import cn.obvalia.talk.model.call.CallSessionStatus;
import cn.obvalia.talk.model.chat.ChatController;
import cn.obvalia.talk.model.chat.MessageStatus;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.servicer.Servicer;
import cn.obvalia.talk.model.servicer.ServicerConverter;
import cn.obvalia.talk.model.common.HttpApi;
import cn.obvalia.talk.model.common.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.message.chat.ChatMode;
import cn.obvalia.talk.ui.message.chat.MessageAdapter;
import cn.obvalia.talk.ui.utils.DurationFormatter;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.picture.PictureEvent;
import cn.obvalia.talk.ui.utils.picture.PictureSelectType;
import cn.obvalia.talk.ui.utils.picture.SelectPicturesActivity;
import cn.obvalia.talk.ui.widget.voice.VoicePlayer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
        ErrorListener, CallListener {

    private ImageView loadingView;

    private PictureView avatarView;

    private TextView nicknameText;

    private TextView callStatusText;

    private TextView callDurationText;

    private TextView hangUpText;

    private TextView hangUpCenterText;

    private TextView answerText;

    private TextView keyboardText;

    private TextView videoText;

    private ViewGroup remoteVideoContainer;

    private RelativeLayout localVideoContainer;

    private ViewGroup avatarContainer;

    private View changeReceiveModeView;

    TextView promptText;

    private View callView;

    private ListView messageList;

    private View inputView;

    private EditText inputEdit;

    private View sendButton;

    private View callBalanceView;

    private TextView balanceText;

    private TextView availableTimeText;

    private CallSession session;

    private MemberInfo peerInfo;

    private ChatController chatController;

    private CallHelper callHelper;

    private MessageAdapter messageAdapter;

    private Handler handler = new Handler();

    /**
     * updateDuration schedules this one second ahead each time it runs.
     */
    private Runnable durationUpdater = new DurationUpdater(this);

    /**
     * Adapter count taken just before older messages are requested; onMessagesChanged uses it to
     * find the row that was first before they arrived.
     */
    private int previousCount = 0;

    /**
     * Becomes true once a loading header has been added, after which onMessagesChanged restores
     * the scroll position instead of leaving the list alone.
     */
    private boolean headerAdded = false;

    /**
     * 40 dp in pixels, set in initData; it is both the loading header's height and the top offset
     * used when restoring the position.
     */
    private int headerHeight;

    /**
     * Non-null only while ringing: startRing creates it and stopRing releases it and sets it back
     * to null.
     */
    private MediaPlayer ringPlayer;

    /**
     * Replaced in initData by the session's servicer; its price drives the balance figures.
     */
    Servicer servicer;

    private Course course;

    boolean flag;

    /**
     * Shows the balance panel with the balance after call charges and the minutes still
     * affordable; "##0.00" always prints two decimals, so 3.5 becomes "3.50" and 0 becomes "0.00".
     */
    private void updateBalanceView() {
        callBalanceView.setVisibility(View.VISIBLE);
        NumberFormat numberFormat = new DecimalFormat("##0.00");
        balanceText.setText(numberFormat.format(getBalance()) + "");
        availableTimeText.setText(getString(R.string.call_activity_available_time_format, getAvailableTime()));
    }

    /**
     * Charges whole minutes only: 150 s gives 2 minutes, at price 1.5 that is 3.0, so a wallet of
     * 10 shows 7.0; the result is clamped to 0 and never goes negative.
     */
    private double getBalance() {
        int minutes = session.getDuration() / 60;
        double money = minutes * servicer.getPrice();
        return Math.max(AppInstance.getWallet().getBalance() - money, 0);
    }

    /**
     * Floors balance over price, so 7.0 at 1.5 gives 4 minutes; a price of zero or less returns 0
     * and avoids dividing by zero.
     */
    final int getAvailableTime() {
        if (servicer.getPrice() > 0) {
            return (int) (getBalance() / servicer.getPrice());
        }
        return 0;
    }

    /**
     * Empty input only shows a toast; the field is cleared only when chatController accepts the
     * text, and a refusal is reported as being logged out.
     */
    private void sendMessage() {
        String text = inputEdit.getText().toString().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("请输入要发送的内容");
            return;
        }

        boolean sent = chatController.sendText(text, 2);
        if (sent) {
            inputEdit.setText("");
            EventTracker.onEvent(this, "call", "");
        } else {
            ToastUtil.show("你已经退出登录...");
        }
    }

    private void showKeyboard() {
        inputView.setVisibility(View.VISIBLE);
        DisplayUtils.showSoftInput(inputEdit, this);
        EventTracker.onEvent(this, "call", "");
    }

    /**
     * Builds the header row shown above the messages while older ones load; it is kept in
     * loadingView so scrollToMessage can remove it.
     */
    private View createLoadingView() {
        loadingView = new ImageView(this);
        loadingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        loadingView.setScaleType(ImageView.ScaleType.CENTER);
        loadingView.setImageResource(R.mipmap.message_loading);
        return loadingView;
    }

    /**
     * Setting the adapter again refreshes the list, removeHeaderView returns true only if the
     * loading header was attached, and the row at pos is then placed offset pixels below the top.
     */
    private void scrollToMessage(int pos, int offset) {
        messageList.setAdapter(messageAdapter);
        if (messageList.removeHeaderView(loadingView)) {
            loadingView.setVisibility(View.GONE);
        }
        messageList.setSelectionFromTop(pos, offset);
    }

    /**
     * With no servicer extra, initData can only use a session that already exists, otherwise it
     * fails.
     */
    public static void launch(Context context) {
        launch(context, null, null);
    }

    /**
     * Voice playback stops before the call screen opens; extras are added only when non-null, and
     * NEW_TASK allows starting from a context that is not an activity.
     */
    public static void launch(Context context, Servicer servicer, Course course) {
        VoicePlayer.getInstance().stop();
        Intent intent = new Intent(context, CallActivity.class);
        if (null != servicer) {
            intent.putExtra("Servicer", servicer);
        }
        if (null != course) {
            intent.putExtra("Course", course);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The response goes to ShareTipsCallback; a JSONException from put is only printed, and the
     * post is still sent.
     */
    private void requestShareTips() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", "TALK_TIPS_SHOW");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApi.post(this, "/share/loctext", json, new ShareTipsCallback(this));
    }

    /**
     * Does nothing while a player exists, so repeated state updates do not restart the tone; it
     * loops on the ring stream and vibrates only for an incoming call, while any setup failure is
     * printed and sent to the event tracker.
     */
    private void startRing() {
        if (null == ringPlayer) {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.ring_1);
            if (null != afd) {
                ringPlayer = new MediaPlayer();
                ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringPlayer.setLooping(true);

                try {
                    ringPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    ringPlayer.prepare();
                    ringPlayer.start();

                    if (CallSessionStatus.kReceivedCall == session.getStatus()) {
                        DisplayUtils.vibrate(new long[]{}, 0, this);
                    }

                    EventTracker.onEvent(this, "call", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    EventTracker.onEvent(this, "call", "" + e.getClass().getSimpleName() + e.getMessage());
                }
            }
        }
    }

    /**
     * Cancels vibration and frees the player; the null check keeps repeated calls harmless, as
     * answering, the following state change and onDestroy can each call it.
     */
    private void stopRing() {
        if (null != ringPlayer) {
            DisplayUtils.cancelVibrate(this);
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Rings both while an outgoing call waits for an answer and while an incoming call is
     * unanswered; every other status silences it.
     */
    private void updateRing() {
        if (CallSessionStatus.kWaitingCallAnswer == session.getStatus() || CallSessionStatus.kReceivedCall == session.getStatus()) {
            startRing();
        } else {
            stopRing();
        }
    }

    /**
     * Hides every status-dependent control so updateViews only turns on what the current status
     * needs; changeReceiveModeView, videoText and the video containers are left as they were.
     */
    private void resetViews() {
        callStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        callStatusText.setText("");
        promptText.setVisibility(View.GONE);
        callDurationText.setText("");
        hangUpText.setVisibility(View.GONE);
        hangUpCenterText.setVisibility(View.GONE);
        answerText.setVisibility(View.GONE);
        keyboardText.setVisibility(View.GONE);
        messageList.setVisibility(View.GONE);
        titleBar.setBackViewVisible(false);
    }

    private void updateViews() {
        resetViews();
        switch (session.getStatus()) {
            // Sending and waiting share one layout: waiting text, prompt and the centred hang-up
            // button.
            case kSendingCall:
            case kWaitingCallAnswer: {
                callStatusText.setText(getString(R.string.call_activity_waiting_answer));
                promptText.setVisibility(View.VISIBLE);
                hangUpCenterText.setVisibility(View.VISIBLE);
                titleBar.setBackViewVisible(true);
            }
            break;

            // All three share the connected layout; the checks after the switch then show the
            // status text again for connecting and reconnecting.
            case kConnected:
            case kConnecting:
            case kReconnecting: {
                showConnectedState();
                titleBar.setBackViewVisible(true);
                keyboardText.setVisibility(View.VISIBLE);
                messageList.setVisibility(View.VISIBLE);
            }
            break;

            // The video answer option appears only in the servicer app with video enabled in the
            // call config and a peer that supports video; otherwise the phone-style prompt is
            // shown, and back stays hidden so the call must be answered or hung up.
            case kReceivedCall: {
                if (Account.isServicerApp()
                        && AppInstance.getCallConfig().isVideoEnabled()
                        && session.isPeerVideoSupported()) {
                    callStatusText.setText(getString(R.string.call_activity_received_video_call));
                    callStatusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.receive_call_video), null, null, null);
                    changeReceiveModeView.setVisibility(View.VISIBLE);
                    changeReceiveModeView.setOnClickListener(this);
                } else {
                    callStatusText.setText(getString(R.string.call_activity_received_call));
                    callStatusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.receive_call_phone), null, null, null);
                    changeReceiveModeView.setVisibility(View.GONE);
                }
                hangUpText.setVisibility(View.VISIBLE);
                answerText.setVisibility(View.VISIBLE);
                titleBar.setBackViewVisible(false);
            }
            break;

            default: {

            }
            break;
        }

        // The duration timer is started only once fully connected, not while connecting or
        // reconnecting.
        if (CallSessionStatus.kConnected == session.getStatus()) {
            updateDuration();
        }

        // showConnectedState hid the status text, so it is made visible again to carry these
        // messages.
        if (CallSessionStatus.kReconnecting == session.getStatus()) {
            callStatusText.setVisibility(View.VISIBLE);
            callStatusText.setText(getString(R.string.call_activity_reconnecting));
        }

        if (CallSessionStatus.kConnecting == session.getStatus()) {
            callStatusText.setVisibility(View.VISIBLE);
            callStatusText.setText(getString(R.string.call_activity_connecting));
        }
    }

    /**
     * Removing the pending updater before posting keeps one callback queued, even when both
     * updateViews and the updater call this.
     */
    final void updateDuration() {
        callDurationText.setText(DurationFormatter.format(session.getDuration()));
        handler.removeCallbacks(durationUpdater);
        handler.postDelayed(durationUpdater, 1000);
    }

    /**
     * If either side's video is on, the avatar turns INVISIBLE, keeping its layout space, and both
     * video containers show; the video button offers to turn the camera off when it is on and on
     * when it is off.
     */
    private void showConnectedState() {
        callStatusText.setVisibility(View.GONE);
        promptText.setVisibility(View.GONE);
        videoText.setVisibility(View.VISIBLE);
        hangUpText.setVisibility(View.GONE);
        hangUpCenterText.setVisibility(View.VISIBLE);

        if (session.isLocalVideoOn() || session.isRemoteVideoOn()) {
            avatarContainer.setVisibility(View.INVISIBLE);
            localVideoContainer.setVisibility(View.VISIBLE);
            remoteVideoContainer.setVisibility(View.VISIBLE);
            updateLocalVideo();
            updateRemoteVideo();
        } else {
            avatarContainer.setVisibility(View.VISIBLE);
            localVideoContainer.setVisibility(View.GONE);
            remoteVideoContainer.setVisibility(View.GONE);
        }

        if (session.isLocalVideoOn()) {
            videoText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.call_off_video_selector), null, null);
            videoText.setText(R.string.call_activity_prompt_webcam_off);
        } else {
            videoText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.call_on_video_selector), null, null);
            videoText.setText(R.string.call_activity_prompt_webcam_on);
        }
    }

    /**
     * Shows the user's own profile avatar in the local container while no camera view is shown.
     */
    private View createVideoPlaceholder() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_default_video_view, null);
        PictureView avatarView = (PictureView) view.findViewById(R.id.pvNoVideoAvatar);
        avatarView.setData(AppInstance.getProfile().getAvatar());

        return view;
    }

    /**
     * The container is rebuilt only when the session's current local view is not already its
     * child, so each redraw does not re-add it; with no view, the placeholder is built again on
     * every call.
     */
    private void updateLocalVideo() {
        SurfaceView videoView = session.getLocalVideoView();

        if (localVideoContainer.indexOfChild(videoView) < 0) {
            localVideoContainer.removeAllViews();

            if (session.isLocalVideoOn() && null != videoView) {
                // Puts the local preview surface above the full-size remote video surface.
                videoView.setZOrderOnTop(true);
                videoView.setZOrderMediaOverlay(true);
                localVideoContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                localVideoContainer.addView(createVideoPlaceholder());
            }
        }
    }

    /**
     * An already attached remote view is only shown, a null view hides the container, and a new
     * view is added with a mask image stretched over it.
     */
    private void updateRemoteVideo() {
        SurfaceView videoView = session.getRemoteVideoView();

        if (remoteVideoContainer.indexOfChild(videoView) >= 0) {
            remoteVideoContainer.setVisibility(View.VISIBLE);
        } else if (null == videoView) {
            remoteVideoContainer.setVisibility(View.GONE);
        } else {
            remoteVideoContainer.setVisibility(View.VISIBLE);
            remoteVideoContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView guideView = new ImageView(this);
            guideView.setImageResource(R.mipmap.video_mask);
            guideView.setScaleType(ImageView.ScaleType.FIT_XY);
            remoteVideoContainer.addView(guideView, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Logs the code, message and category, but shows only the message to the user.
     */
    @Override
    public void onError(int errCode, String errMsg, int errCate) {
        Logger.log("errCode: " + errCode + ", errMsg: " + errMsg + ", errCate: " + errCate);
        ToastUtil.showError(errMsg);
    }

    /**
     * Typing mode hides the call controls, drops the list margins and sets scrolledToBottom so new
     * messages stay in view; leaving it restores the margins from resources, shows the controls
     * and hides the input bar. Either way the list jumps to the last message.
     */
    @Override
    public void onInputModeChanged(boolean isInputMode) {
        int marginTop = 0;
        int marginBottom = 0;
        if (isInputMode) {
            scrolledToBottom = true;
            callView.setVisibility(View.INVISIBLE);
        } else {
            marginTop = getResources().getDimensionPixelSize(R.dimen.message_list_in_call_margin_top);
            marginBottom = getResources().getDimensionPixelSize(R.dimen.message_list_in_call_margin_bottom);
            callView.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        layoutParams.setMargins(0, marginTop, 0, marginBottom);
        messageList.setLayoutParams(layoutParams);

        scrollToMessage(messageAdapter.getCount() - 1, 0);
    }

    /**
     * A closed session ends the screen; any other status updates the ring before the views.
     */
    @Override
    public void onCallStateChanged() {
        if (CallSessionStatus.kClosed == session.getStatus()) {
            finish();
        } else {
            updateRing();
            updateViews();
        }
    }

    /**
     * At the bottom the list follows the newest message; after a load of older messages it keeps
     * the former first row in place, e.g. 20 rows plus 15 older gives 35 - 20 = 15, the row that
     * was at index 0, headerHeight pixels down. Otherwise nothing scrolls.
     */
    @Override
    public void onMessagesChanged() {
        Logger.debug("mScrolledToBottom: " + scrolledToBottom);
        if (scrolledToBottom) {
            scrollToMessage(messageAdapter.getCount() - 1, 0);
        } else if (headerAdded) {
            scrollToMessage(messageAdapter.getCount() - previousCount, headerHeight);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * A Course extra takes precedence over the session's course. Without a current session only a
     * Servicer extra can start a call, with the last argument false; a missing session, servicer
     * or peer returns false. The servicer is then read again from the session, replacing the
     * extra.
     */
    @Override
    protected boolean initData() {
        if (getIntent().hasExtra("Course")) {
            course = (Course) getIntent().getSerializableExtra("Course");
        } else {
            course = null;
        }

        CallManager callManager = AppInstance.getCallManager();
        session = callManager.getCurrentSession();

        if (null == session) {
            Serializable serializable = getIntent().getSerializableExtra("Servicer");
            if (serializable instanceof ServicerConverter) {
                servicer = (Servicer) serializable;
                session = callManager.startCall(servicer, course, false);
                if (null == session) {
                    return false;
                }
            } else {
                return false;
            }
        }

        headerHeight = DisplayUtils.dpToPx(40, this);

        servicer = session.getServicer();
        peerInfo = session.getPeer();

        if (null == course) {
            course = session.getCourse();
        }

        if (null == peerInfo) {
            Logger.log("session has no peer info");
            return false;
        }

        // The chat controller is looked up by peer, so the call's messages share that peer's chat.
        chatController = AppInstance.getChatManager().getChatController(peerInfo);

        callHelper = new CallHelper(chatController, session);
        EventTracker.onEvent(this, "call", "");

        return true;
    }

    @Override
    protected void findViews() {
        avatarView = (PictureView) findViewById(R.id.pvAvatar);
        nicknameText = (TextView) findViewById(R.id.tvNickname);
        callStatusText = (TextView) findViewById(R.id.tvCallStatus);
        callDurationText = (TextView) findViewById(R.id.tvCallDuration);
        hangUpText = (TextView) findViewById(R.id.tvHangUp);
        hangUpCenterText = (TextView) findViewById(R.id.tvHangUpCenterHorizontal);
        answerText = (TextView) findViewById(R.id.tvAnswer);
        keyboardText = (TextView) findViewById(R.id.tvKeyboard);
        videoText = (TextView) findViewById(R.id.tvVideo);
        promptText = (TextView) findViewById(R.id.tvPrompt);
        callView = findViewById(R.id.vgCall);

        messageList = (ListView) findViewById(R.id.lvMessage);

        inputView = findViewById(R.id.vgInput);
        inputEdit = (EditText) findViewById(R.id.etInput);
        sendButton = findViewById(R.id.bnSend);

        callBalanceView = findViewById(R.id.vgCallBalance);
        balanceText = (TextView) findViewById(R.id.tvBalance);
        availableTimeText = (TextView) findViewById(R.id.tvAvailableTime);

        remoteVideoContainer = (ViewGroup) findViewById(R.id.vgRemoteVideoContainer);
        localVideoContainer = (RelativeLayout) findViewById(R.id.vgLocalVideoContainer);
        avatarContainer = (ViewGroup) findViewById(R.id.vgAvatar);

        changeReceiveModeView = findViewById(R.id.vgChangeReceiveMode);
    }

    /**
     * The balance panel stays hidden until refreshBalance, and the balance icon appears only with
     * a servicer. A course sets the back button after updateViews has run, so it shows even for an
     * incoming call until the next state change.
     */
    @Override
    protected void initViews() {
        avatarView.setData(peerInfo.getAvatar());
        nicknameText.setText(peerInfo.getNickname());

        callBalanceView.setVisibility(View.GONE);

        if (null != servicer) {
            titleBar.setRightImageResource(R.mipmap.icon_call_balance);
        }

        updateRing();
        updateViews();

        messageAdapter = new MessageAdapter(this, callHelper, ChatMode.kInCall);

        scrollToMessage(messageAdapter.getCount() - 1, 0);

        if (null != course) {
            titleBar.setLeftText(course.getTitle());
            titleBar.setBackViewVisible(true);
            titleBar.setLeftTextColor(getResources().getColor(R.color.white));
        }

        // The add-photo view is hidden and the voice control takes its icon; onClick makes it open
        // the picture picker.
        findViewById(R.id.ivAddPhoto).setVisibility(View.GONE);
        ImageView voiceControlImv = (ImageView) findViewById(R.id.imvVoiceControl);
        voiceControlImv.setImageResource(R.mipmap.icon_add_photo);

        sendButton.setVisibility(View.VISIBLE);

        // Share tips are requested only outside the servicer app.
        if (!Account.isServicerApp()) {
            requestShareTips();
        }
    }

    /**
     * Session and helper listeners added here are removed in onDestroy.
     */
    @Override
    protected void bindListeners() {
        hangUpText.setOnClickListener(this);
        hangUpCenterText.setOnClickListener(this);
        answerText.setOnClickListener(this);
        findViewById(R.id.tvKeyboard).setOnClickListener(this);
        findViewById(R.id.imvVoiceControl).setOnClickListener(this);
        messageList.setOnScrollListener(this);
        messageList.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        callBalanceView.setOnTouchListener(this);
        videoText.setOnClickListener(this);

        session.addListener(this);
        callHelper.addListener(this);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * Back is ignored while an incoming call is unanswered, so the call must be answered or hung
     * up.
     */
    @Override
    public void onBackPressed() {
        if (CallSessionStatus.kReceivedCall != session.getStatus()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tvHangUp == id
                || R.id.tvHangUpCenterHorizontal == id) {
            // Both hang-up buttons go through the call manager rather than the session directly.
            AppInstance.getCallManager().hangUp(session);
        } else if (R.id.tvAnswer == id) {
            // The ring stops before answering; video is used only if the config enables it, the
            // peer supports it and the caller asked for it.
            changeReceiveModeView.setVisibility(View.GONE);
            stopRing();
            session.answer(AppInstance.getCallConfig().isVideoEnabled()
                    && session.isPeerVideoSupported() && session.isVideoRequested());
        } else if (R.id.tvKeyboard == id) {
            showKeyboard();
        } else if (R.id.bnSend == id) {
            sendMessage();
        } else if (R.id.imvVoiceControl == id) {
            // onEventMainThread sends each image path delivered by a kCallMessageImageSelected
            // event.
            SelectPicturesActivity.start(this, null, 1000, PictureSelectType.kCallChatImage);
        } else if (R.id.tvVideo == id) {
            // The toast text follows the device language, Chinese or English.
            if (session.isPeerVideoSupported()) {
                session.setLocalVideoOn(!session.isLocalVideoOn());
            } else {
                ToastUtil.show(DisplayUtils.isChinese() ? "对方版本过低，不支持视频哦。" : "His/her version is too old to support video.");
            }
        } else if (R.id.vgChangeReceiveMode == id) {
            // Answers as voice only, even when a video call was offered.
            EventTracker.onEvent(this, "call", "");
            changeReceiveModeView.setVisibility(View.GONE);
            stopRing();
            session.answer(false);
        }
    }

    /**
     * The null checks cover an initData that returned false before session or callHelper was set;
     * stopRing runs last in any case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != session) {
            session.removeListener(this);
            session.stopVideo();
            session.release();
        }

        if (null != callHelper) {
            callHelper.removeListener(this);
            callHelper.release();
        }

        stopRing();
    }

    /**
     * Status updates redraw the message rows; each selected picture is sent on its own, and a null
     * or empty list sends nothing.
     */
    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        if (MessageStatus.kMessageStatusUpdate == event.getType()) {
            messageAdapter.notifyDataSetChanged();
        } else if (PictureEvent.kCallMessageImageSelected == event.getType()) {
            ArrayList<String> pictures = (ArrayList<String>) event.getData();
            if (pictures != null && pictures.size() > 0) {
                for (String i : pictures) {
                    chatController.sendPicture(i, 1);
                }
            }
        }
    }

    /**
     * While the screen is hidden it may turn off, and chat is paused and muted; onResume undoes
     * all three.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        chatController.setPaused(true);
        chatController.setMuted(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        chatController.setPaused(false);
        chatController.setMuted(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * True when the last row was visible at the last idle scroll, or forced true by input mode.
     */
    private boolean scrolledToBottom;

    /**
     * Acts only when scrolling stops; at the top it records the count and asks the helper for
     * older messages, adding the loading header only when loadMore returns true.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (0 == scrollState) {
            scrolledToBottom = messageList.getLastVisiblePosition() + 1 == messageList.getCount();
            if (0 == view.getFirstVisiblePosition()) {
                previousCount = messageAdapter.getCount();
                if (callHelper.loadMore()) {
                    messageList.addHeaderView(createLoadingView());
                    headerAdded = true;
                }
            }
        }
    }

    /**
     * The first touch on the list or balance panel closes the panel, a later one hides the
     * keyboard; both are consumed so the list does not scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (callBalanceView.getVisibility() == View.VISIBLE) {
            callBalanceView.setVisibility(View.GONE);
            return true;
        }

        if (keyboardShown) {
            DisplayUtils.hideSoftInput(this);
            return true;
        }

        return false;
    }

    /**
     * Redraws the balance panel and makes it visible, then logs an event.
     */
    @Override
    protected void refreshBalance() {
        updateBalanceView();
        EventTracker.onEvent(this, "call", "");
    }
}
