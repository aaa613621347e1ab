/*
 * Holds one note's fields and fills them either from a server JSON object or from a saved draft;
 * the draft path also sets the draft flag. Both paths fill photos through parsePhotos, which
 * empties the list before adding each JSON object entry. Equality and hash use only noteId, so a
 * draft and a published note with the same number compare equal, and a draft with no id gets 0.
 */
package com.obvalia.note.model;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.note.data.NoteDraft;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One note: a published one from the server (parse) or a local draft (Note(NoteDraft)). Two notes
 * with the same id are equal, so a list can drop a note known only by its id.
 */
public class Note implements Serializable {
    private long noteId;
    private long uid;
    private String title = "";
    private String content = "";
    private long createTime;
    private long updateTime;
    private int playCount;
    private int replyCount;
    private boolean draft;
    /**
     * Final and returned as is by photos(), so any change a caller makes to that list changes this
     * note.
     */
    private final ArrayList<InnerPhoto> photos = new ArrayList<>();
    private MemberInfo memberInfo;
    private RendaVelLink rendavelLink;

    public Note() {
    }

    public Note(long noteId) {
        this.noteId = noteId;
    }

    public Note(NoteDraft noteDraft) {
        draft = true;
        // Each null draft value falls back to 0 or an empty string, so title and content never
        // hold null from this constructor.
        noteId = noteDraft.getDraftId() == null ? 0 : noteDraft.getDraftId();
        title = noteDraft.getTitle() == null ? "" : noteDraft.getTitle();
        content = noteDraft.getContent() == null ? "" : noteDraft.getContent();
        createTime = noteDraft.getCreateTime() == null ? 0 : noteDraft.getCreateTime();
        updateTime = noteDraft.getUpdateTime() == null ? 0 : noteDraft.getUpdateTime();
        try {
            // If the draft's photo text is not a JSON array, the JSONArray constructor throws
            // before parsePhotos runs and the list stays empty.
            parsePhotos(new JSONArray(noteDraft.getPhotos()));
        } catch (Exception ignored) {
            // A draft saved without photos keeps an empty list.
        }
    }

    /** Returns null for a null object. */
    public Note parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing keys read as 0 or an empty string. memberInfo is not touched here, and
        // rendavelLink changes only when a link object is present.
        noteId = json.optLong("id");
        uid = json.optLong("uid");
        title = json.optString("title");
        content = json.optString("content");
        createTime = json.optLong("create_time");
        updateTime = json.optLong("update_time");
        playCount = json.optInt("play_count");
        replyCount = json.optInt("reply_count");
        parsePhotos(json.optJSONArray("photos"));
        JSONObject link = json.optJSONObject("link");
        if (link != null) {
            rendavelLink = new RendaVelLink().parse(link);
        }
        return this;
    }

    private void parsePhotos(JSONArray array) {
        photos.clear();
        // A null array ends the loop at once and leaves the list empty; entries that are not
        // objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject photo = array.optJSONObject(i);
            if (photo != null) {
                photos.add(new InnerPhoto().parseJson(photo));
            }
        }
    }

    public long noteId() {
        return noteId;
    }

    /** The author's id. */
    public long uid() {
        return uid;
    }

    /**
     * Only this object's count changes; no request is made.
     */
    public void increaseComment() {
        replyCount++;
    }

    public void decreaseComment() {
        replyCount--;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public long createTime() {
        return createTime;
    }

    public long updateTime() {
        return updateTime;
    }

    public int playCount() {
        return playCount;
    }

    public int replyCount() {
        return replyCount;
    }

    public boolean isDraft() {
        return draft;
    }

    public ArrayList<InnerPhoto> photos() {
        return photos;
    }

    public MemberInfo memberInfo() {
        return memberInfo;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public RendaVelLink getRendavelLink() {
        return rendavelLink;
    }

    @Override
    public boolean equals(Object o) {
        // The draft flag, title and all other fields are ignored, so Note(5) equals any note with
        // id 5.
        return o instanceof Note && ((Note) o).noteId == noteId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(noteId);
    }
}
