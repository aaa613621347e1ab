/*
 * Holds one comment read from a server JSON object. parse fills the fields in place and returns
 * the same object. The sender and replied member are not part of the JSON; callers set them
 * afterwards, and until then the getters build a MemberInfo from the stored ids. Region info is
 * kept as its JSON string and parsed again on every getRegionInfo call.
 */
package com.obvalia.baselogic.comment;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable{
    private long uid;
    private MemberInfo sender;
    private long cid;
    private long lid;
    private long repliedId;
    private MemberInfo repliedMember;
    private long createTime;
    private String text;
    private String audio;
    private int audioLength;
    /**
     * The same list instance lives for the whole object: parsePhotos clears and refills it, and
     * getPhotos hands it out directly, so callers see later parses.
     */
    private final ArrayList<InnerPhoto> photos = new ArrayList<>();
    private String regionInfo;

    public enum CommentType{
        kUnKnown(0),
        kPictureBookProduct(1),
        kTopic(2),
        kParentSchool(3),
        kMiniCourse(4);

        private final int value;

        CommentType(int value) {
            this.value = value;
        }

        /**
         * Linear scan over all constants; any value with no match, for example 7, yields kUnKnown
         * rather than null.
         */
        public static CommentType fromValue(int v) {
            for (CommentType enumT: CommentType.values()) {
                if (enumT.value == v) {
                    return enumT;
                }
            }
            return kUnKnown;
        }

        public int getValue() {
            return value;
        }
    }

    private void parsePhotos(JSONArray jsArrayPhotos) {
        // A null or empty array leaves photos from an earlier parse untouched; only a non-empty
        // array replaces them.
        if (!(jsArrayPhotos == null || jsArrayPhotos.length() <= 0)) {
            photos.clear();
            try {
                for (int i = 0; i < jsArrayPhotos.length(); i++) {
                    photos.add(new InnerPhoto().parseJson(jsArrayPhotos.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // If element 2 of a four-element array fails to parse, photos 0 and 1 stay in the
                // list and the rest are skipped.
                e.printStackTrace();
            }
        }
    }

    public String getAudioUrl() {
        return audio;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public long getCid() {
        return cid;
    }

    public long getCreateTimeMillis() {
        // createTime is held in seconds and converted to milliseconds here, for example 1500
        // becomes 1500000.
        return createTime * 1000;
    }

    public JSONObject getRegionInfo() {
        try {
            // Returns null both when no region was parsed and when the stored string fails to
            // parse, and builds a fresh object on each call.
            return regionInfo != null ? new JSONObject(regionInfo) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<InnerPhoto> getPhotos() {
        return photos;
    }

    public MemberInfo getSender() {
        // Never returns null; without a set sender it returns a new MemberInfo built from uid on
        // each call.
        return sender == null ? new MemberInfo(uid) : sender;
    }

    /**
     * Missing keys become 0 for numbers and the optString default for strings. A null input
     * returns null and leaves every field unchanged.
     */
    public Comment parse(JSONObject js) {
        if (js == null) {
            return null;
        }
        uid = js.optLong("uid");
        cid = js.optLong("cid");
        lid = js.optLong("lid");
        // The adapter treats a repliedId of 0 as a comment that replies to no one.
        repliedId = js.optLong("replied");
        createTime = js.optLong("ct");
        text = js.optString("text");
        audio = js.optString("audio");
        audioLength = js.optInt("audiolen");
        parsePhotos(js.optJSONArray("image"));

        JSONObject jsRegionInfo = js.optJSONObject("regionInfo");
        if (jsRegionInfo == null) {
            // Cleared explicitly so a reparse without region info doesn't keep the old value.
            regionInfo = null;
        } else {
            regionInfo = jsRegionInfo.toString();
        }
        return this;
    }

    public long getRepliedId() {
        return repliedId;
    }

    public MemberInfo getRepliedMember() {
        // Falls back to a MemberInfo built from repliedId, so it too never returns null.
        return repliedMember == null ? new MemberInfo(getRepliedId()) : repliedMember;
    }

    public void setSender(MemberInfo sender) {
        this.sender = sender;
    }

    public void setRepliedMember(MemberInfo repliedMember) {
        this.repliedMember = repliedMember;
    }

    public String getText() {
        return text;
    }

    public long getUid() {
        return uid;
    }
}
