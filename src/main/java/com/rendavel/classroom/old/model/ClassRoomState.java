/*
 * Parses a reply's "ent" object into a list of per-member UserState entries plus room-wide flags,
 * then answers per-member questions by a linear search on uid. Readers use find, so an unlisted
 * member gets default answers without being added; setters use obtain, which first appends a
 * default entry. setAllClosed updates the room flag and every listed member except the owner. A
 * null reply or a missing "ent" gives an empty state with the field defaults.
 */
package com.rendavel.classroom.old.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The room's state as the tick and room-user replies give it ("ent"): one entry per member (online,
 * video, audio, pen, colour, stars, floating position, lateness, time in the room) and the room's
 * own flags (all microphones closed, AR sticker, white board version and draw state, paint colours).
 * A member the state doesn't list counts as offline, with video and audio open and the pen free.
 */
public class ClassRoomState {

    /**
     * The field defaults match what fromJson uses for missing keys, so an entry made by obtain
     * reads the same as a member whose JSON gives only a uid.
     */
    public static class UserState {
        public long uid;
        public boolean online;
        public boolean openVideo = true;
        public boolean showVideo = true;
        public boolean background;
        public boolean penClosed;
        public boolean audioClosed;
        public int paintColor;
        public int starCount;
        public float locationX;
        public float locationY;
        public int lateMinutes;
        public long elapse;

        static UserState fromJson(JSONObject json) {
            UserState state = new UserState();
            state.uid = json.optLong("uid");
            state.online = json.optBoolean("online");
            // The video and showvideo flags default to true when the key is missing, unlike the
            // other flags.
            state.openVideo = json.optBoolean("video", true);
            state.showVideo = json.optBoolean("showvideo", true);
            state.background = json.optBoolean("background");
            state.penClosed = json.optBoolean("closepaintbrush");
            // The JSON says whether audio is open, so the value is inverted: "audio": false gives
            // audioClosed true, and a missing key gives false.
            state.audioClosed = !json.optBoolean("audio", true);
            state.paintColor = json.optInt("color");
            state.starCount = json.optInt("starcn");
            // locx2 and locy2 are read as doubles and narrowed to float; missing keys give 0.
            state.locationX = (float) json.optDouble("locx2", 0);
            state.locationY = (float) json.optDouble("locy2", 0);
            state.lateMinutes = json.optInt("lateminutes");
            state.elapse = json.optLong("elapse");
            return state;
        }
    }

    private final ArrayList<UserState> userStates = new ArrayList<>();
    private final ArrayList<Integer> paintColors = new ArrayList<>();
    private boolean allClosed;
    private String arName = "";
    private int whiteBoardVersion;
    private String whiteBoardDrawState = "";

