/*
 * Holds one process-wide teacher profile that extends MemberInfo with prices, counters, feature
 * flags and pictures, all filled from server JSON. On first access the constructor replays the
 * JSON cached in shared preferences through updateFromJson, then registers for account-manager
 * callbacks. refresh requests the profile endpoint and, on success, parses the response, caches it
 * raw, notifies registered ProfileUpdateListeners and posts a privilege-update EventMessage, in
 * that order. reload first resets several counters and drops the cache, then refreshes. Every
 * field lives on the single instance, so any parse call, including parse(JSONObject), overwrites
 * the shared state.
 */
package com.obvalia.talk.profile.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.utils.EventMessage;

import app.common.account.AccountManager;
import app.common.account.AccountManagerProvider;
import app.common.model.CoursePicture;
import app.common.model.MemberInfo;
import app.common.talk.base.dependency.provider.AppInstances;
import app.common.talk.base.rating.RatingScore;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAccountProfile extends MemberInfo implements AccountListener, Serializable,
        AccountManager.Listener {

    protected double price;
    private int count;
    private long duration;
    private double trailPrice;
    private double score;
    private double balance;
    private int curriculumCount;
    private int privilege;
    private int orderCount;
    private int photoCount;
    private int groupCount;
    private int liveCount;
    private int reservedCount;
    private int liveCastCount;
    private int following;
    private int followers;
    private int undealCount;
    private PronounceTestState pronounceTestState;
    private int followingTea;
    private int followingStu;
    private UserTitle userTitle;
    private boolean showReview;
    private boolean showPictureBook;
    private boolean showRecordingTask;
    private boolean showTprVideoTask;
    private boolean showRecordClassTask;
    private boolean canLive;
    private boolean canLessonLive;
    private boolean openVideo;
    private boolean openReserve;
    private boolean official;
    private AutoReply autoReply;
    private boolean denyTrail;

    private int talkedStudentCount;
    private int teacherRegion;
    private long startTeachTime;
    /**
     * These lists are replaced only by a non-empty array in the response; otherwise they keep
     * their old contents.
     */
    private ArrayList<CoursePicture> titlePictures = new ArrayList<>();
    private ArrayList<CoursePicture> countryPictures = new ArrayList<>();
    private ArrayList<RatingScore> sepScores = new ArrayList<>();
    private int idType = 0;
    private String tipsTitle;
    private String tipsAlertTitle;
    private String tipsAlertContent;

    public enum ProfileEvent {
        kServicerPrivilegeUpdate,
    }

    /**
     * Set semantics ignore a second registration of the same listener. The copy-on-write set lets
     * a listener register or unregister while notifyListeners is iterating, without breaking the
     * loop.
     */
    private CopyOnWriteArraySet<AccountListener.ProfileUpdateListener> listeners
            = new CopyOnWriteArraySet<>();

    /**
     * Private, so getInstance is the only way in. The cache is loaded before the instance
     * registers with the account manager, so it starts from the last saved profile.
     */
    private ServerAccountProfile() {
        loadFromCache();
        AppInstances.getAccountManager().addListener(this);
    }

    /**
     * Null removes the cached entry. Otherwise the whole server JSON is stored as one string under
     * the key that loadFromCache reads, so the cache is parsed again by updateFromJson instead of
     * being stored field by field. apply() writes asynchronously.
     */
    private void saveToPreferences(JSONObject jsonObject) {
        SharedPreferences preferences = AppInstances.getPreferences();
        if (null == jsonObject) {
            preferences.edit()
                    .remove("ServicerAccountProfile")
                    .apply();
        } else {
            preferences.edit()
                    .putString("ServicerAccountProfile", jsonObject.toString())
                    .apply();
        }
    }

    /**
     * Resets only part of the state: price, score, following, the flags, the pictures and the user
     * info keep their values. privilege is reset to kAuditDidNotCarried, while updateFromJson
     * falls back to kAuditDidNotPass when the key is missing. Listeners are not notified here.
     */
    private void clear() {
        balance = 0;
        curriculumCount = 0;
        privilege = AuditStatus.kAuditDidNotCarried.getValue();
        orderCount = 0;
        photoCount = 0;
        liveCount = 0;
        liveCastCount = 0;
        followingTea = 0;
        followingStu = 0;
        undealCount = 0;
        teacherRegion = 0;
        startTeachTime = 0;
        idType = 0;
        saveToPreferences(null);
    }

    /**
     * A missing or unparsable cache leaves every field at its default; parse errors are printed
     * and otherwise ignored.
     */
    private void loadFromCache() {
        SharedPreferences preferences = AppInstances.getPreferences();
        String jsonStr = preferences.getString("ServicerAccountProfile", null);
        if (jsonStr == null) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // This runs from the constructor while the listener set is still empty, so the
        // notifyListeners call inside setUserTitle reaches no one.
        updateFromJson(jsonObject);
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ServerAccountProfile instance;

    public static ServerAccountProfile getInstance() {
        if (null == instance) {
            synchronized (ServerAccountProfile.class) {
                if (null == instance) {
                    instance = new ServerAccountProfile();
                }
            }
        }
        return instance;
    }

    /**
     * Sent after the listeners are notified on each successful refresh; the message carries
     * kServicerPrivilegeUpdate.
     */
    private void postUpdateEvent() {
        EventMessage eventMessage = new EventMessage(ProfileEvent.kServicerPrivilegeUpdate);
        j.a.a.c.b().i(eventMessage);
    }

    private void notifyListeners() {
        for (AccountListener.ProfileUpdateListener listener : listeners) {
            listener.onProfileUpdate();
        }
    }


    /**
     * Replaces the list only when the array is present and non-empty, so a response without
     * countrypictures keeps the previous pictures. If an element is not an object, the loop stops
     * and the list keeps only the entries parsed before it.
     */
    private void parseCountryPictures(JSONArray countryPicture) {
        if (null != countryPicture && countryPicture.length() > 0) {
            countryPictures.clear();
            try {
                for (int i = 0; i < countryPicture.length(); ++i) {
                    CoursePicture picture = new CoursePicture();
                    picture = picture.parse(countryPicture.getJSONObject(i));
                    countryPictures.add(picture);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the picture lists, the scores are cleared on every call, so a missing sepscores array
     * empties them. Entries that are not objects, or whose parse returns null, are skipped and do
     * not stop the loop.
     */
    private void parseSepScores(JSONObject profileJson) {
        JSONArray array = profileJson.optJSONArray("sepscores");
        sepScores.clear();
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject sepScoreJson = array.optJSONObject(i);
                if (null != sepScoreJson) {
                    RatingScore ratingScore = new RatingScore().parse(sepScoreJson);
                    if (null != ratingScore) {
                        sepScores.add(ratingScore);
                    }
                }
            }
        }
    }

    /**
     * Follows the same rules as parseCountryPictures: an absent or empty array keeps the old list,
     * and a bad element cuts the list short.
     */
    private void parseTitlePictures(JSONArray titlePicture) {
        if (null != titlePicture && titlePicture.length() > 0) {
            titlePictures.clear();
            try {
                for (int i = 0; i < titlePicture.length(); ++i) {
                    CoursePicture picture = new CoursePicture();
                    picture = picture.parse(titlePicture.getJSONObject(i));
                    titlePictures.add(picture);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public double getScore() {
        return score;
    }

    public int getCount() {
        return count;
    }

    /**
     * Divides duration by 3600. For example, 5400 gives 1.5 and "1.5". Values of 100 and above are
     * truncated to whole numbers, so 361800 gives 100.5 and "100". Just under the limit, 359999
     * gives 99.9997, which still takes the one-decimal branch and rounds to "100.0".
     */
    public String getDurationHours() {
        float hour = duration / 3600.0f;
        if (hour < 100) {
            return String.format(Locale.getDefault(), "%.1f", hour);
        } else {
            return Integer.toString((int)hour);
        }
    }

    public boolean isShowPictureBook() {
        return showPictureBook;
    }

    public boolean isShowReview() {
        return showReview;
    }

    public boolean isShowRecordingTask() {
        return showRecordingTask;
    }

    public boolean isShowRecordClassTask() {
        return showRecordClassTask;
    }

    /**
     * Overrides MemberInfo.parse to fill this singleton instead of a new object; the value
     * returned is the shared instance.
     */
    @Override
    public MemberInfo parse(JSONObject jsonObject) {
        updateFromJson(jsonObject);
        return this;
    }

    public boolean isShowTprVideoTask() {
        return showTprVideoTask;
    }

    @Override
    public int getLiveCount() {
        return liveCount;
    }

    @Override
    public double getBalance() {
        return balance;
    }

    public double getTrailPrice() {
        return trailPrice;
    }

    public String getTrailPriceString() {
        String result = String.format(Locale.getDefault(), "%.2f", trailPrice);
        // Drop a single trailing zero, e.g. "1.50" becomes "1.5"
        if (result.endsWith("0")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The local flag changes at once, but the refresh can overwrite it: when the response carries
     * setinfo.openvideo, updateFromJson takes that value.
     */
    public void setOpenVideo(boolean open) {
        openVideo = open;
        refresh();
    }

    public int getReservedCount() {
        return reservedCount;
    }

    public boolean canLive() {
        return canLive;
    }

    public boolean canLessonLive() {
        return canLessonLive;
    }

    public boolean isDenyTrail() {
        return denyTrail;
    }

    public int getLiveCastCount() {
        return liveCastCount;
    }

    public int getFollowing() {
        return following;
    }

    public AutoReply getAutoReply() {
        return autoReply;
    }

    public ArrayList<CoursePicture> getCountryPictures() {
        return countryPictures;
    }

    public int getCurriculumCount() {
        return curriculumCount;
    }

    @Override
    public void refresh() {
        // With no signed-in user (id 0) no request is sent, so after reload the fields keep their
        // cleared values.
        if (AccountManagerProvider.getAccount().getUserId() == 0) {
            return;
        }
        // Only successful responses are handled; on failure nothing changes and no one is
        // notified.
        BaseServerHelper.getInstance().sendJsonRequest("/profile/teacher/me/v2", new JSONObject(), response -> {
            if (response.result.success) {
                // Parsing comes before saving and notifying, so listeners and the event see the
                // new values and the cache matches them.
                updateFromJson(response.result.data);
                saveToPreferences(response.result.data);
                notifyListeners();
                postUpdateEvent();
            }
        });
    }

    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public void unregisterListener(ProfileUpdateListener listener) {
        listeners.remove(listener);
    }

    public int getIdType() {
        return idType;
    }

    public AuditStatus getPrivilege() {
        return AuditStatus.fromValue(privilege);
    }

    @Override
    public void registerListener(ProfileUpdateListener listener) {
        listeners.add(listener);
    }

    public ArrayList<RatingScore> getSepScores() {
        return sepScores;
    }

    @Override
    public int getFollowingStudentCount() {
        return followingStu;
    }

    public long getStartTeachTime() {
        return startTeachTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    // Only regions 0 and 1 are known; anything else falls back to 0
    @TeacherRegion
    public int getTeacherRegion() {
        return teacherRegion == 1 || teacherRegion == 0 ? teacherRegion : 0;
    }

    @Override
    public int getFollowers() { return followers; }

    public int getUndealCount() {
        return undealCount;
    }

    @Override
    public int getFollowingTeacherCount() { return followingTea; }

    public UserTitle getUserTitle() {
        return userTitle;
    }

    public boolean isOfficial() {
        return official;
    }

    public boolean isOpenReserve() {
        return openReserve;
    }

    public boolean isOpenVideo() {
        return openVideo;
    }


    @Override
    public void notifyProfileUpdate() {
        notifyListeners();
    }

    public int getOrderCount() {
        return orderCount;
    }


    /**
     * Accepts either a wrapper with user_info, whose content goes to MemberInfo.parse, or a flat
     * object that is passed to it whole; the remaining keys are always read from the top level.
     * Missing numbers and booleans fall back to 0 or false, and missing strings to the empty
     * string. The exception is privilege, which falls back to kAuditDidNotPass.
     */
    public ServerAccountProfile updateFromJson(JSONObject jsonObject) {
        if (jsonObject.has("user_info")) {
            super.parse(jsonObject.optJSONObject("user_info"));
        } else {
            super.parse(jsonObject);
        }
        price = jsonObject.optDouble("price", 0.0);
        trailPrice = jsonObject.optDouble("trail_price", 0.0);
        duration = jsonObject.optLong("duration");
        score = jsonObject.optDouble("score", 0.0);
        count = jsonObject.optInt("count");
        following = jsonObject.optInt("following", 0);
        balance = jsonObject.optDouble("balance", 0);
        curriculumCount = jsonObject.optInt("curriculumcn", 0);
        privilege = jsonObject.optInt("privilege2", AuditStatus.kAuditDidNotPass.getValue());
        talkedStudentCount = jsonObject.optInt("talked_std_cnt");
        orderCount = jsonObject.optInt("order_cnt");
        photoCount = jsonObject.optInt("photocn");
        liveCount = jsonObject.optInt("livecn");
        reservedCount = jsonObject.optInt("reservedcn", 0);
        openReserve = jsonObject.optBoolean("isopenreserve", false);
        liveCastCount = jsonObject.optInt("livecastcn");
        canLive = jsonObject.optBoolean("canlive");
        canLessonLive = jsonObject.optBoolean("canlessonlive");
        jsonObject.optBoolean("showtarget");
        jsonObject.optInt("showexternalordercn");
        jsonObject.optBoolean("showexternalorder");
        showReview = jsonObject.optBoolean("showreview");
        showPictureBook = jsonObject.optBoolean("showpicturebook");
        showRecordingTask = jsonObject.optBoolean("showrecordingtask");
        jsonObject.optInt("evalucn", 0);
        JSONObject setInfo = jsonObject.optJSONObject("setinfo");
        groupCount = jsonObject.optInt("groupcn", 0);
        followers = jsonObject.optInt("followers", 0);
        official = jsonObject.optBoolean("isofficial", false);
        // setUserTitle notifies listeners at this point, before the fields below are assigned, so
        // a listener that reacts here can read a mix of new and old values.
        setUserTitle(jsonObject.optJSONObject("usertitle"));
        undealCount = jsonObject.optInt("undealcn");
        pronounceTestState = PronounceTestState.fromValue(jsonObject.optInt("pronounceteststate"));
        followingTea = jsonObject.optInt("followingtea");
        followingStu = jsonObject.optInt("followingstu");
        // autoReply is never null after this line; a missing autoreply object leaves its duration
        // at 0 and its url null.
        autoReply = new AutoReply().parse(jsonObject.optJSONObject("autoreply"));
        jsonObject.optLong("teaschoolmodify");

        // Without setinfo, or without openvideo inside it, openVideo keeps its current value
        // instead of resetting to false.
        if (null != setInfo) {
            openVideo = setInfo.optBoolean("openvideo", openVideo);
        }

        parseSepScores(jsonObject);
        parseTitlePictures(jsonObject.optJSONArray("titlepictures"));
        parseCountryPictures(jsonObject.optJSONArray("countrypictures"));
        idType = jsonObject.optInt("idtype", 0);
        teacherRegion = jsonObject.optInt("teacherregion");
        startTeachTime = jsonObject.optLong("startteachtime2", 0);
        showTprVideoTask = jsonObject.optBoolean("showtprvideotask", false);
        this.showRecordClassTask = jsonObject.optBoolean("showrecordclasstask", false);
        jsonObject.optBoolean("isprobation", false);
        tipsTitle = jsonObject.optString("tipstitle");
        tipsAlertTitle = jsonObject.optString("tipsalerttitle");
        tipsAlertContent = jsonObject.optString("tipsalertcontent");
        denyTrail = jsonObject.optBoolean("denytrail");
        return this;
    }

    @Override
    public void reload() {
        clear();
        refresh();
    }

    /**
     * A null object yields a null userTitle, because UserTitle.parse returns null for it. Every
     * call notifies listeners, including the one made from each updateFromJson.
     */
    public void setUserTitle(JSONObject titleObj) {
        userTitle = new UserTitle().parse(titleObj);

        notifyListeners();
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceString() {
        String result = String.format(Locale.getDefault(), "%.2f", price);
        // Drop a single trailing zero, e.g. "1.50" becomes "1.5"
        if (result.endsWith("0")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    public PronounceTestState getPronounceTestState() {
        return pronounceTestState;
    }

    public int getTalkedStudentCount() {
        return talkedStudentCount;
    }

    public String getTipsAlertContent() {
        return tipsAlertContent;
    }

    public String getTipsAlertTitle() {
        return tipsAlertTitle;
    }

    public String getTipsTitle() {
        return tipsTitle;
    }

    /**
     * Source-only marker used on getTeacherRegion; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface TeacherRegion {
    }

    /**
     * Non-static inner class, so each instance holds a reference to the enclosing profile.
     */
    public class UserTitle implements Serializable {
        private String title;
        private int verify;


        public VerifyState getVerifyState() {
            return VerifyState.fromValue(verify);
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns null for a null object, which leaves the caller with no title; missing keys give
         * an empty title and verify 0.
         */
        public UserTitle parse(JSONObject jsonObjectTitle) {
            if (null == jsonObjectTitle) {
                return null;
            }

            title = jsonObjectTitle.optString("title");
            verify = jsonObjectTitle.optInt("verify");

            return this;
        }
    }

    public class AutoReply implements Serializable {
        private int duration;
        private String url;
        /**
         * Unlike UserTitle.parse, this returns itself even for null input, with its fields left at
         * 0 and null.
         */
        public AutoReply parse(JSONObject json) {
            if (null != json) {
                duration = json.optInt("duration");
                url = json.optString("url");
            }
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public String getUrl() {
            return url;
        }

        /**
         * False both for a null url and for the empty string that optString gives when the key is
         * missing.
         */
        public boolean hasUrl(){
            return !TextUtils.isEmpty(url);
        }
    }
}
