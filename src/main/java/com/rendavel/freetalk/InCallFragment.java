/*
 * Runs the in-call screen: onCreateView binds the layout views, then onViewCreated calls
 * setupFragment, which loads the peer and chat, builds the message list and registers this
 * fragment with the current Session, its white-board manager, EventBus and ChatManager, all undone
 * in onDestroyView. Session callbacks lead to updateSessionStatus, which redraws the status text,
 * connecting mask and video views. Pictures picked in other activities come back through
 * onActivityResult and go either to the chat or, through uploadPicture or shareWhiteBoardImage, to
 * setWhiteBoard, whose success callback stores the URL in the manager and shows it with
 * applyWhiteBoardUrl. The same screen also holds a message list with an unread badge, a promotion
 * panel with a per-second countdown, and hang-up alerts delivered as chat messages.
 */
package com.rendavel.freetalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatEventType;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.picture.PictureMessageContent;
import cn.weldalor.im.picture.PictureMessageTask;
import cn.obvalia.picture.model.SelectRemotePictureOption;
import cn.obvalia.picture.remote.SelectRemotePicturesActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.dialog.StartDialogueDialog;
import com.rendavel.chat.message.incallmessage.ChatMessageItemAdapter;
import com.rendavel.chat.message.model.ChatMessageItemList;
import com.rendavel.chat.message.model.Type;
import com.rendavel.freetalk.dialog.SelectCourseLevelDialog;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.interfaces.SessionListener;
import com.rendavel.freetalk.model.FreeTalkWhiteBoardManager;
import com.rendavel.freetalk.model.NetworkQuality;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.freetalk.operation.WhiteBoardOperation;
import com.rendavel.freetalk.session.CallManagerImpl;
import com.rendavel.freetalk.utils.LogUtil;
import com.rendavel.freetalk.widgets.OnRemoteVideoStateChanged;
import com.rendavel.freetalk.widgets.OnViewClick;
import com.rendavel.freetalk.widgets.SingleTalkWhiteBoardControllerView;
import com.rendavel.freetalk.widgets.VideoContainerForCall;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.course.courseware.SelectCourseWareActivity;
import com.obvalia.course.model.CourseWareRecord;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.widgets.RedPointNumberView;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.storage.AppStoragePaths;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Implements many listener interfaces so that one instance receives session, white-board, click,
 * touch, list, scroll, photo-index, chat-push and video-view callbacks; registerListeners attaches
 * them and onDestroyView must detach the same set.
 */