    public static ClassRoomState fromJson(JSONObject data) {
        ClassRoomState state = new ClassRoomState();
        // A null reply, or one without an "ent" object, returns the empty state: no members, no
        // colours, and an empty AR name and draw state.
        JSONObject ent = data == null ? null : data.optJSONObject("ent");
        if (ent == null) {
            return state;
        }
        JSONArray users = ent.optJSONArray("users");
        // A missing "users" array adds nothing; entries that aren't objects are skipped, and
        // duplicate uids are kept as separate entries.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user != null) {
                state.userStates.add(UserState.fromJson(user));
            }
        }
        JSONArray colors = ent.optJSONArray("colors");
        for (int i = 0; colors != null && i < colors.length(); i++) {
            // A colour entry that isn't a number becomes 0 through optInt.
            state.paintColors.add(colors.optInt(i));
        }
        state.allClosed = ent.optBoolean("allclosed");
        state.arName = ent.optString("ar");
        state.whiteBoardVersion = ent.optInt("version");
        state.whiteBoardDrawState = ent.optString("drawstate");
        return state;
    }

    /**
     * A linear search that returns the first entry with this uid, or null.
     */
    private UserState find(long uid) {
        for (UserState state : userStates) {
            if (state.uid == uid) {
                return state;
            }
        }
        return null;
    }

    /**
     * Appends a default entry when the uid is absent, so every setter has an entry to write to.
     */
    private UserState obtain(long uid) {
        UserState state = find(uid);
        if (state == null) {
            state = new UserState();
            state.uid = uid;
            userStates.add(state);
        }
        return state;
    }

    /**
     * Returns the live list, so changes made by callers show up in later queries.
     */
    public ArrayList<UserState> getUserStates() {
        return userStates;
    }

    public boolean isUserOnLine(long uid) {
        UserState state = find(uid);
        return state != null && state.online;
    }

    public boolean isOpenVideo(long uid) {
        UserState state = find(uid);
        // An unlisted member counts as having video open, the same as the JSON default.
        return state == null || state.openVideo;
    }

    public boolean isShowVideo(long uid) {
        UserState state = find(uid);
        return state == null || state.showVideo;
    }

    public boolean isBackground(long uid) {
        UserState state = find(uid);
        return state != null && state.background;
    }

    public void setBackground(long uid, boolean background) {
        obtain(uid).background = background;
    }

    public boolean isPenClosed(long uid) {
        UserState state = find(uid);
        return state != null && state.penClosed;
    }

    public void setPaintBrush(long uid, boolean closed) {
        obtain(uid).penClosed = closed;
    }

    public boolean isAudioClosed(long uid) {
        UserState state = find(uid);
        return state != null && state.audioClosed;
    }

    public void muteAudio(long uid, boolean mute) {
        obtain(uid).audioClosed = mute;
    }

    public boolean isAllClosed() {
        return allClosed;
    }

    /** Closes or opens every member's microphone but the owner's. */
    public void setAllClosed(boolean closed, long ownerUid) {
        // Members not yet listed are left untouched, so one added later by obtain starts with
        // audio open even while allClosed is true. Example: closed true with owner 5 closes
        // members 7 and 9 and leaves 5 as it was.
        allClosed = closed;
        for (UserState state : userStates) {
            if (state.uid != ownerUid) {
                state.audioClosed = closed;
            }
        }
    }

    public int getBiggestStarCount() {
        // Starts at 0, so an empty list gives 0.
        int biggest = 0;
        for (UserState state : userStates) {
            biggest = Math.max(biggest, state.starCount);
        }
        return biggest;
    }

    public int getStartCount(long uid) {
        UserState state = find(uid);
        // An unlisted member has 0 stars.
        return state == null ? 0 : state.starCount;
    }

    /** Each member's paint colour, by member id. */
    public HashMap<Long, Integer> getUserColors() {
        HashMap<Long, Integer> colors = new HashMap<>();
        for (UserState state : userStates) {
            // With duplicate uids the later entry wins in this map, while find returns the earlier
            // one.
            colors.put(state.uid, state.paintColor);
        }
        return colors;
    }

    public int getPaintColor(long uid) {
        UserState state = find(uid);
        return state == null ? 0 : state.paintColor;
    }

    public ArrayList<Integer> getPaintColorList() {
        return paintColors;
    }

    public long getSumElapse(long uid) {
        UserState state = find(uid);
        // The elapse value as read from the JSON, or 0 for an unlisted member.
        return state == null ? 0 : state.elapse;
    }

    public int getLateMinutes(long uid) {
        UserState state = find(uid);
        return state == null ? 0 : state.lateMinutes;
    }

    public void setFloatingLocate(long uid, float x, float y) {
        // Creates the member's entry if needed, so the new position shows up in getUserStates.
        UserState state = obtain(uid);
        state.locationX = x;
        state.locationY = y;
    }

    public String getArName() {
        return arName;
    }

    public int getWhiteBoardVersion() {
        return whiteBoardVersion;
    }

    public String getWhiteBoardDrawState() {
        return whiteBoardDrawState;
    }
}
