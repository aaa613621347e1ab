/*
 * Holds one post and keeps screens in step with it. parse fills the server fields from one JSON
 * object, and the counter and like mutators change a field and then post the new value to its
 * LiveData. The LiveData getters create each holder lazily, seeded with the field's current value.
 * Holders nobody asked for stay null and posts to them are skipped; being transient, they are also
 * null in a deserialized copy and are made again on the next getter call.
 */
package cn.obvalia.moments.model;

import androidx.lifecycle.MutableLiveData;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.model.RendaVelLink;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One moment (podcast) as the server lists it: the post ("lid", its author "uid", its kind
 * "type"), its "title", "text", "audio", "pictures" or video, its counters and the topic ("label")
 * it belongs to, in the keys PodcastOperation sends.
 * The author's card and the follow state come from elsewhere in the reply and are set afterwards.
 */
public class Podcast implements Serializable {

    /** The kind of post, as the server numbers it. */
    public enum Type {
        /**
         * These numbers are the server's "type" values; fromValue matches on them, not on the
         * ordinal.
         */
        kAudio(1), kVideo(2), kArticle(3), kPictureBook(4);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static Type getDefault() {
            // Used both for a missing "type" and for a number no constant has.
            return kArticle;
        }

        /** An unknown value gives the default kind. */
        public static Type fromValue(int value) {
            // Example: 2 gives kVideo; 9 matches nothing and falls through to kArticle.
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return getDefault();
        }
    }

    private long podcastId;
    private long uid;
    private Type type = Type.getDefault();
    /**
     * Strings start empty; parse refills them with optString, which gives an empty string for a
     * missing key.
     */
    private String title = "";
    private String content = "";
    private String audio = "";
    private int audioDuration;
    /**
     * The same list lives as long as the podcast; parse refills it in place and photos() hands it
     * out, so a caller's changes show here.
     */
    private final ArrayList<InnerPhoto> photos = new ArrayList<>();
    private String videoUrl = "";
    private String videoCoverUrl = "";
    private int videoDuration;
    private int likeCount;
    private boolean like;
    private int replyCount;
    private int playCount;
    private int shareCount;
    private long createTime;
    /**
     * The topic id; the moments lists use it to look up activityName when the reply's own name is
     * empty.
     */
    private long activity;
    private String activityName = "";
    private int status;
    private String route = "";
    /**
     * Kept as JSON text, which serializes with the podcast; getIpRegionInfo parses it on each
     * call.
     */
    private String ipRegionInfo;
    private boolean followed;
    // Screens observe the follow state; not kept when the podcast is serialized.
    private transient MutableLiveData<Boolean> followedStatus;
    // Lists drawn with Compose observe the like state and the counters the same way.
    private transient MutableLiveData<Boolean> likeStatus;
    private transient MutableLiveData<Integer> likeCountStatus;
    private transient MutableLiveData<Integer> shareCountStatus;
    private transient MutableLiveData<Integer> replyCountStatus;
    /**
     * Not filled by parse; the list that read the reply's users sets it, and it stays null when
     * the reply had no card for this uid.
     */
    private MemberInfo memberInfo;
    private RendaVelLink rendaVelLink = new RendaVelLink();

