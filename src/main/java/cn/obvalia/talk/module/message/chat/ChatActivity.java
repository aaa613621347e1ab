/*
 * Runs one chat conversation, either one-to-one or group, on top of a Chat object that the chat
 * manager looks up from the ChatInfo passed in the intent. initData must succeed first, because it
 * resolves that Chat and wraps it in a ChatMessageList. initViews then builds the
 * ChatMessageAdapter on top of that list, and registerListeners wires the widgets back into this
 * activity. Outgoing text, voice, image and share messages all go through the Chat's send methods.
 * Incoming changes come back through onListUpdated, onChatInfoChanged and onEventMainThread, which
 * redraw and scroll the list. The text box, the voice recorder and the "+" panel share visibility
 * state, and the send and add buttons are recomputed after each edit.
 */
package cn.obvalia.talk.module.message.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.model.PictureSelectOptions;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.badge.CheckInRedPaperDetailActivity;
import cn.obvalia.talk.module.badge.model.RedPaperInfo;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CourseTalk;
import cn.obvalia.talk.module.homepage.model.HeadTeacherInfo;
import cn.obvalia.talk.module.message.dialog.CheckInRedPaperDialog;
import cn.obvalia.talk.module.message.dialog.StartDialogueDialog;
import cn.obvalia.talk.module.message.group.GroupInfoActivity;
import cn.obvalia.talk.module.message.helper.ChatTracker;
import cn.obvalia.talk.module.message.helper.DailyRedPaperChecker;
import cn.obvalia.talk.module.message.helper.RedPaperReceiver;
import cn.obvalia.talk.module.note.MyNoteListActivity;
import cn.obvalia.talk.module.note.NoteEventType;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meiqia.meiqiasdk.util.k_2;
import com.obvalia.pay.pay.TransferActivity;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.MessageDialog;
import com.obvalia.talk.baseui.utils.PreferenceUtils;
import com.obvalia.talk.baseui.utils.voice.VoiceEventType;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.voice.VoiceRecordPressAndHoldView;
import com.obvalia.talk.profile.account.ServerAccountProfile;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import f.d.d_2;

import lib.data.list.base.BaseList;
import lib.data.voice.UrlRecord;
import lib.im.core.chat.Chat;
import lib.im.core.chat.ChatEventType;
import lib.im.core.chat.ChatInfo;
import lib.im.core.chat.ChatManager;
import lib.im.core.chat.ChatMessage;
import lib.im.core.chat.ChatType;
import lib.im.core.chat.EventType;
import lib.im.core.chat.MessageIdGenerator;
import lib.im.core.chat.sender.MessageSender;
import lib.im.core.group.GroupInfo;
import lib.im.core.notify.ChatNotification;
import lib.ui.talk.ColorRes;
import lib.ui.talk.DrawableRes;
import lib.ui.talk.IdRes;
import lib.ui.talk.LayoutRes;
import lib.ui.talk.MipmapRes;
import lib.ui.talk.StringRes;
import lib.ui.talk.utils.anim.LoadingAnimations;
import lib.ui.talk.utils.stat.EventTracker;

import app.core.account.AccountManager;
import app.core.data.ClassRoomLogger;
import app.core.data.JsonResult;
import app.core.profile.MemberInfo;
import app.core.talk.common.context.ActivityContext;
import app.core.talk.common.picture.event.PictureEventType;
import app.core.talk.common.share.ShareContent;
import app.core.talk.common.web.UrlOpener;
import app.core.talk.common.web.WebUrlType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under a routing path and used as the single listener for its own clicks, scrolling,
 * touches, bus events, recorder status and chat callbacks. The static start methods are the entry
 * points that fill the intent extras initData reads.
 */
