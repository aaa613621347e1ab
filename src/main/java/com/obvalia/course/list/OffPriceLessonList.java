/*
 * Extends CourseList with a caller-chosen URL suffix and fields for category, subcategory, course
 * type, rank and filter, with a default page size of 10. useCategory2 decides which of two forms
 * the category fields take in the request; ctype and rank are always sent, and filter only when it
 * is set. On the first page only, the extension block also supplies an online-service member, a
 * category registered with CourseCategoryManager whose id replaces the stored category, and
 * per-user description strings read back through getDesc. The entity block supplies a topic and,
 * on success, an optional title.
 */
package com.obvalia.course.list;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.Course;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffPriceLessonList extends CourseList {

    private final String queryUrlSuffix;
    protected int subcategory;
    private int category;
    private int rank;
    private int ctype;
    private String title;
    protected boolean useCategory2;
    private String topic;
    private int filter;
    private final HashMap descsByUid = new HashMap();
    private MemberInfo onlineService;

    public OffPriceLessonList(String queryUrlSuffix) {
        this(queryUrlSuffix, false);
    }

    public OffPriceLessonList(String queryUrlSuffix, boolean isNewCourse) {
        this.queryUrlSuffix = queryUrlSuffix;
        this.useCategory2 = isNewCourse;
        this.subcategory = 0;
        this.category = 0;
        this.ctype = 0;
        this.rank = 0;
        // A filter of -1 means no filter field is sent; any value of zero or more is sent as it
        // is.
        this.filter = -1;
        // Passes a page size of 10 to CourseList's limit.
        this.setLimit(10);
    }

    public String getTopic() {
        return topic;
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        // A category of 0 leaves out every category field, including subcategory2. With
        // useCategory2 set, category 5 and subcategory 0 send category2=5 and subcategory2=0.
        if (category != 0) {
            if (useCategory2) {
                postData.put("category2", category);
                postData.put("subcategory2", subcategory);
            } else {
                postData.put("category", category);
            }
        }
        // Put after the super call, this replaces CourseList's all-types ctype; with the default
        // it sends 0.
        postData.put("ctype", ctype);
        postData.put("rank", rank);
        if (filter >= 0) {
            postData.put("filter", filter);
        }
    }

    /**
     * A non-empty list replaces the items and notifies listeners. A null or empty list leaves the
     * items unchanged.
     */
    public void replaceItems(List<Course> list) {
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
            this.notifyListUpdate();
        }
    }

    public String getDesc(long userId) {
        // An unknown uid gives an empty string, not null.
        if (descsByUid.containsKey(userId)) {
            return (String) descsByUid.get(userId);
        } else {
            return "";
        }
    }

    @Override
    public String getQueryUrlSuffix() {
        return queryUrlSuffix;
    }

    public void setSubcategory(int subcategory) {
        // Does nothing, not even a refresh, unless the list uses the category2 fields, because
        // subcategory is sent only in that mode.
        if (useCategory2) {
            this.subcategory = subcategory;
            this.refresh();
        }
    }

    @Override
    protected void handleQuerySuccResult(JSONObject jsonObject) {
        super.handleQuerySuccResult(jsonObject);
        JSONObject ent = jsonObject.optJSONObject("ent");
        // The title changes only when the response has one; otherwise the earlier value is kept.
        if (ent != null && ent.has("title")) {
            title = ent.optString("title");
        }
    }

    @Override
    protected void parseExtension(JSONObject extJson) {
        // The super call runs first, so the user and duration maps are filled on every page.
        super.parseExtension(extJson);

        // Only the first page is read for these. Later pages keep the online service, category and
        // descriptions from that page.
        if (!this.isQueryMore()) {
            JSONObject onLineService = extJson.optJSONObject("onlineservice");
            if (null != onLineService) {
                this.onlineService = new MemberInfo().parseJson(onLineService);
            }

            JSONObject category = extJson.optJSONObject("category");
            if (null != category) {
                CourseCategory c = CourseCategoryManager.instance().addItem(new CourseCategory().parse(category));
                // The id of the item addItem returns overwrites any value from setCategory, so
                // later requests use the server's category.
                this.category = c.id();
            }
            JSONArray descs = extJson.optJSONArray("usersdescs");
            if (null != descs && descs.length() > 0) {
                for (int i = 0; i < descs.length(); i++) {
                    JSONObject descObj = descs.optJSONObject(i);
                    if (descObj != null) {
                        descsByUid.put(descObj.optLong("uid"), descObj.optString("desc"));
                    }
                }
            }
        }
    }

    @Override
    protected void parseNotItemEntityBeforeItems(JSONObject ent) {
        // Reads the key spelled "toppic". If it is missing, optString gives an empty string.
        topic = ent.optString("toppic");

        super.parseNotItemEntityBeforeItems(ent);
    }

    /**
     * setCategory and setFilter only store the value, which is used in the next request built.
     * Unlike setSubcategory and setRankMode, they do not refresh.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setRankMode(int rank) {
        this.rank = rank;
        this.refresh();
    }
}
