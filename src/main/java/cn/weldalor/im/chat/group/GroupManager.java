package cn.weldalor.im.chat.group;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.util.ImServerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches groups by dialog id, fills them from sync results and from /im/group/info (its "ent"), and tells
 * listeners and the messages list when a group changed.
 */
public class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();

    private final Map<Long, Group> groups = new HashMap<>();
    private final Set<Long> requesting = Collections.synchronizedSet(new HashSet<>());
    private final CopyOnWriteArrayList<GroupInfoUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public interface GroupInfoUpdateListener {
        void onGroupInfoUpdate();
    }

    private GroupManager() {
    }

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    public static GroupManager instance() {
        return INSTANCE;
    }

    /**
     * Never null: a group not cached yet comes back empty, with dialog id 0, and is not stored.
     */
    public Group getGroup(long dialogId) {
        synchronized (groups) {
            Group group = groups.get(dialogId);
            return group != null ? group : new Group();
        }
    }

    /**
     * Merges a group's info object (as sync results carry it) into the cached group.
     */
    public void updateGroup(JSONObject info) {
        long dialogId = info.optLong("dialogid");
        if (dialogId == 0) {
            return;
        }
        synchronized (groups) {
            Group group = groups.get(dialogId);
            if (group == null) {
                group = new Group(dialogId);
                groups.put(dialogId, group);
            }
            group.parseInfoJson(info);
        }
        notifyListeners();
    }

    /**
     * One request per dialog id at a time; withMembers asks for the member list too.
     */
    public void requestGroupInfo(long dialogId, boolean withMembers) {
        if (dialogId == 0 || !requesting.add(dialogId)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("dialogid", dialogId);
            params.put("members", withMembers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImServerHelper.getInstance().startPostTaskWithoutTag("/im/group/info", params, task -> {
            requesting.remove(dialogId);
            JSONObject ent = task.result.success ? task.result.data.optJSONObject("ent") : null;
            if (ent == null) {
                return;
            }
            synchronized (groups) {
                Group group = groups.get(dialogId);
                if (group == null) {
                    group = new Group(dialogId);
                    groups.put(dialogId, group);
                }
                group.parseDetailJson(ent);
            }
            notifyListeners();
        });
    }

    /**
     * Refetches a group with its members.
     */
    public void refreshGroup(long dialogId) {
        requestGroupInfo(dialogId, true);
    }

    private interface Change {
        void apply(Group group);
    }

    /**
     * Applies a change the server already accepted to the cached group, if cached, and tells the
     * listeners.
     */
    private void change(long dialogId, Change change) {
        synchronized (groups) {
            Group group = groups.get(dialogId);
            if (group == null) {
                return;
            }
            change.apply(group);
        }
        notifyListeners();
    }

    public void setQuiet(long dialogId, boolean quiet) {
        change(dialogId, group -> group.setQuiet(quiet));
    }

    /**
     * Pins the group (its "fast" flag).
     */
    public void setTop(long dialogId, boolean top) {
        change(dialogId, group -> group.setFast(top));
    }

    public void setJoined(long dialogId, boolean joined) {
        change(dialogId, group -> group.setMember(joined));
    }

    public void setGroupName(long dialogId, String name) {
        change(dialogId, group -> group.setName(name));
    }

    public void setGroupSign(long dialogId, String sign) {
        change(dialogId, group -> group.setSign(sign));
    }

    /**
     * Sends the group's whole admin list; onSuccess runs once the server took it.
     */
    public void setAdmins(long dialogId, ArrayList<Long> adminUids, Runnable onSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("dialogid", dialogId);
            params.put("adminuids", new JSONArray(adminUids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ImServerHelper.getInstance().startPostTaskWithoutTag("/im/group/setadmins", params, task -> {
            if (task.result.success && onSuccess != null) {
                onSuccess.run();
            }
        });
    }

    public void registerGroupInfoUpdateListener(GroupInfoUpdateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterGroupInfoUpdateListener(GroupInfoUpdateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (GroupInfoUpdateListener listener : listeners) {
            listener.onGroupInfoUpdate();
        }
        // The messages list's group rows show the cached group's name and cover.
        ChatManager.instance().notifyListUpdate();
    }
}
