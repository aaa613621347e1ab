/*
 * Base screen for a live broadcast room that subclasses complete by supplying the room type,
 * refreshRoomView and showSharePanel. initData reads the injected RoomInfo, and onCreate enters
 * the room through the shared DirectBroadcastingManagerNew, registers this activity for room, chat
 * and message callbacks, and fills the chat list; onDestroy leaves the room and unregisters. Room
 * callbacks drive the views: whiteboard URL changes switch the floating container between full
 * screen and a small draggable window, count updates refresh the online text, and anchor or
 * assistant messages appear in a sliding strip. The question panel, picture sending and room
 * sharing hang off the click handlers wired in registerListeners.
 */
package com.obvalia.live.common.roombase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatEventType;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.utils.MemberInfoManager;
import cn.weldalor.im.picture.PictureMessageContent;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.live.common.memberlist.MemberListActivity;
import com.obvalia.live.common.model.Question;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.roombase.message.DirectBroadcastingChatMessageList;
import com.obvalia.live.common.roombase.message.DirectBroadcastingMessageAdapter;
import com.obvalia.live.common.roombase.message.OnAnchorOrAssistantMessageListener;
import com.obvalia.live.common.roombase.model.DirectBroadcastingManagerNew;
import com.obvalia.live.common.roombase.model.DirectBroadcastingRoom;
import com.obvalia.live.common.roombase.model.OnChannelUpdateListener;
import com.obvalia.live.common.roombase.model.OnLiveCountUpdateListener;
import com.obvalia.live.common.roombase.model.OnRoomInfoUpdateListener;
import com.obvalia.live.common.roombase.model.OnRoomLeftTimeChangeListener;
import com.obvalia.live.common.roombase.model.QuestionList;
import com.obvalia.live.common.roombase.viewmodel.DirectBroadcastingViewModel;
import com.obvalia.live.common.roombase.viewmodel.OnGetPictureUrl;
import com.obvalia.live.common.roombase.widget.DirectBroadcastingQuestionView;
import com.obvalia.live.common.roombase.widget.LiveCastWhiteBoardControllerView;
import com.obvalia.live.common.roombase.widget.SlidingMessageView;
import com.obvalia.livebroadcast.widget.SlidingView;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public abstract class DirectBroadcastingBaseActivity
        extends BaseBindingActivity<DirectBroadcastingViewModel, ViewDataBinding>
        implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
        BaseList.OnListUpdateListener, DirectBroadcastingRoom.RoomControlListener, OnRoomInfoUpdateListener,
        OnLiveCountUpdateListener, OnChannelUpdateListener, OnRoomLeftTimeChangeListener,
        OnAnchorOrAssistantMessageListener, DirectBroadcastingQuestionAdapter.OnQuestionHandleListener {
    /**
     * Room state shared by the lifecycle methods: set in onCreate, and cleared in onDestroy after
     * the room is left.
     */
    protected DirectBroadcastingManagerNew broadcastingManager;
    protected DirectBroadcastingRoom room;
    protected Chat chat;
    /**
     * Reset to true in initData.
     */
    protected boolean canSendMessage = true;
    protected QuestionList questionList;
    /**
     * Filled by ARouter.inject in initData from the extra named "RoomInfo"; when it stays null,
     * initData returns false and onCreate finishes the activity.
     */
    @Autowired(name = "RoomInfo")
    public RoomInfo mRoomInfo;
    //标题头
    private NavigationBarNew navigationBar;
    private SlidingView messageSlidingView;
    private ListView messageListView;
    private DirectBroadcastingMessageAdapter messageAdapter;
    private DirectBroadcastingChatMessageList chatMessageList;
    /**
     * Holds the content that is either full screen or a small window; applyFullScreenLayout
     * resizes it by mutating the single floatingLayoutParams instance.
     */
    protected FrameLayout floatingContainer;
    protected FrameLayout.LayoutParams floatingLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private ImageView bgImage;
    private ImageView shareButton;
    private ImageView backButton;
    private ImageView selectPictureButton;
    private QueryListView2 questionListView;
    private View whiteBoardPlaceholder;
    private FrameLayout whiteBoardContainer;
    protected TextView titleText;
    protected TextView memberCountText;
    protected LiveCastWhiteBoardControllerView whiteBoardController;
    private View bottomBar;
    private ImageView inputToggleButton;
    private TextView onlineCountText;
    private View inputPanel;
    private EditText inputEditText;
    private Button sendButton;
    private TextView questionCountText;
    private TextView emptyQuestionText;
    protected View questionPanel;
    protected ImageView questionButton;
    protected DirectBroadcastingQuestionView questionView;
    /**
     * Timestamp taken on entry and written to the shared select-picture tag, so image-selection
     * events can be matched to this activity instance.
     */
    private long enterTime;
    /**
     * Picture fetched on the first share; later shares reuse it instead of asking the view model
     * again.
     */
    private PictureMessageContent cachedPictureContent;
    /**
     * True while the floating container fills its parent; the drag listener ignores touches in
     * this state.
     */
    private boolean fullScreen = true;
    /**
     * Current position of the small floating window, changed by dragging and reset by
     * applyFullScreenLayout(true).
     */
    private int marginLeft = 0;
    /**
     * Default top offset of the small window, computed once in initData; it includes the status
     * bar height when immersion is supported.
     */
    private int baseTopMargin;
    private int marginTop = 0;

    /**
     * Bound to the navigation bar's back view, so that back view only closes the question panel
     * and does not leave the screen.
     */
    private void hideQuestionPanel(@NotNull View view) {
        questionPanel.setVisibility(View.GONE);
    }

    /**
     * Returns true to say the back request was consumed by closing an open question panel;
     * otherwise the default back behaviour runs.
     */
    @Override
    protected boolean onBackNavigationRequested() {
        if (questionPanel.getVisibility() == View.VISIBLE) {
            questionPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * initViews and registerListeners dereference these fields without null checks, so they rely
     * on this lookup running first.
     */
    @Override
    protected void getViews() {
        this.navigationBar = this.findViewById(R.id.b0);
        this.questionListView = this.findViewById(R.id.Y);
        this.messageSlidingView = this.findViewById(R.id.m0);
        this.messageListView = this.findViewById(R.id.X);
        this.titleText = this.findViewById(R.id.b1);
        this.questionCountText = this.findViewById(R.id.Q0);
        this.emptyQuestionText = this.findViewById(R.id.R0);
        this.onlineCountText = this.findViewById(R.id.G0);
        this.backButton = this.findViewById(R.id.u);
        this.questionButton = this.findViewById(R.id.p);
        this.shareButton = this.findViewById(R.id.C);
        this.floatingContainer = this.findViewById(R.id.G1);
        this.inputToggleButton = this.findViewById(R.id.A);
        this.whiteBoardPlaceholder = this.findViewById(R.id.p1);
        this.questionPanel = this.findViewById(R.id.w1);
        this.inputPanel = this.findViewById(R.id.n1);
        this.inputEditText = this.findViewById(R.id.h);
        this.sendButton = this.findViewById(R.id.a);
        this.bottomBar = this.findViewById(R.id.i1);
        this.selectPictureButton = this.findViewById(R.id.Q);
        this.whiteBoardContainer = this.findViewById(R.id.E1);
        bgImage = this.findViewById(R.id.r);
        whiteBoardController = findViewById(R.id.V);
        this.questionView = this.findViewById(R.id.j0);
    }

    protected void setMessageListVisible(boolean visible) {
        this.messageListView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false when no RoomInfo was injected, which stops setup; otherwise it prepares
     * timing, margins and the unanswered question list.
     */
    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        if (mRoomInfo == null) {
            return false;
        } else {
            this.canSendMessage = true;
            this.enterTime = System.currentTimeMillis();
            // Registers this instance as the current owner of picture-selection events; onResume
            // repeats this so the tag follows the visible room.
            RendaVelBaseActivity.Companion.setSLongSelectPictureTag(this.enterTime);
            this.marginLeft = AndroidPlatformUtil.dpToPx(20.0f, this);
            if (ImmersionUtil.INSTANCE.supportImmersion()) {
                // With immersion the window extends under the status bar, so its height is added
                // to keep the floating window below it; for example, a 48 px dimension plus a 72
                // px status bar gives a top margin of 120 px.
                baseTopMargin = (int) ResourcesUtils.getDimension(this, R.dimen.a) + AndroidPlatformUtil.getStatusBarHeight(this);
            } else {
                baseTopMargin = (int) ResourcesUtils.getDimension(this, R.dimen.a);
            }
            this.marginTop = baseTopMargin;
            // Question list backed by the unanswered-questions endpoint for this room; it is
            // refreshed each time the question panel is opened.
            this.questionList = new QuestionList("/ugc/livecast/question/list/unanswer", mRoomInfo.getRoomId(), false);
            return true;
        }
    }

    protected abstract String getRoomType();

    /**
     * Sets the initial view state: question panel hidden, chat list visible, and a title that
     * depends on whether the current user owns the room.
     */
    @Override
    protected void initViews() {
        // The member count text belongs to the whiteboard controller view and is not looked up by
        // id.
        this.memberCountText = whiteBoardController.getTvCount();
        this.questionPanel.setVisibility(View.GONE);
        whiteBoardContainer.setBackgroundResource(R.color.a);
        bgImage.setImageDrawable(BitmapUtil.getColorDrawable(this, R.color.c));
        this.messageListView.setVisibility(View.VISIBLE);
        this.sendButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.S).setVisibility(View.GONE);
        this.selectPictureButton.setImageResource(R.mipmap.b);
        if (isOwner()) {
            this.navigationBar.setTitle(this.getString(R.string.o));
        } else {
            this.navigationBar.setTitle(this.getString(R.string.p));
        }

        // The adapter gets the owner flag and this activity as its handle listener, so accepted or
        // ignored questions come back to onQuestionAccepted and onQuestionIgnored.
        DirectBroadcastingQuestionAdapter adapter = new DirectBroadcastingQuestionAdapter(this, this.questionList, this.isOwner(), this);
        adapter.setViewModel(mViewModel);
        this.questionListView.init(this.questionList, adapter);
        this.layoutQuestionPanel();
    }

    protected abstract void refreshRoomView();

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    /**
     * Hook called by every private click handler with the id of the clicked view; the base returns
     * false, and the handlers ignore the result.
     */
    protected boolean trackClick(int id) {
        return false;
    }

    /**
     * Picture picks started by onPictureSelectClick return here with request code 1001; result
     * paths are read only on API 33 and later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                if (Build.VERSION.SDK_INT >= 33) {
                    // The callback returns Unit, which is why sendPictures returns Unit.INSTANCE.
                    LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, imagePaths -> sendPictures(imagePaths));
                }
            }
        }
    }

    @Override
    public void onAnswer(MemberInfo answerMember, Question question) {
    }

    /**
     * Only clicks from the question button reach this method; the click toggles the question panel
     * and refreshes the list each time it opens.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.p == id) {
            if (this.questionPanel.getVisibility() == View.VISIBLE) {
                this.questionPanel.setVisibility(View.GONE);
            } else {
                this.questionPanel.setVisibility(View.VISIBLE);
                this.questionList.refresh();
                if (isOwner()) {
                    // The analytics event name depends on whether the viewer is the anchor or a
                    // player.
                    UMAnalyticsHelper.reportEvent(this, "tab_live_cast_anchor", "问题列表弹出");
                } else {
                    UMAnalyticsHelper.reportEvent(this, "tab_live_cast_player", "问题列表弹出");
                }
            }
        }
    }

    @Override
    public void onCloseQuestion() {
        this.questionView.setVisibility(View.GONE);
    }

    /**
     * Enters the room and wires callbacks only if the activity is not already finishing and a
     * RoomInfo exists; otherwise it finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing() && mRoomInfo != null) {

            broadcastingManager = DirectBroadcastingManagerNew.getInstance();
            // Entering may fail and return null, in which case the activity finishes before any
            // listener or adapter is created.
            room = broadcastingManager.enter(mRoomInfo, getRoomType());

            if (room == null) {
                finish();
                return;
            }

            //设置监听
            room.setRoomInfoUpdateListener(this);
            room.setChannelUpdateListener(this);
            room.setOnLiveCountUpdateListener(this);
            room.setOnLeftTimeChangeListener(this);
            room.setRoomControlListener(this);
            // The whiteboard controller gets both the room and the view model so it can follow the
            // room's drawing state.
            whiteBoardController.bindRoom(room, mViewModel);

            chat = room.getChat();
            // Messages left in the room's chat are cleared before this screen registers for list
            // updates.
            chat.clearMessage();
            chat.registerOnListUpdateListener(this);
            // The message list filters the chat with the owner and assistant ids and reports their
            // messages to onAnchorMessage and onAssistantMessage.
            chatMessageList = new DirectBroadcastingChatMessageList(chat, mRoomInfo.getOwnerId(), mRoomInfo.getAssistants());
            chatMessageList.setMessageListener(this);
            messageAdapter = new DirectBroadcastingMessageAdapter(this, chatMessageList, mRoomInfo.getOwnerId(),
                    mRoomInfo.getAssistants());
            messageListView.setAdapter(messageAdapter);

            this.refreshRoomView();
        } else {
            this.finish();
        }
    }

    /**
     * The null checks cover an onCreate that finished early without entering a room, so leaveRoom
     * is called only for a room that was entered.
     */
    @Override
    protected void onDestroy() {
        if (this.room != null) {
            this.broadcastingManager.leaveRoom(this.room);
            this.room = null;
            this.broadcastingManager = null;
        }

        if (this.chat != null) {
            this.chat.unregisterOnListUpdateListener(this);
            this.chat = null;
        }

        super.onDestroy();
    }

    /**
     * Handles two events: image selections, and message status updates that redraw the chat list.
     */
    @Override
    public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);
        // Several room screens may share the select-picture tag; the event is handled only when
        // the tag equals this instance's enterTime, so another screen's picks are not sent here.
        if (EventTypePicture.kMessageImageSelected == event.getType() && RendaVelBaseActivity.Companion.getSLongSelectPictureTag() == this.enterTime) {
            ArrayList<String> imagePaths = (ArrayList<String>) event.getData();
            if (imagePaths != null && !imagePaths.isEmpty()) {
                for (String path : imagePaths) {
                    // Each selected path is sent as its own picture message, so selecting four
                    // images sends four messages.
                    this.chat.sendPictureMessage(path, 1);
                }
            }
        } else if (ChatEventType.kMessageStatusUpdate == event.getType()) {
            this.messageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * While the keyboard shows, the bottom bar is hidden and the chat list uses one bottom margin;
     * when it hides, the bar returns, the input panel closes and another margin is used. Either
     * way the list jumps to the last message.
     */
    @Override
    public void onKeyboardStateChange(boolean showing) {
        super.onKeyboardStateChange(showing);
        int bottomMargin;
        if (showing) {
            bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.c);
            this.bottomBar.setVisibility(View.GONE);
        } else {
            bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.b);
            this.bottomBar.setVisibility(View.VISIBLE);
            this.inputPanel.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.messageListView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        this.messageListView.setLayoutParams(layoutParams);
        this.scrollMessageListToPosition(this.messageAdapter.getCount() - 1, 0);
    }

    /**
     * Any chat list change scrolls to the newest message at the top offset of 0.
     */
    @Override
    public void onListUpdate() {
        this.scrollMessageListToPosition(this.messageAdapter.getCount() - 1, 0);
    }

    @Override
    public void onLiveCountUpdate(int count) {
        this.onlineCountText.setText(Integer.toString(count));
    }

    @Override
    public void onNewQuestion(int questionCount) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RendaVelBaseActivity.Companion.setSLongSelectPictureTag(this.enterTime);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRoomEnter() {
    }

    @Override
    public void onRoomEnterError(String error) {
    }

    /**
     * Assistants can change during the broadcast, so both the adapter and the filtering message
     * list receive the new ids.
     */
    @Override
    public void onRoomInfoUpdate(@NotNull RoomInfo roomInfo, boolean onLineCountChange) {
        this.onlineCountText.setText("" + roomInfo.getOnlineCount());
        LogEx.log("onRoomInfoUpdate");
        // The adapter and message list are created together in onCreate, so one check covers both;
        // it is null when onCreate finished before creating them.
        if (messageAdapter != null) {
            messageAdapter.setWatchedUserIds(roomInfo.getAssistants());
            chatMessageList.setWatchedUserIds(roomInfo.getAssistants());
        }

    }

    /**
     * Both arguments are ignored; the subclass redraws the whole room view through
     * refreshRoomView.
     */
    @Override
    public void onRoomLeftTimeChanged(boolean forbiddender, long leftTime) {
        this.refreshRoomView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Attached to the chat list and the whiteboard placeholder: while the keyboard is showing, a
     * touch only hides it and is consumed, and otherwise the touch passes through.
     */
    @Override
    public boolean onTouch(View view, @NotNull MotionEvent event) {
        if (this.getMIsKeyboardShowing()) {
            AndroidPlatformUtil.hideSoftInput(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Old strokes are cleared before the new board is loaded so they are not drawn over it.
     */
    @Override
    public void onWhiteBoardChanged(@NotNull String url) {
        whiteBoardController.clear();
        this.updateWhiteBoard(url);
    }

    @Override
    public void onWhiteBoardDrawPoints(@NotNull DrawInfo drawInfo) {
        whiteBoardController.drawPoints(drawInfo);
    }

    @Override
    public void onWhiteBoardZoom(@NotNull DrawPositionControlInfo info) {
        whiteBoardController.setDrawPositionControlInfo(info);
    }

    /**
     * Stores the URL on the room and resets zoom. An empty or null URL hides the board and makes
     * the floating container full screen; any other URL shows the board and shrinks the container
     * to the small window.
     */
    protected void updateWhiteBoard(String url) {
        this.room.setWhiteBoardUrl(url);
        this.whiteBoardController.setDrawPositionControlInfo(null);
        if (TextUtils.isEmpty(url)) {
            this.whiteBoardContainer.setVisibility(View.GONE);
            whiteBoardController.clear();
            this.applyFullScreenLayout(true);
            this.whiteBoardPlaceholder.setVisibility(View.VISIBLE);
        } else {
            this.whiteBoardContainer.setVisibility(View.VISIBLE);
            whiteBoardController.setWhiteBoardImageUrl(url);
            this.applyFullScreenLayout(false);
            this.whiteBoardPlaceholder.setVisibility(View.GONE);
        }

    }

    /**
     * Touches inside the chat list's hit rectangle hide the keyboard, but the event is still
     * dispatched so the list keeps scrolling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        this.messageListView.getHitRect(rect);
        if (rect.contains((int) event.getX(), (int) event.getY()) &&
                this.getMIsKeyboardShowing()) {
            AndroidPlatformUtil.hideSoftInput(this);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * The count text is rebuilt from the list after removal, so it tracks the list's own count
     * rather than a local counter.
     */
    @Override
    public void onQuestionAccepted(@NotNull Question question) {
        this.questionList.remove(question);
        this.questionCountText.setText(this.getString(R.string.K, this.questionList.getQuestionCount()));

    }

    /**
     * Besides removing the question, this shows it in the floating question view; the question id
     * is stored there so closing the view calls closeQuestionById with that id.
     */
    @Override
    public void onQuestionIgnored(@NotNull Question question) {
        this.questionList.remove(question);
        this.questionCountText.setText(this.getString(R.string.K, this.questionList.getQuestionCount()));
        this.questionView.setQuestionId(question.getQuestionId());
        this.questionView.showQuestion(MemberInfoManager.getInstance().getMemberInfo(question.getUserID()), question.getContent(), true);

    }

    /**
     * Returns null when the room, its info or its link is missing; otherwise it wraps the link's
     * JSON form as a share message of the broadcasting-share type.
     */
    private RendaVelShareContent buildShareContent() {
        RendaVelLink link = this.room != null && this.room.getRoomInfo() != null ? this.room.getRoomInfo().getRendaVelLink() : null;
        return link != null ? new RendaVelShareContent(ChatMessageType.kDirectBroadcastingShare, link.toJsonShare().toString()) : null;
    }

    /**
     * Uses the room's current info, so the title shows the latest online count; it requires a
     * non-null room.
     */
    private void showMemberList() {
        RoomInfo roomInfo = this.room.getRoomInfo();
        MemberListActivity.launch(this, "/ugc/livecast/get/livers", this.getString(R.string.G, roomInfo.getOnlineCount()), roomInfo, roomInfo.getAssistants());
    }

    /**
     * Gives the question panel half the screen height, then places the question view at the bottom
     * so it sits 15 dp above that panel. For example, on a 1920 px screen at density 3 the panel
     * is 960 px high and the view's bottom margin is 960 + 45 = 1005 px.
     */
    private void layoutQuestionPanel() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.questionPanel.getLayoutParams();
        if (lp == null) {
            // -1 is MATCH_PARENT, so a panel without layout params gets full width.
            lp = new FrameLayout.LayoutParams(-1, AndroidPlatformUtil.getScreenHeight(this) / 2);
        } else {
            lp.height = AndroidPlatformUtil.getScreenHeight(this) / 2;
        }

        this.questionPanel.setLayoutParams(lp);
        lp = (FrameLayout.LayoutParams) this.questionView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        // The bottom margin is measured from the screen bottom.
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = AndroidPlatformUtil.dpToPx(15.0F, this);
        lp.rightMargin = AndroidPlatformUtil.dpToPx(15.0F, this);
        lp.bottomMargin = AndroidPlatformUtil.getScreenHeight(this) / 2 + AndroidPlatformUtil.dpToPx(15.0F, this);
        this.questionView.setLayoutParams(lp);
    }

    /**
     * False when no RoomInfo is present; otherwise it compares the room owner id with the
     * signed-in user's id.
     */
    private boolean isOwner() {
        return this.mRoomInfo != null && this.mRoomInfo.getOwnerId() == AccountImpl.getImpl().getUserId();
    }

    /**
     * Each path becomes a separate picture message; an empty list sends nothing.
     */
    private Unit sendPictures(List<String> list) {
        if (!list.isEmpty()) {
            for (String path : list) {
                this.chat.sendPictureMessage(path, 1);
            }
        }
        return Unit.INSTANCE;
    }

    private void onBackButtonClick(View view) {
        this.trackClick(R.id.u);
        this.onBackPressed();
    }

    private void onShareClick(View view) {
        trackClick(R.id.C);
        showSharePanel();
    }

    /**
     * Shows the input panel and opens the keyboard on its edit text; onKeyboardStateChange hides
     * the panel again when the keyboard closes.
     */
    private void onInputToggleClick(View view) {
        this.trackClick(R.id.A);
        this.inputPanel.setVisibility(View.VISIBLE);
        AndroidPlatformUtil.showSoftInput(this.inputEditText, this);
    }

    private void onOnlineCountClick(View view) {
        this.trackClick(R.id.G0);
        this.showMemberList();
    }

    private void onSendClick(View view) {
        this.trackClick(R.id.a);
        this.sendTextMessage();
    }

    private void closeQuestionById(long questionId) {
        // The close request passes an empty completion callback, so nothing on screen changes when
        // it finishes.
        mViewModel.closeQuestion(this.mRoomInfo.getRoomId(), questionId, () -> {});
    }

    private void onPictureSelectClick(View view) {
        this.trackClick(R.id.Q);
        // Request code 1001 must match the check in onActivityResult, and at most 9 pictures can
        // be picked.
        LocalPictureSelectUtils.INSTANCE.startSelectPicture(this, new LocalPictureSelectUtils.Builder()
                .setBusinessType(3)
                .setSelectCount(9)
                .setRequestCode(1001));
    }

    /**
     * Acts only on a successful refresh; the empty-state text is shown to non-owners with no
     * questions, and the count text is updated in both cases.
     */
    private void onQueryFinished(boolean success, boolean refreshed, String message) {
        if (success && refreshed) {
            if (this.questionList.itemCount() == 0 && !this.isOwner()) {
                this.emptyQuestionText.setVisibility(View.VISIBLE);
            } else {
                this.emptyQuestionText.setVisibility(View.GONE);
            }

            this.questionCountText.setText(this.getString(R.string.K, this.questionList.getQuestionCount()));
        }
    }

    /**
     * Empty input sends nothing; after a send the field is cleared so the same text is not sent
     * twice.
     */
    private void sendTextMessage() {
        if (!TextUtils.isEmpty(this.inputEditText.getText())) {
            if (!this.canSendMessage) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(this.getString(R.string.m));
            }

            this.chat.sendText(this.inputEditText.getText().toString(), 1);
            this.inputEditText.setText("");
        }
    }

    /**
     * The last flag of setMessage is false for the anchor and true for an assistant.
     */
    @Override
    public void onAnchorMessage(MemberInfo member, @NotNull ChatMessage chatMessage) {
        // Builds a sliding banner view centred vertically in its RelativeLayout row and passes it
        // to the sliding strip together with its getViewWidth() value.
        SlidingMessageView view = new SlidingMessageView(this);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(rp);
        view.setMessage(member, chatMessage.text(), false);
        this.messageSlidingView.addItem(view, view.getViewWidth());
    }

    @Override
    public void onAssistantMessage(MemberInfo member, @NotNull ChatMessage message) {
        // Same banner as onAnchorMessage, differing only in the assistant flag passed to
        // setMessage.
        SlidingMessageView view = new SlidingMessageView(this);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(rp);
        view.setMessage(member, message.text(), true);
        this.messageSlidingView.addItem(view, view.getViewWidth());
    }

    public abstract void showSharePanel();

    /**
     * The first call shows a progress HUD and fetches the room picture; on success it caches the
     * content and shares, and on failure it shows the error. Later calls share at once with the
     * cached picture.
     */
    protected void loadPictureAndShare() {
        if (this.cachedPictureContent == null) {
            XCProgressHUD.show(this);
            mViewModel.getPictureUrl(this.mRoomInfo.getRoomId(), new OnGetPictureUrl() {
                @Override
                public void onFailure(@NotNull String error) {
                    XCProgressHUD.dismiss(DirectBroadcastingBaseActivity.this);
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
                }

                @Override
                public void onSuccess(@NotNull PictureMessageContent cachedContent, @NotNull String originPictureUrl, @NotNull String previewPictureUrl) {
                    XCProgressHUD.dismiss(DirectBroadcastingBaseActivity.this);
                    DirectBroadcastingBaseActivity.this.cachedPictureContent = cachedContent;

                    // Shares only when a picture was actually stored, because shareRoom reads its
                    // URL.
                    if (getPictureContent(DirectBroadcastingBaseActivity.this) != null) {
                        DirectBroadcastingBaseActivity.this.shareRoom();
                    }

                }
            });
        } else {
            this.shareRoom();
        }

    }

    /**
     * true restores full screen and resets the drag position to the default corner (20 dp left,
     * baseTopMargin top); false makes a 94 x 131 dp window at the current margins with a 1 dp
     * padding border.
     */
    private void applyFullScreenLayout(boolean turn) {
        if (turn) {
            this.fullScreen = true;
            this.marginLeft = AndroidPlatformUtil.dpToPx(20.0F, this);
            marginTop = baseTopMargin;
            this.floatingLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            this.floatingLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            this.floatingLayoutParams.setMargins(0, 0, 0, 0);
            this.floatingContainer.setPadding(0, 0, 0, 0);
            this.floatingContainer.setLayoutParams(this.floatingLayoutParams);
        } else {
            this.fullScreen = false;
            int borderWidth = AndroidPlatformUtil.dpToPx(1.0F, this);
            this.floatingLayoutParams.height = AndroidPlatformUtil.dpToPx((float) 131, this);
            this.floatingLayoutParams.width = AndroidPlatformUtil.dpToPx((float) 94, this);
            this.floatingLayoutParams.setMargins(this.marginLeft, this.marginTop, 0, 0);
            this.floatingContainer.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
            this.floatingContainer.setLayoutParams(this.floatingLayoutParams);
        }

    }

    /**
     * Requires cachedPictureContent to be set, since its URL is the share image;
     * loadPictureAndShare makes sure of this.
     */
    private void shareRoom() {
        String shareTitle = this.getString(R.string.Q, mRoomInfo.getTitle(), mRoomInfo.getOwner().displayName());
        String shareDescription = this.getString(R.string.P, mRoomInfo.getOwner().displayName());
        ShareService shareService = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
        String shareUrl = RendaVelShareUrlSuffix.kShareDirectBroadcasting.value();
        // The suffix is a format string filled with the room id and the current user id, both
        // converted to strings.
        shareUrl = String.format(shareUrl, "" + this.mRoomInfo.getRoomId(), "" + AccountImpl.getImpl().getUserId());
        shareService.openSharePanel(this, ViewModuleShare.WXMediaType.kImage, this.getString(R.string.i0),
                shareTitle, shareDescription, this.cachedPictureContent.getUrl(),
                shareUrl, this.buildShareContent(),
                null, null, null, true);
    }

    /**
     * The adapter is set again before the selection moves to the given position and offset.
     */
    private void scrollMessageListToPosition(int position, int offset) {
        this.messageListView.setAdapter(this.messageAdapter);
        this.messageListView.setSelectionFromTop(position, offset);
    }

    /**
     * Static accessors used by the anonymous drag listener in registerListeners to read and change
     * the floating window state.
     */
    static boolean getFullScreenFlag(DirectBroadcastingBaseActivity activity) {
        return activity.fullScreen;
    }

    static PictureMessageContent getPictureContent(DirectBroadcastingBaseActivity activity) {
        return activity.cachedPictureContent;
    }

    static int getMarginLeft(DirectBroadcastingBaseActivity activity) {
        return activity.marginLeft;
    }

    static int getMarginTop(DirectBroadcastingBaseActivity activity) {
        return activity.marginTop;
    }

    static void setPictureContent(DirectBroadcastingBaseActivity activity, PictureMessageContent pictureContent) {
        activity.cachedPictureContent = pictureContent;
    }

    static void setMarginLeft(DirectBroadcastingBaseActivity activity, int value) {
        activity.marginLeft = value;
    }

    static void setMarginTop(DirectBroadcastingBaseActivity activity, int value) {
        activity.marginTop = value;
    }

    /**
     * Unlike the other setters, this rebuilds the container layout and does not only change the
     * flag.
     */
    static void setFullScreen(DirectBroadcastingBaseActivity activity, boolean fullScreen) {
        activity.applyFullScreenLayout(fullScreen);
    }

    static void shareRoomWhenReady(DirectBroadcastingBaseActivity activity) {
        activity.shareRoom();
    }

    /**
     * Connects the views to their handlers; the question button uses this activity's onClick,
     * while other buttons use method references that call trackClick first.
     */
    @Override
    protected void registerListeners() {
        navigationBar.setBackViewClickListener(this::hideQuestionPanel);
        backButton.setOnClickListener(this::onBackButtonClick);
        shareButton.setOnClickListener(this::onShareClick);
        inputToggleButton.setOnClickListener(this::onInputToggleClick);
        onlineCountText.setOnClickListener(this::onOnlineCountClick);
        sendButton.setOnClickListener(this::onSendClick);
        questionButton.setOnClickListener(this);
        messageListView.setOnScrollListener(this);
        messageListView.setOnTouchListener(this);
        whiteBoardPlaceholder.setOnTouchListener(this);
        questionView.setOnCloseListener(this::closeQuestionById);
        selectPictureButton.setOnClickListener(this::onPictureSelectClick);
        // Lets the small floating window be dragged around while it is not full screen
        floatingContainer.setOnTouchListener(new View.OnTouchListener() {
            float lastRawX = 0;
            float lastRawY = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // In full screen the container is not draggable and the touch is left for other
                // views.
                if (getFullScreenFlag(DirectBroadcastingBaseActivity.this)) {
                    return false;
                }

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = motionEvent.getRawX();
                        lastRawY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets are measured in raw screen pixels from the last position
                        // applied, not from where the finger first went down.
                        float x = motionEvent.getRawX() - lastRawX;
                        float y = motionEvent.getRawY() - lastRawY;
                        // Moves of 10 px or less on both axes are ignored and the reference point
                        // stays put, so small moves add up until one axis passes the threshold.
                        // For example, a drag of 15 px right from marginLeft 60 sets it to 75.
                        if (Math.abs(x) > 10 || Math.abs(y) > 10) {
                            setMarginTop(DirectBroadcastingBaseActivity.this, (int) (getMarginTop(DirectBroadcastingBaseActivity.this) + y));
                            setMarginLeft(DirectBroadcastingBaseActivity.this, (int) (getMarginLeft(DirectBroadcastingBaseActivity.this) + x));
                            // Re-applying the small-window layout is what moves the window to the
                            // new margins.
                            setFullScreen(DirectBroadcastingBaseActivity.this, false);
                            lastRawX = motionEvent.getRawX();
                            lastRawY = motionEvent.getRawY();
                        }
                        break;
                    default:
                        break;
                }

                // Every touch is consumed while in small-window mode so the drag gesture keeps
                // arriving here.
                return true;
            }
        });

        // Query results update the empty-state text and the question count through
        // onQueryFinished.
        questionList.registerOnQueryFinishListener(this::onQueryFinished);
    }
}
