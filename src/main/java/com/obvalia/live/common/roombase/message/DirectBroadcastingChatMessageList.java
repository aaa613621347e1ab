/*
 * Mirrors a Chat into a flat list of message items for display, keeping only text, picture and
 * live-cast alert messages. The list registers itself as the chat's update listener and rebuilds
 * itself on each update, removing duplicates by message ID. Text messages missing from the
 * previous build are passed to an OnAnchorOrAssistantMessageListener when they come from the
 * anchor or from a watched user. The first build runs in the constructor, before any listener can
 * be set. Messages present then are recorded as already seen and are never dispatched.
 */
package com.obvalia.live.common.roombase.message;

import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class DirectBroadcastingChatMessageList extends QueryList<DirectBroadcastingChatMessageList.MessageItem> implements BaseList.OnListUpdateListener {

    private final Chat chat;
    private final long anchorId;
    private final ArrayList<MessageItem> items = new ArrayList<>();
    /**
     * Holds the IDs added in the current build. They are copied into lastMessageIds at the start
     * of the next build to tell new messages from old ones.
     */
    private final HashSet messageIds = new HashSet();
    private HashSet lastMessageIds;
    private ArrayList watchedUserIds;
    private OnAnchorOrAssistantMessageListener messageListener;

    public DirectBroadcastingChatMessageList(Chat chat, long anchorId, ArrayList watchedUserIds) {
        this.chat = chat;
        this.watchedUserIds = watchedUserIds;
        this.anchorId = anchorId;
        chat.registerOnListUpdateListener(this);
        loadChatMessages();
    }

    public enum MessageItemType {
        kTime,
        kTip,
        kMessageSend,
        kMessageReceived
    }

    /**
     * For each text message the anchor branch is checked before the watched-user branch, so an
     * anchor who is also watched triggers only onAnchorMessage. A message the current user sent is
     * reported with that user's cached MemberInfo, and any other message with the sender's peer
     * info.
     */
    private void dispatchMessages(ArrayList<ChatMessage> messages) {
        if (null != messageListener) {
            for (ChatMessage message : messages) {
                if (message.type() != ChatMessageType.kText) {
                    continue;
                }

                MemberInfo info = MemberInfoManager.getInstance().getMemberInfo(AccountImpl.getImpl().getUserId());
                if ((message.isMeSend() && anchorId == AccountImpl.getImpl().getUserId())
                        || message.peerInfo().getId() == anchorId) {
                    messageListener.onAnchorMessage(message.isMeSend() ? info : message.peerInfo(), message);
                } else if (isFromWatchedUser(message)) {
                    messageListener.onAssistantMessage(message.isMeSend() ? info : message.peerInfo(), message);
                }
            }
        }
    }

    /**
     * The userId is boxed to a Long for contains, so only Long entries in the list match. A null
     * list means no one is watched.
     */
    private boolean isWatchedUser(long userId) {
        return null != watchedUserIds && watchedUserIds.contains(userId);
    }

    private boolean isFromWatchedUser(ChatMessage message) {
        long userId = message.isMeSend() ? AccountImpl.getImpl().getUserId() : message.peerInfo().getId();
        return isWatchedUser(userId);
    }

    /**
     * lastMessageIds must be copied before messageIds is cleared, or every message would look new
     * on each rebuild.
     */
    private void loadChatMessages() {
        this.lastMessageIds = new HashSet(this.messageIds);
        this.items.clear();
        this.messageIds.clear();

        // Only the most recent messages are shown when the chat grows large
        int startPos = this.chat.itemCount() > 500 ? this.chat.itemCount() - 499 : 0;
        ArrayList<ChatMessage> newMessages = new ArrayList<>();
        for (int pos = startPos; pos < this.chat.itemCount(); ++pos) {
            ChatMessage message = this.chat.itemAt(pos);
            // Own messages are keyed by local ID and others by server ID. An ID of 0 skips the
            // duplicate check, so every such message is kept. Once any 0 ID was seen in the prior
            // build, later 0-ID messages count as old and are not dispatched.
            long msgId = message.isMeSend() ? message.localId() : message.serverMsgId();
            if ((0L == msgId || !this.messageIds.contains(msgId))) {
                // The ID is recorded before the type filter, so a skipped message type still
                // blocks a later duplicate with the same ID.
                this.messageIds.add(msgId);
                if (!(message.type() == ChatMessageType.kText || message.type() == ChatMessageType.kPicture || message.type() == ChatMessageType.kLiveCastAlert)) {
                    continue;
                }
                // Messages not seen in the previous load are dispatched to the listener
                if (!this.lastMessageIds.contains(msgId)) {
                    newMessages.add(message);
                }
                MessageItem item = new MessageItem();
                item.type = message.isMeSend() ? DirectBroadcastingChatMessageList.MessageItemType.kMessageSend : DirectBroadcastingChatMessageList.MessageItemType.kMessageReceived;
                item.message = message;
                this.items.add(item);
            }
        }
        // Dispatch happens before this list's own listeners are notified, and it runs on every
        // rebuild triggered through onListUpdate.
        dispatchMessages(newMessages);
        this.notifyListUpdate();
    }

    @Override
    protected String getQueryUrlSuffix() {
        // Items come from the chat in loadChatMessages rather than from parsing, so this method
        // and parseItem return null.
        return null;
    }

    @Override
    protected MessageItem parseItem(JSONObject jsonObject) {
        return null;
    }

    @Override
    public MessageItem itemAt(int i) {
        return this.items.get(i);
    }

    @Override
    public int itemCount() {
        return this.items.size();
    }

    public void setMessageListener(OnAnchorOrAssistantMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Only later dispatches are affected, because the current list is not rebuilt.
     */
    public void setWatchedUserIds(ArrayList watchedUserIds) {
        this.watchedUserIds = watchedUserIds;
    }

    @Override
    public void onListUpdate() {
        loadChatMessages();
    }

    /**
     * loadChatMessages fills only type and message, and the adapter reads text for time and tip
     * items.
     */
    public static class MessageItem {
        public String text;
        public MessageItemType type;
        public ChatMessage message;
    }
}
