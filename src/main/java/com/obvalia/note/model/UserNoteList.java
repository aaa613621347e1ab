package com.obvalia.note.model;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One member's published notes, page by page. getInstance() is the signed-in member's list, shared
 * by the note screens so a note written or deleted on one shows on the others.
 */
public class UserNoteList extends QueryList<Note> {
    private static UserNoteList instance;
    private final long uid;

    public UserNoteList(long uid) {
        this.uid = uid;
    }

    /** The signed-in member's list; built anew when the account changes. */
    public static synchronized UserNoteList getInstance() {
        long myUid = AccountImpl.getImpl().getUid();
        if (instance == null || instance.uid != myUid) {
            instance = new UserNoteList(myUid);
        }
        return instance;
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/wechat/enjoynote/note/list";
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        if (postData != null) {
            postData.put("uid", uid);
        }
    }

    private MemberInfo author;

    @Override
    protected void parseExtension(JSONObject extension) {
        JSONArray users = extension == null ? null : extension.optJSONArray("users");
        if (users != null && users.length() > 0) {
            author = new MemberInfo().parseJson(users.optJSONObject(0));
        }
    }

    @Override
    protected Note parseItem(JSONObject itemJSON) {
        Note note = new Note().parse(itemJSON);
        if (note != null) {
            note.setMemberInfo(author);
        }
        return note;
    }

    /** A new note goes on top. */
    public void addItem(Note note) {
        items.add(0, note);
        notifyListUpdate();
    }

    /** Puts an edited note in place of the one with its id. */
    public void updateItem(Note note) {
        int index = items.indexOf(note);
        if (index >= 0) {
            items.set(index, note);
            notifyListUpdate();
        }
    }

    public void removeItem(Note note) {
        if (items.remove(note)) {
            notifyListUpdate();
        }
    }
}
