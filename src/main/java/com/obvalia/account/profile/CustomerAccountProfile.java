/*
 * Keeps the signed-in customer's profile counters in one lazily created instance. The constructor
 * fills the fields from a per-user cache. requestProfile posts to the server, and a successful
 * reply runs parseProfile and then notifyProfileUpdate, which first writes the fields back to the
 * cache and then calls each registered listener. reload clears the counters, which also saves and
 * notifies, before asking again. saveCache writes the cache entry under the same key names that
 * parseProfile reads, which lets loadCache restore it.
 */
package com.obvalia.account.profile;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountProvider;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户（普通用户）账号配置信息
 *
 */
public class CustomerAccountProfile extends MemberInfo implements IAccountProfile {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CustomerAccountProfile instance;
    private ArrayList userLabels = new ArrayList();
    private int following = 0;
    private int reserving;
    private int orderCount = 0;
    private long duration = 0;
    private int photoCount;
    private int couponCount;
    private int curriculumBuy;
    private int noteCount;
    private int unfinishedCurriculumCount;
    private int liveCastCount;
    private int playCount;
    private int targetFinishCount;
    /**
     * Null whenever the last parsed data had no "sign_rtc_info" key.
     */
    private CheckIn signRtcInfo;
    private JSONObject regionInfo;
    private int levelEval;
    private int curriculumOrderCount;
    private long curriculumOrderExpire;
    private String evalBarText;
    private int liveCount;
    private int coinCount;
    private int leftCoinCount;

    private int followingTea;
    private int followingStu;

    private long balance2 = 0;
    /**
     * In this copy-on-write set a duplicate listener is stored only once. A listener may add or
     * remove listeners while notifyProfileUpdate iterates over its snapshot.
     */
    private final CopyOnWriteArraySet<OnProfileUpdateListener> listeners =
            new CopyOnWriteArraySet<>();

    /**
     * Loading here means the getters return the last saved values before any network reply
     * arrives. The cache key uses the user id that is current at construction.
     */
    private CustomerAccountProfile() {
        loadCache();
    }

    public int getCurriculumOrderCount() {
        return curriculumOrderCount;
    }

    public long getCurriculumOrderExpire() {
        return curriculumOrderExpire;
    }

    @Override
    public void addListener(OnProfileUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnProfileUpdateListener listener) {
        listeners.remove(listener);
    }

    public static CustomerAccountProfile getInstance() {
        if (instance == null) {
            synchronized (CustomerAccountProfile.class) {
                if (instance == null) {
                    instance = new CustomerAccountProfile();
                }
            }
        }
        return instance;
    }

    /**
     * A failed reply, or one without JSON, changes nothing: fields, cache and listeners are left
     * untouched.
     */
    private void onProfileResponse(HttpTask task) {
        HttpEngine.Result result = task.result;
        JSONObject json = result.json;
        if (result.success && json != null) {
            this.parseProfile(json);
            notifyProfileUpdate();
        }
    }

    private void loadCache() {
        // The key joins the class name and the user id, so user 42 gives
        // "CustomerAccountProfile42" and each account has its own entry. A missing entry or
        // unparseable text leaves the defaults.
        String json = AppKeyValueStore.getString("CustomerAccountProfile" + AccountProvider.INSTANCE.getAccount().getUserId(), null);
        if (json == null) {
            return;
        }
        JSONObject jObj;
        try {
            jObj = new JSONObject(json);
        } catch (JSONException ex) {
            LogEx.log("Unable to parse cached customer account profile");
            return;
        }

        parseProfile(jObj);
        balance2 = jObj.optLong("balance2");
        if (jObj.has("sign_rtc_info")) {
            signRtcInfo = new CheckIn().parseJson(jObj.optJSONObject("sign_rtc_info"));
        }
    }

    /**
     * Zeroes most counters and then notifies, which also overwrites the cache. couponCount,
     * noteCount, coinCount, userLabels and signRtcInfo are not reset and keep their values.
     */
    private void clear() {
        balance2 = 0;
        following = 0;
        reserving = 0;
        orderCount = 0;
        duration = 0;
        photoCount = 0;
        targetFinishCount = 0;
        playCount = 0;
        liveCount = 0;
        followingTea = 0;
        followingStu = 0;
        levelEval = 0;
        curriculumOrderCount = 0;
        curriculumOrderExpire = 0;
        evalBarText = "";
        regionInfo = null;
        notifyProfileUpdate();
    }

    /**
     * Persists first and then calls each listener, so every path that notifies also rewrites the
     * cache.
     */
    private void notifyProfileUpdate() {
        saveCache();
        for (OnProfileUpdateListener l : listeners) {
            l.onProfileUpdate();
        }
    }

