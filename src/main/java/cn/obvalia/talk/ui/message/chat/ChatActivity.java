package cn.obvalia.talk.ui.message.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.list.DataSource;
import cn.cydevex.model.account.MemberInfo;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.weldalor.im.chat.ChatEvent;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.ChatSession;
import cn.weldalor.im.chat.ChatType;
import cn.weldalor.im.chat.group.listener.OnGroupUpdateListener;
import cn.weldalor.im.group.GroupInfo;
import cn.weldalor.im.notification.NotificationHelper;
import cn.weldalor.im.voice.VoiceFileResolver;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.ability.ChatAbility;
import cn.obvalia.talk.common.redpaper.RedPaperInfo;
import cn.obvalia.talk.common.web.PageKey;
import cn.obvalia.talk.ui.badge.CheckInRedPaperDetailActivity;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.dialog.CheckInRedPaperDialog;
import cn.obvalia.talk.ui.dialog.StartDialogueDialog;
import cn.obvalia.talk.ui.group.GroupInfoActivity;
import cn.obvalia.talk.ui.my.account.LoginActivity;
import cn.obvalia.talk.ui.note.MyNoteListActivity;
import cn.obvalia.talk.ui.note.NoteEvent;
import cn.obvalia.talk.ui.pay.TransferActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.LoadingAnimation;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.utils.group.ChatInfoUtils;
import cn.obvalia.talk.ui.utils.group.RedPaperApi;
import cn.obvalia.talk.ui.utils.group.redpaper.CheckInRedPaperApi;
import cn.obvalia.talk.ui.utils.picture.PictureEvent;
import cn.obvalia.talk.ui.utils.picture.PictureSelectOption;
import cn.obvalia.talk.ui.utils.picture.SelectLocalPicturesActivity;
import cn.obvalia.talk.ui.utils.share.ShareContent;
import cn.obvalia.talk.ui.web.WebViewActivity;
import cn.obvalia.talk.ui.widget.voice.VoiceEvent;
import cn.obvalia.talk.ui.widget.voice.VoicePlayer;
import cn.obvalia.talk.ui.widget.voice.VoiceRecordPressAndHoldView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for clicks, list touches and scrolling, message data changes, session
 * callbacks, group updates and voice-record status, so most of its logic runs from callbacks.
 */
