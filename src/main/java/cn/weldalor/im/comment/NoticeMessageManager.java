package cn.weldalor.im.comment;

import android.os.Handler;
import android.os.Looper;

import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.callbacks.OnMessageUpdateListener;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;

import com.obvalia.account.Account;
import com.obvalia.utils.BaseAccount;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds notice messages newest first in a file per user id. The visible list grows in pages of
 * pageSize.
 */
public class NoticeMessageManager implements BaseAccount.OnUserChangedListener {
   private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
   private final CopyOnWriteArrayList messages = new CopyOnWriteArrayList();
   private final Object saveLock = new Object();
   private volatile boolean saving;
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   private final ExecutorService executor = Executors.newSingleThreadExecutor();
   private Account account;
   private NoticeMessageFilter messageFilter;
   private int unreadCount = 0;
   private final int pageSize = 12;
   private int visibleCount = pageSize;

   private NoticeMessageManager() {
   }

   /**
    * The flag is released in finally, so a failed write does not block later saves.
    */
   private void saveAndRelease() {
      try {
         this.saveMessages();
      } finally {
         synchronized(this.saveLock) {
            this.saving = false;
         }
      }

   }

   private String getStoragePath() {
      // account must be set by setup before any load or save.
      return AppStoragePaths.internalDataDir() + "PodcastCommentMessageManager" + this.account.getUserId() + ".dat";
   }

   public static NoticeMessageManager getInstance() {
      return NoticeMessageManager.SManagerHolder.instance;
   }

   private void loadMessages() {
      // Cleared first so a user switch never mixes in the previous user's messages. With no file
      // or no array, unreadCount and visibleCount keep their old values and no listener is
      // notified.
      this.messages.clear();
      File msgFile = new File(this.getStoragePath());
      JSONObject all = JsonFiles.readObject(msgFile, "GBK");
      if (all != null) {
         JSONArray msgArray = all.optJSONArray("messages");
         if (msgArray != null) {
            for(int i = 0; i < msgArray.length(); ++i) {
               JSONObject item = msgArray.optJSONObject(i);
               if (item != null) {
                  ChatMessage message = (new ChatMessage(ChatType.kNotice)).parse(item);
                  this.messages.add(message);
               }
            }

            this.unreadCount = all.optInt("unread_count");
            // Each load shows one page again.
            this.visibleCount = this.pageSize;
            this.notifyListeners();
         }
      }
   }

   private void notifyListeners() {
      long timestamp = System.currentTimeMillis();

      for (OnMessageUpdateListener listener : (CopyOnWriteArrayList<OnMessageUpdateListener>) this.listeners) {
         listener.onMessageUpdated(timestamp);
      }
   }

   private void scheduleSave() {
      // While a save is in flight, further calls return at once, posting no notification and
      // queuing no write.
      synchronized(this.saveLock) {
         if (this.saving) {
            return;
         }

         this.saving = true;
      }

      this.mainHandler.post(() -> {
         this.notifyListeners();
      });
      this.executor.execute(() -> {
         this.saveAndRelease();
      });
   }

   private void saveMessages() {
      JSONObject root = new JSONObject();
      JSONArray array = new JSONArray();

      try {
         // Writes at most the 200 newest messages, since index 0 is the newest.
         for(int i = 0; i < this.messages.size() && i < 200; ++i) {
            ChatMessage message = (ChatMessage)this.messages.get(i);
            array.put(message.toJson());
         }

         root.put("messages", array);
         root.put("unread_count", this.unreadCount);
      } catch (JSONException e) {
      }

      File file = new File(this.getStoragePath());
      JsonFiles.writeObject(root, file, "GBK");
   }

   public boolean addMessage(ChatMessage message, boolean isNew) {
      if (!this.passesFilter(message)) {
         return false;
      } else {
         // Index 0 keeps the list newest first.
         this.messages.add(0, message);
         if (isNew) {
            ++this.unreadCount;
         }

         this.scheduleSave();
         return true;
      }
   }

   public List getVisibleMessages() {
      int length = this.messages.size();
      // For example, visibleCount 24 with 30 messages gives 24, and with 10 messages gives 10.
      int targetSize = Math.min(this.visibleCount, length);
      if (targetSize <= 0) {
         return new ArrayList();
      } else {
         LogEx.log("list size = " + targetSize);
         // A copy, so later inserts do not shift what the caller holds.
         return new ArrayList(this.messages.subList(0, targetSize));
      }
   }

   public ChatMessage getLatestMessage() {
      return this.messages.isEmpty() ? null : (ChatMessage)this.messages.get(0);
   }

   public int getUnreadCount() {
      return this.unreadCount;
   }

   public boolean hasMoreMessages() {
      return this.messages.size() > this.visibleCount;
   }

   public void setup(Account account, NoticeMessageFilter filter) {
      this.account = account;
      this.messageFilter = filter;
      account.registerOnUserChangedListener(this);
      this.loadMessages();
   }

   public boolean passesFilter(ChatMessage message) {
      if (this.messageFilter == null) {
         // Without a filter every message is rejected.
         return false;
      } else if (this.messageFilter.acceptsType(message.type())) {
         boolean accepted;
         try {
            // Content must parse as a JSON object, otherwise the message is rejected.
            JSONObject extraJson = new JSONObject(message.content());
            accepted = this.messageFilter.acceptsContent(message, extraJson);
         } catch (JSONException e) {
            return false;
         }

         return accepted;
      } else {
         return false;
      }
   }

   public boolean acceptsType(ChatMessageType type) {
      if (this.messageFilter == null) {
         return false;
      } else {
         return this.messageFilter.acceptsType(type);
      }
   }

   public void loadMore() {
      // Each call adds one page: 12, 24, 36.
      this.visibleCount += this.pageSize;
      this.mainHandler.post(() -> {
         this.notifyListeners();
      });
   }

   @Override
   public void onUserChanged() {
      this.loadMessages();
   }

   public void resetVisibleCount() {
      this.visibleCount = this.pageSize;
      this.mainHandler.post(() -> {
         this.notifyListeners();
      });
   }

   public void addListener(OnMessageUpdateListener l) {
      this.listeners.add(l);
   }

   public void clearMessages() {
      this.messages.clear();
      this.scheduleSave();
   }

   public void resetUnreadCount() {
      this.unreadCount = 0;
      // Writes synchronously on the calling thread, outside the saving flag, and notifies no
      // listener.
      this.saveMessages();
   }

   public void markAllAsRead() {
      // Only the currently visible messages are marked.
      List visibles = this.getVisibleMessages();

      for (ChatMessage msg : (List<ChatMessage>) visibles) {
         msg.setMessageReadLocally();
      }

      this.scheduleSave();
   }

   public void removeListener(OnMessageUpdateListener l) {
      this.listeners.remove(l);
   }

   public void markAsRead(ChatMessage msg) {
      msg.setMessageReadLocally();
      this.scheduleSave();
   }

   private static final class SManagerHolder {
      static final NoticeMessageManager instance = new NoticeMessageManager();
   }

   public interface NoticeMessageFilter {
      boolean acceptsType(ChatMessageType type);

      boolean acceptsContent(ChatMessage message, JSONObject content);
   }
}
