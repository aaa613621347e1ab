/*
 * One TeacherSchool entry that parse fills from a JSON object. parse reads fixed keys with
 * org.json's opt getters, so a missing key yields 0, false or an empty string instead of throwing.
 * The getters return the stored values unchanged.
 */
package cn.obvalia.talk.module.homepage.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 教师切支
 */

public class TeacherSchool implements Serializable {
    private long mId;
    private int mViewCount;
    private String mTitle;
    private String mDescription;
    private String mAvatar;
    private String mLinkUrl;
    private String mRoute;
    private long mCreateTime;
    private boolean bIsOfficial;

    /**
     * Returns the value read from the ct key, unconverted.
     */
    public long createTime() {
        return mCreateTime;
    }

    /**
     * 教师切支头像
     * @return 教师切支头像
     */
    public String getAvatar() {
        return mAvatar;
    }

    /**
     * 教师切支描述
     * @return 教师切支描述
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * id
     * @return id
     */
    public long getId() {
        return mId;
    }

    /**
     * 链接地址
     * @return 链接地址
     */
    public String getLinkUrl() {
        return mLinkUrl;
    }

    /**
     * 跳转路由
     * @return 跳转的路由
     */
    public String getRoute() {
        return mRoute;
    }

    /**
     * 教师切支标题
     * @return 教师切支标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 教师切支浏览次数
     * @return 教师切支浏览次数
     */
    public int getViewCount() {
        return mViewCount;
    }

    /**
     * 是否是官方切支
     * @return 是官方切支
     */
    public boolean isOfficial() {
        return bIsOfficial;
    }

    /**
     * 解析数据
     * @param jsonObject 要解析的数据
     * @return 切支数据
     */
    public TeacherSchool parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Short wire keys map to fields: viewcn to the view count, desc to the description,
            // link to the URL, ct to the create time and isofficial to the official flag.
            mId = jsonObject.optLong("id");
            mViewCount = jsonObject.optInt("viewcn");
            mTitle = jsonObject.optString("title");
            mDescription = jsonObject.optString("desc");
            mAvatar = jsonObject.optString("avatar");
            mLinkUrl = jsonObject.optString("link");
            mRoute = jsonObject.optString("route");
            mCreateTime = jsonObject.optLong("ct");
            bIsOfficial = jsonObject.optBoolean("isofficial");
        }

        return this;
    }
}
