/*
 * Requests a live room's member list from a caller-supplied URL suffix and turns each returned
 * item into a MemberInfo taken from user records in the response's extension object.
 * parseExtension fills a map of members keyed by id from the "users" array, and parseItem looks up
 * each item's "uid" in that map. A lookup therefore finds only members that parseExtension has
 * already stored.
 */
package com.obvalia.live.common.memberlist;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间用户列表
 */
public class MemberList extends QueryList<MemberInfo> {

    private final String urlSuffix;
    private final long roomId;

    /**
     * Keyed by MemberInfo.getId(); the raw HashMap type is why parseItem must cast what get
     * returns.
     */
    private final HashMap membersById = new HashMap<Long, MemberInfo>();

    @Override
    protected MemberInfo parseItem(JSONObject object) {
        // Returns null when the uid is not in the map; optLong yields 0 when "uid" is absent, so
        // such an item looks up id 0.
        return (MemberInfo) this.membersById.get(object.optLong("uid"));
    }

    public MemberList(String urlSuffix, long roomId) {
        this.urlSuffix = urlSuffix;
        this.roomId = roomId;
    }

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        // The room id goes out as "lid" after whatever fields the base query writes.
        body.put("lid", this.roomId);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return this.urlSuffix;
    }

    @Override
    protected void parseExtension(JSONObject ext) {
        JSONArray users = ext.optJSONArray("users");
        if (users != null && users.length() > 0) {
            for (int i = 0; i < users.length(); ++i) {
                MemberInfo info = new MemberInfo().parseJson(users.optJSONObject(i));
                // A later entry with the same id overwrites the earlier one, so each id maps to
                // one member.
                this.membersById.put(info.getId(), info);
            }
        }
    }
}
