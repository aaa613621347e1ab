/*
 * Keeps a per-user map from chat id to ChatMessageInfo, loaded from and saved to a GBK JSON file
 * named after the user id. getInstance hands out one shared instance and rebuilds it, reloading
 * from disk, whenever the signed-in user id differs from the one it was loaded for.
 */
package cn.weldalor.im.chat;

import com.obvalia.account.AccountImpl;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageOnServer {

    /**
     * Keys are boxed Long chat ids from both load and getOrCreate, so lookups by long match.
     */
    private HashMap infos;
    private static ChatMessageOnServer instance;
    private String loadedUserId;

    public ChatMessageOnServer() {
        infos = new HashMap();
        loadedUserId = String.valueOf(AccountImpl.getImpl().getUserId());
        load();
    }

    private String getFilePath() {
        return AppStoragePaths.internalDataDir()
                + AccountImpl.getImpl().getUserId() + "_chat_server_has_more.dat";
    }

    public static ChatMessageOnServer getInstance() {
        String userId = String.valueOf(AccountImpl.getImpl().getUserId());
        if (null == instance || !userId.equals(instance.loadedUserId)) {
            instance = new ChatMessageOnServer();
        }
        return instance;
    }

    private void load() {
        File file = new File(getFilePath());

        JSONArray jsonArray = JsonFiles.readArray(file, "GBK");
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                ChatMessageInfo info = new ChatMessageInfo();
                info.parseJson(jsonObject);
                // When the file holds duplicate chat ids, the first entry wins.
                if (!infos.containsKey(info.getChatId())) {
                    infos.put(info.getChatId(), info);
                }
            }
        }
    }

    /**
     * A chat seen for the first time is assumed to have more on the server and is saved at once;
     * later setHasMore calls on the returned info are persisted only by the next save.
     */
    public ChatMessageInfo getOrCreate(long id) {
        if (infos.containsKey(id)) {
            return (ChatMessageInfo) infos.get(id);
        } else {
            ChatMessageInfo r = new ChatMessageInfo(id, true);
            infos.put(id, r);
            save();
            return r;
        }
    }

    public void save() {
        JSONArray jsonArray = new JSONArray();

        Iterator iterator = infos.values().iterator();
        while (iterator.hasNext()) {
            ChatMessageInfo info = (ChatMessageInfo) iterator.next();
            jsonArray.put(info.toJson());
        }

        File saveFile = new File(getFilePath());

        JsonFiles.writeArray(jsonArray, saveFile, "GBK");
    }
}
