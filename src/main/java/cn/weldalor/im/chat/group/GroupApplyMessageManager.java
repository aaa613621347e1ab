/*
 * Keeps the current user's pending group join requests in a map keyed by request id, cached as GBK
 * JSON on internal storage and refreshed from the server's ask list. The singleton loads the cache
 * once, when it is first created. addMessage, removeMessage and a server refresh change the map,
 * then scheduleSave posts one main-thread task that writes the file and notifies listeners.
 * getMessageList hands out a sorted copy for display.
 */
package cn.weldalor.im.chat.group;

import android.os.Handler;
import android.os.Looper;

import cn.weldalor.im.util.ImServerHelper;

import com.obvalia.account.AccountImpl;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;
import cn.cydevex.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyMessageManager {
    /**
     * Maps askId to GroupApplyMessage; putting an id that is already present replaces the older
     * request.
     */
    private final HashMap messages;
    private final CopyOnWriteArrayList listeners;
    private boolean loadingFromServer;
    private Handler handler;
    /**
     * Set while a save task is posted, so several changes in a row produce only one write and one
     * notification.
     */
    private boolean saveScheduled;

    private GroupApplyMessageManager() {
        messages = new HashMap();
        listeners = new CopyOnWriteArrayList();
        loadingFromServer = false;
        handler = new Handler(Looper.getMainLooper());
        load();
    }

    /**
     * Per-user cache file, named with the account id read at each call; every save writes here.
     */
    private String userFilePath() {
        return AppStoragePaths.internalDataDir() +
                "GroupApplyMessageManager" + AccountImpl.getImpl().getUserId() + ".dat";
    }

    private String defaultFilePath() {
        return AppStoragePaths.internalDataDir() +
                "GroupApplyMessageManager.dat";
    }

    private static GroupApplyMessageManager instance;
    private static final Object lock = new Object();

    public static GroupApplyMessageManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new GroupApplyMessageManager();
            }
        }
        return instance;
    }

    private void load() {
        // Falls back to the shared default file only when no per-user file exists yet; either way,
        // the next save writes the per-user file.
        if ((new File(userFilePath())).exists()) {
            loadFile(userFilePath());
        } else {
            loadFile(defaultFilePath());
        }
    }

    private void loadFile(String filePath) {
        // A null object, a missing "messages" array or non-object entries end loading early or are
        // skipped, which leaves the map empty or partly filled.
        JSONObject jsonObject = JsonFiles.readObject(new File(filePath), "GBK");

        if (null == jsonObject) {
            return;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("messages");

        if (null == jsonArray) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject iter = jsonArray.optJSONObject(i);

            if (null == iter) {
                continue;
            }

            GroupApplyMessage message = new GroupApplyMessage().parse(iter);
            this.messages.put(message.getAskId(), message);
        }
    }

    private void notifyListeners() {
        // All listeners receive the same timestamp, taken once before the loop. The copy-on-write
        // list lets listeners be added or removed while this loop iterates.
        long updateTime = System.currentTimeMillis();

        for (OnGroupApplyMessageUpdateListener listener
                : (CopyOnWriteArrayList<OnGroupApplyMessageUpdateListener>) listeners) {
            listener.onGroupApplyMessageUpdate(updateTime);
        }
    }

    private void scheduleSave() {
        if (saveScheduled) {
            return;
        }
        saveScheduled = true;

        // The task runs on the main looper after the current task, so all map changes made before
        // then go into one write.
        handler.post(new Runnable() {
            @Override
            public void run() {
                saveToFile();
                notifyListeners();
                saveScheduled = false;
            }
        });
    }

    private void saveToFile() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            for (GroupApplyMessage iter : (Collection<GroupApplyMessage>) messages.values()) {
                jsonArray.put(iter.toJson());
            }

            jsonObject.put("messages", jsonArray);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        JsonFiles.writeObject(jsonObject, new File(userFilePath()), "GBK");
    }

    public void addMessage(GroupApplyMessage message) {
        messages.put(message.getAskId(), message);
        scheduleSave();
    }

    public void removeMessage(GroupApplyMessage message) {
        messages.remove(message.getAskId());
        // After the request is dropped locally, the full list is fetched again; if the server call
        // succeeds, the result replaces the map.
        fetchFromServer();
        scheduleSave();
    }

    public ArrayList getMessageList() {
        ArrayList messageList = new ArrayList();
        for (GroupApplyMessage message : (Collection<GroupApplyMessage>) messages.values()) {
            messageList.add(message);
        }

        // Newest first, by askId descending; ids 5, 9, 7 come back as 9, 7, 5.
        Collections.sort(messageList, new Comparator<GroupApplyMessage>() {

            @Override
            public int compare(GroupApplyMessage msg1, GroupApplyMessage msg2) {
                if (msg1.getAskId() > msg2.getAskId()) {
                    return -1;
                } else if (msg1.getAskId() < msg2.getAskId()) {
                    return 1;
                }
                return 0;
            }
        });
        return messageList;
    }

    public void addListener(OnGroupApplyMessageUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnGroupApplyMessageUpdateListener listener) {
        listeners.remove(listener);
    }

    public interface OnGroupApplyMessageUpdateListener {
        void onGroupApplyMessageUpdate(long timeMillis);
    }

    public void fetchFromServer() {
        // Calls are ignored while a request is in flight; the callback clears the flag first,
        // whether or not the request succeeded.
        if (loadingFromServer) {
            return;
        }
        loadingFromServer = true;

        ImServerHelper.getInstance().startPostTaskWithoutTag(
                "/im/group/asklist", new JSONObject(), new HttpTask.Listener() {
                    @Override
                    public void onTaskFinish(HttpTask task) {
                        loadingFromServer = false;
                        if (task.result.success) {
                            // On success the local list is replaced, not merged. If the reply has
                            // no "asks" array, the map stays empty and that empty state is saved.
                            messages.clear();
                            scheduleSave();
                            JSONArray jsonArray = task.result.data.optJSONArray("asks");


                            if (null == jsonArray) {
                                return;
                            }

                            for (int i = 0; i < jsonArray.length(); ++i) {
                                GroupApplyMessage message = new GroupApplyMessage()
                                        .parse(jsonArray.optJSONObject(i));
                                addMessage(message);
                            }
                        } else {
                            // On failure the map is left unchanged and the server's error message
                            // is shown as a toast.
                            ToastUtil.show(task.result.errMsg());
                        }
                    }
                });
    }

}
