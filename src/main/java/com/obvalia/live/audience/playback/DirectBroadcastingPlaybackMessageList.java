/*
 * Pages replayed chat history from the server and exposes only the messages whose time has been
 * reached by the playback clock. setCurrentTime stores the clock and calls notifyListUpdate, which
 * recomputes the visible count with a binary search over the loaded items, dispatches newly
 * reached text messages to the listener, notifies the base list, and asks for the next page once
 * the loaded history no longer reaches 60 seconds past the clock. User records in each response's
 * "users" array are cached in MemberInfoManager so message senders can be resolved. Every step
 * assumes items are sorted by ascending message time.
 */
package com.obvalia.live.audience.playback;

import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.live.common.roombase.message.DirectBroadcastingChatMessageList;
import com.obvalia.live.common.roombase.message.OnAnchorOrAssistantMessageListener;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播回看时，用于显示回看的文本消息的列表
 */
public class DirectBroadcastingPlaybackMessageList
    extends QueryList<DirectBroadcastingChatMessageList.MessageItem> {

  /**
   * 主播的用户id
   */
  protected long peerId;
  /**
   * Number of leading items with time at or before currentTime; itemCount returns it, so later
   * loaded messages stay hidden.
   */
  private int visibleCount;
  private long currentTime;
  /**
   * Playback time of the last dispatch that found messages; messages at or before it are not
   * dispatched again.
   */
  private long lastShownTime;
  private OnAnchorOrAssistantMessageListener messageListener;

  private final long dialogId;
  private final long lessonId;
  /**
   * Raw list searched with indexOf on an autoboxed long, so a match needs the elements to be Long
   * values.
   */
  private final ArrayList memberIds;

  public DirectBroadcastingPlaybackMessageList(long dialogId, long lessonId, long peerId,
                                               ArrayList memberIds) {
    this.dialogId = dialogId;
    this.lessonId = lessonId;
    this.memberIds = memberIds;

    this.peerId = peerId;

    currentTime = 0;
  }

  @Override
  protected DirectBroadcastingChatMessageList.MessageItem parseItem(JSONObject jsonObject) {

    ChatMessage chatMessage = ChatMessage.fromJson(jsonObject);
    DirectBroadcastingChatMessageList.MessageItem item =
        new DirectBroadcastingChatMessageList.MessageItem();
    // Messages sent by the signed-in user are marked as sent and all others as received.
    item.type = chatMessage.isMeSend() ? DirectBroadcastingChatMessageList.MessageItemType.kMessageSend :
        DirectBroadcastingChatMessageList.MessageItemType.kMessageReceived;
    item.message = chatMessage;

    return item;
  }

  @Override
  protected void parseExtension(JSONObject jsonObject) {
    JSONArray users = jsonObject.optJSONArray("users");
    if (users != null && users.length() > 0) {
      for (int i = 0; i < users.length(); i++) {
        MemberInfo memberInfo = new MemberInfo().parseJson(users.optJSONObject(i));
        MemberInfoManager.getInstance().cacheMemberInfo(memberInfo);
      }
    }
  }

  @Override
  protected void fillQueryBody(JSONObject jsonObject) throws JSONException {
    super.fillQueryBody(jsonObject);
    jsonObject.put("dialogid", dialogId);
    // The lesson id is sent only when it is nonzero; otherwise the query is scoped by dialog id
    // alone.
    if (lessonId != 0) {
      jsonObject.put("lessionid", lessonId);
    }
  }

  @Override
  protected String getQueryUrlSuffix() {
    return "/im/livecast/history/msgs";
  }

  @Override
  public int itemCount() {
    return visibleCount;
  }

  private void dispatchMessages() {
    ArrayList<ChatMessage> messages = new ArrayList<>();
    // Walks back from the newest visible message and stops at the first one already dispatched or
    // still ahead of currentTime. This relies on items being sorted by ascending time.
    for (int i = visibleCount - 1; i >= 0; --i) {
      if (items.get(i).message.time() <= lastShownTime) {
        break;
      }
      if (items.get(i).message.time() <= currentTime) {
        messages.add(items.get(i).message);
      } else {
        break;
      }
    }

    if (!messages.isEmpty()) {
      // The marker becomes the clock rather than the newest message time: at clock 5000 with
      // messages at 4000 and 4500, it is set to 5000, so a later call at 6000 stops at anything up
      // to 5000.
      lastShownTime = currentTime;
    }

    if (messageListener != null) {
      for (ChatMessage msg : messages) {
        if (msg.type() != ChatMessageType.kText) {
          continue;
        }
        // The signed-in user's cached info stands in for the sender whenever the message was sent
        // by that user.
        MemberInfo meMemberInfo = MemberInfoManager.getInstance()
            .getMemberInfo(AccountImpl.getImpl().getUserId());
        // A message counts as the anchor's when the anchor sent it, either as the signed-in user
        // or as the peer; other senders go to the assistant callback only if they are in
        // memberIds.
        if ((msg.isMeSend() && peerId == AccountImpl.getImpl().getUserId()) ||
            msg.peerInfo().getUserId() == peerId) {
          messageListener.onAnchorMessage(msg.isMeSend() ?
              meMemberInfo : msg.peerInfo(), msg);
        } else if (isRelevantMessage(msg)) {
          messageListener.onAssistantMessage(msg.isMeSend() ?
              meMemberInfo : msg.peerInfo(), msg);
        }
      }
    }
  }

  private boolean containsMember(long memberId) {
    return memberIds != null && memberIds.indexOf(memberId) >= 0;
  }

  private boolean isRelevantMessage(ChatMessage message) {
    long memberId = message.isMeSend() ? AccountImpl.getImpl().getUserId() :
        message.peerInfo().getUserId();

    return containsMember(memberId);
  }

  /**
   * Recursive binary search that returns the index of the last item in [first, last] whose time is
   * at or before time, or -1 if even the first item is later. For times [1000, 2000, 2000, 3000]
   * and time 2000, middle is 1 with an equal time, so the scan moves on past index 2 and returns
   * 2.
   */
  private int findIndexByTime(int first, int last, long time) {
    if (items.get(first).message.time() > time) {
      return -1;
    }

    if (items.get(last).message.time() <= time) {
      return last;
    }

    int middle = (int) Math.floor((first + last) / 2);
    // middle equals first only when last is first + 1; first is then at or before time and last is
    // after it, so first is the answer.
    if (middle == first) {
      return middle;
    }

    if (items.get(middle).message.time() > time) {
      return findIndexByTime(first, middle, time);
    } else if (items.get(middle).message.time() < time) {
      return findIndexByTime(middle, last, time);
    }

    // On an exact match, this walks forward so that the last of several equal times is returned.
    for (int i = middle + 1; i <= last; ++i) {
      if (items.get(i).message.time() > time) {
        return i - 1;
      }
    }

    return middle;
  }

  /**
   * 已加载的消息没有覆盖到当前时间之后的60秒时返回true
   */
  private boolean isCaughtUp() {
    if (items.isEmpty()) {
      return true;
    }
    return items.get(items.size() - 1).message.time() <
        currentTime + 60000L;
  }

  public void setMessageListener(OnAnchorOrAssistantMessageListener messageListener) {
    this.messageListener = messageListener;
  }

  /**
   * 更新时间轴，需要更新时间的时候由这边呼叫。
   */
  public void setCurrentTime(long time) {
    currentTime = time;
    notifyListUpdate();
  }

  /**
   * Returns true only when the count changed. With items at [1000, 3000] and time 2000, the search
   * returns 0, so the count becomes 1.
   */
  public boolean updateVisibleCount(long time) {
    int newCount;
    if (items.size() == 0) {
      newCount = 0;
    } else {
      newCount = findIndexByTime(0, items.size() - 1, time) + 1;
    }

    if (newCount == visibleCount) {
      return false;
    }

    visibleCount = newCount;

    return true;
  }

  @Override
  public void notifyListUpdate() {
    updateVisibleCount(currentTime);
    dispatchMessages();
    super.notifyListUpdate();

    // Prefetch rule: the next page is requested while the loaded messages end less than 60 seconds
    // ahead of the clock and the server reports more.
    if (isCaughtUp() && hasMore()) {
      queryMore();
    }
  }
}