public class InCallFragment extends Fragment implements
        FreeTalkWhiteBoardManager.OnWhiteBoardStateListener,
        View.OnClickListener,
        SessionListener,
        View.OnTouchListener,
        BaseList.OnListUpdateListener,
        AbsListView.OnScrollListener,
        SingleTalkWhiteBoardControllerView.OnPhotoIndexChanged,
        ChatManager.MessageHandler,
        FreeTalkWhiteBoardManager.OnCourseWareChangeListener,
        OnViewClick {

    /**
     * Request codes that onActivityResult dispatches on: 1001 puts one local picture on the white
     * board, 1000 sends up to nine pictures to the chat, and 1002 carries a remote-photo or
     * course-ware choice.
     */
    public static final int REQUEST_CODE_SELECT_PICTURE = 1001;
    public static final int REQUEST_CODE_SELECT_PICTURES_TO_CHAT = 1000;
    public static final int REQUEST_CODE_SELECT_REMOTE_PICTURE = 1002;
    /**
     * Passed to SelectCourseLevelDialog from onMuteClick.
     */
    private static final int REQUEST_CODE_SELECT_LEVEL = 1003;

    /**
     * Chat with the peer, looked up in loadChatData; most callers check it for null before use.
     */
    private Chat chat;
    /**
     * Created in initViews, so it stays null when initViews returns early for lack of a session;
     * onDestroyView checks for that.
     */
    private ChatMessageItemList messageList;
    private ChatMessageItemAdapter messageAdapter;
    private ImageView loadingView;
    private View videoPlaceholder;
    private ImageView peerAvatar;
    private TextView peerNameText;
    private TextView statusText;
    private TextView hintText;
    private ImageView keyboardButton;
    private ImageView chatToggleButton;
    private ImageView whiteBoardButton;
    private ImageView dialogueButton;
    private ImageView pictureButton;
    private ImageView jumpToBottomButton;
    private ListView messageListView;
    private View whiteBoardPanel;
    private View inputPanel;
    private EditText inputEdit;
    private ImageView whiteBoardTipView;
    private ImageView promotionBanner;
    private View sendButton;
    private VideoContainerForCall videoContainer;
    private SingleTalkWhiteBoardControllerView whiteBoardController;
    private ViewGroup connectingMask;
    private ViewGroup rootContainer;
    private RedPointNumberView unreadBadge;
    private MemberInfo peerInfo;
    /**
     * Page index kept by setPhotoIndex when it is called before the controller view exists;
     * setupFragment hands it to the controller.
     */
    private long photoIndex = 0;
    /**
     * True when the last row is visible, which makes onListUpdate jump to the newest message;
     * recomputed when scrolling stops and forced true on entering full screen.
     */
    private boolean atBottom = true;
    /**
     * Pixel height of the loading header (40 dp from initViews), also reused as the top offset
     * when keeping position after older messages load.
     */
    private int headerHeight;
    /**
     * Adapter count taken just before loadMore. Example: 10 rows before and 25 after makes
     * onListUpdate select list position 25 - 10 = 15, placed headerHeight pixels from the top.
     */
    private int previousCount = 0;
    /**
     * Set when loadMore starts; cleared by onLoadMoreFinished and by every scrollListTo call.
     */
    private boolean loadingMore = false;
    /**
     * Read by onTouch to decide whether touches on the list are consumed.
     */
    private boolean fullScreen = false;
    private OnRemoteVideoStateChanged remoteVideoStateListener;
    /**
     * Tracks onResume/onPause; white-board controls refresh only while this is true.
     */
    private boolean resumed = false;
    /**
     * Chat message received while the fragment had no activity; initViews replays it and
     * onNewMessage clears it once a hang-up alert is shown.
     */
    private ChatMessage pendingMessage;
    private ConstraintLayout promotionLayout;
    private TextView promotionTitle;
    private TextView promotionPrice;
    private TextView countdownText;
    private ImageView promotionCloseButton;
    private ImageView promotionExpandButton;
    /**
     * Minutes from the server's award_mins field; each countdown tick re-reads it through
     * updateCountdown.
     */
    private int awardMinutes = 0;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built the fragment; onDestroy removes all its callbacks.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Held as one Runnable instance so startCountdown can remove the pending tick by identity
     * before posting a new one.
     */
    private final Runnable countdownTask = this::updateCountdown;

    public InCallFragment() {
    }

    /**
     * Both MemberInfo objects go into the arguments Bundle as Serializable under "peer_info" and
     * "servicer"; loadChatData reads "peer_info" back.
     */
    public static InCallFragment newInstance(MemberInfo peerInfo, MemberInfo servicerInfo) {
        InCallFragment fragment = new InCallFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putSerializable("peer_info", peerInfo);
        fragment.getArguments().putSerializable("servicer", servicerInfo);
        return fragment;
    }

    /**
     * Looks the session up in the CallManagerImpl singleton on every call instead of caching it,
     * so each caller sees the current one; callers treat null as having no session.
     */
    private Session getSession() {
        return CallManagerImpl.getInstance().getCurrentSession();
    }

    /**
     * Returns null when there is no session, so every caller checks the result.
     */
    private FreeTalkWhiteBoardManager getWhiteBoardManager2() {
        return getSession() == null ? null : getSession().getWhiteBoardManager();
    }

    /**
     * Collapses the message list: unread messages may be counted again, the badge is filled and
     * shown only when the chat's unread count is above zero (otherwise its visibility is left
     * unchanged), the list is hidden and the toggle button gets its collapsed image.
     */
    private void updateUnreadBadge() {
        if (chat == null)  {
            return;
        }
        chat.setCanAddUnreadCount(true);
        ChatInfo chatInfo = ChatManager.instance().findChatInfo(chat);
        if (chatInfo != null && chatInfo.unreadMessageCount() > 0) {
            unreadBadge.setData(ChatManager.instance().findChatInfo(chat).unreadMessageCount());
            unreadBadge.setVisibility(View.VISIBLE);
        }
        messageListView.setVisibility(View.GONE);
        chatToggleButton.setImageResource(R.mipmap.b);
    }

    /**
     * The order matters: loadChatData sets peerInfo and chat before initViews builds the list from
     * them, and registerListeners then registers on the messageList that initViews created.
     * Without a session the activity is asked to finish, yet setup continues; initViews then
     * returns early.
     */
    private void setupFragment() {
        loadChatData();
        if (getSession() == null && getActivity() != null) {
            getActivity().finish();
        }
        initViews();
        registerListeners();
        FreeTalkWhiteBoardManager manager = getWhiteBoardManager2();
        if (manager != null && !manager.getPhotos().isEmpty()) {
            // Restores course-ware photos the manager already holds, at the index saved earlier by
            // setPhotoIndex.
            whiteBoardController.setCourseWare(manager.getPhotos(), photoIndex,
                    manager.getCourseWareRecord().getRecord());
        }
    }

    /**
     * peerInfo stays null when the fragment has no arguments; the promotion query is started here
     * too, before any view state is built.
     */
    private void loadChatData() {
        if (getArguments() != null) {
            peerInfo = (MemberInfo) getArguments().getSerializable("peer_info");
        }
        chat = ChatManager.instance().getChatWithMember(peerInfo);
        requestNewerTalkInfo();
    }

    /**
     * Wraps the loading image in a LinearLayout header of height headerHeight; it is added before
     * scrollListTo first sets the adapter, and the header occupies list position 0.
     */
    private void addLoadingHeader() {
        loadingView = new ImageView(getActivity());
        loadingView.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        loadingView.setScaleType(ImageView.ScaleType.CENTER);
        loadingView.setImageResource(R.mipmap.d);
        ViewGroup header = new LinearLayout(getActivity());
        header.addView(loadingView);
        messageListView.addHeaderView(header);
    }

    /**
     * With course photos shown but no shared URL, the controller is sent to page -1 with the first
     * flag false; in every other case the controls are refreshed if the fragment is resumed.
     */
    private void syncWhiteBoardView() {
        if (whiteBoardController.isShowingPhotos() && !hasWhiteBoardUrl()) {
            whiteBoardController.switchToPageIndex(false, -1);
        } else {
            startWhiteBoardIfResumed();
        }
    }

    private boolean hasWhiteBoardUrl() {
        return getWhiteBoardManager2() != null
                && !TextUtils.isEmpty(getWhiteBoardManager2().getWhiteBoardUrl());
    }

    /**
     * Asks the server, for this room, whether the talk is flagged as newer; the reply arrives in
     * onNewerTalkResponse. Without a session nothing is sent and the promotion views keep their
     * layout state.
     */
    private void requestNewerTalkInfo() {
        Session session = getSession();
        if (session == null) {
            return;
        }
        new HttpTaskBuilder("/kidapi/talk/isnewer")
                .addParam("roomid", session.getRoomId())
                .setListener(this::onNewerTalkResponse)
                .execute();
    }

    /**
     * Shows the promotion only when the request succeeded and ent.is_newer_talk is true: the price
     * goes into string G and award_mins starts the countdown. Any other reply hides both the panel
     * and its expand button.
     */
    private void onNewerTalkResponse(HttpTask task) {
        if (task.result.success && task.result.data.optJSONObject("ent").optBoolean("is_newer_talk")) {
            JSONObject ent = task.result.data.optJSONObject("ent");
            promotionLayout.setVisibility(View.VISIBLE);
            promotionTitle.setText(getString(R.string.I));
            promotionPrice.setText(getString(R.string.G, ent.optString("price")));
            awardMinutes = ent.optInt("award_mins");
            startCountdown(awardMinutes);
        } else {
            promotionLayout.setVisibility(View.GONE);
            promotionExpandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Body of the posted tick; restarting from awardMinutes makes each tick use the session's
     * current talk time.
     */
    private void updateCountdown() {
        startCountdown(awardMinutes);
    }

    /**
     * Used for the single white-board picker: only the first picture counts, an empty list does
     * nothing, a local file is compressed and uploaded first, and a remote one is shared by its
     * path. Returns Unit because the picker takes a Kotlin function.
     */
    private Unit onPicturesSelected(List pictures) {
        if (!pictures.isEmpty()) {
            Picture picture = (Picture) pictures.get(0);
            if (picture.isLocal()) {
                uploadPicture(picture);
            } else {
                shareWhiteBoardImage(picture.getPath());
            }
        }
        return Unit.INSTANCE;
    }

    private void sendPictureToChat(Picture picture) {
        if (chat != null) {
            chat.sendPictureMessage(picture.getPath(), 1);
        }
    }

    /**
     * Sends each picked picture as its own chat message, in list order; the cast assumes every
     * element is a Picture.
     */
    private Unit sendPicturesToChat(List pictures) {
        pictures.forEach((Consumer<Picture>) this::sendPictureToChat);
        return Unit.INSTANCE;
    }

    /**
     * Confirming hangs up the current session if one exists; cancelling records an analytics event
     * labelled with dialogName.
     */
    private void onHangUpConfirm(String dialogName, boolean confirmed) {
        if (confirmed) {
            UMAnalyticsHelper.onEvent(getActivity(), "call", "挂断二次确认");
            Session session = getSession();
            if (session != null) {
                CallManagerImpl.getInstance().hangUp(session);
            }
        } else {
            UMAnalyticsHelper.onEvent(getActivity(), "call", dialogName);
        }
    }

    /**
     * Callback of StartDialogueDialog: sends only when the user confirmed and the text is not
     * empty, with the same second argument 2 that sendInputText uses.
     */
    private void sendDialogueText(boolean confirmed, String content) {
        if (confirmed && !TextUtils.isEmpty(content)) {
            UMAnalyticsHelper.onEvent(getActivity(), "Dialogue_Page", "发送点击-上课时");
            if (chat != null) {
                chat.sendText(content, 2);
            }
        }
    }

    private void onTimeTipConfirmed(boolean confirmed) {
        if (confirmed) {
            UMAnalyticsHelper.onEvent(getActivity(), "call", "时间提示确认");
        }
    }

    /**
     * Passed to messageList.loadMore and run when loading ends; hides the header spinner and
     * clears the loading flag.
     */
    private Unit onLoadMoreFinished() {
        loadingView.setVisibility(View.GONE);
        loadingMore = false;
        return null;
    }

    @Override
    public void onSessionError(int error_code, final String error_description, int method_flag) {
    }

    /**
     * Ignores updates once the session is closed, so a finished call does not redraw the status
     * panel.
     */
    @Override
    public void onSessionUpdated() {
        if (getSession() == null || SessionStatus.kClosed == getSession().getStatus()) {
            return;
        }
        updateSessionStatus();
    }

    /**
     * Also called from updateSessionStatus for the connected, connecting and reconnecting states.
     */
    @Override
    public void onCallConnected() {
        updateVideoViews();
        updateVideoMask();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment();
    }

    @Override
    public void onPhotoChanged(final String url, final long courseWareID, final long pageID) {
        setWhiteBoard(url, courseWareID, pageID);
    }

    /**
     * The input is cleared and the event logged only when sendText reports success, so a failed
     * send keeps the typed text.
     */
    private void sendInputText() {
        if (chat != null) {
            String content = inputEdit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                boolean success = chat.sendText(content, 2);
                if (success) {
                    inputEdit.setText("");
                    UMAnalyticsHelper.onEvent(getActivity(), "call", "发送消息");
                    return;
                }
            }
        }
    }

    /**
     * Opening the keyboard also expands the message list so sent text can be seen.
     */
    private void showKeyboard() {
        inputPanel.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            AndroidPlatformUtil.showSoftInput(inputEdit, getActivity());
            UMAnalyticsHelper.onEvent(getActivity(), "call", "点击键盘");
        }
        showMessageList();
    }

    /**
     * Baseline that updateSessionStatus starts from: status text and icon cleared, message list
     * collapsed through updateUnreadBadge, white-board panel hidden.
     */
    private void resetStatusText() {
        statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        statusText.setText("");
        updateUnreadBadge();
        whiteBoardPanel.setVisibility(View.GONE);
    }

    /**
     * Takes ListView positions, in which the header counts as position 0; the adapter is set again
     * before each selection, and loadingMore is cleared.
     */
    private void scrollListTo(int position, int distance) {
        if (messageListView != null) {
            messageListView.setAdapter(messageAdapter);
            messageListView.setSelectionFromTop(position, distance);
            loadingMore = false;
        }
    }

    /**
     * updateSessionStatus may make the status text visible again right after this for the
     * connecting and reconnecting states.
     */
    private void showConnectingPanel() {
        statusText.setVisibility(View.GONE);
        whiteBoardPanel.setVisibility(View.VISIBLE);
    }

    /**
     * A visible list is collapsed (with an analytics event); a hidden one is expanded.
     */
    private void toggleMessageList() {
        if (messageListView.getVisibility() == View.VISIBLE) {
            UMAnalyticsHelper.onEvent(getActivity(), "call", "屏蔽文字按钮点击");
            updateUnreadBadge();
        } else {
            showMessageList();
        }
    }

    /**
     * While the list is expanded, unread counting is switched off, ChatManager's unread count is
     * reset and the badge is hidden.
     */
    private void showMessageList() {
        if (chat == null) {
            return;
        }
        chat.setCanAddUnreadCount(false);
        ChatManager.instance().resetUnreadMessageCount(chat);
        unreadBadge.setVisibility(View.GONE);
        messageListView.setVisibility(View.VISIBLE);
        chatToggleButton.setImageResource(R.drawable.f);
    }

    /**
     * The white-board button is shown only in parent builds.
     */
    private void updateWhiteBoardButton() {
        if (BaseApp.isParentBuild()) {
            whiteBoardButton.setVisibility(View.VISIBLE);
        } else {
            whiteBoardButton.setVisibility(View.GONE);
        }
    }

    /**
     * True when the manager has no current course ware or exactly one course; false when there is
     * no manager. onPhotoListClicked uses it to choose the picker and onActivityResult uses it
     * again to choose which extras to read, so the answer must not change in between.
     */
    private boolean shouldSelectRemotePicture() {
        if (getWhiteBoardManager2() != null && getWhiteBoardManager2().getCurrentCourseWare() == null) {
            return true;
        }

        if (getWhiteBoardManager2() != null && getWhiteBoardManager2().getCourseCount() == 1) {
            return true;
        }
        return false;
    }

    // Shows the remaining award time and refreshes it every second.
    private void startCountdown(int awardMinutes) {
        Session session = getSession();
        if (awardMinutes <= 0 || session == null) {
            return;
        }
        // Example: awardMinutes 30 with 125 s of talk gives 1800 - 125 = 1675 s for formatTime,
        // and because 30 < 60 the text gets a "00:" prefix. From 1800 s of talk onward, expired is
        // true, 0 is shown and no further tick is posted.
        boolean expired = awardMinutes * 60 - session.getTalkTimeSecs() <= 0;
        String time = FormatUtils.formatTime(
                expired ? 0 : awardMinutes * 60 - session.getTalkTimeSecs());
        if (awardMinutes < 60) {
            time = "00:" + time;
        }
        countdownText.setText(getString(R.string.H, time));
        // Removing first keeps at most one pending tick, even when a new server answer restarts
        // the countdown. The loop stops only when awardMinutes is not positive, the session is
        // gone, the time left reaches zero, or onDestroy clears the handler.
        uiHandler.removeCallbacks(countdownTask);
        if (!expired) {
            uiHandler.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * Runs only with a session and needs peerInfo to be non-null. It builds the adapter from chat,
     * fills the peer avatar and name, adds the header, jumps to the newest row, then applies the
     * session status and the manager's current white-board URL. The promotion banner stays hidden
     * once the stored flag set by the dialogue button is true.
     */
    private void initViews() {
        if (getSession() == null) {
            return;
        }
        boolean showPromotion = !AppKeyValueStore.getBoolean("has_clicked_dialog_promotion_in_call", false);
        if (showPromotion) {
            promotionBanner.setVisibility(View.VISIBLE);
        } else {
            promotionBanner.setVisibility(View.GONE);
        }
        messageList = new ChatMessageItemList(chat, true);
        whiteBoardController.refresh();
        videoContainer.setPeerAvatar(peerInfo.getAvatarUrl());
        videoContainer.setOnRemoteVideoStateChanged(remoteVideoStateListener);
        headerHeight = AndroidPlatformUtil.dpToPx(40, getActivity());
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(peerInfo.getAvatarUrl(), peerAvatar,
                R.mipmap.a);
        peerNameText.setText(peerInfo.getName());
        addLoadingHeader();
        messageAdapter = new ChatMessageItemAdapter(getActivity(), messageList, Type.kInCall);
        scrollListTo(messageAdapter.getCount() - 1, 0);
        jumpToBottomButton.setVisibility(View.GONE);
        pictureButton.setImageResource(R.mipmap.c);
        sendButton.setVisibility(View.VISIBLE);
        rootContainer.setBackground(
                BitmapUtil.getColorDrawable(getActivity(), R.color.a));
        updateSessionStatus();
        FreeTalkWhiteBoardManager manager = getWhiteBoardManager2();
        if (manager != null) {
            showWhiteBoardUrl(manager.getWhiteBoardUrl());
        }
        updateWhiteBoardButton();
        // Replay a message that arrived before the fragment was attached.
        if (pendingMessage != null) {
            onMessage(pendingMessage);
        }
    }

    /**
     * The mask covers the video in every state but kConnected, including when there is no session.
     */
    private void updateVideoMask() {
        if (getSession() == null
                || getSession().getStatus() != SessionStatus.kConnected) {
            connectingMask.setVisibility(View.VISIBLE);
        } else {
            connectingMask.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * onResume calls syncWhiteBoardView, which reaches this method again, so refreshes skipped
     * while paused happen on return.
     */
    private void startWhiteBoardIfResumed() {
        if (!resumed) {
            return;
        }
        whiteBoardController.updateControls();
    }

    /**
     * Video views and mask are refreshed first because updateVideoViews passes hasWhiteBoardUrl to
     * the container. An empty URL hides the controller and returns false; otherwise the controller
     * is shown, the chat list collapsed and, in parent builds, the tip shown until its stored flag
     * is cleared by tapping it.
     */
    private boolean showWhiteBoardUrl(String photoUrl) {
        updateVideoViews();
        updateVideoMask();
        if (TextUtils.isEmpty(photoUrl)) {
            whiteBoardController.setVisibility(View.GONE);
            whiteBoardButton.setImageResource(R.drawable.k);
            return false;
        }
        whiteBoardController.setVisibility(View.VISIBLE);
        whiteBoardButton.setImageResource(R.drawable.j);
        updateUnreadBadge();
        if (BaseApp.isParentBuild()
                && AppKeyValueStore.getBoolean("show_call_activity_white_board_prompt", true)) {
            whiteBoardTipView.setVisibility(View.VISIBLE);
            if (BaseApp.isParentBuild()) {
                whiteBoardTipView.setImageResource(R.drawable.n);
            } else {
                whiteBoardTipView.setImageResource(R.drawable.m);
            }
        }
        return true;
    }

    /**
     * Sets a plain image with course-ware and page ids of 0; an empty URL clears the board.
     */
    private void shareWhiteBoardImage(String url) {
        setWhiteBoard(url, 0, 0);
    }

    /**
     * Sends room, course ware, page and URL through WhiteBoardOperation. Local state changes only
     * in the success callback, where the draw position is reset, drawings are cleared, the URL is
     * stored in the manager and then shown; a failure only shows the server message.
     */
    private void setWhiteBoard(String url, long courseWareID, long pageID) {
        if (getSession() == null) {
            return;
        }
        WhiteBoardOperation.INSTANCE.setWhiteBoard(getActivity(), getSession().getRoomId(), courseWareID,
                pageID, url, new WhiteBoardOperation.OnSetWhiteBoard() {
                    @Override
                    public void onSetWhiteBoardFailed(String message) {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
                    }

                    @Override
                    public void onSetWhiteBoardSuccess() {
                        // Only a non-empty URL counts as a shared image for analytics.
                        if (!TextUtils.isEmpty(url) && getActivity() != null) {
                            UMAnalyticsHelper.onEvent(getActivity(), "call", "成功分享图片白板");
                        }
                        // The manager is fetched again at callback time, because the session may
                        // have changed since the request was sent.
                        final FreeTalkWhiteBoardManager whiteBoardManager =
                                InCallFragment.this.getWhiteBoardManager2();
                        if (null != whiteBoardManager) {
                            whiteBoardManager.setDrawPositionControlInfo(null);
                        }
                        if (InCallFragment.this.whiteBoardController != null) {
                            InCallFragment.this.whiteBoardController.clearDrawings();
                            InCallFragment.this.whiteBoardController.setDrawPositionControlInfo(
                                    null);
                        }
                        if (null != whiteBoardManager) {
                            whiteBoardManager.setWhiteBoardUrl(url);
                        }
                        // With an empty URL, applyWhiteBoardUrl hides the controller and pushes
                        // nothing into it.
                        applyWhiteBoardUrl(url);
                    }
                });
    }

    /**
     * A null picture clears the board. Otherwise the file is compressed into the saved-files
     * directory under the current millisecond time; if that fails the method returns without any
     * message. A progress HUD stays up until either upload callback dismisses it.
     */
    private void uploadPicture(Picture picture) {
        if (picture == null) {
            shareWhiteBoardImage("");
            return;
        }
        final long time = System.currentTimeMillis();
        String path = AppStoragePaths.savedFilesDir() + time;
        boolean success = BitmapUtil.compressFile(new File(picture.getPath()), new File(path),
                BitmapUtil.DEFAULT_COMPRESS_SIZE);
        if (!success) {
            return;
        }
        if (getActivity() != null) {
            XCProgressHUD.show(getActivity());
        }
        PictureMessageContent content = new PictureMessageContent(path, path);
        PictureMessageTask.upload(content.toJson().toString(),
                new PictureMessageTask.OnUploadPicture() {
                    @Override
                    public void onUploadSuccess(String url) {
                        if (getActivity() != null) {
                            XCProgressHUD.dismiss(getActivity());
                        }
                        // The uploaded string is parsed as PictureMessageContent, and its URL is
                        // what gets shared on the board.
                        PictureMessageContent uploadedContent = new PictureMessageContent()
                                .parse(url);
                        shareWhiteBoardImage(uploadedContent.getUrl());
                    }

                    @Override
                    public void onUploadFailed(String errMsg) {
                        if (getActivity() != null) {
                            XCProgressHUD.dismiss(getActivity());
                        }
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(errMsg);
                    }
                });
    }

    /**
     * Only a URL that showWhiteBoardUrl accepts, a non-empty one, is set into the controller.
     */
    protected void applyWhiteBoardUrl(String url) {
        boolean success = showWhiteBoardUrl(url);
        if (success) {
            whiteBoardController.setWhiteBoardImageUrl(url);
            startWhiteBoardIfResumed();
        }
    }

    /**
     * Mirrors registerListeners. Session and manager listeners are removed only while a session
     * still exists, and messageList is closed, so a new view must get a fresh list from initViews.
     */
    @Override
    public void onDestroyView() {
        if (getSession() != null) {
            getSession().unregisterSessionListener(this);
            FreeTalkWhiteBoardManager manager = getWhiteBoardManager2();
            if (manager != null) {
                manager.setOnWhiteBoardStateListener(null);
                manager.setOnCourseWareChangeListener(null);
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (messageList != null) {
            messageList.unregisterOnListUpdateListener(this);
            messageList.close();
        }
        ChatManager.instance().unregisterMessageHandler(ChatType.kDependablePushMessage, this);
        super.onDestroyView();
    }

    /**
     * Drops the countdown tick and any other posted work; onDestroyView does not touch the
     * handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs after initViews so messageList exists; the isRegistered check matters because EventBus
     * rejects a second register of the same subscriber.
     */
    private void registerListeners() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        final FreeTalkWhiteBoardManager manager = getWhiteBoardManager2();
        if (manager != null) {
            manager.setOnWhiteBoardStateListener(this);
            manager.setOnCourseWareChangeListener(this);
        }

        hintText.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        messageListView.setOnScrollListener(this);
        messageListView.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        dialogueButton.setOnClickListener(this);
        chatToggleButton.setOnClickListener(this);
        promotionCloseButton.setOnClickListener(this);
        promotionExpandButton.setOnClickListener(this);

        if (getSession() != null) {
            getSession().registerSessionListener(this);
        }
        if (messageList != null) {
            messageList.registerOnListUpdateListener(this);
        }

        whiteBoardTipView.setOnClickListener(this);
        whiteBoardButton.setOnClickListener(this);

        whiteBoardController.setOnPhotoIndexChanged(this);
        videoContainer.setOnViewClick(this);

        // Messages of type kDependablePushMessage arrive in onMessage from now until
        // onDestroyView.
        ChatManager.instance().registerMessageHandler(ChatType.kDependablePushMessage, this);
    }

    /**
     * Hands the session's local and remote video views, their enabled flags and whether a
     * white-board URL is shown to the container in one call.
     */
    private void updateVideoViews() {
        Session session = getSession();
        if (session == null) {
            return;
        }
        LogUtil.INSTANCE.debug("update video views on session status: " + session.getStatus());
        videoContainer.updateVideoViews(session.localVideoView(), session.remoteVideoView(),
                session.isLocalVideoEnabled(), session.isRemoteVideoEnabled(),
                hasWhiteBoardUrl());
    }

    /**
     * Each call starts from resetStatusText, so the switch only adds state-specific text.
     * kConnected expands the list and shows the panel; connecting and reconnecting show the panel
     * and, after the switch, make the status text visible again with their own strings. Other
     * states keep the reset baseline.
     */
    private void updateSessionStatus() {
        resetStatusText();
        updateVideoMask();
        Session session = getSession();
        if (session != null) {
            switch (session.getStatus()) {
                // Outgoing call and waiting for an answer share string r.
                case kSendingCall:
                case kWaitingCallAnswer:
                    statusText.setText(getString(R.string.r));
                    break;
                case kReceivedCall:
                    // For an incoming call, the text and left icon depend on whether it is a video
                    // answer.
                    if (session.isVideoAnswer()) {
                        statusText.setText(getString(R.string.p));
                        statusText.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils
                                .getDrawable(getContext(), R.drawable.i), null, null, null);
                    } else {
                        statusText.setText(getString(R.string.o));
                        statusText.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils
                                .getDrawable(getContext(), R.drawable.h), null, null, null);
                    }
                    break;
                case kConnected:
                    showMessageList();
                    showConnectingPanel();
                    InCallFragment.this.onCallConnected();
                    break;
                case kConnecting:
                case kReconnecting:
                    showConnectingPanel();
                    InCallFragment.this.onCallConnected();
                    break;
            }
            if (SessionStatus.kReconnecting == session.getStatus()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.q));
            }
            if (SessionStatus.kConnecting == session.getStatus()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.l));
            }
        }
    }

    /**
     * Delivered on the main thread under EventBus's onEventMainThread naming rule: a status update
     * redraws the rows, and a translation asks the list to publish an update.
     */
    public void onEventMainThread(Event o) {
        if (ChatEventType.kMessageStatusUpdate == o.getType()) {
            messageAdapter.notifyDataSetChanged();
        } else if (ChatEventType.kMessageTranslation == o.getType()) {
            messageList.notifyListUpdate();
        }
    }

    /**
     * At the bottom the list jumps to the newest row; while loading older messages it keeps the
     * reading position using previousCount. When the list is hidden, the badge shows the unread
     * count plus one, so 3 unread shows 4.
     */
    @Override
    public void onListUpdate() {
        loadingView.setVisibility(View.GONE);
        if (atBottom) {
            scrollListTo(messageAdapter.getCount() - 1, 0);
        } else if (loadingMore) {
            scrollListTo(messageAdapter.getCount() - previousCount, headerHeight);
        }
        if (chat != null) {
            ChatInfo chatInfo = ChatManager.instance().findChatInfo(chat);
            if (chatInfo != null && messageListView.getVisibility() != View.VISIBLE) {
                unreadBadge.setData(chatInfo.unreadMessageCount() + 1);
            }
        }
    }

    /**
     * Full screen drops the bottom margin, forces atBottom and hides the white-board panel when a
     * URL is shown, otherwise the video placeholder. Normal mode reads margins from other
     * dimensions, shows that view again and hides the input panel. Either way the list jumps to
     * the newest row.
     */
    public void setFullScreen(boolean fullScreen) {
        if (getActivity() == null) {
            return;
        }
        int padding = (int) ResourcesUtils
                .getDimension(getActivity(), R.dimen.a);
        int bottomPadding;
        this.fullScreen = fullScreen;
        if (fullScreen) {
            bottomPadding = 0;
            atBottom = true;
            if (hasWhiteBoardUrl()) {
                if (whiteBoardPanel != null) {
                    whiteBoardPanel.setVisibility(View.INVISIBLE);
                }
            } else {
                if (videoPlaceholder != null) {
                    videoPlaceholder.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            padding = getResources().getDimensionPixelSize(R.dimen.c);
            bottomPadding = getResources().getDimensionPixelSize(R.dimen.b);
            if (hasWhiteBoardUrl()) {
                if (whiteBoardPanel != null) {
                    whiteBoardPanel.setVisibility(View.VISIBLE);
                }
            } else {
                if (videoPlaceholder != null) {
                    videoPlaceholder.setVisibility(View.VISIBLE);
                }
            }
            if (inputPanel != null) {
                inputPanel.setVisibility(View.GONE);
            }
        }
        if (messageListView != null) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
            params.setMargins(0, padding, 0, bottomPadding);
            messageListView.setLayoutParams(params);
            // Needs messageAdapter from initViews.
            scrollListTo(messageAdapter.getCount() - 1, 0);
        }
    }

    /**
     * Works only when scrolling stops. The ListView count includes the header, so last visible
     * position 20 with count 21 means the bottom is visible. Reaching the top asks for older
     * messages, and the header and flag are set only when loadMore reports that it started.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            atBottom = (messageListView.getLastVisiblePosition() + 1) == messageListView.getCount();
            if (view.getFirstVisiblePosition() == 0) {
                previousCount = messageAdapter.getCount();
                boolean isLoadingMore = messageList.loadMore(() -> onLoadMoreFinished());
                if (isLoadingMore) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingMore = true;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Dispatches on the ids bound in onCreateView; R.id.U is the view held in hintText, which asks
     * for hang-up confirmation.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.U == viewId) {
            UMAnalyticsHelper.onEvent(getActivity(), "call", "挂断二次确认弹出");
            // Hang-up needs a confirmation; onHangUpConfirm gets the label used for the cancel
            // analytics event.
            SDAlertDlg.show(getString(R.string.B),
                    getActivity(), confirmed -> onHangUpConfirm("弹窗出现", confirmed));
        } else if (R.id.n == viewId) {
            showKeyboard();
        } else if (R.id.b == viewId) {
            sendInputText();
        } else if (R.id.w == viewId) {
            // Chat picker: at most 9 pictures, answered under code 1000 and handed to
            // sendPicturesToChat.
            LocalPictureSelectUtils.INSTANCE.startSelectPicture(getActivity(),
                    new LocalPictureSelectUtils.Builder().setNeedWhiteboard(true).setSelectCount(
                            9).setRequestCode(REQUEST_CODE_SELECT_PICTURES_TO_CHAT));
        } else if (R.id.o == viewId) {
            toggleMessageList();
        } else if (R.id.y == viewId) {
            whiteBoardTipView.setVisibility(View.GONE);
            AppKeyValueStore.putBoolean("show_call_activity_white_board_prompt", false);
        } else if (R.id.r == viewId) {
            // With a shared URL the button clears the board; with course photos shown it re-shows
            // the current page; otherwise it opens a picker for one local picture.
            if (hasWhiteBoardUrl()) {
                shareWhiteBoardImage("");
            } else {
                if (whiteBoardController.isShowingPhotos()) {
                    whiteBoardController.switchToPageIndex(
                            false, whiteBoardController.getCurrentIndex());
                } else {
                    LocalPictureSelectUtils.INSTANCE.startSelectPicture(getActivity(),
                            new LocalPictureSelectUtils.Builder().setNeedWhiteboard(true).setRequestCode(
                                    REQUEST_CODE_SELECT_PICTURE));
                }
            }
        } else if (R.id.l == viewId) {
            // Hides the dialogue promotion for good by storing the flag that initViews reads, then
            // opens the dialogue dialog.
            UMAnalyticsHelper.onEvent(getActivity(), "Dialogue_Page", "弹窗出现");
            promotionBanner.setVisibility(View.GONE);
            AppKeyValueStore.putBoolean("has_clicked_dialog_promotion_in_call", true);
            StartDialogueDialog.show(getActivity(), (confirmed, content) -> sendDialogueText(confirmed, content));
        } else if (R.id.A == viewId) {
            // Close and expand swap the promotion panel and its expand button, so exactly one of
            // them is visible.
            promotionLayout.setVisibility(View.GONE);
            promotionExpandButton.setVisibility(View.VISIBLE);
        } else if (R.id.B == viewId) {
            promotionLayout.setVisibility(View.VISIBLE);
            promotionExpandButton.setVisibility(View.GONE);
        }
    }

    /**
     * In full screen any touch on the list hides the keyboard and is consumed, so the list cannot
     * be scrolled; otherwise the list handles it normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fullScreen && getActivity() != null) {
            AndroidPlatformUtil.hideSoftInput(getActivity());
            return true;
        }
        return false;
    }

    /**
     * Handles only hang-up alert messages: a non-cancelable dialog shows the "hint" field, the
     * pending copy is dropped and true is returned. Other types, or an alert without JSON content,
     * return false.
     */
    private boolean onNewMessage(final ChatMessage chatMessage) {
        if (chatMessage.type() == ChatMessageType.kHangUpCallAlertMessage) {
            JSONObject json = chatMessage.contentJson();
            if (json == null) {
                return false;
            }
            UMAnalyticsHelper.onEvent(getActivity(), "call", "时间提示弹出");
            SDAlertDlg.show(json.optString("hint"), getActivity(),
                    confirmed -> onTimeTipConfirmed(confirmed)).setCancelable(false)
                    .setConfirmColor(R.color.b)
                    .setConfirmText(getString(R.string.u));
            pendingMessage = null;
            return true;
        }
        return false;
    }

    /**
     * Can be called before or after onCreateView: the value is kept for initViews and also
     * forwarded right away when the container exists.
     */
    public void setRemoteVideoStateListener(OnRemoteVideoStateChanged remoteVideoStateListener) {
        this.remoteVideoStateListener = remoteVideoStateListener;
        if (videoContainer != null) {
            videoContainer.setOnRemoteVideoStateChanged(remoteVideoStateListener);
        }
    }

    /**
     * Colours are set only while attached, because getResources throws for a fragment without a
     * host; the text itself is set whenever the view exists.
     */
    public void setHintText(String text, boolean highlight) {
        if (hintText != null) {
            hintText.setText(text);
            if (getActivity() != null) {
                if (highlight) {
                    hintText.setTextColor(getResources().getColor(R.color.c));
                } else {
                    hintText.setTextColor(getResources().getColor(R.color.h));
                }
            }
        }
    }

    /**
     * Unread counting stays on only while the list is hidden, and system notifications are off
     * while the screen is in front; onPause turns both back on.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        syncWhiteBoardView();
        if (chat != null) {
            chat.setCanAddUnreadCount(messageListView.getVisibility() != View.VISIBLE);
            chat.setCanSendSystemNotify(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (chat != null) {
            chat.setCanAddUnreadCount(true);
            chat.setCanSendSystemNotify(true);
        }
    }

    /**
     * Before the controller exists the index is only stored for setupFragment; afterwards it is
     * applied with an empty record string when the manager has no record.
     */
    public void setPhotoIndex(long photoIndex) {
        if (whiteBoardController != null) {
            final FreeTalkWhiteBoardManager manager = getWhiteBoardManager2();
            if (null != manager) {
                CourseWareRecord courseWareRecord = manager.getCourseWareRecord();
                whiteBoardController.setCourseWare(manager.getPhotos(), photoIndex,
                        courseWareRecord != null ? courseWareRecord.getRecord() : "");
            }
            syncWhiteBoardView();
        } else {
            this.photoIndex = photoIndex;
        }
    }

    /**
     * Toggles the local camera only when the peer supports video; otherwise shows a toast in
     * Chinese or English depending on the device language.
     */
    @Override
    public void onBackClick() {
        final Session session = getSession();
        if (session != null && session.isRemoteSupportVideo()) {
            session.setLocalVideoEnable(!session.isLocalVideoEnabled());
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChineseLanguage()
                            ? "对方版本过低，不支持视频哦。"
                            : "His/her version is too old to support video.");
        }
    }

    /**
     * When photos are not shown, a local picker opens. When they are, either the remote photo
     * picker (with blank and local options) or the course-ware picker opens, chosen by
     * shouldSelectRemotePicture; both answer under code 1002.
     */
    @Override
    public void onPhotoListClicked() {
        if (getActivity() == null) {
            return;
        }

        if (!whiteBoardController.isShowingPhotos()) {
            LocalPictureSelectUtils.INSTANCE.startSelectPicture(getActivity(),
                    new LocalPictureSelectUtils.Builder().setNeedWhiteboard(true).setRequestCode(
                            REQUEST_CODE_SELECT_PICTURE));
        } else {
            if (shouldSelectRemotePicture()) {
                SelectRemotePictureOption option = new SelectRemotePictureOption(
                        whiteBoardController.getPhotos()).setNeedBlankPhoto(true).setNeedLocalPhoto(
                        true);
                SelectRemotePicturesActivity.start(getActivity(), option, null,
                        REQUEST_CODE_SELECT_REMOTE_PICTURE);
            } else {
                FreeTalkWhiteBoardManager manager = getWhiteBoardManager2();
                if (manager != null) {
                    SelectCourseWareActivity.start(getActivity(), manager.getCourseWareList(),
                            manager.getCurrentCourseWare(), REQUEST_CODE_SELECT_REMOTE_PICTURE,
                            true, false);
                }
            }
        }
    }

    /**
     * Returns the controller to its first photo; does nothing before the view exists.
     */
    public void resetWhiteBoardDrawing() {
        if (whiteBoardController != null) {
            whiteBoardController.showFirstPhoto();
        }
    }

    /**
     * Opens the level dialog when the session's course has levels; otherwise opens the peer's
     * profile through the service ARouter finds under its path.
     */
    @Override
    public void onMuteClick() {
        UMAnalyticsHelper.onEvent(getActivity(), "call", "学生信息按钮点击");
        Session session = getSession();
        if (session != null && session.getCourse() != null && session.getCourse().getCourse() != null
                && !session.getCourse().getCourse().getLevels().isEmpty()) {
            SelectCourseLevelDialog
                    .showCourseLevelDialog(session.getPeerInfo(),
                            session.getCourse().getCourse().getLevels(), session.getCourse().getCourse()
                                    .getLevel(session.getCourse().getLevelId()), getActivity(),
                            REQUEST_CODE_SELECT_LEVEL);
        } else if (session != null) {
            // navigation may return null, which is checked; the cast then assumes a
            // ProfileService.
            Object service = ARouter.getInstance().build("/app_common/service/profile").navigation();
            if (service != null) {
                ((ProfileService) service)
                        .openProfile(getActivity(), session.getPeerInfo());
            }
        }
    }

    @Override
    public void onSwitchCameraClick() {
        if (getSession() != null) {
            getSession().switchCamera();
        }
        UMAnalyticsHelper.onEvent(getActivity(), "call", "点击“切换摄像头”");
    }

    @Override
    public void onHangUpClick() {

    }

    /**
     * Only RESULT_OK replies are handled. For code 1002 a non-negative index selects a page of the
     * current list or course ware, while -1, the default when the extra is missing, means a single
     * photo that is uploaded when local and otherwise shared by its path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            LocalPictureSelectUtils.INSTANCE.
                    getSelectResultsPictures(getActivity(), data, this::onPicturesSelected);
        } else if (requestCode == REQUEST_CODE_SELECT_PICTURES_TO_CHAT
                && resultCode == Activity.RESULT_OK) {
            LocalPictureSelectUtils.INSTANCE.
                    getSelectResultsPictures(getActivity(), data, this::sendPicturesToChat);
        } else if (requestCode == REQUEST_CODE_SELECT_REMOTE_PICTURE && resultCode == Activity
                .RESULT_OK) {
            if (shouldSelectRemotePicture()) {
                InnerPhoto photo = (InnerPhoto) data.getSerializableExtra("selected_inner_photo");
                int index = data.getIntExtra("selected_inner_photo_position", -1);
                if (index >= 0) {
                    whiteBoardController.switchToPageIndex(true, index);
                } else {
                    // A negative index in the remote picker is logged as use of a blank board.
                    UMAnalyticsHelper.onEvent(getActivity(), "call", "空白白板使用");
                    if (photo.isLocal()) {
                        uploadPicture(new Picture(photo.getPath()));
                    } else {
                        shareWhiteBoardImage(photo.getPath());
                    }
                }
            } else {
                InnerPhoto photo = (InnerPhoto) data
                        .getSerializableExtra("selected_course_ware_photo");
                CourseWare courseWare = (CourseWare) data.getSerializableExtra("selected_course_ware");
                int index = data.getIntExtra("selected_course_ware_position", -1);
                if (index >= 0) {
                    whiteBoardController.switchToPage(true, index, courseWare);
                } else {
                    if (photo.isLocal()) {
                        uploadPicture(new Picture(photo.getPath()));
                    } else {
                        shareWhiteBoardImage(photo.getPath());
                    }
                }
            }
        }
    }

    /**
     * This and the next two callbacks pass remote drawing events from the manager straight to the
     * controller.
     */
    @Override
    public void onClearDrawInfo() {
        whiteBoardController.clearDrawings();
    }

    @Override
    public void onNewDrawInfo(DrawInfo drawInfo) {
        whiteBoardController.showDrawInfo(drawInfo);
    }

    @Override
    public void onWhiteBoardTransaction(DrawPositionControlInfo transactionInfo) {
        whiteBoardController.setDrawPositionControlInfo(transactionInfo);
    }

    @Override
    public void onNetworkQualityChanged(NetworkQuality networkQuality) {

    }

    /**
     * An image set from the other side is shown the same way as one set locally.
     */
    @Override
    public void onNewWhiteBoardImage() {
        FreeTalkWhiteBoardManager manager = getWhiteBoardManager2();
        if (manager != null) {
            applyWhiteBoardUrl(manager.getWhiteBoardUrl());
        }
    }

    /**
     * Replaces the controller's photos and shows the given position.
     */
    @Override
    public void onCourseWareChanged(ArrayList photos, final int position) {
        whiteBoardController.setPhotosAndShow(photos, position);
    }

    @Override
    public boolean onMessage(ChatMessage chatMessage) {
        // Keep the message until the fragment is attached; initViews replays it.
        if (getActivity() == null) {
            pendingMessage = chatMessage;
            return false;
        }
        // Returns whether the message was consumed, which only happens for hang-up alerts.
        return onNewMessage(chatMessage);
    }

    /**
     * Only binds views; data, adapter and listeners come later in onViewCreated, which is why
     * public setters such as setHintText check their views for null.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.b, container, false);
        videoPlaceholder = root.findViewById(R.id.h0);
        videoContainer = root.findViewById(R.id.f0);
        peerAvatar = root.findViewById(R.id.E);
        peerNameText = root.findViewById(R.id.Y);
        statusText = root.findViewById(R.id.Q);
        hintText = root.findViewById(R.id.U);
        keyboardButton = root.findViewById(R.id.n);
        chatToggleButton = root.findViewById(R.id.o);
        whiteBoardButton = root.findViewById(R.id.r);
        dialogueButton = root.findViewById(R.id.l);
        whiteBoardPanel = root.findViewById(R.id.o0);
        messageListView = root.findViewById(R.id.C);
        inputPanel = root.findViewById(R.id.r0);
        // The input panel ignores system window insets and its bottom padding is forced to 0,
        // whatever the layout file sets.
        inputPanel.setFitsSystemWindows(false);
        inputPanel.setPadding(
                inputPanel.getPaddingLeft(),
                inputPanel.getPaddingTop(),
                inputPanel.getPaddingRight(),
                0);
        inputEdit = root.findViewById(R.id.e);
        whiteBoardTipView = root.findViewById(R.id.y);
        pictureButton = root.findViewById(R.id.w);
        jumpToBottomButton = root.findViewById(R.id.z);
        promotionBanner = root.findViewById(R.id.m);
        sendButton = root.findViewById(R.id.b);
        whiteBoardController = root.findViewById(R.id.q0);
        connectingMask = root.findViewById(R.id.g0);
        rootContainer = root.findViewById(R.id.H);
        unreadBadge = root.findViewById(R.id.e0);
        promotionLayout = root.findViewById(R.id.d);
        promotionTitle = root.findViewById(R.id.d0);
        promotionPrice = root.findViewById(R.id.Z);
        countdownText = root.findViewById(R.id.c0);
        promotionCloseButton = root.findViewById(R.id.A);
        promotionExpandButton = root.findViewById(R.id.B);
        View separator = root.findViewById(R.id.G);
        // findViewById returns null when the layout has no such view, so the colour is set only
        // when it is present.
        if (separator != null) {
            separator.setBackgroundResource(R.color.g);
        }
        return root;
    }
}
