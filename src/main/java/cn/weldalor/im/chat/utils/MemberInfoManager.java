/*
 * Keeps an in-memory cache of member profiles keyed by user id, backed by a GBK-encoded JSON file
 * and filled on demand from the server. A lookup that misses returns a placeholder and starts at
 * most one request per id. Replies go through putMemberInfo, which merges them into the cached
 * object and queues a save. Saves run one at a time on a background thread, and after each write
 * the registered listeners are told on the main thread. The map's monitor guards the map, the
 * saved-id set and the save flag, while requestingIds is synchronized on its own.
 */
package cn.weldalor.im.chat.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.weldalor.im.chat.callbacks.MemberInfoUpdateListener;
import cn.weldalor.im.util.ImServerHelper;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoManager {
    private static volatile MemberInfoManager instance;
    private final HashMap membersById = new HashMap();
    /**
     * Ids whose entries are written to disk: those loaded from the file and those put with
     * needSave true. An entry cached with needSave false stays in memory only, unless its id is
     * already here.
     */
    private final HashSet savedIds;
    /**
     * Ids with a profile request in flight, so repeated misses for one id send a single request.
     */
    private final Set requestingIds;
    /**
     * Set under the map lock when a save task is queued and cleared when that task starts, so a
     * burst of puts queues one task.
     */
    private boolean saveScheduled;
    private volatile MemberInfo serviceMember;
    private final CopyOnWriteArrayList listeners;
    private final Handler mainHandler;
    private final ExecutorService executor;

    public MemberInfoManager() {
        this.requestingIds = Collections.synchronizedSet(new HashSet());
        this.savedIds = new HashSet();
        this.listeners = new CopyOnWriteArrayList();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A single thread, so file writes never overlap and run in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        // The file is read on whichever thread first calls getInstance, before the instance is
        // published.
        this.loadFromFile();
    }

    private String getStoragePath() {
        return AppStoragePaths.internalDataDir() + "MemberInfoManager.dat";
    }

    public static MemberInfoManager getInstance() {
        // The field is volatile, so a thread that sees it non-null also sees a fully constructed
        // manager; the second check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (MemberInfoManager.class) {
                if (instance == null) {
                    instance = new MemberInfoManager();
                }
            }
        }

        return instance;
    }

    private boolean isTeacherRole() {
        return AccountImpl.getImpl().getCategory() == 2;
    }

    private void finishSave() {
        this.notifyListeners();
    }

    /**
     * The flag is cleared under the map lock before the file is written, so a put that arrives
     * during the write schedules another save.
     */
    private void saveThenNotify() {
        synchronized (this.membersById) {
            this.saveScheduled = false;
        }
        this.saveToFile();
        this.mainHandler.post(() -> {
            this.finishSave();
        });
    }

    /**
     * The in-flight mark is cleared whether or not the request succeeded, so a later miss can
     * retry. A successful reply is stored with needSave true, which persists it and notifies
     * listeners after the write.
     */
    private void onUserInfoLoaded(long id, HttpTask task) {
        this.requestingIds.remove(id);
        if (task.result.success) {
            JSONObject userInfo = task.result.data.optJSONObject("user_info");
            if (userInfo != null) {
                MemberInfo memberInfo = new MemberInfo().parseJson(userInfo);
                this.putMemberInfo(memberInfo, true);
            }
        }
    }

    private void loadFromFile() {
        JSONObject root = JsonFiles.readObject(new File(this.getStoragePath()), "GBK");
        // When readObject returns null the cache simply starts empty.
        if (root != null) {
            JSONArray members = root.optJSONArray("members");
            if (members != null) {
                for(int i = 0; i < members.length(); ++i) {
                    JSONObject item = members.optJSONObject(i);
                    if (item != null) {
                        MemberInfo info = new MemberInfo().parseJson(item);
                        this.membersById.put(info.getId(), info);
                        // Everything loaded counts as saved, so the next save writes it back out.
                        this.savedIds.add(info.getId());
                    }
                }
            }
        }

    }

    private void notifyListeners() {
        // The copy-on-write list iterates over a snapshot, so a listener added during this loop is
        // not called in this pass.
        for (MemberInfoUpdateListener listener : (CopyOnWriteArrayList<MemberInfoUpdateListener>) this.listeners) {
            listener.onMemberInfoUpdate();
        }

    }

    private void scheduleSave() {
        if (!this.saveScheduled) {
            this.saveScheduled = true;
            this.executor.execute(() -> {
                this.saveThenNotify();
            });
        }
    }

    private void saveToFile() {
        JSONObject root = new JSONObject();
        JSONArray members = new JSONArray();

        try {
            // Only building the JSON holds the lock; the file write below runs outside it, so puts
            // don't wait on disk I/O.
            synchronized (this.membersById) {
                for (MemberInfo memberInfo : (Collection<MemberInfo>) this.membersById.values()) {
                    if (this.savedIds.contains(memberInfo.getId())) {
                        members.put(memberInfo.toJson());
                    }
                }
            }

            root.put("members", members);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonFiles.writeObject(root, new File(this.getStoragePath()), "GBK");
    }

    private void requestMemberInfo(long id) {
        // Id 0 is never requested. Set.add returns false for an id already in flight, which drops
        // the duplicate request.
        if (0L != id && this.requestingIds.add(id)) {
            JSONObject params = new JSONObject();

            try {
                params.put("user_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ImServerHelper.getInstance().startPostTaskWithoutTag("/profile/stu/other", params, tk -> {
                this.onUserInfoLoaded(id, tk);
            });
        }
    }

    /**
     * Caches without marking the id for saving, so the entry reaches disk only if its id is
     * already in savedIds.
     */
    public void updateMemberInfo(MemberInfo info) {
        this.putMemberInfo(info, false);
    }

    public MemberInfo getMemberInfo(long id) {
        MemberInfo info;
        synchronized (this.membersById) {
            info = (MemberInfo)this.membersById.get(id);
            // A miss returns a fresh placeholder that is not stored, so each call before the reply
            // arrives gets a different object. Callers learn of the loaded profile through the
            // listeners.
            if (info == null) {
                info = new MemberInfo(id);
                this.requestMemberInfo(info.getId());
            }
        }

        return info;
    }

    /**
     * The customer-service account: the first of the online customer-service list once it has
     * loaded; an empty member (id 0) before.
     */
    public MemberInfo getServiceMember() {
        MemberInfo member = serviceMember;
        return member != null ? member : new MemberInfo(0);
    }

    public void setServiceMember(MemberInfo member) {
        serviceMember = member;
    }

    public MemberInfo getSelfInfo() {
        MemberInfo info;
        synchronized (this.membersById) {
            // Keyed by the signed-in user's id; the placeholder takes the role (2 teacher, else 1)
            // as its category. It is stored and refetched while its name is empty.
            info = (MemberInfo)this.membersById.get(AccountImpl.getImpl().getUserId());
            if (info == null) {
                info = new MemberInfo(AccountImpl.getImpl().getUserId(), "", "", "", this.isTeacherRole() ? 2 : 1);
                this.membersById.put(info.getId(), info);
            }

            if (TextUtils.isEmpty(info.getName())) {
                this.requestMemberInfo(info.getId());
            }
        }

        return info;
    }

    public void addListener(MemberInfoUpdateListener l) {
        this.listeners.add(l);
    }

    /**
     * Null is ignored. An existing entry is updated in place rather than replaced, so objects
     * already handed out see the new fields. A save is queued on every non-null put, even when
     * nothing changed.
     */
    public void putMemberInfo(MemberInfo info, boolean needSave) {
        if (info != null) {
            synchronized (this.membersById) {
                if (needSave) {
                    this.savedIds.add(info.getId());
                }

                // 缓存中查找数据
                MemberInfo local = (MemberInfo)this.membersById.get(info.getId());
                if (local != null) {
                    if (!local.isSame(info)) {
                        local.update(info);
                    }
                } else {
                    this.membersById.put(info.getId(), info);
                }

                // Runs under the map lock, which also guards saveScheduled. Example: puts for ids
                // 5 and 6 in quick succession queue one task, and that task writes both.
                this.scheduleSave();
            }

        }
    }

    public void cacheMemberInfo(MemberInfo info) {
        this.putMemberInfo(info, false);
    }
}
