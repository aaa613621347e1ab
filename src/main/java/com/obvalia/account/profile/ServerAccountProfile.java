package com.obvalia.account.profile;

import android.text.TextUtils;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountProvider;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务者账号配置信息
 *
 */
public class ServerAccountProfile extends MemberInfo implements IAccountProfile, Serializable, Account.OnMemberInfoUpdateListener {
    /**
     * Volatile makes the double-checked locking in getInstance see a fully constructed profile
     * from any thread.
     */
    private static volatile ServerAccountProfile instance;

    private int count;
    private int following;
    private int followers;
    protected double price;
    private double trailPrice;
    private double score;
    private double balance;
    private int privilege;
    private long duration;
    private UserTitle userTitle;
    private int curriculumCount = 0;
    private boolean official;
    private int talkedStudentCount = 0;
    private int photoCount;
    private int orderCount = 0;
    private int liveCount;
    private int groupCount;
    private int reservedCount;
    private boolean openReserve;
    private int externalOrderCount;
    private int liveCastCount;
    private int evaluationCount;
    private int followingTea;
    private int followingStu;

    private boolean showPictureBook;
    private boolean showPictureBookI18n;
    private boolean showRecordingTask;
    private boolean showTarget;
    private boolean showExternalOrder;
    private boolean showReview;
    private boolean showTprVideoTask;
    private boolean showRecordClassTask;
    private boolean probation;
    private PronounceTestState pronounceTestState;
    private AutoReplyRadio autoReply;
    private boolean openVideo = false;
    private boolean canLive;
    private boolean canLessonLive;
    private long schoolModifyTime = 0;
    private boolean denyTrail;
    private final ArrayList countryPictures = new ArrayList();
    private int idType = 0;
    private int teacherRegion;
    private long startTeachTime;
    private String tipsTitle;
    private String tipsAlertTitle;
    private String tipsAlertContent;
    private JSONObject regionInfo;

    private int undealCount;

    private final ArrayList titlePictures = new ArrayList();
    private final ArrayList separateScores = new ArrayList();
    private final CopyOnWriteArraySet<OnProfileUpdateListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Loads the cache first, then subscribes to member info updates so changes to the base info
     * reach profile listeners.
     */
    private ServerAccountProfile() {
        loadCache();
        AccountProvider.INSTANCE.getAccount().addOnMemberInfoUpdateListener(this);
    }

    public static ServerAccountProfile getInstance() {
        if (instance == null) {
            synchronized (ServerAccountProfile.class) {
                if (instance == null) {
                    instance = new ServerAccountProfile();
                }
            }
        }
        return instance;
    }

    /**
     * Caches the raw server JSON, not a re-serialized state. loadCache replays it through the same
     * parseProfile path.
     */
    private void onProfileResponse(HttpTask task) {
        HttpEngine.Result result = task.result;
        JSONObject json = result.json;

        if (result.success && json != null) {
            parseProfile(json);
            saveCache(json);
            notifyProfileUpdate();
        }
    }

    private void loadCache() {
        // One key is shared by all accounts. clear() removes it.
        String json = AppKeyValueStore.getString("ServicerAccountProfile", null);
        if (json == null) {
            return;
        }
        JSONObject jObj;
        try {
            jObj = new JSONObject(json);
        } catch (JSONException ex) {
            LogEx.log("Unable to parse cached server account profile");
            return;
        }

        parseProfile(jObj);
    }

    /**
     * Resets a subset of fields and deletes the cache without notifying listeners. Fields not
     * listed keep their values until the next response.
     */
    private void clear() {
        balance = 0;
        curriculumCount = 0;
        // Reset to kAuditDidNotCarried, while parseProfile defaults a missing "privilege2" to
        // kAuditDidNotPass.
        privilege = Privilege.kAuditDidNotCarried.getValue();
        photoCount = 0;
        liveCount = 0;
        orderCount = 0;
        liveCastCount = 0;
        externalOrderCount = 0;
        followingTea = 0;
        followingStu = 0;
        undealCount = 0;
        schoolModifyTime = 0;
        teacherRegion = 0;
        startTeachTime = 0;
        idType = 0;
        regionInfo = null;
        saveCache(null);
    }

    /**
     * This only notifies and does not save. Persistence happens only in onProfileResponse, so
     * updateUserTitle changes are not cached until the next response.
     */
    private void notifyProfileUpdate() {
        for (OnProfileUpdateListener l : listeners) {
            l.onProfileUpdate();
        }
    }

