/*
 * Models a chat group: its info fields, admin ids, member list, membership and a do-not-disturb
 * flag. Data comes in through parseDetailJson, which fills the info via parseInfoJson and then
 * either takes members from the JSON or reloads them from a per-dialog file that saveMembers
 * writes. toDetailJson and toInfoJson produce matching JSON, but without members, so a round trip
 * restores members through the file. Changes to the quiet flag are published through a LiveData so
 * observers see them.
 */
package cn.weldalor.im.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group implements Serializable {
    private String gid;//群id
    private String name;//群名称
    private String sign;//群公告
    private String avatar;//群头像
    private String origAvatar;//群原始头像
    private boolean fast;//是否是快阅聊群
    private int memberCount;//群组成员人数
    private int ctype;//群聊类型
    private boolean isMember;
    private long uid;//群创建者
    private int gtype;//群母标签类型
    private int sType;//子标签
    private boolean shutUp;//全员禁言
    private int vip;//是否是vip
    private String authClassUrl;

    private ArrayList adminUids;//当前群的管理员 id集合
    private ArrayList members;

    /**
     * Transient, so it is rebuilt in readObject; the public LiveData is a read-only view of the
     * same object.
     */
    private transient MutableLiveData<Boolean> quietData = new MutableLiveData<>();
    public transient LiveData<Boolean> quietLiveData = quietData;

    /**
     * 勿扰模式
     */
    private boolean quiet;
    private long dialogId = 0;
    private int activeShadow = 0;

    public Group(long dialogId) {
        this.dialogId = dialogId;
    }

    private void postQuietChange() {
        quietData.postValue(quiet);
    }

    /**
     * Java deserialization does not run field initializers for this class, so without recreating
     * the LiveData here quietData would be null and postQuietChange would throw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        quietData = new MutableLiveData<>();
        quietLiveData = quietData;
    }

    public enum EventType {
        Upgrade,
        Created,
        Quit,
        Dismiss,
        Join,
        Join_Fail
    }

    public Group() {

    }

    /**
     * One file per dialog; for dialogId 42 the path ends in GroupMembers42.bat, appended directly
     * to the data directory string.
     */
    private String getMembersFilePath() {
        return AppStoragePaths.internalDataDir()
                + "GroupMembers" + dialogId + ".bat";
    }

    /**
     * A missing or unreadable file leaves members untouched; the file holds an object with a
     * members array, as saveMembers writes it.
     */
    private void loadMembers() {
        File dstFile = new File(getMembersFilePath());
        JSONObject jsonObject = JsonFiles.readObject(dstFile, "GBK");
        if (null == jsonObject) {
            return;
        }
        JSONArray members = jsonObject.optJSONArray("members");
        parseMembers(members);
    }

    /**
     * A null or empty array keeps the current list, so memberCount becomes the old list's size, or
     * 0 if no list was ever loaded.
     */
    private Group parseMembers(JSONArray jsonArray){
        if (null != jsonArray && jsonArray.length() > 0) {
            members = new ArrayList();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject obj = jsonArray.optJSONObject(i);
                members.add(new MemberInfo().parseJson(obj));
            }
        }

        memberCount = (members != null ? members.size() : 0);
        return this;
    }

    public void setSign(String sign){
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Admin ids are cast to Long, which matches the optLong values parseDetailJson stores. Members
     * are not written, only their count under cn.
     */
    public JSONObject toDetailJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("info", toInfoJson());
        if (null != adminUids) {
            JSONArray admins = new JSONArray();
            for (Long uid : (ArrayList<Long>) adminUids) {
                admins.put(uid);
            }
            jsonObject.put("adminuids", admins);
        }

        jsonObject.put("quiet", quiet);
        jsonObject.put("ismember", isMember);
        jsonObject.put("cn", memberCount);

        return jsonObject;
    }

    /**
     * JSON errors are printed and swallowed, so a partly filled object can be returned.
     */
    public JSONObject toInfoJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("dialogid", dialogId);
            jsonObject.put("uid", uid);
            jsonObject.put("gid", gid);
            jsonObject.put("name", name);
            jsonObject.put("sign", sign);
            jsonObject.put("avatar", avatar);
            jsonObject.put("origavatar", origAvatar);
            jsonObject.put("ctype", ctype);
            jsonObject.put("fast", fast);
            jsonObject.put("gtype", gtype);
            jsonObject.put("sType", sType);
            jsonObject.put("shutup", shutUp);
            jsonObject.put("activeshadow", activeShadow);
            jsonObject.put("vip", vip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public int getCtype() {
        return ctype;
    }

    public String getAvatar(){
        return avatar;
    }

    public boolean isFast() {
        return fast;
    }

    public ArrayList getAdminUids(){
        return adminUids;
    }


    public long getDialogId() {
        return dialogId;
    }

    public boolean isSpecialType(){
        return gtype == 1
                || gtype == 2;
    }

    public boolean isMember() {
        return isMember;
    }

    /**
     * Compares the creator uid with the signed-in account's user id.
     */
    public boolean isOwner(){
        return getUid() == AccountImpl.getImpl().getUserId();
    }


    public String getGid() {
        return gid;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * With no members loaded this returns a fresh empty list on each call, so anything added to it
     * is not kept.
     */
    public ArrayList getMembers() {
        return members == null ? new ArrayList() : members;
    }

    public String getName() {
        return name;
    }

    public long getUid() {
        return uid;
    }

    /**
     * The argument must be non-null. Absent keys keep their current values, except for the two
     * that parseInfoJson resets.
     */
    public Group parseDetailJson(JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("info");
        parseInfoJson(obj);

        JSONArray adminuids = jsonObject.optJSONArray("adminuids");

        if (null != adminuids) {
            adminUids = new ArrayList();
            for (int i = 0; i < adminuids.length(); ++i) {
                adminUids.add(adminuids.optLong(i));
            }
        }

        quiet = jsonObject.optBoolean("quiet", quiet);
        // Without a members key the list comes from the saved file, and then memberCount is
        // overwritten by cn (default 0); the order matters because loadMembers also sets the
        // count.
        if (jsonObject.has("members")) {
            JSONArray jsonArray = jsonObject.optJSONArray("members");
            parseMembers(jsonArray);
        } else {
            loadMembers();
            memberCount = jsonObject.optInt("cn", 0);
        }

        isMember = jsonObject.optBoolean("ismember", isMember);
        authClassUrl = jsonObject.optString("authclassurl", authClassUrl);

        // Publishes quiet even when it is unchanged, so observers get a value after every parse.
        postQuietChange();

        return this;
    }

    /**
     * A null argument changes nothing. Most keys default to the current value, but sType and
     * shutUp fall back to 0 and false when absent.
     */
    public Group parseInfoJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            dialogId = jsonObject.optLong("dialogid", dialogId);
            uid = jsonObject.optLong("uid", uid);
            gid = jsonObject.optString("gid", gid);
            name = jsonObject.optString("name", name);
            sign = jsonObject.optString("sign", sign);
            avatar = jsonObject.optString("avatar", avatar);
            origAvatar = jsonObject.optString("origavatar", origAvatar);
            ctype = jsonObject.optInt("ctype", ctype);
            fast = jsonObject.optBoolean("fast", fast);
            gtype = jsonObject.optInt("gtype", gtype);
            sType = jsonObject.optInt("sType");
            shutUp = jsonObject.optBoolean("shutup");
            activeShadow = jsonObject.optInt("activeshadow", activeShadow);
            vip = jsonObject.optInt("vip", vip);
        }

        return this;
    }

    public boolean isQuiet() {
        return quiet;
    }

    /**
     * Writes an object with a members array, in GBK, to the per-dialog file that loadMembers
     * reads; a null list gives an empty array, and elements must be MemberInfo.
     */
    public void saveMembers() {
        JSONObject obj = new JSONObject();

        try {
            JSONArray members = new JSONArray();
            if (this.members != null) {
                Iterator<MemberInfo> iterator = this.members.iterator();
                while (iterator.hasNext()) {
                    members.put(iterator.next().toJson());
                }
            }
            obj.put("members", members);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonFiles.writeObject(obj, new File(getMembersFilePath()), "GBK");
    }

    public void setFast(boolean fast) {
        this.fast = fast;
    }

    /**
     * The count changes only on a real transition: with 10 members and isMember false,
     * setMember(true) gives 11, and calling it again leaves 11.
     */
    public void setMember(boolean member) {
        if (isMember && !member) {
            memberCount--;
        } else if (!isMember && member) {
            memberCount++;
        }

        isMember = member;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
        postQuietChange();
    }
}
