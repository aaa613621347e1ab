/*
 * Holds a teacher's profile read from a server reply, on top of the base member data of
 * MemberInfo. parseJson fills the base part from a nested "user_info" object when present, else
 * from the same object. It then reads pricing, counts, follow flags, display fields and the label
 * and score lists; missing numbers become 0 and missing strings empty. applyViews can later
 * overwrite status, duration and label from a UserViews reply. The getters turn raw values into
 * display forms such as rounded scores, trimmed prices, hour text and capped counts.
 */
package com.rendavel.profile.domain;

import android.text.TextUtils;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.profile.Privilege;
import com.obvalia.account.profile.ScoreTeacher;
import com.obvalia.account.profile.UserLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerProfile extends MemberInfo implements Serializable {
    /**
     * Raw status code; getServicerStatus maps it, and unknown codes read as kOnline.
     */
    protected int status;
    protected double price;
    private double assignPrice;
    private PriceType priceType;
    /**
     * Label objects from "ulabels", rebuilt on each parse.
     */
    private ArrayList userLabels = new ArrayList();
    private long startTeachTime;
    private boolean onTrail;
    private boolean isOfficial;
    private int photoCount;
    private int liveCount;
    private int liveCastCount;
    private int playCount;
    private int count;
    /**
     * getDurationHoursText divides this by 3600, so it is read as seconds.
     */
    private long duration;
    private int privilege;
    /**
     * 1 means favorite; any other value reads as not.
     */
    private int favorite;
    private int followers;
    private boolean isFollowed;
    private boolean isFans;
    private boolean isBlack;
    private float score;
    /**
     * Score breakdown entries from "sepscores"; final, so parseScores clears and refills this one
     * list, and getScores hands it out directly.
     */
    private final ArrayList scores = new ArrayList();
    private String opDesc;
    private String userDesc;
    /**
     * Region info kept as JSON text, null when the reply has no "regionInfo" object.
     */
    private String regionInfoJson;
    private int teacherRegion;
    private String teachingAge;
    private String sign;
    private String pendantUrl;
    private String intro;
    private int curriculumCount;
    private int talkedStudentCount = 0;
    private String hat;
    /**
     * Single label from "label" or from applyViews; getLabelText reads its name.
     */
    private UserLabel userLabel;
    private String location;
    private boolean hasBadge;
    /** Whether an icon goes beside the name ("name_icon"). */
    private boolean nameIcon;
    /** The level of the badge ("badge_level"). */
    private int badgeLevel;
    private String courseTag;
    private int courseIconType;
    private String onlineSpecialPrice;
    private String tagImage;
    private String displayId;
    private int gender;
    private boolean fixedTeacher;
    private boolean scoreVisible;
    private String audioUrl;
    private int audioDuration;
    private String subtitle;

    public ServicerProfile() {
    }

    /**
     * Builds through MemberInfo's constructor; the teacher fields stay at their defaults until
     * parseJson or the setters fill them, so priceType is null and scoreVisible false until then.
     */
    public ServicerProfile(MemberInfo memberInfo) {
        super(memberInfo);
    }

    public void setCurriculumCount(int cnt) {
        this.curriculumCount = cnt;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public final void setScore(float score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHat(String hat) {
        this.hat = hat;
    }

    public void setTeachingAge(String teachingAge) {
        this.teachingAge = teachingAge;
    }

    /**
     * A null views object changes nothing; otherwise all three fields are overwritten, including
     * the label with null when the views had none.
     */
    public void applyViews(UserViews views) {
        if (views != null) {
            this.status = views.getStatus();
            this.duration = views.getDuration();
            this.userLabel = views.getLabel();
        }
    }

    public ServicerStatus getServicerStatus() {
        return ServicerStatus.fromValue(this.status);
    }

    public int getTalkedStudentCount() {
        return talkedStudentCount;
    }

    /**
     * Formats with two decimals in the default locale, then drops one trailing zero: 12.50 gives
     * "12.5", 12.00 gives "12.0" and 12.25 stays "12.25". The decimal separator follows the
     * locale.
     */
    public String getAssignPriceText() {
        String price = String.format(Locale.getDefault(), "%.2f", assignPrice);
        // Drop one trailing zero
        return price.endsWith("0") ? price.substring(0, price.length() - 1) : price;
    }

    public String getIntro() {
        return intro;
    }

    public int getCurriculumCount() {
        return curriculumCount;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public boolean isFans() {
        return isFans;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    /**
     * Changes only the in-memory count; the next parseJson replaces it with "followers" from the
     * reply.
     */
    public void decrementFollowers() {
        --this.followers;
    }

    public boolean isFavorite() {
        return this.favorite == 1;
    }

    public boolean isFollowedByMe() {
        return this.isFollowed;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    /**
     * Returns the new count, e.g. 7 becomes and returns 8.
     */
    public int incrementPlayCount() {
        return ++this.playCount;
    }

    public long getDuration() {
        return this.duration;
    }

    /**
     * Builds a new JSONObject from the stored text on every call; text that fails to parse prints
     * a stack trace and returns null.
     */
    public JSONObject getRegionInfo() {
        if (this.regionInfoJson != null) {
            try {
                return new JSONObject(this.regionInfoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean isOnTrail() {
        return this.onTrail;
    }

    /**
     * Empty string, never null, when there is no label or its name is empty.
     */
    public String getLabelText() {
        if (userLabel != null && !TextUtils.isEmpty(userLabel.getName())) {
            return userLabel.getName();
        }
        return "";
    }

    public ArrayList getUserLabels() {
        return this.userLabels;
    }

    public int getLiveCastCount() {
        return this.liveCastCount;
    }

    public String getSign() {
        return this.sign;
    }

    public String getPendantUrl() {
        return this.pendantUrl;
    }

    public String description() {
        return this.userDesc;
    }

    public String getOpDesc() {
        return this.opDesc;
    }

    public int getPhotoCount() {
        return this.photoCount;
    }

    /**
     * Rounds to two decimals: 4.567 becomes 456.7, rounds to 457, and 4.57 is returned.
     */
    public float getScore() {
        return (float) Math.round(this.score * 100.0F) / 100.0F;
    }

    public int getFollowers() {
        return this.followers;
    }

    public ArrayList getScores() {
        return this.scores;
    }

    public String getTeachingAge() {
        return this.teachingAge;
    }

    public int getTeacherRegion() {
        // Only 0 and 1 pass through; any other stored value, such as 2, returns 0.
        return this.teacherRegion != 1 && this.teacherRegion != 0 ? 0 : this.teacherRegion;
    }

    /**
     * Walks userLabels in order and returns the first label whose getName() equals the argument;
     * null when none matches or the list is empty.
     */
    public UserLabel findUserLabel(String group) {
        Iterator iterator = this.userLabels.iterator();

        UserLabel l;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            l = (UserLabel) iterator.next();
        } while (!l.getName().equals(group));

        return l;
    }

    public void incrementFollowers() {
        ++this.followers;
    }

    /**
     * Rebuilds userLabels from "ulabels", skipping entries that are not objects or that parse to
     * null; a missing array leaves the list empty.
     */
    private void parseUserLabels(JSONObject jsonObject) {
        if (userLabels != null) {
            userLabels.clear();
        } else {
            userLabels = new ArrayList();
        }

        JSONArray labels = jsonObject.optJSONArray("ulabels");
        if (labels != null) {
            for (int i = 0; i < labels.length(); ++i) {
                JSONObject labelJson = labels.optJSONObject(i);
                if (labelJson != null) {
                    UserLabel label = (new UserLabel()).parseJson(labelJson);
                    if (label != null) {
                        userLabels.add(label);
                    }
                }
            }
        }
    }

    @Override
    public ServicerProfile parseJson(JSONObject jsonObject) {
        // When "user_info" is present, only that nested object feeds MemberInfo; every field below
        // still comes from the outer object.
        if (jsonObject.has("user_info")) {
            super.parseJson(jsonObject.optJSONObject("user_info"));
        } else {
            super.parseJson(jsonObject);
        }

        this.status = jsonObject.optInt("status");
        this.price = jsonObject.optDouble("price", 0.0);
        this.assignPrice = jsonObject.optDouble("assign_price", 0.0);
        // A missing "price_type" reads as 0 and so becomes kAssignPrice.
        this.priceType = PriceType.fromValue(jsonObject.optInt("price_type"));
        this.duration = jsonObject.optLong("duration");
        // A missing score is 0; getScore rounds the stored float for display.
        this.score = (float) jsonObject.optDouble("score", 0D);
        this.count = jsonObject.optInt("count");
        this.privilege = jsonObject.optInt("privilege2");
        this.photoCount = jsonObject.optInt("photocn");
        this.liveCount = jsonObject.optInt("livecn");
        this.playCount = jsonObject.optInt("playcn", 0);
        this.curriculumCount = jsonObject.optInt("curriculumcn");
        this.liveCastCount = jsonObject.optInt("livecastcn", 0);
        this.talkedStudentCount = jsonObject.optInt("talked_std_cnt");
        this.startTeachTime = jsonObject.optLong("startteachtime2", 0);
        this.onTrail = jsonObject.optBoolean("ontrail");
        this.favorite = jsonObject.optInt("favorite");
        this.isFollowed = jsonObject.optBoolean("isfollowed", false);
        this.followers = jsonObject.optInt("followers", 0);
        this.isFans = jsonObject.optBoolean("isfans", false);
        this.isBlack = jsonObject.optBoolean("isblack", false);
        this.isOfficial = jsonObject.optBoolean("isofficial", false);
        this.opDesc = jsonObject.optString("opdesc");
        this.userDesc = jsonObject.optString("userdesc");
        this.teacherRegion = jsonObject.optInt("teacherregion");
        this.teachingAge = jsonObject.optString("teachingage");
        this.sign = jsonObject.optString("sign");
        this.pendantUrl = jsonObject.optString("pendanturl");
        this.location = jsonObject.optString("location");
        this.hasBadge = jsonObject.optBoolean("hasbadge", false);
        this.nameIcon = jsonObject.optBoolean("name_icon", false);
        this.badgeLevel = jsonObject.optInt("badge_level");
        this.courseTag = jsonObject.optString("coursetag");
        this.courseIconType = jsonObject.optInt("courseicontype");
        this.onlineSpecialPrice = jsonObject.optString("online_special_price");
        this.tagImage = jsonObject.optString("tagimage");
        this.displayId = jsonObject.optString("displayid");
        this.gender = jsonObject.optInt("gender");
        this.fixedTeacher = jsonObject.optBoolean("isfixed", false);
        // Defaults to true, unlike the other flags, so a reply without "showscore" leaves the
        // score visible.
        this.scoreVisible = jsonObject.optBoolean("showscore", true);
        this.audioUrl = jsonObject.optString("audio");
        this.audioDuration = jsonObject.optInt("audiodur");
        this.subtitle = jsonObject.optString("subtitle");

        JSONObject json = jsonObject.optJSONObject("regionInfo");
        if (json != null) {
            this.regionInfoJson = json.toString();
        } else {
            this.regionInfoJson = null;
        }

        // The label is replaced only when the reply has one; otherwise the label from an earlier
        // parse or applyViews stays.
        JSONObject labelJson = jsonObject.optJSONObject("label");
        if (labelJson != null) {
            this.userLabel = (new UserLabel()).parseJson(labelJson);
        }

        this.parseUserLabels(jsonObject);
        this.parseScores(jsonObject);
        return this;
    }

    /**
     * A null argument leaves the scores as they were; otherwise they are cleared first, so a reply
     * without "sepscores" empties them. Entries that are not objects or that parse to null are
     * skipped.
     */
    public void parseScores(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray scoreArray = jsonObject.optJSONArray("sepscores");
            this.scores.clear();
            if (scoreArray != null) {
                for (int i = 0; i < scoreArray.length(); ++i) {
                    JSONObject scoreJson = scoreArray.optJSONObject(i);
                    if (scoreJson != null) {
                        ScoreTeacher score = (new ScoreTeacher()).parseJson(scoreJson);
                        if (score != null) {
                            this.scores.add(score);
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows one more than photoCount, capped: 5 gives "6", 98 gives "99", and photoCount 99 makes
     * 100 and shows "99+". A sum of 0 or less, as from -1, gives "0".
     */
    public String getPhotoCountText() {
        int cnt = this.photoCount + 1;
        if (cnt <= 0) {
            return "0";
        } else {
            return cnt > 99 ? "99+" : "" + cnt;
        }
    }

    /** The teacher's place as the list shows it where the country is unknown. */
    public String getLocation() {
        return this.location;
    }

    public boolean hasBadge() {
        return this.hasBadge;
    }

    public boolean hasNameIcon() {
        return this.nameIcon;
    }

    public int badgeLevel() {
        return this.badgeLevel;
    }

    /** The course tag shown under the name in place of the course icon; empty when there is none. */
    public String getCourseTag() {
        return this.courseTag;
    }

    /** The type of the course icon (OnlineConfig's icon URLs); 0 means no icon. */
    public int getCourseIconType() {
        return this.courseIconType;
    }

    /**
     * Any positive type counts as an icon; 0 and negative values do not.
     */
    public boolean hasCourseIcon() {
        return this.courseIconType > 0;
    }

    public double getPrice() {
        return this.price;
    }

    /**
     * Takes whole units only; the long is widened into the double field.
     */
    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * Same trimming as getAssignPriceText: 30.00 shows "30.0".
     */
    public String getPriceText() {
        String price = String.format(Locale.getDefault(), "%.2f", this.price);
        return price.endsWith("0") ? price.substring(0, price.length() - 1) : price;
    }

    public PriceType getPriceType() {
        return this.priceType;
    }

    public Privilege getPrivilege() {
        return Privilege.fromValue(this.privilege);
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Below 100 hours it shows one decimal in the default locale, e.g. 5400 gives "1.5"; from 100
     * hours on it truncates to whole hours, e.g. 362000 gives "100".
     */
    public String getDurationHoursText() {
        float hours = (float) this.duration / 3600.0F;
        return hours < 100.0F ? String.format(Locale.getDefault(), "%.1f", hours) : Integer.toString((int) hours);
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /** The online special price shown in place of the tag picture; empty when there is none. */
    public String getOnlineSpecialPrice() {
        return this.onlineSpecialPrice;
    }

    public void setOnlineSpecialPrice(String onlineSpecialPrice) {
        this.onlineSpecialPrice = onlineSpecialPrice;
    }

    /**
     * A null or empty tag image counts as none.
     */
    public boolean hasTagImage() {
        return !TextUtils.isEmpty(this.tagImage);
    }

    public String getTagImage() {
        return this.tagImage;
    }

    /** The id shown on the profile; the user id when the reply names none. */
    public String getDisplayId() {
        return TextUtils.isEmpty(this.displayId) ? String.valueOf(getId()) : this.displayId;
    }

    /** 1 male, 2 female, 0 not given. */
    public int getGender() {
        return this.gender;
    }

    /** How the profile's title names the teacher. */
    public String getPronoun() {
        return this.gender == 2 ? "her" : "him";
    }

    /** Whether the teacher gives fixed (regular) classes, whose comments the profile shows. */
    public boolean isFixedTeacher() {
        return this.fixedTeacher;
    }

    public boolean isScoreVisible() {
        return this.scoreVisible;
    }

    /** Both follow each other: the teacher follows the user and the user the teacher. */
    public boolean isMutualFollow() {
        return this.isFans && this.isFollowed;
    }

    /** The teacher's voice introduction; empty when there is none. */
    public String getAudioUrl() {
        return this.audioUrl;
    }

    /** Its length in seconds. */
    public int getAudioDuration() {
        return this.audioDuration;
    }

    public String getSubtitle() {
        return this.subtitle;
    }
}
