/*
 * Pages recommended servicer profiles from the /recommend/filtlabels endpoint, filtered by labels,
 * a time range in seconds and a rank mode. Callers set the filter through the setLabels overloads,
 * setForeignerOnly, setRankMode and setLimit. fillQueryBody copies that state into each request,
 * along with the last non-empty label set, which is saved per user in AppKeyValueStore. parseItem
 * turns each result object into a ServicerProfile and drops repeats when loading more pages. After
 * a successful query the response's evaluation flag is kept, and a price notice time is stored per
 * user.
 */
package com.rendavel.customer;

import android.text.TextUtils;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.profile.UserLabel;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerRecommendList extends QueryList<ServicerProfile> {

    /**
     * getValue gives the int that setRankMode expects and that the query sends as rank.
     */
    public enum SortType {
        kGeneralSort(0), //综合
        kPriceSort(1), //价格排序
        kRateSort(2), //评分排序
        kDurationSort(3), //课程时长排序
        kJuniorSort(4), //资历排序
        kFollowersSort(5);//追随者排序

        private int value;

        SortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Null until a setter or addForeigner fills it; setLabels, addForeigner and removeForeigner
     * may each replace the array object.
     */
    private JSONArray labels;
    /**
     * Starts at general sort, value 0.
     */
    private int rankMode = SortType.kGeneralSort.getValue();
    /**
     * 0 for both times means no time range; the values are seconds, as the filter screen returns
     * them.
     */
    private long timeBegin = 0;
    private long timeEnd = 0;
    private boolean hasEvaluation;
    /**
     * Sent only when positive.
     */
    private int limit;

    /**
     * newLabels must not be null. Unlike the one-argument overload, this one does not refresh, so
     * the caller must start the query; state changes only when the labels or either time differ.
     */
    public void setLabels(JSONArray newLabels, long timeBegin, long timeEnd){
        if(!newLabels.equals(this.labels) || this.timeBegin != timeBegin || this.timeEnd != timeEnd) {
            this.timeBegin = timeBegin;
            this.timeEnd = timeEnd;
            labels = newLabels;
            // An empty selection is not saved, so the stored last labels keep the last non-empty
            // choice.
            if (labels.length() > 0) {
                AppKeyValueStore.putString(getLastLabelsSaveKey(), labels.toString());
            }
        }

    }


    @Override
    protected ServicerProfile parseItem(JSONObject json) {
        // The intro text is taken from the colorbar field of the same JSON object.
        ServicerProfile profile = new ServicerProfile().parseJson(json);
        profile.setIntro(json.optString("colorbar"));
        // A later page skips teachers an earlier page listed; a refresh replaces those.
        for (ServicerProfile item : isQueryMore() ? items : new ArrayList<ServicerProfile>()) {
            if (item.getUid() == profile.getUid()) {
                return null;
            }
        }
        return profile;
    }

    /**
     * Follows the same saving rule as the three-argument overload, but keeps the time range and
     * calls refresh only when the labels changed.
     */
    public void setLabels(JSONArray newLabels) {
        if (newLabels.equals(labels)) {
            return;
        }
        labels = newLabels;
        if (labels.length() > 0) {
            AppKeyValueStore.putString(getLastLabelsSaveKey(), labels.toString());
        }
        refresh();
    }

    /**
     * Adds the foreigner label and strips every other label that the shared filter list knows;
     * unknown labels stay. With ["x","y"], where only x is known and F is the foreigner label, put
     * gives ["x","y","F"], index 0 is collected and the result is ["y","F"]. Does nothing when the
     * foreigner label is already present, and never refreshes.
     */
    private void addForeigner() {
        if (!isForeignerOnly()) {
            if (labels == null) {
                labels = new JSONArray();
            }

            UserLabel foreigner = CustomerHomePageFragment.Companion.getFilterLabelList().getForeignTeacherLabel();
            // When the shared list has no foreigner label, labels may be left as a new empty
            // array.
            if (foreigner == null) {
                return;
            }
            labels.put(foreigner.getLabel());
            ArrayList<Integer> sinoLabels = new ArrayList<>();
            for (int i = 0; i < labels.length(); i ++) {
                String label = labels.optString(i);
                if (CustomerHomePageFragment.Companion.getFilterLabelList().hasLabel(label)) {
                    // The foreigner label itself is never collected, so it survives the rebuild.
                    if (!foreigner.getLabel().equals(label)) {
                        sinoLabels.add(i);
                    }
                }
            }
            if (!sinoLabels.isEmpty()) {
                // Rebuilds into a new array, copying only the indices that were not collected,
                // instead of removing in place.
                JSONArray labels = this.labels;
                this.labels = new JSONArray();
                try {
                    for (int i = 0; i < labels.length(); i ++) {
                        if (!sinoLabels.contains(i)) {
                            this.labels.put(labels.get(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each key ends with the user id, so every account keeps its own stored values.
     */
    private String getLastLabelsSaveKey() {
        return "last_evaluation_label" + AccountHelper.INSTANCE.getAccount().getUserId();
    }

    private static String getLastOffPriceOccurKey() {
        return "last_off_price_occur" + AccountHelper.INSTANCE.getAccount().getUserId();
    }

    private String getLastOffPriceTimeKey() {
        return "last_off_price_time" + AccountHelper.INSTANCE.getAccount().getUserId();
    }

    /**
     * Removes the first copy of the foreigner label and leaves the other labels in place.
     */
    private void removeForeigner() {
        if (labels == null || labels.length() == 0) {
            return;
        }
        if (!isForeignerOnly()) {
            return;
        }

        UserLabel foreigner = CustomerHomePageFragment.Companion.getFilterLabelList().getForeignTeacherLabel();
        if (foreigner == null) {
            return;
        }
        // Because the isForeignerOnly check passed, the loop below finds a match, so found ends up
        // a valid index.
        int found = -1;
        for (int i = 0; i < labels.length(); i++) {
            String label = labels.optString(i);
            if (label != null && label.equals(foreigner.getLabel())) {
                found = i;
                break;
            }
        }

        // JSONArray.remove is only available from API 19
        if (AndroidPlatformUtil.isSdkAtLeast(19)) {
            labels.remove(found);
        } else {
            // Older platforms copy every element except index found into a new array.
            JSONArray labels = this.labels;
            this.labels = new JSONArray();
            try {
                if (found >= 0 && found < labels.length()) {
                    for (int i = 0; i < labels.length(); i++) {
                        if (i != found) {
                            this.labels.put(labels.get(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void fillQueryBody(JSONObject queryBody) throws JSONException {
        super.fillQueryBody(queryBody);
        // A null labels or last labels value leaves that key out, because JSONObject.put with null
        // removes the name.
        queryBody.put("labels", labels);
        queryBody.put("last_labels", getLastLabels());
        queryBody.put("timebegin", timeBegin);
        queryBody.put("timeend", timeEnd);
        queryBody.put("rank", rankMode);
        if (limit > 0) {
            queryBody.put("limit", limit);
        }
    }
    public JSONArray getLastLabels() {
        // Returns null when nothing is stored or the stored text is not a valid JSON array.
        String labels = AppKeyValueStore.getString(getLastLabelsSaveKey(), null);
        if (!TextUtils.isEmpty(labels)) {
            try {
                return new JSONArray(labels);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/recommend/filtlabels";
    }

    @Override
    protected void handleQueryErrorResult(String errMsg) {
        super.handleQueryErrorResult(errMsg);
        // A failed query clears the evaluation flag.
        hasEvaluation = false;
    }

    @Override
    protected void handleQuerySuccResult(JSONObject result) {
        super.handleQuerySuccResult(result);
        hasEvaluation = result.optBoolean("evalu", false);
        // A currinotify of 0 or missing means no notice. A non-zero value that differs from the
        // stored one sets the occur flag and is stored, so the same value raises the flag only
        // once.
        long last = result.optLong("currinotify", 0);
        if (last != 0 && last != AppKeyValueStore.getLong(getLastOffPriceTimeKey(), 0)) {
            AppKeyValueStore.putBoolean(getLastOffPriceOccurKey(), true);
            AppKeyValueStore.putLong(getLastOffPriceTimeKey(), last);
        }
    }

    /**
     * True when the foreigner label appears anywhere in labels, whatever else they hold; false
     * with no labels or when the shared list has no foreigner label.
     */
    public boolean isForeignerOnly() {
        if (labels == null || labels.length() == 0) {
            return false;
        }
        UserLabel foreigner = CustomerHomePageFragment.Companion.getFilterLabelList().getForeignTeacherLabel();
        if (foreigner == null) {
            return false;
        }
        for (int i = 0; i < labels.length(); i ++) {
            String label = labels.optString(i);
            if (label != null && label.equals(foreigner.getLabel())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the field itself when it is set, so changes to the result change this list's labels;
     * a null field gives a fresh empty array.
     */
    public JSONArray labels() {
        return labels == null ? new JSONArray() : labels;
    }

    /**
     * Neither branch refreshes the query.
     */
    public void setForeignerOnly(boolean only) {
        if (only) {
            addForeigner();
        } else {
            removeForeigner();
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setRankMode(int rankMode) {
        this.rankMode = rankMode;
    }
}