@Route(
        path = "/talk/message/chat"
)
public class ChatActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        BaseList.CourseSelectCallback, View.OnTouchListener, EventListener,
        VoiceRecordPressAndHoldView.PressStatusListener,
        MessageSender.Listener, Chat.ChatListener {
    /**
     * Request code for the member picker opened when "@" is typed in a group chat;
     * onActivityResult handles only this code.
     */
    private static final int kRequestCodeAtMember = 1001;
    private ListView messageListView;
    private View groupItemView;
    private EditText inputEditText;
    private Button sendButton;
    private Button recordButton;
    private View inputLayout;
    private ImageView addPhotoImage;
    private ImageView voiceControlImage;
    private ImageView dailyRedPaperImage;
    private TextView cameraText;
    private TextView photoText;
    private TextView bonusText;
    private TextView startDialogueText;
    private View voiceRecordLayout;
    /**
     * Data side of the list: wraps chatMessage, pages in older messages through queryMore and
     * reports changes to onListUpdated.
     */
    private ChatMessageList messageAdapter;
    /**
     * View adapter built over messageAdapter; scrollToPosition re-attaches it to the ListView each
     * time it is called.
     */
    private ChatMessageAdapter listAdapter;
    private VoiceRecordPressAndHoldView recordView;

    private CourseTalk.Ability chatAbility;
    private ChatManager chatManager;
    private ChatInfo chatInfo;
    /**
     * Members mentioned in the current input; the whole object is handed to sendText with each
     * text message.
     */
    private d_2<MemberInfo> mentionedMembers = new d_2<>();

    private boolean noteDraftShown = false;
    /**
     * Set just before text is replaced programmatically so the watcher skips that one change;
     * afterTextChanged clears it again.
     */
    private boolean ignoreTextChange;
    /**
     * Index just after a typed "@", where a nickname picked in the member picker is inserted.
     */
    private int mentionCursor = 0;
    /**
     * True when the last visible row was the last item at the end of a scroll, or when the
     * keyboard opened; onListUpdated then keeps the list pinned to the newest message.
     */
    private boolean atBottom;
    /**
     * Item count recorded when a load of older messages starts, so the old first row can be found
     * again after the load.
     */
    private int lastItemCount = 0;
    /**
     * Creation time, also used as this activity's identity in ActivityContext so that only the
     * current chat screen accepts selected images.
     */
    private long chatStartTime;

    private ShareContent shareContent;

    private ImageView loadingAnimImage;
    private ImageView dialogueNotifyImage;

    private View loadingView;

    /**
     * The Chat this screen shows; it is null only when initData returned false, and most methods
     * assume it is set.
     */
    private Chat chatMessage;

    /**
     * Filled asynchronously by loadParentContact and used by the dial button for the head-teacher
     * chat; both stay null until that callback arrives.
     */
    private String parentName;
    private String parentPhone;
    private LinearLayout officialFaqLayout;
    /**
     * Serial ids of groups whose servicers see the FAQ banner, kept as trimmed strings so they can
     * be compared with Long.toString of a group's serial id.
     */
    private ArrayList<String> officialGroupIds = new ArrayList<>();

    /**
     * 自动补齐增加@
     */
    private void insertMention(MemberInfo memberInfo, boolean type) {
        if (memberInfo == null) return;
        // The member's id is looked up in mentionedMembers, and a null result means the member is
        // not yet recorded. Example with type false: the user types "@" at index 5, so
        // mentionCursor is 6 and "Tom" plus the separator is inserted at index 6. If Tom is
        // already recorded, the typed "@" between index 5 and 6 is removed instead.
        MemberInfo info = mentionedMembers.g(memberInfo.getId());
        if (info == null) {
            if (type) {
                // With type true the whole "@nickname" plus separator is appended at the end.
                // Because the insert is longer than one character, onTextChanged does not open the
                // member picker again.
                inputEditText.append("@" + memberInfo.getNickname() + "\u2005");
            }else {
                inputEditText.getText().insert(mentionCursor, memberInfo.getNickname() + "\u2005");
            }
            mentionedMembers.l(memberInfo.getId(), memberInfo);
        }  else if (!type) {
            inputEditText.getText().delete(mentionCursor - 1, mentionCursor);
        }
    }

    private void sendTipMessage(@NonNull Chat chatMessage) {
        // Only the customer build inserts the tip; other builds open the chat without it.
        if (!BaseApp.isCustomer()) {
            return;
        }
        ChatMessage eventMessage = new ChatMessage(chatMessage.getChatType(), chatMessage.getId());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ct_mills", System.currentTimeMillis());
            // The local id comes from the shared MessageIdGenerator, so the tip gets an id in the
            // same sequence as other locally created messages.
            jsonObject.put("localid", MessageIdGenerator.instance().nextId());
            jsonObject.put("content", getString(StringRes.chat_message_notify_message));
            jsonObject.put("mtype", EventType.kTip.value());
            jsonObject.put("chat_id", chatMessage.getId());
            eventMessage.parse(jsonObject);
            // The tip is inserted with insertMessage instead of being passed to a send method.
            chatMessage.insertMessage(eventMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadParentContact() {
        // Loads the head-teacher contact for the signed-in account; the fields are written only
        // when the callback fires, and no other code here waits for it.
        HeadTeacherInfo.Companion.load(AppInstances.account().getId(), (id, name, userName, phoneNumber) -> {
            parentPhone = phoneNumber;
            parentName = userName;
        });
    }

    private void sendVoiceMessage() {
        // The target name is the current time in milliseconds plus ".amr" inside the voice
        // directory, and any file already at that path is deleted first.
        String file = AppInstances.pathManager().getVoiceDir() + System.currentTimeMillis() + ".amr";
        File destFile = new File(file);
        if (destFile.exists()) {
            destFile.delete();
        }
        File src = new File(recordView.getRecordFilePath());
        // When the rename fails, the recording is sent from its original path, so the message
        // always points at a file that exists.
        if (!src.renameTo(destFile)) {
            file = src.getPath();
        }
        int duration = recordView.getDurationSecs();
        chatMessage.sendVoice(file, duration, 1);
    }

    private boolean shouldShowPromotion() {
        // The promotion badge shows only while the add button is visible and the start-dialogue
        // item has never been clicked; clicking it sets the preference and hides the badge.
        return addPhotoImage.getVisibility() == View.VISIBLE &&
                !AppInstances.appPreferences().getBoolean("has_clicked_dialog_promotion", false);
    }

    @Override
    public void onRecordStatusChanged(VoiceRecordPressAndHoldView.PressRecordStatus status) {
        Logger.d("status: " + status);
        // Only the button's label and pressed look change here. The recorded file is used only
        // after the switch, and only on success.
        switch (status) {
            case kIdle:
            case kRecordSucc:
                recordButton.setText(getString(StringRes.hold_to_record));
                recordButton.setPressed(false);
                break;
            case kRecording:
                recordButton.setText(getString(StringRes.release_to_end));
                recordButton.setPressed(true);
                break;
            case kRecordWaitCancel:
                recordButton.setText(getString(StringRes.release_to_cancel));
                recordButton.setPressed(true);
                break;
            default:
                break;
        }
        // A successful recording is sent right away. Cancelled or idle states send nothing.
        if (VoiceRecordPressAndHoldView.PressRecordStatus.kRecordSucc == status) {
            sendVoiceMessage();
        }
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_chat;
    }

    @Override
    protected void getViews() {
        messageListView = (ListView) findViewById(IdRes.lvMessage);
        groupItemView = findViewById(IdRes.viewItemGroup);
        inputEditText = (EditText) findViewById(IdRes.etInput);
        sendButton = (Button) findViewById(IdRes.bnSend);
        recordButton = (Button) findViewById(IdRes.btnRecord);

        voiceRecordLayout = findViewById(IdRes.vgRecord);
        addPhotoImage = (ImageView) findViewById(IdRes.ivAddPhoto);
        dailyRedPaperImage = findViewById(IdRes.imvDailyRedPaper);
        voiceControlImage = (ImageView) findViewById(IdRes.imvVoiceControl);
        loadingAnimImage = (ImageView) findViewById(IdRes.imvLoading);
        dialogueNotifyImage = (ImageView) findViewById(IdRes.imvDialogueNotify2);

        cameraText = (TextView) findViewById(IdRes.tvCamera);
        photoText = (TextView) findViewById(IdRes.tvPhoto);
        bonusText = (TextView) findViewById(IdRes.tvBonus);
        startDialogueText = (TextView) findViewById(IdRes.tvStartDialogue);

        inputLayout = findViewById(IdRes.vgInput);
        loadingView = findViewById(IdRes.vgLoading);
        recordView = (VoiceRecordPressAndHoldView)findViewById(IdRes.recordView);
        officialFaqLayout = findViewById(IdRes.ll_official_faq);
    }

    @Override
    protected boolean initData() {
        // Returns false when the intent has no ChatInfo or the manager has no Chat for it, leaving
        // chatMessage and messageAdapter null.
        SharedPreferences sharedPreferences = AppInstances.appPreferences();
        noteDraftShown = sharedPreferences.getBoolean("note_draft", false);
        chatStartTime = System.currentTimeMillis();
        ActivityContext.Companion.setCurrentId(chatStartTime);
        shareContent = (ShareContent) getIntent().getSerializableExtra("share_content");
        chatAbility = (CourseTalk.Ability) getIntent().getSerializableExtra("ability");

        Serializable tmp = getIntent().getSerializableExtra("chat_info");
        // The instanceof check also rejects a missing extra, since null is not an instance of any
        // type.
        if (tmp instanceof ChatInfo) {
            chatInfo = (ChatInfo) tmp;
            ChatTracker.onEnterChat(chatInfo);
            ignoreTextChange = false;
            chatManager = AppInstances.chatManager();
            chatMessage = chatManager.getChat(chatInfo);
            if (chatMessage == null) {
                return false;
            }

            // The listener is set before the tip is inserted, so this activity is already attached
            // when the insert happens.
            chatMessage.setListener(this);
            sendTipMessage(chatMessage);
            messageAdapter = new ChatMessageList(chatMessage,
                    getIntent().getBooleanExtra("show_history", true));
            // Example: a config value of "101; 202" splits on ";" and, after trimming, yields
            // "101" and "202". An empty or missing value leaves the list empty.
            String officialGroupIdsStr = AppInstances.onlineConfig().getString("official_group_ids");
            if (!TextUtils.isEmpty(officialGroupIdsStr)) {
                String[] ids = officialGroupIdsStr.split(";");
                for (String id : ids) {
                    officialGroupIds.add(id.trim());
                }
            }
            loadParentContact();

            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        // The chat with id 3 is logged and flushed at once, and it gets no input bar.
        if (chatMessage.getId() == 3) {
            JsonResult jsonResult = new JsonResult();
            jsonResult.put("time", System.currentTimeMillis() / 1000);
            ClassRoomLogger.log("open_appointment_assistant", jsonResult);
            ClassRoomLogger.flush();
            inputLayout.setVisibility(View.GONE);
        }else {
            inputLayout.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        loadingAnimImage.startAnimation(LoadingAnimations.create());

        addPhotoImage.setImageResource(DrawableRes.bn_im_add);
        dailyRedPaperImage.setVisibility(View.GONE);
        MemberInfo info = AppInstances.memberManager().getMember(chatMessage.getId());
        // && binds tighter than ||, so transfer is hidden for the junior app, or for a customer
        // whose member is unknown or has status 2.
        if (BaseApp.isJuniorApp() || BaseApp.isCustomer() && (null == info || info.hasStatus(2))) {
            bonusText.setVisibility(View.INVISIBLE);
        }
        // Group chats never show transfer, whatever the check above decided.
        if (chatInfo.getChatType() == ChatType.kGroupChat) {
            bonusText.setVisibility(View.INVISIBLE);
            GroupInfo groupInfo = AppInstances.groupManager().getGroup(chatInfo.getId());
            // A group whose cached id differs from the chat id is treated as not loaded yet, and a
            // refresh is requested. onChatInfoChanged then sets the nav bar when the data arrives.
            if (groupInfo.getId() == chatInfo.getId()) {
                if (groupInfo.isJoined() && getMNavBar() != null) {
                    getMNavBar().setRightImageResource(MipmapRes.group_member);
                }
            } else {
                AppInstances.groupManager().refresh(chatInfo.getId(), true);
            }
            // The FAQ banner shows only in the servicer build for groups listed in
            // official_group_ids. The page URL ends with the teacher region, or 0 when there is no
            // server profile.
            if (BaseApp.isServicer() && officialGroupIds.contains(Long.toString(groupInfo.getSerialId()))) {
                officialFaqLayout.setVisibility(View.VISIBLE);
                officialFaqLayout.setOnClickListener(view -> {
                    ServerAccountProfile profile = AppInstances.serverAccountProfile();
                    int region = null != profile ? profile.getTeacherRegion() : 0;
                    UrlOpener.Companion.open(this,
                            WebUrlType.kBeOfficialTeacherFAQ.value() + region, new JsonResult());
                });
            }
        }
        recordView.setMaxDurationEnabled(false);
        listAdapter = new ChatMessageAdapter(this, messageAdapter, MessageListScene.kInChat);
        listAdapter.setListener(this);
        // Starts the list at the newest message; with an empty list the position passed is -1.
        scrollToPosition(listAdapter.getCount() - 1, 0);
        inputEditText.addTextChangedListener(new TextWatcher() {
            // Index of a removed mention separator, set in beforeTextChanged and consumed in
            // afterTextChanged; -1 means there is nothing to do.
            private int pendingMentionStart = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each of the three callbacks returns early while ignoreTextChange is set, so a
                // programmatic setText does not start mention handling.
                if (ignoreTextChange) {
                    return;
                }
                // deleting the separator after a mention removes the whole mention afterwards
                if (!TextUtils.isEmpty(s) && after == 0 && count == 1 &&
                        '\u2005' == s.charAt(start)) {
                    pendingMentionStart = start;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreTextChange) {
                    return;
                }

                // Only a single "@" typed into a group chat opens the picker; pasted text
                // containing "@" has count above 1 and is ignored.
                if (!TextUtils.isEmpty(s) && chatInfo.getChatType() == ChatType.kGroupChat &&
                        before == 0 && count == 1 && '@' == s.charAt(start)) {
                    mentionCursor = start + 1;

                    AtMemberListActivity.launchForResult(ChatActivity.this, chatInfo.getId(), kRequestCodeAtMember);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignoreTextChange) {
                    // The skipped pass also skips the button and badge updates. That is why a
                    // restored draft does not switch the send or add buttons here.
                    ignoreTextChange = false;
                } else {
                    if (!TextUtils.isEmpty(s)) {
                        sendButton.setVisibility(View.VISIBLE);
                        addPhotoImage.setVisibility(View.GONE);

                        // Example: "hi @Tom" plus the separator, with the separator at index 7
                        // deleted. The pending index is 7, the text is now "hi @Tom", the last "@"
                        // is at 3, and deleting 3 to 7 leaves "hi ".
                        if (pendingMentionStart >= 0 && pendingMentionStart <= s.length()) {
                            int pendingEnd = pendingMentionStart;
                            // Reset before the delete, so the nested watcher pass cannot act
                            // on the same pending index again.
                            pendingMentionStart = -1;
                            String pending = s.subSequence(0, pendingEnd).toString();
                            int mentionStart = pending.lastIndexOf("@");
                            if (mentionStart >= 0 && mentionStart <= pendingEnd) {
                                // This delete re-enters the watcher; pendingMentionStart is
                                // already -1 by then, so the nested pass only updates the buttons.
                                inputEditText.getText().delete(mentionStart, pendingEnd);
                            }
                        }
                    } else {
                        // With empty input, the send button stays only when the ability allows
                        // text. The add button comes back only when no ability restriction was
                        // passed.
                        if (chatAbility != null &&
                                (chatAbility == CourseTalk.Ability.kText || chatAbility ==
                                        CourseTalk.Ability.kVoiceAndText)) {
                            sendButton.setVisibility(View.VISIBLE);
                        } else {
                            sendButton.setVisibility(View.GONE);
                        }
                        if (chatAbility == null) {
                            addPhotoImage.setVisibility(View.VISIBLE);
                        }
                        if (chatInfo.getChatType() == ChatType.kGroupChat) {
                            mentionedMembers.c();
                        }
                    }

                    // Recomputed after every edit, because shouldShowPromotion depends on the add
                    // button visibility just set.
                    if (shouldShowPromotion()) {
                        dialogueNotifyImage.setVisibility(View.VISIBLE);
                    } else {
                        dialogueNotifyImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        if (!TextUtils.isEmpty(chatInfo.getDraft())) {
            // Setting the flag first keeps the restored draft from being handled as typing.
            ignoreTextChange = true;
            inputEditText.setText(chatInfo.getDraft());
        }
        // Touching the input closes the "+" panel. Returning false lets the EditText still take
        // focus and place the cursor.
        inputEditText.setOnTouchListener((v, event) -> {
            groupItemView.setVisibility(View.GONE);
            return false;
        });

        if (shareContent != null) {
            // With confirm set, the share is sent only after the user accepts the dialog;
            // otherwise it is sent immediately.
            if (getIntent().getBooleanExtra("confirm", false)) {
                AlertDialogUtil.showMessage(
                        getString(StringRes.course_servicer_send_course_tip), this,
                        ok -> {
                    if (ok) {
                        chatMessage.sendShare(shareContent.getShareType(),
                                shareContent.getContent(), shareContent.getExtra(), 1);
                    }
                });
            } else {
                chatMessage.sendShare(shareContent.getShareType(), shareContent.getContent(),
                        shareContent.getExtra(), 1);
            }
        }
    }

    @Override
    public void onAtMemberSucceeded() {
        // Only records an analytics event.
        EventTracker.onEvent(BaseApp.getApplication(), "message_tab", "成功@某人");
    }

    @Override
    public void onChatInfoChanged() {
        // Group listener callback: leaving the group closes this screen; otherwise the nav bar
        // takes the current group name.
        GroupInfo groupInfo = AppInstances.groupManager().getGroup(chatInfo.getId());
        if (!groupInfo.isJoined()) {
            finish();
        } else if (getMNavBar() != null) {
            getMNavBar().setRightImageResource(MipmapRes.group_member);
            getMNavBar().setLeftText(groupInfo.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the member picker result in a group chat is handled here; type false makes
        // insertMention fill in after the "@" already typed.
        if (chatInfo.getChatType() == ChatType.kGroupChat &&
                kRequestCodeAtMember == requestCode && Activity.RESULT_OK == resultCode) {
            MemberInfo memberInfo = (MemberInfo) data.getSerializableExtra("selected_member_info");
            insertMention(memberInfo, false);
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        // Records the click first, then dispatches on the view id.
        ClickTracker.track(v);
        int viewId = v.getId();
        if (IdRes.bnSend == viewId) {
            sendTextMessage();
        } else if (IdRes.ivAddPhoto == viewId) {
            // The "+" panel and the soft keyboard toggle against each other: opening the panel
            // hides the keyboard, and closing it shows the keyboard again.
            if (groupItemView.getVisibility() == View.GONE) {
                EventTracker.onEvent(this, "message_tab", "点击\"+\"号");
                groupItemView.setVisibility(View.VISIBLE);
                AndroidVersion.hideSoftInput(this);
            } else {
                groupItemView.setVisibility(View.GONE);
                AndroidVersion.showSoftInput(inputEditText, this);
            }
        } else if (IdRes.imvVoiceControl == viewId) {
            toggleVoiceInput();
        } else if (IdRes.tvPhoto == viewId) {
            groupItemView.setVisibility(View.GONE);
            PictureSelectOptions options = new PictureSelectOptions();
            options.source = PictureSelectOptions.PictureSource.kChatImage;
            // Request code 1000 is not handled in onActivityResult; selected images are taken from
            // the kMessageImageSelected event in onEventMainThread.
            SelectLocalPicturesActivity.launch(this, options, 1000);
        } else if (IdRes.tvBonus == viewId) {
            groupItemView.setVisibility(View.GONE);
            EventTracker.onEvent(this, "message_tab", "点击“转账”");
            TransferActivity.launch(this, chatMessage.getId());
        } else if (IdRes.tvCamera == viewId) {
            groupItemView.setVisibility(View.GONE);
            PictureSelectOptions options = new PictureSelectOptions();
            options.maxSelectCount = 1;
            options.source = PictureSelectOptions.PictureSource.kChatImage;
            options.useCamera = true;
            SelectLocalPicturesActivity.launch(this, options, 1000);
        } else if (IdRes.tvStartDialogue == viewId) {
            EventTracker.onEvent(this, "Dialogue_Page", "弹窗出现");
            dialogueNotifyImage.setVisibility(View.GONE);
            AppInstances.appPreferences().edit().putBoolean("has_clicked_dialog_promotion", true).apply();
            // Text from the start-dialogue dialog is sent with the current mentionedMembers, the
            // same as typed text.
            StartDialogueDialog.show(this, (ok, tips) -> {
                if (ok && !TextUtils.isEmpty(tips)) {
                    EventTracker.onEvent(this, "Dialogue_Page", "发送点击");
                    chatMessage.sendText(mentionedMembers, tips, 1);
                }
            });
        } else if (IdRes.vgCheckInRank == viewId) {
            EventTracker.onEvent(this, "s_chat_group_page", "打卡团排行点击");
            UrlOpener.Companion.open(this, WebUrlType.kCheckInRank.value() + chatInfo.getId(),
                    new JsonResult());
        } else if (IdRes.imvDailyRedPaper == viewId && chatInfo.getChatType() == ChatType.kGroupChat) {
            EventTracker.onEvent(this, "s_chat_group_page", "点击浮层红包");
            GroupInfo group = AppInstances.groupManager().getGroup(chatInfo.getId());
            // Only groups of the kMutexGroup type take part, and checkingRedPaper blocks a second
            // check while one is in flight. Each callback path below clears it again.
            if (group != null && group.getType() == ChatType.kMutexGroup.value() && !checkingRedPaper) {
                checkingRedPaper = true;
                DailyRedPaperChecker.check(
                        group.getId(), new DailyRedPaperChecker.Callback() {
                    @Override
                    public void onSuccess(long id, String title) {
                        // A found red paper is received right away; success shows it as opened
                        // with its formatted time.
                        RedPaperReceiver.Companion.receive(id, new RedPaperReceiver.Callback() {
                            @Override
                            public void onSuccess(@NonNull RedPaperInfo r) {
                                checkingRedPaper = false;
                                showCheckInRedPaper(r.getId(), r.getTitle(),
                                        TimeFormatter.format(r.getTime()), true);
                            }

                            @Override
                            public void onFailure(String message) {
                                checkingRedPaper = false;
                                // On a failed receive, the dialog still shows the checked id and
                                // title, with the failure message as its text and opened false.
                                showCheckInRedPaper(id, title, message, false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        checkingRedPaper = false;
                        ToastUtil.show(message);
                    }
                });
            }
        }
    }

    private boolean checkingRedPaper = false;

    /**
     * Shows the red-paper dialog; choosing detail opens the detail screen for redPaperId and
     * records an event.
     */
    private void showCheckInRedPaper(Long redPaperId, String title, String message, boolean opened) {
        CheckInRedPaperDialog.show(title, message, opened, this, detail -> {
            if (detail) {
                CheckInRedPaperDetailActivity.Companion.open(this, redPaperId);
                EventTracker.onEvent(this, "s_chat_group_page", "点击跳转红包详情");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release is null-checked because initData can return false before these objects
        // exist. The group listener is removed under the same group-chat condition used to add it.
        if (chatInfo != null && chatInfo.getChatType() == ChatType.kGroupChat) {
            AppInstances.groupManager().removeListener(this);
        }
        if (messageAdapter != null) {
            messageAdapter.unregisterOnListUpdateListener(this);
            messageAdapter.release();
        }
        if (chatMessage != null) {
            chatMessage.setListener(null);
        }
        if (loadingAnimImage != null) {
            loadingAnimImage.clearAnimation();
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage event) {
        super.onEventMainThread(event);
        // A status update only redraws rows; the list contents stay the same.
        if (ChatEventType.kMessageStatusUpdate == event.getType()) {
            listAdapter.notifyDataSetChanged();
        } else if (PictureEventType.kMessageImageSelected == event.getType() &&
                ActivityContext.Companion.getCurrentId() == chatStartTime) {
            {
                // This block runs only when ActivityContext's current id equals chatStartTime, so
                // images go only to the chat screen that last set the id in initData or onResume.
                // Non-string entries in the event data are skipped, and each path is sent as its
                // own image message.
                ArrayList<String> list = new ArrayList<>();
                Object o = event.getData();
                if (o instanceof ArrayList<?>) {
                    for (Object tmp : (ArrayList<?>) o) {
                        if (tmp instanceof String) {
                            list.add((String) tmp);
                        }
                    }
                }
                for (String id : list) {
                    chatMessage.sendImage(id, 1);
                }
            }
        } else if (ChatEventType.kMessageAtMember == event.getType()) {
            if (event.getData() instanceof MemberInfo) {
                // Mentions from the event path are appended as a full "@nickname".
                insertMention((MemberInfo) event.getData(), true);
            }
        } else if (ChatEventType.kMessageTranslation == event.getType()) {
            messageAdapter.notifyListUpdate();
        } else if (NoteEventType.kDraftCountChanged == event.getType()) {
            // The note prompt appears at most once: the preference is written before the dialog
            // opens, and later events find noteDraftShown true.
            if (!noteDraftShown) {
                AppInstances.appPreferences().edit().putBoolean("note_draft", true).apply();
                noteDraftShown = true;
                AlertDialogUtil dialogUtil = AlertDialogUtil.showTitled(getString(StringRes.how_to_check_notes),
                        getString(StringRes.check_prompt), this, confirm -> {
                    if (confirm) {
                        MyNoteListActivity.startActivity(this);
                    }
                });
                if (dialogUtil != null) {
                    dialogUtil.setConfirmText(getString(StringRes.check_it_now));
                    dialogUtil.setConfirmColor(ColorRes.main_green);
                    dialogUtil.setCancelText(getString(StringRes.cancel));
                }
            }
        } else if (VoiceEventType.kComplete == event.getType()) {
            // The event data's string form is used as the key to find the list entry; with no
            // matching entry, nothing plays.
            ChatMessageList.Entry holder = messageAdapter.findEntry(event.getData().toString());
            if (holder == null) {
                return;
            }
            UrlRecord record = new UrlRecord();
            record.parse(holder.message.getVoiceContent());
            String url = record.getUrl();

            // The voice content is parsed to get a URL. The message is marked played only when a
            // URL was found and playback was started.
            if (url != null) {
                VoicePlayer.instance().play(this, url);
                holder.message.markVoicePlayed();
            }
        }
    }

    @Override
    public void onKeyboardStateChange(boolean shown) {
        // Opening the keyboard counts as being at the bottom, so messages arriving while typing
        // keep the list scrolled down.
        super.onKeyboardStateChange(shown);
        if (shown) {
            atBottom = true;
            scrollToPosition(listAdapter.getCount() - 1, 0);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (chatInfo.getChatType() == ChatType.kGroupChat) {
            GroupInfo groupInfo = AppInstances.groupManager().getGroup(chatMessage.getId());
            GroupInfoActivity.start(this, groupInfo);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marked paused and in background when the screen leaves the foreground; onResume clears
        // both.
        chatMessage.setPaused(true);
        chatMessage.setInBackground(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims the current id in case another chat screen took it while this one was in the
        // background.
        ActivityContext.Companion.setCurrentId(chatStartTime);
        chatMessage.setPaused(false);
        chatMessage.setInBackground(false);
        // The notification id is the chat id cast to int, so only the notification for this chat
        // is cleared.
        ChatNotification.cancel(this, (int) chatMessage.getId());
        AppInstances.chatManager().setCurrentChat(chatMessage);

        // For the head-teacher chat, the nav-bar right view becomes a dial button and the centre
        // title shows the chat icon. All other chats just show their display name.
        if (chatMessage.getId() == PreferenceUtils.getHeadTeacherId()) {
            getMNavBar().setRightImageResource(DrawableRes.parent_teacher_phone);
            getMNavBar().setOnRightViewClickListener(v -> {
                EventTracker.onEvent(this.getActivity(), "Home_Kid_Page", "点击班主任拨打电话");
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + parentPhone));
                // When no app can handle the dial intent, a dialog shows the teacher's name and
                // number instead.
                if (dialIntent.resolveActivityInfo(getActivity().getPackageManager(), PackageManager.MATCH_ALL) != null) {
                    startActivity(dialIntent);
                } else {
                    MessageDialog.Builder builder = new MessageDialog.Builder(this.getActivity());
                    builder.setCancelable(false);
                    builder.setMessage(String.format(Locale.getDefault(), "%s老师: %s", parentName, parentPhone));
                    builder.show();
                }
            });
            getMNavBar().getTvCenter().setText("班主任");
            getMNavBar().getTvCenter().setVisibility(View.VISIBLE);
            // The icon is scaled to a 16 dp square and placed to the right of the centre title
            // once the bitmap has loaded.
            AppInstances.imageLoader().loadBitmap(AppInstances.onlineConfig().getUrl(chatInfo.getIconKey()), (success, image, ri) -> {
                Drawable drawable = new BitmapDrawable(image);
                drawable.setBounds(0, 0, AutoSizeUtils.dp2px(getActivity(), 16), AutoSizeUtils.dp2px(getActivity(), 16));
                getMNavBar().getTvCenter().setCompoundDrawables(null, null, drawable, null);
            });
        } else if (getMNavBar() != null) {
            getMNavBar().setLeftText(chatInfo.getDisplayName(this));
        }

        // Group chats redraw the list on every resume.
        if (chatInfo.getChatType() == ChatType.kGroupChat) {
            listAdapter.onListUpdated();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Example: with 30 items, the last visible position 29 gives 29 + 1 == 30, so atBottom
            // is true.
            atBottom = messageListView.getLastVisiblePosition() + 1 == messageListView.getCount();
            if (view.getFirstVisiblePosition() == 0) {
                lastItemCount = listAdapter.getCount();
                // Reaching the top row starts a load of older messages. The loading view shows
                // only when queryMore reports a load started, and scrollToPosition hides it again.
                if (messageAdapter.queryMore()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The current input, or "" when there is none, is saved as the draft on every stop;
        // initViews restores it the next time the chat opens.
        String inputText = inputEditText.getText() == null ? "" : inputEditText.getText().toString();
        chatManager.saveDraft(chatMessage, inputText);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the list first closes the keyboard or the "+" panel and is consumed; only
        // when both are closed does it reach the list.
        if (getMIsKeyboardShowing() || groupItemView.getVisibility() == View.VISIBLE) {
            AndroidVersion.hideSoftInput(this);
            groupItemView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void registerListeners() {
        sendButton.setOnClickListener(this);
        // Registered here and unregistered in onDestroy.
        messageAdapter.registerOnListUpdateListener(this);
        messageListView.setOnScrollListener(this);
        messageListView.setOnTouchListener(this);
        addPhotoImage.setOnClickListener(this);
        voiceControlImage.setOnClickListener(this);
        // The recorder view receives raw touches from both the record area and the button, and it
        // decides the press state itself.
        voiceRecordLayout.setOnTouchListener(recordView);
        recordButton.setOnTouchListener(recordView);
        recordView.setOnStatusChangeListener(this);
        photoText.setOnClickListener(this);
        bonusText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
        dailyRedPaperImage.setOnClickListener(this);
        startDialogueText.setOnClickListener(this);
        findViewById(IdRes.vgCheckInRank).setOnClickListener(this);

        if (chatInfo.getChatType() == ChatType.kGroupChat) {
            AppInstances.groupManager().addListener(this);
        }

        // The junior app starts in voice mode. performClick goes through onClick, which calls
        // toggleVoiceInput, and the visibility check keeps it from toggling back to text.
        if (BaseApp.isJuniorApp() && voiceRecordLayout.getVisibility() != View.VISIBLE) {
            voiceControlImage.performClick();
        }

        // An ability restriction always hides the add button. Voice-only switches to voice mode
        // and then hides the toggle, so the user cannot switch back to text.
        if (chatAbility != null) {
            addPhotoImage.setVisibility(View.GONE);
            if (CourseTalk.Ability.kText == chatAbility) { // 只有文字聊天
                voiceControlImage.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            } else if (CourseTalk.Ability.kVoice == chatAbility) { // 只有语音聊天
                if (voiceRecordLayout.getVisibility() != View.VISIBLE) {
                    voiceControlImage.performClick();
                }
                voiceControlImage.setVisibility(View.GONE);
            } else if (CourseTalk.Ability.kVoiceAndText == chatAbility) { // 支持文字和语音 都打开入口
                sendButton.setVisibility(View.VISIBLE);
            }

        }

        // Sets the starting badge state; afterTextChanged keeps it current after each edit.
        if (shouldShowPromotion()) {
            dialogueNotifyImage.setVisibility(View.VISIBLE);
        } else {
            dialogueNotifyImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListUpdated() {
        listAdapter.notifyDataSetChanged();
        // At the bottom, new data keeps the newest message in view. During a load of older
        // messages, the view stays on the message that was on top before.
        if (atBottom) {
            scrollToPosition(listAdapter.getCount() - 1, 0);
        } else if (loadingView.getVisibility() == View.VISIBLE) {
            // Example: 20 items before the load and 35 after gives position 15, the old first
            // item, placed just below the loading view's measured height.
            scrollToPosition(listAdapter.getCount() - lastItemCount,
                    loadingView.getMeasuredHeight());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    private void scrollToPosition(int position, int offset) {
        Logger.d("scrollMessageListToPosition " + position);
        // Setting the adapter again before moving also hides the loading view, which ends the
        // loading state that onListUpdated checks.
        messageListView.setAdapter(listAdapter);
        loadingView.setVisibility(View.GONE);
        messageListView.setSelectionFromTop(position, offset);
    }

    @Override
    public void onStatusUpdate(EventType status) {
    }

    private void toggleVoiceInput() {
        // Voice mode hides the text box and keyboard; going back to text clears the box and opens
        // the keyboard.
        if (voiceRecordLayout.getVisibility() == View.GONE) {
            voiceControlImage.setImageResource(DrawableRes.bg_start_text_message);
            voiceRecordLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);
            AndroidVersion.hideSoftInput(this);
        } else {
            voiceControlImage.setImageResource(DrawableRes.bg_start_voice_message);
            voiceRecordLayout.setVisibility(View.GONE);
            inputEditText.setVisibility(View.VISIBLE);
            // Clearing the box goes through the watcher, which resets the send and add buttons for
            // empty input.
            inputEditText.setText("");
            AndroidVersion.showSoftInput(inputEditText, this);
        }
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    private void sendTextMessage() {
        String content = inputEditText.getText().toString();
        // Empty input sends nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        boolean ok = chatMessage.sendText(mentionedMembers, content, 1);
        if (!ok) {
            return;
        }

        // The box is cleared only after sendText reports success, so text that failed to send
        // stays for a retry.
        inputEditText.setText("");
    }

    public static void startWithGroup(Context context, GroupInfo groupInfo) {
        // Goes through the share path with no share content, so confirm is false and history uses
        // the default.
        startWithShare(context, AppInstances.chatManager().chatInfoForGroup(groupInfo), null);
    }

    public static void startWithChatInfo(
            Context context, ChatInfo chatInfo, CourseTalk.Ability talkAbility, boolean history) {
        // Opening chat id 4 records a podcast analytics event before the normal launch;
        // startWithShareConfirm repeats this check.
        if (null != chatInfo && chatInfo.getId() == 4L) {
            EventTracker.onEvent(BaseApp.getApplication(), "podcast_recommend", "点击精选播客（点击精选播客这条消息）");
        }
        // When canStartChat has already opened the customer-service conversation, no ChatActivity
        // is started.
        if (!canStartChat(context, chatInfo)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat_info", chatInfo);
        intent.putExtra("show_history", history);
        intent.putExtra("confirm", false);
        if (null != talkAbility) {
            intent.putExtra("ability", talkAbility);
        }
        // NEW_TASK lets callers start this screen from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithShare(Context context, ChatInfo chatInfo, ShareContent content) {
        startWithShareConfirm(context, chatInfo, content, false);
    }

    public static void startWithShareConfirm(Context context, ChatInfo chatInfo,
                                             ShareContent content, boolean confirm) {
        if (null != chatInfo && chatInfo.getId() == 4L) {
            EventTracker.onEvent(BaseApp.getApplication(), "podcast_recommend", "点击精选播客（点击精选播客这条消息）");
        }
        if (!canStartChat(context, chatInfo)) {
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat_info", chatInfo);
        // The confirm flag makes initViews ask before sending the share; the show_history extra is
        // left unset here.
        intent.putExtra("confirm", confirm);
        if (content != null) {
            intent.putExtra("share_content", content);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithUser(Context context, MemberInfo memberInfo) {
        startWithUserAbility(context, memberInfo, null, true);
    }

    public static void startWithUserAbility(
            Context context, MemberInfo memberInfo, CourseTalk.Ability talkAbility, boolean history) {
        // Visitors are routed to the login path instead, except when the target is an official
        // account.
        if (null != memberInfo && !memberInfo.isOfficialAccount() &&
                AppInstances.account().isVisitor()) {
            i.a.a.a.d.a.c().a("/login/login/login")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP).navigation();
        } else {
            startWithChatInfo(context, AppInstances.chatManager().chatInfoForMember(memberInfo), talkAbility, history);
        }
    }

    private static boolean canStartChat(Context context, ChatInfo chatInfo) {
        // Only when that service is enabled, has been started before, and this chat's id matches
        // its configured id, the chat opens in CustomizedMQConversationActivity. That conversation
        // gets the account's name, avatar, server id and a profile-page link built from the
        // account id.
        if (BaseApp.getInstance().supportMeiQia() &&
                PreferenceUtils.getBoolean("mei_qia_started", false) &&
                chatInfo != null &&
                BaseApp.getInstance().meiQiaCustomerServiceId() == chatInfo.getId()) {
            AccountManager accountManager = AppInstances.account();
            HashMap<String, String> info = new HashMap<>();
            info.put("name", accountManager.getName());
            info.put("avatar", accountManager.getAvatar());
            info.put("server_id", Long.toString(BaseApp.getInstance().meiQiaCustomerServiceId()));
            info.put("个人主页", "https://www.talk-app.example:30000/opview/r.html#/user/" +
                    AppInstances.account().getId());
            k_2 mqBuilder =
                    new k_2(context, CustomizedMQConversationActivity.class);
            mqBuilder.d(Long.toString(accountManager.getId()));
            mqBuilder.e(info);
            context.startActivity(mqBuilder.a());
            // Returning false tells every caller to stop, since a different conversation screen
            // has already been started.
            return false;
        }
        return true;
    }
}
