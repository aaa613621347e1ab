/*
 * Routes push-delivered chat messages by type. Notice-type messages go to NoticeMessageManager and
 * may raise a system notification, followed-podcast messages update their chat entry, and badge,
 * coupon and course-level messages go to handlers registered for their type. A single shared
 * instance holds the handler lists and two flags, enabled and paused, that gate notifications
 * through shouldNotify. Handlers must be registered before messages arrive to receive them;
 * handleMessage takes the context and launch activity used to build notification intents.
 */
package cn.weldalor.im.chat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.weldalor.im.chat.callbacks.MessageHandler;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.comment.NoticeMessageManager;
import cn.weldalor.im.util.NotificationBuilder;

import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DependablePushMessageHandler {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DependablePushMessageHandler instance;
    private boolean enabled = true;
    private boolean paused = false;
    /**
     * Keyed by the int value of a message type; a list may hold the same handler more than once.
     */
    private final Map<Integer, List<MessageHandler>> handlers = new HashMap<>();


    private DependablePushMessageHandler() {
    }

    public static DependablePushMessageHandler getInstance() {
        if (instance == null) {
            synchronized (DependablePushMessageHandler.class) {
                if (instance == null) {
                    instance = new DependablePushMessageHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Handlers run in registration order and null entries are skipped; a type with no list does
     * nothing.
     */
    private void dispatchToHandlers(ChatMessage chatMessage) {
        int type = chatMessage.type().getValue();
        List<MessageHandler> handler = handlers.get(type);
        int size = handler == null ? 0 : handler.size();
        for (int i = 0; i < size; i++) {
            MessageHandler handler1 = handler.get(i);
            if (handler1 != null) {
                handler1.onMessage(type, chatMessage);
            }
        }
    }

    /**
     * Any exception while building the intent or notification is swallowed, so a failure means no
     * notification and no error for the caller. notificationId serves as both the notification id
     * and the PendingIntent request code.
     */
    private void showNotification(Context context, Class launchActivityClass,
                                  int notificationIconId,
                                  String appName,
                                  int notificationId,
                                  ChatMessage msg,
                                  String title,
                                  String callBackParam) {
        try {
            PendingIntent resultPendingIntent = null;
            if (!TextUtils.isEmpty(msg.route())) {
                Intent resultIntent = new Intent(context, launchActivityClass);
                // Putting the id in the action makes intents for different ids differ, so their
                // PendingIntents stay separate, and FLAG_UPDATE_CURRENT refreshes the extras for a
                // repeated id.
                resultIntent.setAction("cn.weldalor.im.action.PODCAST_ROUTE." + notificationId);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("route", msg.route());
                bundle.putString("call_back_param", callBackParam);
                resultIntent.putExtras(bundle);

                int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent,
                        pendingFlag);
            } else {
                Intent resultIntent = new Intent(context, launchActivityClass);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Junior builds pass ids parsed from the message content; if the content is not
                // valid JSON the exception is caught and the notification still opens the activity
                // without them.
                if (AppInstanceHelper.getInstance().isJuniorApp() || AppInstanceHelper.getInstance().isJuniorVariant()) {
                    try {
                        if (msg.type() == ChatMessageType.kPodcastCommentMessage
                                || msg.type() == ChatMessageType.kLikeMessage) {
                            resultIntent.putExtra("juniorpodcastId", new JSONObject(msg.content()).optString("lid"));
                        } else if (msg.type() == ChatMessageType.kFollowMessage) {
                            resultIntent.putExtra("junioruserId", new JSONObject(msg.content()).optLong("uid"));
                            resultIntent.putExtra("juniorCate", new JSONObject(msg.content()).optInt("cate"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                resultIntent.putExtra("ActivityType", 2);
                resultIntent.putExtra("call_back_param", callBackParam);

                int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent,
                        pendingFlag);
            }

            new NotificationBuilder(context, notificationId, true)
                    .setSmallIcon(notificationIconId)
                    .setTitle(appName)
                    .setContent(title)
                    .setSound(msg.sound(), false)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(title)
                    .build();
        } catch (Exception e) {

        }
    }

    /**
     * Disabled means never notify; otherwise paused silences only the main process. Example:
     * enabled and paused with mainProcess true gives false, while mainProcess false gives true.
     */
    private boolean shouldNotify(boolean mainProcess) {
        if (!enabled) {
            return false;
        }
        return !mainProcess || !paused;
    }

    /**
     * Only the followed-podcast branch sets info, so the update at the end runs for that type
     * alone, and types that match no branch are ignored. storeInDb gates notifications, handler
     * dispatch and unread counting.
     */
    public void handleMessage(Context context,
                              Class launchActivityClass,
                              boolean mainProcess,
                              int notificationIconId,
                              String appName,
                              ChatManager chatTaskManager,
                              ChatMessage chatMessage,
                              boolean storeInDb) {
        ChatMessage saveMessage = chatMessage;
        ChatInfo info = null;
        // Notices are stored as a new kNotice message built from the incoming one by
        // copyAndDropSource.
        if (NoticeMessageManager.getInstance().acceptsType(chatMessage.type())) {
            saveMessage = new ChatMessage(ChatType.kNotice)
                    .copyAndDropSource(chatMessage);
            NoticeMessageManager.getInstance().addMessage(saveMessage, storeInDb);
            if (storeInDb && !TextUtils.isEmpty(saveMessage.alert())) {
                if (shouldNotify(mainProcess)) {

                    // Every notice uses -10002 as both its notification id and its request code.
                    showNotification(context,
                            launchActivityClass,
                            notificationIconId,
                            appName,
                            -10002,
                            saveMessage,
                            saveMessage.alert(),
                            saveMessage.getCallbackParam());
                }
            }
        } else if (chatMessage.type() == ChatMessageType.kFollowedPodcastMessage) {
            // Records in the key-value store that followed moments exist.
            AppKeyValueStore.putBoolean("has_concerned_moments", true);
            ChatMessage nm = new ChatMessage(ChatType.kNotice)
                    .copyAndDropSource(chatMessage);
            info = chatTaskManager.findChatInfo(nm);
            saveMessage = nm;
        } else if (chatMessage.type() == ChatMessageType.kBadgeGainMessage
                || chatMessage.type() == ChatMessageType.kCouponGainMessage
                || chatMessage.type() == ChatMessageType.kOfficialCourseLevelUpdate) {
            if (storeInDb) {
                dispatchToHandlers(chatMessage);
            }
        }

        if (info != null) {
            info.update(context, saveMessage);
            if (storeInDb) {
                info.incUnreadMessageCount();
            }
        }
    }

    /**
     * Appends, so registering the same handler twice makes it run twice per message.
     */
    public void registerHandler(ChatMessageType type, MessageHandler messageHandler) {
        int t = type.getValue();
        handlers.computeIfAbsent(t, integer -> new ArrayList<>()).add(messageHandler);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores isTop; while it is true, notifications from the main process are suppressed.
     */
    public void setPaused(boolean isTop) {
        paused = isTop;
    }

    /**
     * Removes only the first matching entry; an unknown type or handler is ignored.
     */
    public void unregisterHandler(ChatMessageType type, MessageHandler messageHandler) {
        int t = type.getValue();
        List<MessageHandler> list = handlers.get(t);
        if (list != null) {
            list.remove(messageHandler);
        }
    }
}