    /**
     * Rebuilds the list in place. A missing "ulabels" array leaves it empty, and non-object
     * entries are skipped.
     */
    private void parseUserLabels(JSONObject userInfo) {
        if (userLabels != null) {
            userLabels.clear();
        } else {
            userLabels = new ArrayList();
        }
        JSONArray array = userInfo.optJSONArray("ulabels");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                UserLabel userLabel = new UserLabel().parseJson(object);
                if (userLabel != null) {
                    userLabels.add(userLabel);
                }
            }
        }
    }

    /**
     * Starts from the base member JSON and adds the counters under the keys parseProfile reads, so
     * loadCache can restore them. reserving is not written and comes back as 0 until the next
     * reply.
     */
    private void saveCache() {
        JSONObject jObj = super.toJson();
        try {
            jObj.put("balance2", balance2);
            jObj.put("following", getFollowing());
            jObj.put("order_cnt", getOrderCount());
            jObj.put("duration", duration);

            jObj.put("photocn", photoCount);
            jObj.put("couponcn", couponCount);
            jObj.put("curriculumbuy", curriculumBuy);
            jObj.put("notecn", noteCount);
            jObj.put("unfincurricn", unfinishedCurriculumCount);
            jObj.put("livecastcn", liveCastCount);
            jObj.put("targetfincn", targetFinishCount);
            jObj.put("playcn", playCount);
            jObj.put("livecn", liveCount);
            jObj.put("coincn", coinCount);
            jObj.put("leftcoincn", leftCoinCount);

            jObj.put("followingtea", followingTea);
            jObj.put("followingstu", followingStu);
            jObj.put("leveleval", levelEval);
            jObj.put("curriordercn", curriculumOrderCount);
            jObj.put("curriorderexpire", curriculumOrderExpire);
            jObj.put("evalbartext", evalBarText);
            jObj.put("regionInfo", regionInfo);
            if (signRtcInfo != null) {
                jObj.put("sign_rtc_info", signRtcInfo);
            }

        } catch (final JSONException e) {
            LogEx.log("Unable to serialize customer account profile");
        }
        AppKeyValueStore.putString("CustomerAccountProfile" + AccountProvider.INSTANCE.getAccount().getUserId(), jObj.toString());
    }

    public int getFollowing() {
        return following;
    }

    public int getOrderCount() {
        return orderCount;
    }

    @Override
    public double getBalance() {
        return FormatUtils.toAmount(balance2);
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

    public int getCouponCount() {
        return couponCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getUnfinishedCurriculumCount() {
        return unfinishedCurriculumCount;
    }

    @Override
    public int getFollowers() {
        // Customers have no follower count, so this always returns 0.
        return 0;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public CustomerAccountProfile parseProfile(JSONObject data) {
        if (data == null) {
            return this;
        }
        if (data.has("user_info")) {
            super.parseProfile(data.optJSONObject("user_info"));
        } else {
            super.parseProfile(data);
        }

        balance2 = data.optLong("balance2", 0);
        following = data.optInt("following", 0);
        reserving = data.optInt("reserving", 0);
        orderCount = data.optInt("order_cnt");
        photoCount = data.optInt("photocn");
        duration = data.optLong("duration");
        curriculumBuy = data.optInt("curriculumbuy");
        noteCount = data.optInt("notecn");
        unfinishedCurriculumCount = data.optInt("unfincurricn");
        liveCastCount = data.optInt("livecastcn");
        targetFinishCount = data.optInt("targetfincn", 0);
        playCount = data.optInt("playcn", 0);
        liveCount = data.optInt("livecn");
        coinCount = data.optInt("coincn", 0);
        leftCoinCount = data.optInt("leftcoincn", 0);
        couponCount = data.optInt("couponcn");

        followingTea = data.optInt("followingtea");
        followingStu = data.optInt("followingstu");
        levelEval = data.optInt("leveleval");
        evalBarText = data.optString("evalbartext");
        curriculumOrderCount = data.optInt("curriordercn");
        curriculumOrderExpire = data.optLong("curriorderexpire");
        regionInfo = data.optJSONObject("regionInfo");

        parseUserLabels(data);

        // A "sign_rtc_info" key that holds a non-object still yields null, because
        // CheckIn.parseJson returns null for a null argument.
        if (data.has("sign_rtc_info")) {
            signRtcInfo = new CheckIn().parseJson(data.optJSONObject("sign_rtc_info"));
        } else {
            signRtcInfo = null;
        }

        return this;
    }

    @Override
    public void requestProfile() {
        if (AccountProvider.INSTANCE.getAccount().isGuest()) {
            return;
        }

        AccountImpl.getTaskHelper().request(
                "/profile/stu/me", new JSONObject(),
                task -> onProfileResponse(task));
    }

    @Override
    public void reload() {
        // Clearing first lets listeners see zeroed counters right away, before the new reply
        // arrives.
        clear();
        requestProfile();
    }

}
