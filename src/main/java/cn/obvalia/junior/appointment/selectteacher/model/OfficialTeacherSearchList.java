/*
 * Pages through teachers for one course that match a search key, building ServicerProfile objects.
 * parseExtension parses each response's users array into a map keyed by id. parseItem then
 * resolves each list entry by looking up its id in that map. setFilter changes the key and reloads
 * the list.
 */
package cn.obvalia.junior.appointment.selectteacher.model;

import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialTeacherSearchList extends QueryList<ServicerProfile> {
    private final long mCourseId;
    private final static String IS_OFFICIAL = "isofficial";
    private final LongSparseArray<ServicerProfile> mUsers = new LongSparseArray<>();


    public OfficialTeacherSearchList(long courseId) {
        mCourseId = courseId;
        mFilter = "";
    }

    private String mFilter;

    @Override
    protected void fillQueryBody(JSONObject body) throws JSONException {
        super.fillQueryBody(body);
        body.put("kid", mCourseId);
        // mFilter starts as an empty string and is replaced by setFilter.
        body.put("key", mFilter);
    }

    @Nullable
    @Override
    protected ServicerProfile parseItem(JSONObject jsonItem) {
        // Returns null when no profile for this id has been stored from a users array.
        return mUsers.get(jsonItem.optLong("id"));
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/account/search/teacher/kid";
    }


    @Override
    protected void parseExtension(JSONObject jsonItem) {
        JSONArray jsonArray = jsonItem.optJSONArray("users");
        MemberInfo memberInfo;
        if (null != jsonArray && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userJson = jsonArray.optJSONObject(i);
                if (null != userJson) {
                    // Users that lack isofficial get it set to true before parsing, so each
                    // profile from this list counts as official unless the server says otherwise.
                    if (!userJson.has(IS_OFFICIAL)) {
                        try {
                            userJson.put(IS_OFFICIAL, true);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    memberInfo = new ServicerProfile().parseJson(userJson);

                    ((LongSparseArray) mUsers).put(memberInfo.getId(), memberInfo);
                }
            }
        }
    }

    public void setFilter(String filter) {
        mFilter = filter;
        refresh();
    }
}
