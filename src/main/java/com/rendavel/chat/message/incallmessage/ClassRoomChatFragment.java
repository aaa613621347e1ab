/*
 * Classroom chat screen, opened with a serialized ChatInfo argument. onCreate finds the matching
 * classroom chat and wraps it in a ChatMessageItemList that feeds a ChatMessageItemAdapter. Text
 * and pictures are sent through Chat. List updates, scroll state and a global-layout keyboard
 * check together decide whether the view sticks to the newest message or keeps position after
 * older messages load. The static activeSessionId makes only the most recently created or resumed
 * instance act on image-selection events. The draft is saved in onStop and restored in initViews,
 * and unread counting and system notifications are turned off only while the fragment is resumed.
 */
package com.rendavel.chat.message.incallmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.collection.LongSparseArray;

import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatEventType;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.util.NotificationBuilder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.chat.R;
import com.rendavel.chat.anim.RotateAnimationFactory;
import com.rendavel.chat.databinding.FragmentGroupChatBinding;
import com.rendavel.chat.message.model.ChatMessageItemList;
import com.rendavel.chat.message.model.Type;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.fragment.FragmentTransactor;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.LogEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

@Route(
        path = "/message/fragment/classroom/chat",
        name = "教室内聊天界面")
public class ClassRoomChatFragment extends BaseFragment<FragmentGroupChatBinding>
        implements View.OnClickListener, AbsListView.OnScrollListener,
        BaseList.OnListUpdateListener, View.OnTouchListener {
    private EditText inputEdit;
    private Button sendButton;
    private ImageView pictureButton;
    private ChatInfo chatInfo;
    private ChatMessageItemList messageList;
    private ChatMessageItemAdapter messageAdapter;
    private Chat chat;
    /**
     * True when the last row was visible at the most recent scroll stop or the keyboard opened; it
     * makes list updates jump to the newest message.
     */
    private boolean stickToBottom;
    /**
     * The adapter's row count just before a load-more, used to keep the previously first row in
     * place after older messages arrive.
     */
    private int lastLoadedCount = 0;
    /**
     * Starts as true, so the first layout without a keyboard only records false and triggers no
     * scroll.
     */
    private boolean keyboardShown = true;
    private ChatManager chatManager;
    /**
     * Passed to every sendText call.
     */
    private final LongSparseArray chatCache = new LongSparseArray<>();
    /**
     * Shared by all instances. It is overwritten in onCreate and onResume, so only the latest
     * instance handles kMessageImageSelected events.
     */
    public static long activeSessionId;
    private long sessionId;

    /**
     * Called at the end of initViews, after messageAdapter exists, because the scroll and update
     * callbacks use it.
     */
    private void registerListener() {
        sendButton.setOnClickListener(this);
        messageList.registerOnListUpdateListener(this);
        dataBindingView.lvMessages.setOnScrollListener(this);
        dataBindingView.lvMessages.setOnTouchListener(this);
        pictureButton.setOnClickListener(this);
        dataBindingView.ivClose.setOnClickListener(this);
    }

    private void updateKeyboardState() {
        // The keyboard counts as shown when the root view is more than 100dp shorter than the screen
        boolean kS = AndroidPlatformUtil.getScreenHeight(getActivity()) - dataBindingView.vgRoot.getHeight() > AndroidPlatformUtil.dpToPx(100, getActivity());
        // Global layout fires often, so only a change in keyboard state gets through.
        if (keyboardShown == kS) {
            return;
        }

        keyboardShown = kS;
        onKeyboardVisibilityChanged(kS);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_group_chat;
    }

    @Override
    protected void initViews() {
        View view = dataBindingView.inputBar;
        // Turns off system-window fitting and zeroes the bottom padding, so the input bar sits
        // directly at the bottom of the root.
        view.setFitsSystemWindows(false);
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop(), view.getPaddingRight(), 0);
        inputEdit = dataBindingView.inputBar.findViewById(R.id.et_input);
        sendButton = dataBindingView.inputBar.findViewById(R.id.btn_send);
        ImageView attachButton = dataBindingView.inputBar.findViewById(R.id.iv_attach);
        pictureButton = dataBindingView.inputBar.findViewById(R.id.iv_picture);

        dataBindingView.vgRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                this::updateKeyboardState);
        if (!TextUtils.isEmpty(getArguments().getString("chat_title"))) {
            dataBindingView.tvTitle.setText(getArguments().getString("chat_title"));
        }
        dataBindingView.loadingView.setVisibility(View.GONE);
        // The spinner icon animates continuously behind the hidden loading view; onDestroy clears
        // the animation.
        dataBindingView.ivLoadingIcon.startAnimation(RotateAnimationFactory.create());
        attachButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        pictureButton.setImageResource(R.mipmap.ic_chat_picture);

        messageAdapter = new ChatMessageItemAdapter(getActivity(),
                messageList, Type.kInChat);
        messageAdapter.setOnTouchListener(this);
        // Starts at the newest message; with an empty adapter the position is -1.
        scrollToPosition(messageAdapter.getCount() - 1, 0);
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (!TextUtils.isEmpty(chatInfo.draft())) {
            inputEdit.setText(chatInfo.draft());
        }
        registerListener();
    }

    /**
     * Sets the adapter again before selecting, then places row `position` `top` pixels below the
     * list's top edge.
     */
    public void scrollToPosition(int position, int top) {
        LogEx.d("scrollMessageListToPosition " + position);
        dataBindingView.lvMessages.setAdapter(messageAdapter);
        dataBindingView.lvMessages.setSelectionFromTop(position, top);
    }

    private void onKeyboardVisibilityChanged(boolean visible) {
        if (visible) {
            stickToBottom = true;
            // Opening the keyboard pins the view to the newest message so it stays visible above
            // the input.
            scrollToPosition(messageAdapter.getCount() - 1, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_send == viewId) {
            sendTextMessage();
        } else if (R.id.iv_picture == viewId) {
            AndroidPlatformUtil.hideSoftInput(getActivity());
            // Allows up to 9 images, no camera, business type 3. Request code 14325 is matched in
            // onActivityResult, and the picker is started with the host activity, which forwards
            // the result here.
            LocalPictureSelectUtils.INSTANCE.startSelectPicture(
                    getActivity(),
                    new LocalPictureSelectUtils.Builder()
                            .setSelectCount(9)
                            .setShowCamera(false)
                            .setBusinessType(3)
                            .setRequestCode(14325));
        } else if (R.id.iv_close == viewId) {
            // Inside ClassRoomChatActivity, close animates the drawer out; in any other host, the
            // fragment transactor goes back with RESULT_OK.
            if (getActivity() != null && getActivity() instanceof ClassRoomChatActivity) {
                ((ClassRoomChatActivity) getActivity()).hideDrawer();
            } else {
                FragmentTransactor fragmentTransactor = getMFragmentTransactor();
                if (fragmentTransactor != null) {
                    fragmentTransactor.transactBack(Activity.RESULT_OK, null);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AndroidPlatformUtil.hideSoftInput(getActivity());
        // Returning false lets the list still scroll after a touch hides the keyboard.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Picker results are sent from here only on API 33 and above; the
            // kMessageImageSelected event is the other route by which selected images are sent.
            if (14325 == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(getActivity(), data, this::sendPictures);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A creation timestamp identifies this instance for the activeSessionId check.
        sessionId = System.currentTimeMillis();
        activeSessionId = sessionId;
        Serializable serializable = getArguments().getSerializable("chatInfo");
        if (!(serializable instanceof ChatInfo)) {
            return;
        } else {
            chatInfo = (ChatInfo) serializable;
        }

        chatManager = ChatManager.instance();
        chat = chatManager.findChatOffGroupChat(chatInfo.chatId(), ChatType.kClassRoomGroup);
        messageList = new ChatMessageItemList(chat, true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saved on every stop and read back through chatInfo.draft() in initViews; an empty input
        // stores an empty draft.
        String text = TextUtils.isEmpty(inputEdit.getText()) ? "" : inputEdit.getText().toString();
        chatManager.updateDraft(chat, text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (messageList != null) {
            // The listener is removed before close, so the list cannot call back into this
            // fragment during teardown.
            messageList.unregisterOnListUpdateListener(this);
            messageList.close();
        }

        dataBindingView.ivLoadingIcon.clearAnimation();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Checked only when scrolling stops. With 50 rows and the last visible position at 49,
            // 49 + 1 == 50, so the view sticks to the bottom.
            stickToBottom = (dataBindingView.lvMessages.getLastVisiblePosition() + 1) == dataBindingView.lvMessages.getCount();
            if (view.getFirstVisiblePosition() == 0) {
                // The count is recorded before loadMore so onListUpdate can work out how many rows
                // were added. The loading view is shown only when loadMore returns true, and
                // hideLoading is passed as its callback.
                lastLoadedCount = messageAdapter.getCount();
                if (messageList.loadMore(this::hideLoading)) {
                    dataBindingView.loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onListUpdate() {
        messageAdapter.notifyDataSetChanged();
        // Read before hiding, because this visibility is what marks the update as the result of a
        // load-more.
        boolean wasLoading = dataBindingView.loadingView.getVisibility() == View.VISIBLE;
        dataBindingView.loadingView.setVisibility(View.GONE);
        if (stickToBottom) {
            scrollToPosition(messageAdapter.getCount() - 1, 0);
        } else if (wasLoading) {
            // With 20 rows before the load and 35 after, row 35 - 20 = 15 (the previously first
            // message) is placed below the loading view's height, so the view does not jump.
            scrollToPosition(messageAdapter.getCount() - lastLoadedCount,
                    dataBindingView.loadingView.getMeasuredHeight());
        }
    }

    private Unit hideLoading() {
        dataBindingView.loadingView.setVisibility(View.GONE);
        return null;
    }

    private void sendTextMessage() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A failed send returns before clearing, so the text stays in the input.
        if (!chat.sendText(chatCache, text, 1)) {
            return;
        }

        // Logged only after a successful send.
        UMAnalyticsHelper.onEvent(getActivity(), "Mini_Classroom", "点击消息按钮");
        inputEdit.setText("");
    }

    private Unit sendPictures(List<String> list) {
        if (!list.isEmpty()) {
            for (String s : list) {
                chat.sendPictureMessage(s, 1);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);

        if (ChatEventType.kMessageStatusUpdate == event.getType()) {
            messageAdapter.notifyDataSetChanged();

        } else if (EventTypePicture.kMessageImageSelected == event.getType()
                && activeSessionId == sessionId) {
            ArrayList<String> imageUri = (ArrayList<String>) event.getData();
            if (imageUri != null && !imageUri.isEmpty()) {
                for (String uri : imageUri) {
                    chat.sendPictureMessage(uri, 1);
                }
            }

        } else if (ChatEventType.kMessageTranslation == event.getType()) {
            // Re-runs the list update so translated text is redrawn through onListUpdate.
            messageList.notifyListUpdate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        activeSessionId = sessionId;
        // While the chat is visible, incoming messages neither raise the unread count nor post
        // system notifications; onPause turns both back on.
        chat.setCanAddUnreadCount(false);
        chat.setCanSendSystemNotify(false);

        if (getActivity() != null) {
            // The notification id is the chat id narrowed to int.
            NotificationBuilder.Companion.cancelNotification(getActivity(), (int) chat.chatId());
        }
        ChatManager.instance().resetUnreadMessageCount(chat);
        if (chatInfo.chatType() == ChatType.kGroupChat) {
            messageAdapter.onListUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        chat.setCanAddUnreadCount(true);
        chat.setCanSendSystemNotify(true);
    }
}