    /** A null object leaves the fields unchanged; returns this so it can be chained. */
    public Podcast parse(JSONObject json) {
        if (json == null) {
            return this;
        }
        podcastId = json.optLong("lid");
        uid = json.optLong("uid");
        // A missing "type" defaults to kArticle's number, so it comes back as kArticle.
        type = Type.fromValue(json.optInt("type", Type.getDefault().value()));
        title = json.optString("title");
        content = json.optString("text");
        audio = json.optString("audio");
        audioDuration = json.optInt("audiolen");
        // Cleared first, so parsing the same object twice does not double the photos.
        photos.clear();
        JSONArray array = json.optJSONArray("pictures");
        // A missing "pictures" leaves the list empty; entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject photo = array.optJSONObject(i);
            if (photo != null) {
                photos.add(new InnerPhoto().parseJson(photo));
            }
        }
        videoUrl = json.optString("video");
        videoCoverUrl = json.optString("videocover");
        videoDuration = json.optInt("videolen");
        likeCount = json.optInt("likecnt");
        like = json.optBoolean("islike");
        replyCount = json.optInt("replycnt");
        playCount = json.optInt("playcnt");
        shareCount = json.optInt("sharecnt");
        createTime = json.optLong("ct");
        activity = json.optLong("label");
        activityName = json.optString("labelname");
        status = json.optInt("status");
        route = json.optString("route");
        JSONObject region = json.optJSONObject("regionInfo");
        // An absent or non-object "regionInfo" stores null, which getIpRegionInfo returns as null.
        ipRegionInfo = region == null ? null : region.toString();
        rendaVelLink = new RendaVelLink().parse(json.optJSONObject("link"));
        return this;
    }

    public long podcastId() {
        return podcastId;
    }

    public long uid() {
        return uid;
    }

    public Type getType() {
        return type;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public String audio() {
        return audio;
    }

    public int audioDuration() {
        return audioDuration;
    }

    public ArrayList<InnerPhoto> photos() {
        return photos;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Posts only if someone asked for likeStatus; otherwise the getter seeds it from the field
     * later.
     */
    public void setIsLike(boolean like) {
        this.like = like;
        post(likeStatus, like);
    }

    public void likeCountIncrease() {
        // Example: 3 likes become 4 and 4 is posted.
        likeCount++;
        post(likeCountStatus, likeCount);
    }

    /** Never below zero. */
    public void likeCountDecrease() {
        // At 0 the count stays 0, yet 0 is still posted so observers stay in step.
        if (likeCount > 0) {
            likeCount--;
        }
        post(likeCountStatus, likeCount);
    }

    public int replyCount() {
        return replyCount;
    }

    public void increaseComment() {
        replyCount++;
        post(replyCountStatus, replyCount);
    }

    /** Never below zero. */
    public void decreaseComment() {
        if (replyCount > 0) {
            replyCount--;
        }
        post(replyCountStatus, replyCount);
    }

    public int playCount() {
        return playCount;
    }

    public void increasePlayCount() {
        // There is no holder for the play count, so nothing is posted.
        playCount++;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void shareCountIncrease() {
        shareCount++;
        post(shareCountStatus, shareCount);
    }

    public long createTime() {
        return createTime;
    }

    /** The id of the topic the post belongs to; 0 for none. */
    public long getActivity() {
        return activity;
    }

    public void setActivity(long activity) {
        this.activity = activity;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /** The review state of the author's own post: 0 waiting, 1 refused. */
    public int getStatus() {
        return status;
    }

    public String getRoute() {
        return route;
    }

    /** Where the post was sent from, or null when the server gave nothing. */
    public JSONObject getIpRegionInfo() {
        if (ipRegionInfo == null) {
            return null;
        }
        try {
            // A fresh object each call; changing it does not change the podcast.
            return new JSONObject(ipRegionInfo);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
        // Same rule as post(): the holder gets the value only once it exists.
        if (followedStatus != null) {
            followedStatus.postValue(followed);
        }
    }

    public MutableLiveData<Boolean> getIsFollowedStatus() {
        if (followedStatus == null) {
            // Seeded from the field, so the first value an observer sees matches isFollowed().
            followedStatus = new MutableLiveData<>(followed);
        }
        return followedStatus;
    }

    /** The link card a share sends into chats. */
    public RendaVelLink getRendaVelLink() {
        return rendaVelLink;
    }

    public MutableLiveData<Boolean> getIsLikeStatus() {
        // Reused once made, so every observer shares one holder per podcast.
        if (likeStatus == null) {
            likeStatus = new MutableLiveData<>(like);
        }
        return likeStatus;
    }

    public MutableLiveData<Integer> getLikeCountStatus() {
        if (likeCountStatus == null) {
            likeCountStatus = new MutableLiveData<>(likeCount);
        }
        return likeCountStatus;
    }

    public MutableLiveData<Integer> getShareCountStatus() {
        if (shareCountStatus == null) {
            shareCountStatus = new MutableLiveData<>(shareCount);
        }
        return shareCountStatus;
    }

    public MutableLiveData<Integer> getReplyCountStatus() {
        if (replyCountStatus == null) {
            replyCountStatus = new MutableLiveData<>(replyCount);
        }
        return replyCountStatus;
    }

    /**
     * postValue hands the value to the main thread, so mutators may run on any thread; several
     * posts before it runs deliver only the last.
     */
    private static <T> void post(MutableLiveData<T> status, T value) {
        if (status != null) {
            status.postValue(value);
        }
    }

    public MemberInfo memberInfo() {
        return memberInfo;
    }

    /**
     * Called after parse by the moments lists with the card found for uid(), or null.
     */
    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }
}
