/*
 * A QueryList of TeacherSchool items. QueryList calls these hooks: the request goes to the URL
 * suffix given at construction, and the body gets schooltype 0, the classify value and an optional
 * limit. Each returned JSON item is turned into a TeacherSchool.
 */
package cn.obvalia.talk.module.homepage.model;

import com.obvalia.talk.baseui.utils.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSchoolList extends QueryList<TeacherSchool> {
    private int mLimit;
    private String mQueryUrl;
    private int classify;

    public TeacherSchoolList(String queryUrl) {
        mQueryUrl = queryUrl;
        mLimit = 0;
        classify = 0;
    }

    @Override
    protected void fillQueryBody(JSONObject jsonObject) throws JSONException {
        // The base fields go in first, and the keys below are added on top of them.
        super.fillQueryBody(jsonObject);
        jsonObject.put("schooltype", 0);
        jsonObject.put("classify", classify);
        // The limit is sent only when positive, so the default 0 or a negative value leaves the
        // key out.
        if (mLimit > 0) {
            jsonObject.put("limit", mLimit);
        }
    }

    @Override
    protected String getQueryUrlSuffix() {
        return mQueryUrl;
    }

    /**
     * 设置分类信息
     * @param classify 分类
     */
    public void setClassify(int classify) {
        this.classify = classify;
    }

    /**
     * 设置请求的的切支条数
     * @param limit 需要取得条数
     */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    @Override
    protected TeacherSchool parseItem(JSONObject data) {
        return new TeacherSchool().parse(data);
    }
}
