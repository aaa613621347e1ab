/*
 * Holds one group join request: its request id, update time, group and applying user. It converts
 * the request to and from the JSON used by the server and the local cache file.
 */
package cn.weldalor.im.chat.group;

import cn.weldalor.im.base.Group;

import com.obvalia.account.image.MemberInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyMessage implements Serializable {
    private long askId;
    private long updateTime;
    private Group group;
    private MemberInfo user;

    public Group getGroup() {
        return group;
    }

    public long getAskId() {
        return askId;
    }

    public GroupApplyMessage parse(JSONObject jsonObject) {
        // optLong yields 0 for a missing key, so an entry without "askid" is keyed as 0 by the
        // manager.
        askId = jsonObject.optLong("askid");
        updateTime = jsonObject.optLong("ut");
        group = new Group().parseInfoJson(jsonObject.optJSONObject("group"));
        user = new MemberInfo().parseJson(jsonObject.optJSONObject("user"));
        return this;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("askid", askId);
            jsonObject.put("ut", updateTime);
            jsonObject.put("group", group.toInfoJson());
            jsonObject.put("user", user.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public long getTimeMillis() {
        // "ut" is stored in seconds; for ut 1500 this returns 1500000 milliseconds.
        return updateTime * 1000;
    }

    public MemberInfo getUser() {
        return user;
    }
}