public class ChatActivity extends BaseActivity implements OnClickListener,
        OnTouchListener, OnScrollListener, DataSource.DataChangeListener, ChatSession.Listener,
        OnGroupUpdateListener, VoiceRecordPressAndHoldView.OnStatusChangeListener {

  private TextView photoButtonLabel;
      private TextView bonusButtonLabel;
      private TextView startDialogueButtonLabel;
      private View loadingView;
      private ImageView loadingImage;
      private ImageView dialogueNotifyImage;
      private ChatManager chatManager;
      /**
       * Set once when the screen is created and published to Companion on create and on every
       * resume; picked-image events are only handled while Companion still holds this value, so
       * only the most recently resumed chat sends them.
       */
      private long startTime;
      private ListView messageListView;
      private View itemGroupView;
      private EditText inputEdit;
      /**
       * One-shot flag set before the draft is put into the input; afterTextChanged sees it, clears
       * it and skips mention handling for that one change.
       */
      private boolean skipNextTextChange;
      private Button sendButton;
      private Button recordButton;
      private View recordLayout;
      private View checkInLayout;
      private View checkInDivider;
      private ImageView dailyRedPaperView;
      private ImageView addPhotoView;
      private ImageView voiceControlView;
      private VoiceRecordPressAndHoldView voiceRecordView;
      private ChatSession chatSession;
      private ChatInfo chatInfo;
      private MessageAdapter messageAdapter;
      private MessageListAdapter messageListAdapter;
      /**
       * True when the last item was visible when the list last went idle, or when the keyboard
       * opened; onDataChanged then jumps to the newest message instead of keeping the position.
       */
      private boolean scrollToBottom;
      private ShareContent shareContent;
      private ChatAbility.AbilityType ability;
      /**
       * Mirrors the "note_draft" preference so the note hint dialog is shown at most once.
       */
      private boolean noteDraftShown = false;

      private TextView checkInCountView;
      private TextView checkInDurationView;
      private TextView checkInRangeView;

      /**
       * Members mentioned in the current input, keyed by member id; a member is added only once,
       * removed when their mention separator is deleted, and the map is cleared when the field
       * becomes empty in a group chat.
       */
      private HashMap<Long, MemberInfo> atMembers = new HashMap<Long, MemberInfo>();
      /**
       * Index just after the '@' the user typed; the member picked in the picker has their name
       * inserted here.
       */
      private int atInsertPosition = 0;

      private TextView cameraButtonLabel;

      /**
       * List size taken just before loadMore; after older messages are prepended, count minus this
       * is the index of the item that was on top before.
       */
      private int historyCount = 0;
      /**
       * Blocks a second daily red-paper request while one is in flight; every callback path resets
       * it.
       */
      private boolean redPaperOpening = false;

  /**
   * Opens with history shown and no ability restriction.
   */
  public static void startWithMember(Context context, MemberInfo memberInfo) {
    startWithMemberAbility(context, memberInfo, null, true);
  }

  public static void startWithMemberAbility(Context context,
      MemberInfo memberInfo, ChatAbility.AbilityType ability, boolean showHistory) {
    // Guest accounts may only chat with official members; any other member sends them to login
    // instead. A null member skips this check and is passed on to getChatInfo.
    if (null != memberInfo) {
      if (!memberInfo.isOfficial() && AppContext.getAccount().isGuest()) {
        LoginActivity.open(context);
        return;
      }
    }
    ChatInfo chatInfo = AppContext.getChatManager().getChatInfo(memberInfo);
    startWithChatInfoAbility(context, chatInfo, ability, showHistory);
  }

  public static void startWithChatInfoAbility(Context context,
      ChatInfo chatInfo, ChatAbility.AbilityType ability, boolean showHistory) {
    // A chat with id 4 also logs a tracking event before the launch.
    if (chatInfo != null && chatInfo.getId() == 4) {
      EventTracker.onEvent(AppConfig.getContext(), "podcast_recommend", "点击精选播客（点击精选播客这条消息）");
    }

    Intent intent = new Intent(context, ChatActivity.class);
    intent.putExtra("chat_info", chatInfo);
    intent.putExtra("show_history", showHistory);
    // No share content is sent from this path, so no confirmation is needed.
    intent.putExtra("confirm", false);
    if (null != ability) {
      intent.putExtra("ability", ability);
    }
    // NEW_TASK lets callers start this screen from a non-Activity context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void startWithGroup(Context context, GroupInfo groupInfo) {
    // Opens with no share content and no confirmation; "show_history" is absent, so initData falls
    // back to true.
    startWithShare(context, AppContext.getChatManager().getChatInfo(groupInfo), null);
  }

  public static void startWithShare(Context context, ChatInfo chatInfo,
                                    ShareContent shareContent) {
    startWithShareConfirm(context, chatInfo, shareContent, false);
  }

  public static void startWithShareConfirm(Context context, ChatInfo chatInfo,
      ShareContent shareContent, boolean needConfirm) {
    if (chatInfo != null && chatInfo.getId() == 4) {
      EventTracker.onEvent(AppConfig.getContext(), "podcast_recommend", "点击精选播客（点击精选播客这条消息）");
    }
    // Unlike startWithChatInfoAbility, sets no "show_history" or "ability" extra, so the screen
    // shows history and has no input restriction.
    Intent intent = new Intent(context, ChatActivity.class);
    intent.putExtra("chat_info", chatInfo);
    intent.putExtra("confirm", needConfirm);
    if (null != shareContent) {
      intent.putExtra("content", shareContent);
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_chat;
  }

  @Override
  protected boolean initData() {
    // The note hint dialog in onEventMainThread shows only while this preference is still false.
    noteDraftShown = AppContext.getPreferences().getBoolean("note_draft", false);

    startTime = System.currentTimeMillis();
    Companion.setCurrentTimestamp(startTime);
    boolean result = false;
    // Both extras are optional; a null ability means every input mode is allowed.
    shareContent = (ShareContent) getIntent().getSerializableExtra("content");
    ability = (ChatAbility.AbilityType) getIntent().getSerializableExtra("ability");

    Serializable serializable = getIntent().getSerializableExtra("chat_info");
    // Returns false when the extra is missing or not a ChatInfo, or when ChatManager has no
    // session for it; chatSession and messageAdapter then stay null, which is why onDestroy checks
    // them.
    if (serializable instanceof ChatInfo) {
      chatInfo = (ChatInfo) serializable;
      ChatInfoUtils.prepare(chatInfo);
      skipNextTextChange = false;

      chatManager = AppContext.getChatManager();
      chatSession = chatManager.getSession(chatInfo);

      if (null != chatSession) {
        // The session reports back through this activity's listener methods until onDestroy clears
        // it.
        chatSession.setListener(this);
        messageAdapter = new MessageAdapter(chatSession, getIntent().getBooleanExtra(
            "show_history", true));
        result = true;
      }
    }
    return result;
  }

  @Override
  protected void getViews() {
    this.messageListView = (ListView) findViewById(R.id.lvMessage);
    this.itemGroupView = findViewById(R.id.viewItemGroup);
    this.inputEdit = (EditText) findViewById(R.id.etInput);
    this.sendButton = (Button) findViewById(R.id.bnSend);
    this.recordButton = (Button) findViewById(R.id.btnRecord);
    this.recordLayout = findViewById(R.id.vgRecord);
    this.addPhotoView = (ImageView) findViewById(R.id.ivAddPhoto);
    this.dailyRedPaperView = (ImageView) findViewById(R.id.imvDailyRedPaper);
    this.voiceControlView = (ImageView) findViewById(R.id.imvVoiceControl);
    this.loadingImage = (ImageView) findViewById(R.id.imvLoading);
    this.dialogueNotifyImage = (ImageView) findViewById(R.id.imvDialogueNotify2);
    this.cameraButtonLabel = (TextView) findViewById(R.id.tvCamera);
    this.photoButtonLabel = (TextView) findViewById(R.id.tvPhoto);
    this.bonusButtonLabel = (TextView) findViewById(R.id.tvBonus);
    this.checkInCountView = (TextView) findViewById(R.id.tvCheckInCount);
    this.checkInDurationView = (TextView) findViewById(R.id.tvCheckInDuration);
    this.checkInRangeView = (TextView) findViewById(R.id.tvCheckInRange);
    this.startDialogueButtonLabel = (TextView) findViewById(R.id.tvStartDialogue);
    this.loadingView = findViewById(R.id.vgLoading);
    this.checkInLayout = findViewById(R.id.vgCheckIn);
    this.checkInDivider = findViewById(R.id.viewCheckInDivider);
    this.voiceRecordView = (VoiceRecordPressAndHoldView) findViewById(R.id.recordView);
  }

  @Override
  protected void initViews() {
    this.loadingView.setVisibility(View.GONE);
    this.loadingImage.startAnimation(LoadingAnimation.create());
    this.addPhotoView.setImageResource(R.drawable.bn_im_add);
    dailyRedPaperView.setVisibility(View.GONE);
    // Group chats hide the transfer entry; INVISIBLE keeps its space in the panel.
    if (ChatType.kGroupChat == chatInfo.getType()) {
      bonusButtonLabel.setVisibility(View.INVISIBLE);

      GroupInfo info = AppContext.getGroupManager().getGroupInfo(chatInfo.getId());
      // A cached group whose id matches is treated as loaded, and the member icon is shown only to
      // members; otherwise a fresh request is made, and group updates then reach onGroupUpdated.
      if (info.getId() == chatInfo.getId()) {
        if (info.isMember()) {
          getMNavBar().setRightImageResource(R.mipmap.group_member);
        }
      } else {
        AppContext.getGroupManager().requestGroupInfo(chatInfo.getId(), true);
      }
      // Check-in stats and the floating daily red paper are only offered in mutex-type groups, and
      // not when the app type is 3.
      if (AppConfig.getAppType() != 3 && info.getType() == ChatType.kMutexGroup.value()) {
        loadCheckInStats(info.getId());
        dailyRedPaperView.setVisibility(View.VISIBLE);
      }
    }
    voiceRecordView.setShowTip(false);

    messageListAdapter = new MessageListAdapter(this, messageAdapter,
        MessageListAdapter.Scene.kInChat);
    messageListAdapter.setOnTouchListener(this);

    // scrollMessageListTo also attaches the list adapter, so this first call both fills the list
    // and jumps to the newest message.
    scrollMessageListTo(messageListAdapter.getCount() - 1, 0);

    inputEdit.addTextChangedListener(new TextWatcher() {
      // start of a deleted "@name\u2005" mention, -1 if none
      private int atPosition = -1;
      // In a group chat, typing a single '@' opens the member picker with request code 1001 and
      // records where the name must go; multi-character inserts such as a picked name do not
      // reopen it.
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        if (!skipNextTextChange && !TextUtils.isEmpty(s) && ChatType.kGroupChat == chatInfo.getType() &&
                before == 0 && count == 1 && '@' == s.charAt(start)) {
          atInsertPosition = start + 1;
          AtMemberListActivity.open(ChatActivity.this, chatInfo.getId(), 1001);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
        if (!skipNextTextChange && !TextUtils.isEmpty(s) &&
                after == 0 && count == 1 && '\u2005' == s.charAt(start)) {
          atPosition = start;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Consumes the one-shot skip set before a programmatic setText.
        if (skipNextTextChange) {
          skipNextTextChange = false;
          return;
        }

        if (!TextUtils.isEmpty(s)) {
          sendButton.setVisibility(View.VISIBLE);
          addPhotoView.setVisibility(View.GONE);

          if (atPosition < 0 || atPosition > s.length()) {
            //do nothing
          } else {
            int end = atPosition;
            atPosition = -1;
            String content = s.subSequence(0, end).toString();
            int pos = content.lastIndexOf("@");
            if (pos >=0 && pos <= end) {
              removeAtMember(content.substring(pos + 1));
              // This delete fires the watcher again; atPosition is already cleared, so that
              // nested call does nothing here.
              inputEdit.getText().delete(pos, end);
            }
          }
        } else {
          // With an empty field, the send button stays only for abilities that allow text.
          if (ability == ChatAbility.AbilityType.kText || ability == ChatAbility.AbilityType.kVoiceAndText) {
            sendButton.setVisibility(View.VISIBLE);
          } else {
            sendButton.setVisibility(View.GONE);
          }

          // The "+" button comes back only when no ability restriction applies; restricted chats
          // keep it hidden.
          if (ability == null) {
            addPhotoView.setVisibility(View.VISIBLE);
          }
          if (ChatType.kGroupChat == chatInfo.getType()) {
            // Emptying the field clears atMembers; deleting a single mention removes only that
            // member.
            atMembers.clear();
          }
        }
        // Re-evaluated after each edit because it depends on whether the "+" button is currently
        // visible.
        if (shouldShowDialogueNotify()) {
          dialogueNotifyImage.setVisibility(View.VISIBLE);
        } else {
          dialogueNotifyImage.setVisibility(View.GONE);
        }
      }
    });

    // The skip flag makes the watcher's afterTextChanged return early for this restore, so the
    // draft is not treated as typed input.
    if (!TextUtils.isEmpty(chatInfo.getDraft())) {
      skipNextTextChange = true;
      inputEdit.setText(chatInfo.getDraft());
    }

    // Typing closes the extra-items panel; returning false lets the EditText still take the touch
    // and focus.
    inputEdit.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        itemGroupView.setVisibility(View.GONE);
        return false;
      }
    });

    // Share content is sent as soon as the screen opens, or only after the user confirms the
    // dialog when "confirm" was set.
    if (null != shareContent) {
      if (getIntent().getBooleanExtra("confirm", false)) {
        SDAlertDlg.show(
            getString(R.string.course_servicer_send_course_tip), this,
            new SDAlertDlg.OnAlertListener() {
              @Override
              public void onAlertButtonClick(boolean confirm) {
                if (confirm) {
                  chatSession.sendShareMessage(shareContent.getType(),
                      shareContent.getContent(), shareContent.getExtra(), 1);
                }
              }
            });
      } else {
        chatSession.sendShareMessage(shareContent.getType(),
            shareContent.getContent(), shareContent.getExtra(), 1);
      }
    }
  }

  /**
   * The promotion dot needs the "+" button visible and the promotion never clicked; clicking it
   * stores the flag for good.
   */
  private boolean shouldShowDialogueNotify() {
    return addPhotoView.getVisibility() == View.VISIBLE &&
            !AppContext.getPreferences().getBoolean("has_clicked_dialog_promotion", false);
  }

  @Override
  protected void registerListeners() {
    this.sendButton.setOnClickListener(this);
    this.messageAdapter.addDataChangeListener(this);
    this.messageListView.setOnScrollListener(this);
    this.messageListView.setOnTouchListener(this);
    this.addPhotoView.setOnClickListener(this);
    this.voiceControlView.setOnClickListener(this);
    // Press-and-hold on either the record area or the button is handled by voiceRecordView, which
    // reports progress to onStatusChange.
    this.recordLayout.setOnTouchListener(voiceRecordView);
    this.recordButton.setOnTouchListener(voiceRecordView);
    this.voiceRecordView.setOnStatusChangeListener(this);
    this.photoButtonLabel.setOnClickListener(this);
    this.bonusButtonLabel.setOnClickListener(this);
    this.cameraButtonLabel.setOnClickListener(this);
    this.dailyRedPaperView.setOnClickListener(this);
    this.startDialogueButtonLabel.setOnClickListener(this);
    findViewById(R.id.vgCheckInRank).setOnClickListener(this);

    if (ChatType.kGroupChat == chatInfo.getType()) {
      // Only group chats listen for group updates; onDestroy removes the listener under the same
      // condition.
      AppContext.getGroupManager().addListener(this);
    }

    // App type 3 starts in voice mode; performClick goes through onClick to toggleVoiceInput, and
    // the visibility check stops it from toggling back to text.
    if (AppConfig.getAppType() == 3 && recordLayout.getVisibility() != View.VISIBLE) {
      voiceControlView.performClick();
    }

    // Any ability hides "+". kText hides the voice toggle and shows send, kVoice switches to voice
    // mode and then hides the toggle so text cannot be reached, and kVoiceAndText keeps both modes
    // with send visible.
    if (null != ability) {
      addPhotoView.setVisibility(View.GONE);
      if (ChatAbility.AbilityType.kText == ability) {
        voiceControlView.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
      } else if (ChatAbility.AbilityType.kVoice == ability) {
        if (recordLayout.getVisibility() != View.VISIBLE) {
          voiceControlView.performClick();
        }
        voiceControlView.setVisibility(View.GONE);
      } else if (ChatAbility.AbilityType.kVoiceAndText == ability) {
        sendButton.setVisibility(View.VISIBLE);
      }
    }

    if (shouldShowDialogueNotify()) {
      dialogueNotifyImage.setVisibility(View.VISIBLE);
    } else {
      dialogueNotifyImage.setVisibility(View.GONE);
    }
  }

  @Override
  protected boolean needMonitorKeyboard() {
    return true;
  }

  /**
   * Re-publishes startTime so this screen takes picked-image events again, marks the session
   * visible, cancels its notification (id narrowed to int) and activates it; group chats also
   * refresh the list.
   */
  @Override
  protected void onResume() {
    super.onResume();
    Companion.setCurrentTimestamp(startTime);
    chatSession.setPaused(false);
    chatSession.setHidden(false);
    NotificationHelper.cancel(this, (int) chatSession.getId());
    AppContext.getChatManager().activateSession(chatSession);
    getMNavBar().setLeftText(chatInfo.getTitle(this));
    if (ChatType.kGroupChat == chatInfo.getType()) {
      messageListAdapter.onDataChanged();
    }
  }

  @Override
  protected void onPause() {
    // Marking the session paused and hidden undoes what onResume set.
    super.onPause();
    chatSession.setPaused(true);
    chatSession.setHidden(true);
  }

  /**
   * The null checks cover an initData that failed before the chat info, session or adapter was
   * set.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (chatInfo != null &&
        ChatType.kGroupChat == chatInfo.getType()) {
      AppContext.getGroupManager().removeListener(this);
    }
    if (null != messageAdapter) {
      messageAdapter.removeDataChangeListener(this);
      messageAdapter.release();
    }
    if (chatSession != null) {
      chatSession.setListener(null);
    }
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (R.id.bnSend == i) {
      sendText();
    } else if (R.id.ivAddPhoto == i) {
      // The "+" panel and the soft keyboard are shown alternately: opening one hides the other.
      if (View.GONE == this.itemGroupView.getVisibility()) {
        EventTracker.onEvent(this, "message_tab","点击\"+\"号");
        this.itemGroupView.setVisibility(View.VISIBLE);
        LocaleUtil.hideSoftInput(this);
      } else {
        this.itemGroupView.setVisibility(View.GONE);
        LocaleUtil.showSoftInput(this.inputEdit, this);
      }
    } else if (R.id.imvVoiceControl == i) {
      toggleVoiceInput();
    } else if (R.id.tvPhoto == i) {
      itemGroupView.setVisibility(View.GONE);
      // Uses request code 1000, but onActivityResult handles only 1001; chosen images arrive as a
      // kMessageImageSelected event instead.
      PictureSelectOption option = new PictureSelectOption();
      option.sourceType = PictureSelectOption.PictureSourceType.kChatImage;
      SelectLocalPicturesActivity.open(this, option, 1000);
    } else if (R.id.tvBonus == i) {
      itemGroupView.setVisibility(View.GONE);
      EventTracker.onEvent(this, "message_tab","点击“转账”");
      TransferActivity.open(this, chatSession.getId());
    } else if (R.id.tvCamera == i) {
      itemGroupView.setVisibility(View.GONE);
      PictureSelectOption option = new PictureSelectOption();
      // The camera path takes a single picture; the gallery path leaves maxCount at its default.
      option.maxCount = 1;
      option.sourceType = PictureSelectOption.PictureSourceType.kChatImage;
      option.fromCamera = true;
      SelectLocalPicturesActivity.open(this, option, 1000);
    } else if (v.getId() == R.id.tvStartDialogue) {
      EventTracker.onEvent(this, "Dialogue_Page", "弹窗出现");
      // Storing the click hides the promotion dot now and, through shouldShowDialogueNotify, from
      // then on.
      dialogueNotifyImage.setVisibility(View.GONE);
      AppContext.getPreferences().edit().putBoolean(
              "has_clicked_dialog_promotion", true).apply();
      StartDialogueDialog.show(this, new StartDialogueDialog.OnSendListener() {
        @Override
        public void onSend(boolean isOk, String message) {
          if (isOk && !TextUtils.isEmpty(message)) {
            EventTracker.onEvent(ChatActivity.this, "Dialogue_Page", "发送点击");
            // The dialogue text goes out with whatever mentions are currently in atMembers.
            chatSession.sendTextMessage(atMembers, message, 1);
          }
        }
      });
    } else if (v.getId() == R.id.vgCheckInRank) {
      EventTracker.onEvent(this, "s_chat_group_page", "打卡团排行点击");
      // The rank page address is the base URL with the group id appended.
      WebViewActivity.open(this, PageKey.kCheckInRank.url() + chatInfo.getId());
    } else if (v.getId() == R.id.imvDailyRedPaper) {
      if (chatInfo.getType() != ChatType.kGroupChat) {
        return;
      }
      EventTracker.onEvent(this, "s_chat_group_page", "点击浮层红包");

      final GroupInfo groupInfo = AppContext.getGroupManager().getGroupInfo(chatInfo.getId());
      if (groupInfo == null || groupInfo.getType() != ChatType.kMutexGroup.value()) {
        return;
      }

      // A repeated tap while a request is pending is ignored until one of the callbacks below
      // clears the flag.
      if (redPaperOpening) {
        return;
      }
      redPaperOpening = true;

      // Two requests in a row: the first returns the day's red-paper id and a message, and the
      // second fetches that red paper's details.
      RedPaperApi.requestDailyRedPaper(groupInfo.getId(),
              new RedPaperApi.RedPaperCallback() {
                @Override
                public void onSuccess(final long id, final String message) {
                  CheckInRedPaperApi.instance.requestRedPaperInfo(id, new CheckInRedPaperApi.Callback() {
                    @Override
                    public void onSuccess(RedPaperInfo info) {
                      redPaperOpening = false;
                      // A null info only clears the flag and shows nothing.
                      if (info != null) {
                        showCheckInRedPaper(info.getId(), info.getTitle(),
                                StringUtils.formatAmount(info.getAmount()), true);
                      }
                    }

                    @Override
                    public void onFailure(String error) {
                      redPaperOpening = false;
                      // If the details fail, an unopened dialog shows the first response's message
                      // together with the error.
                      showCheckInRedPaper(id, message, error, false);
                    }
                  });
                }

                @Override
                public void onFailure(String error) {
                  redPaperOpening = false;
                  ToastUtil.show(error);
                }
              });
    }
  }

  /**
   * The detail link opens the red-paper detail page for the given id and logs a tracking event; a
   * click with detail false does nothing.
   */
  private void showCheckInRedPaper(final Long id, final String txt,
                                    final String msg, final boolean open) {
    CheckInRedPaperDialog.show(
            txt, msg, open, this,
            new CheckInRedPaperDialog.OnDetailClickListener() {
              @Override
              public void onDetailClick(boolean detail) {
                if (detail) {
                  CheckInRedPaperDetailActivity.
                          navigator.open(ChatActivity.this, id);
                  EventTracker.onEvent(ChatActivity.this,
                          "s_chat_group_page", "点击跳转红包详情");
                }
              }
            });
  }

  /**
   * Fills the check-in panel only when the group is ranked; otherwise it stays hidden. Failures
   * are shown as a toast.
   */
  private void loadCheckInStats(long groupId) {
    RedPaperApi.requestCheckInStats(groupId,
            new RedPaperApi.CheckInStatsCallback() {
              @Override
              public void onSuccess(boolean ranked, long duration,
                            int count, int range) {
                if (!ranked) {
                  return;
                }
                // Duration is taken as seconds: 5400 gives "1.5", and 400000 gives 111.1 hours,
                // shown as "111" because values of 100 or more drop the decimal.
                float hour = duration / 3600.0f;
                String hourText = hour < 100 ?
                        String.format("%.1f", hour) :
                        Integer.toString((int) hour);
                checkInLayout.setVisibility(View.VISIBLE);
                checkInDivider.setVisibility(View.VISIBLE);
                checkInDurationView.setText(hourText);
                checkInCountView.setText(Integer.toString(count));
                // A range of 0 is shown as "--" instead of a number.
                if (range == 0) {
                  checkInRangeView.setText("--");
                } else {
                  checkInRangeView.setText(Integer.toString(range));
                }
              }

              @Override
              public void onFailure(String error) {
                ToastUtil.show(error);
              }
            });
  }

  /**
   * Switches between voice and text input. Going back to text clears the field, and in a group
   * chat the watcher then also empties atMembers.
   */
  private void toggleVoiceInput() {
    if (recordLayout.getVisibility() == View.GONE) {
      voiceControlView.setImageResource(R.drawable.bg_start_text_message);
      recordLayout.setVisibility(View.VISIBLE);
      inputEdit.setVisibility(View.GONE);
      LocaleUtil.hideSoftInput(this);
    } else {
      voiceControlView.setImageResource(R.drawable.bg_start_voice_message);
      recordLayout.setVisibility(View.GONE);
      inputEdit.setVisibility(View.VISIBLE);
      inputEdit.setText("");
      LocaleUtil.showSoftInput(this.inputEdit, this);
    }
  }

  /**
   * The field is cleared only when sendTextMessage reports success, so a failed send keeps the
   * text; the clearing also empties atMembers in group chats through the watcher.
   */
  private void sendText() {
    String content = inputEdit.getText().toString().toString();
    if (!TextUtils.isEmpty(content)) {
      if (chatSession.sendTextMessage(atMembers, content, 1)) {
        inputEdit.setText("");
      }
    }
  }

  /**
   * Handles events delivered on the main thread; only the matching branch runs for each event
   * type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void onEventMainThread(EventMessage e) {
    super.onEventMainThread(e);
    if (ChatEvent.kMessageStatusUpdate == e.getEventType()) {
      messageListAdapter.notifyDataSetChanged();
    } else if (PictureEvent.kMessageImageSelected == e
        .getEventType() && Companion.getCurrentTimestamp() == startTime) {
      ArrayList<String> picturePaths = (ArrayList<String>) e.getData();
      if (picturePaths != null && picturePaths.size() > 0) {
        for (String path : picturePaths) {
          chatSession.sendImageMessage(path, 1);
        }
      }
    } else if (ChatEvent.kMessageAtMember == e.getEventType()) {
      if (e.getData() instanceof MemberInfo) {
        insertAtMember((MemberInfo) e.getData(), true);
      }
    } else if (ChatEvent.kMessageTranslation == e.getEventType()) {
      messageAdapter.notifyListUpdate();
    } else if (NoteEvent.kDraftCountChanged == e.getEventType()) {
      // Shown once ever: the preference is written and the field set before the dialog appears.
      if (!noteDraftShown) {
        AppContext.getPreferences().edit().putBoolean("note_draft", true).commit();
        noteDraftShown = true;
        SDAlertDlg
            .show(getString(R.string.how_to_check_notes),
                getString(R.string.check_prompt), this,
                new SDAlertDlg.OnAlertListener() {
                  @Override
                  public void onAlertButtonClick(boolean confirm) {
                    if (confirm) {
                      MyNoteListActivity.open(ChatActivity.this);
                    }
                  }
                }).setConfirmText(getString(R.string.check_it_now))
            .setConfirmColor(R.color.main_green).setCancelText(getString(R.string.cancel));
      }
    } else if (VoiceEvent.kComplete == e.getEventType()) {
      // The event data is the message id; playback starts and the message is marked read only if
      // its voice data resolves to a file path.
      String msgId = e.getData().toString();
      MessageAdapter.Item item = messageAdapter.findItem(msgId);
      if (null != item) {
        String voiceFile = new VoiceFileResolver().resolve(item.message.getVoiceData()).getFilePath();
        if (voiceFile != null) {
          VoicePlayer.getInstance().play(this, voiceFile);
          item.message.markAsRead();
        }
      }
    }
  }

  @Override
  public void onKeyboardStateChange(boolean keyboardShowing) {
    // An opening keyboard pins the list to the newest message, and later data changes keep it
    // there.
    if (keyboardShowing) {
      this.scrollToBottom = true;
      scrollMessageListTo(messageListAdapter.getCount() - 1, 0);
    }
  }

  /**
   * Sets the adapter again on every call, then selects the position with a pixel offset from the
   * top, and hides the history loading view.
   */
  private void scrollMessageListTo(int position, int heightOff) {
    Logger.log("scrollMessageListToPosition " + position);
    this.messageListView.setAdapter(this.messageListAdapter);
    this.loadingView.setVisibility(View.GONE);
    this.messageListView.setSelectionFromTop(position, heightOff);
  }

  // 滚动事件监听
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // On idle, remembers whether the last item is visible. At the top it records the count and
    // asks for older messages, and the loading view is shown only if loadMore started a load.
    if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
      scrollToBottom = (messageListView.getLastVisiblePosition() + 1 == messageListView
          .getCount());
      if (view.getFirstVisiblePosition() == 0) {
        historyCount = messageListAdapter.getCount();
        if (messageAdapter.loadMore()) {
          loadingView.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

  }

  /**
   * Example: 20 items, the user reaches the top, and 15 older ones arrive; scrollToBottom is false
   * and loading is visible, so the list selects 35 - 20 = 15, the previous first item, just below
   * the loading view's height.
   */
  @Override
  public void onDataChanged() {
    messageListAdapter.notifyDataSetChanged();
    if (scrollToBottom) {
      scrollMessageListTo(messageListAdapter.getCount() - 1, 0);
    } else {
      if (loadingView.getVisibility() == View.VISIBLE) {
        scrollMessageListTo(messageListAdapter.getCount() - historyCount,
            loadingView.getMeasuredHeight());
      }
    }
  }

  /**
   * While the keyboard or "+" panel is open, the first touch on the list or a message only
   * dismisses them and is consumed; otherwise the touch passes through.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (getMIsKeyboardShowing()
        || View.VISIBLE == itemGroupView.getVisibility()) {
      LocaleUtil.hideSoftInput(this);
      this.itemGroupView.setVisibility(View.GONE);
      return true;
    }
    return false;
  }

  @Override
  public void onStatusChange(VoiceRecordPressAndHoldView.RecordStatus status) {
    Logger.log("status: "+status);
    // kIdle and kRecordSucc both restore the idle label; kRecording and kRecordWaitCancel keep the
    // button pressed with different prompts.
    switch (status) {
      case kIdle:
      case kRecordSucc: {
        recordButton.setText(getString(R.string.hold_to_record));
        recordButton.setPressed(false);
      }
      break;
      case kRecording: {
        recordButton.setText(getString(R.string.release_to_end));
        recordButton.setPressed(true);
      }
      break;
      case kRecordWaitCancel: {
        recordButton.setText(getString(R.string.release_to_cancel));
        recordButton.setPressed(true);
      }
      break;
    }

    // Only a successful recording is sent; a cancel just returns to idle.
    if (VoiceRecordPressAndHoldView.RecordStatus.kRecordSucc == status) {
      sendVoiceMessage();
    }
  }

  private void sendVoiceMessage() {
    // Gives the clip a timestamped ".amr" name in the voice directory, deleting any file already
    // at that path. If the rename fails, the clip is sent from where it was recorded.
    String revisedFile = AppContext.getPathManager().getVoiceDir() + System.currentTimeMillis() + ".amr";
    File revisedFd = new File(revisedFile);
    if (revisedFd.exists()) {
      revisedFd.delete();
    }
    File srcFile = new File(voiceRecordView.getVoicePath());
    if (!srcFile.renameTo(revisedFd)) {
      revisedFile = srcFile.getPath();
    }
    // The duration is taken from the recorder in whole seconds.
    int duration = voiceRecordView.getDurationSecs();
    chatSession.sendVoiceMessage(revisedFile, duration, 1);
  }

  @Override
  protected void onNavBarRightViewClick() {
    if (ChatType.kGroupChat == chatInfo.getType()) {
      // Looks up the group by the session id and opens its info page; in one-to-one chats the
      // right button does nothing.
      GroupInfo groupInfo = AppContext.getGroupManager().getGroupInfo(chatSession.getId());
      GroupInfoActivity.open(this, groupInfo);
    }
  }

  @Override
  public void onGroupUpdated() {
    // A user who is no longer a member loses the member icon and the screen closes; otherwise the
    // icon and the group name in the title are refreshed.
    GroupInfo info = AppContext.getGroupManager().getGroupInfo(chatInfo.getId());
    if (!info.isMember()) {
      getMNavBar().setRightImageResource(0);
      finish();
    } else {
      getMNavBar().setRightImageResource(R.mipmap.group_member);
      getMNavBar().setLeftText(info.getName());
    }
  }

  /**
   * Removes the first mentioned member with this exact name and returns at once, so with duplicate
   * names only one entry goes. Returning right after the removal also ends the loop over the map's
   * values.
   */
  private void removeAtMember(String name) {
    for (MemberInfo member : atMembers.values()) {
      if (name.equals(member.getName())) {
        atMembers.remove(member.getId());
        return;
      }
    }
  }

  private void insertAtMember(MemberInfo memberInfo, boolean shouldInsert) {
    if (null != memberInfo) {
      if (!atMembers.containsKey(memberInfo.getId())) {
        if (shouldInsert) {
          inputEdit.append("@" + memberInfo.getName() + "\u2005");
        } else {
          inputEdit.getText().insert(atInsertPosition, memberInfo.getName() + "\u2005");
        }
        atMembers.put(memberInfo.getId(), memberInfo);
      } else {
        if (!shouldInsert) {
          inputEdit.getText().delete(atInsertPosition - 1, atInsertPosition);
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (ChatType.kGroupChat == chatInfo.getType()) {
      // Only the member picker result (request 1001) in a group chat is handled here.
      if (1001 == requestCode && Activity.RESULT_OK == resultCode) {
        insertAtMember((MemberInfo) data.getSerializableExtra(
            "selected_member_info"), false);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Saves the input through ChatManager every time the screen stops, as an empty string when
    // there is no text.
    String inputText = inputEdit.getText() == null ? "" : inputEdit.getText().toString();
    chatManager.saveDraft(chatSession, inputText);
  }

  @Override
  public void onMessageReceived(ChatMessage chatMessage) {

  }

  @Override
  public void onAtMemberSuccess() {
    EventTracker.onEvent(AppConfig.getContext(), "message_tab","成功@某人");
  }
}