    @Override
    public void addListener(OnProfileUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnProfileUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * A missing or empty array keeps the previous pictures. A non-object entry throws and ends the
     * loop, and the pictures parsed before it stay.
     */
    private void parseCountryPictures(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return;
        }

        countryPictures.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                InnerPhoto picture = new InnerPhoto().parseJson(array.getJSONObject(i));
                countryPictures.add(picture);
            }
        } catch (final JSONException e) {
            LogEx.log("Unable to parse server country pictures");
        }
    }

    /**
     * Unlike the picture lists, this list is always cleared, so a missing "sepscores" empties it.
     */
    private void parseSeparateScores(JSONObject data) {
        JSONArray array = data.optJSONArray("sepscores");

        separateScores.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                ScoreTeacher ScoreTeacher = new ScoreTeacher().parseJson(obj);
                if (ScoreTeacher != null) {
                    separateScores.add(ScoreTeacher);
                }
            }
        }
    }

    /**
     * A missing or empty array keeps the previous pictures. A non-object entry throws and ends the
     * loop, and the pictures parsed before it stay.
     */
    private void parseTitlePictures(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return;
        }

        titlePictures.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                InnerPhoto picture = new InnerPhoto().parseJson(array.getJSONObject(i));
                titlePictures.add(picture);
            }
        } catch (final JSONException e) {
            LogEx.log("Unable to parse server title pictures");
        }
    }

    /**
     * Null removes the stored entry instead of writing an empty one.
     */
    private void saveCache(final JSONObject jProfile) {
        if (jProfile == null) {
            AppKeyValueStore.remove("ServicerAccountProfile");
        } else {
            AppKeyValueStore.putString("ServicerAccountProfile", jProfile.toString());
        }
    }

    private void parseUserTitle(JSONObject userTitle) {
        // A null or absent "usertitle" sets userTitle to null, because UserTitle.parseJson returns
        // null.
        this.userTitle = new UserTitle().parseJson(userTitle);
    }

    public boolean canLessonLive() {
        return canLessonLive;
    }

    @Override
    public double getBalance() {
        return balance;
    }

    public AutoReplyRadio getAutoReply() {
        return autoReply;
    }

    public Privilege getPrivilege() {
        // Stored as an int and converted on each read. Unknown codes become kAuditDidNotPass.
        return Privilege.fromValue(privilege);
    }

    public long getStartTeachTime() {
        return startTeachTime;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getFollowers() {
        return followers;
    }

    @Override
    public int getFollowingTea() {
        return followingTea;
    }

    @Override
    public int getFollowingStu() {
        return followingStu;
    }

    @Override
    public int getLiveCount() {
        return liveCount;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public ServerAccountProfile parseProfile(final JSONObject data) {
        if (data == null) {
            return this;
        }
        if (data.has("user_info")) {
            super.parseProfile(data.optJSONObject("user_info"));
        } else {
            super.parseProfile(data);
        }

        // Missing keys reset to defaults, so both cached and fresh objects overwrite all of these
        // fields.
        price = data.optDouble("price", 0);
        trailPrice = data.optDouble("trail_price", 0);
        duration = data.optLong("duration");
        score = data.optDouble("score", 0);
        count = data.optInt("count");
        following = data.optInt("following", 0);
        balance = data.optDouble("balance", 0);
        curriculumCount = data.optInt("curriculumcn", 0);

        // A missing "privilege2" defaults to kAuditDidNotPass (3).
        privilege = data.optInt("privilege2", Privilege.kAuditDidNotPass.getValue());
        talkedStudentCount = data.optInt("talked_std_cnt_v2");
        orderCount = data.optInt("order_cnt");
        photoCount = data.optInt("photocn");
        liveCount = data.optInt("livecn");
        reservedCount = data.optInt("reservedcn", 0);
        openReserve = data.optBoolean("isopenreserve", false);
        liveCastCount = data.optInt("livecastcn");
        canLive = data.optBoolean("canlive");
        canLessonLive = data.optBoolean("canlessonlive");
        showTarget = data.optBoolean("showtarget");
        externalOrderCount = data.optInt("showexternalordercn");
        showExternalOrder = data.optBoolean("showexternalorder");
        showReview = data.optBoolean("showreview");
        showPictureBook = data.optBoolean("showpicturebook");
        showPictureBookI18n = data.optBoolean("showpicturebooki18n");
        showRecordingTask = data.optBoolean("showrecordingtask");

        evaluationCount = data.optInt("evalucn", 0);
        // Read here but applied below. Without "setinfo" or its "openvideo", openVideo keeps its
        // current value.
        JSONObject jSetInfo = data.optJSONObject("setinfo");
        groupCount = data.optInt("groupcn", 0);
        followers = data.optInt("followers", 0);
        official = data.optBoolean("isofficial", false);
        parseUserTitle(data.optJSONObject("usertitle"));

        undealCount = data.optInt("undealcn");
        pronounceTestState = PronounceTestState.fromValue(data.optInt("pronounceteststate"));
        followingTea = data.optInt("followingtea");
        followingStu = data.optInt("followingstu");
        // autoReply is never null, because AutoReplyRadio.parseJson returns an empty instance for
        // null input.
        autoReply = new AutoReplyRadio().parseJson(data.optJSONObject("autoreply"));
        schoolModifyTime = data.optLong("teaschoolmodify");

        if (jSetInfo != null) {
            openVideo = jSetInfo.optBoolean("openvideo", openVideo);
        }

        parseSeparateScores(data);
        parseTitlePictures(data.optJSONArray("titlepictures"));
        parseCountryPictures(data.optJSONArray("countrypictures"));

        idType = data.optInt("idtype", 0);

        teacherRegion = data.optInt("teacherregion");

        startTeachTime = data.optLong("startteachtime2", 0);
        showTprVideoTask = data.optBoolean("showtprvideotask", false);
        showRecordClassTask = data.optBoolean("showrecordclasstask", false);
        probation = data.optBoolean("isprobation", false);

        tipsTitle = data.optString("tipstitle");
        tipsAlertTitle = data.optString("tipsalerttitle");
        tipsAlertContent = data.optString("tipsalertcontent");
        denyTrail = data.optBoolean("denytrail");
        regionInfo = data.optJSONObject("regionInfo");

        return this;
    }

    public boolean isOfficial() {
        return official;
    }

    public ArrayList getCountryPictures() {
        return countryPictures;
    }

    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public void requestProfile() {
        // A user id of 0 skips the request. No callback or notification follows.
        long zeroId = AccountImpl.getInstance().getUserId();
        if (zeroId == 0) {
            return;
        }

        AccountImpl.getTaskHelper().request(
                "/profile/teacher/me/v2", new JSONObject(),
                task -> onProfileResponse(task));
    }

    public void updateUserTitle(JSONObject userTitle) {
        parseUserTitle(userTitle);
        notifyProfileUpdate();
    }

    /** Whether the profile shows the member's external orders ("showexternalorder"). */
    public boolean isOrderEnabled() {
        return showExternalOrder;
    }

    public int getIdType() {
        return idType;
    }

    public boolean isShowPictureBookI18n() {
        return showPictureBookI18n;
    }

    public boolean isOpenVideo() {
        return openVideo;
    }

    /**
     * Changes the local value, then refetches. The response overwrites openVideo whenever it
     * carries "setinfo.openvideo".
     */
    public void setOpenVideo(boolean openVideo) {
        this.openVideo = openVideo;
        requestProfile();
    }

    @Override
    public void reload() {
        clear();
        requestProfile();
    }

    @Override
    public void onMemberInfoUpdate() {
        notifyProfileUpdate();
    }

    public static class AutoReplyRadio implements Serializable {
        private String url;
        private int duration;

        public int getDuration() {
            return duration;
        }

        public String getUrl() {
            return url;
        }

        /**
         * url comes from optString and is never null after a parse. An empty string means no URL.
         */
        public boolean hasUrl() {
            return !TextUtils.isEmpty(url);
        }

        public AutoReplyRadio parseJson(JSONObject jObj) {
            if (jObj == null) {
                return this;
            }
            duration = jObj.optInt("duration");
            url = jObj.optString("url");
            return this;
        }
    }

    public static class UserTitle implements Serializable {
        private String title;
        private int verify;

        /**
         * Returns null for null input, unlike AutoReplyRadio.parseJson.
         */
        public UserTitle parseJson(JSONObject jObj) {
            if (jObj == null) {
                return null;
            }
            title = jObj.optString("title");
            verify = jObj.optInt("verify");
            return this;
        }
    }


    /**
     * Marker with source retention only. It has no runtime effect.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER,
            ElementType.LOCAL_VARIABLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TeacherRegion {
    }
}
