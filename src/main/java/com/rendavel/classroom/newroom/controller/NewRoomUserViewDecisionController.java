/*
 * Decisions used when building user views. They cover reading and filtering the country, assigning
 * a role to a uid relative to the local account, deciding whether another user's view is shown,
 * and writing streamID and teacher uid back through setter interfaces. Several results depend on
 * whether this is a parent build.
 */
package com.rendavel.classroom.newroom.controller;

import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.utils.AppInstanceHelper;

import org.json.JSONObject;

/** 封装 user 视图配置决策（角色/国家/本地身份）。 */
public final class NewRoomUserViewDecisionController {

    /** 从用户信息中提取 country。 */
    public static String getCountryName(JSONObject userJson) {
        if (userJson == null) {
            return "";
        }
        // A null object gives ""; optString also gives "" when the key is missing.
        return userJson.optString("countryEnglish");
    }

    /** 根据当前账号和用户 uid 决定用户角色。 */
    public static int getUserRole(long selfUid, long userId) {
        // The local uid gets role 2 on a parent build and 1 otherwise; every other uid gets 0.
        if (selfUid == userId) {
            return BaseApp.isParentBuild()
                    ? 2
                    : 1;
        }
        return 0;
    }

    /** 判断 userView 是否展示国家信息。 */
    public static boolean shouldShowCountry(String country) {
        // Empty values and exactly "China" are hidden; the comparison is case-sensitive, so
        // "china" is shown.
        return !TextUtils.isEmpty(country) && !TextUtils.equals(country, "China");
    }

    /** 判断用户是否应该展示在视频区域。 */
    public static boolean isOtherUserShown(long userId) {
        // The feature must be supported and the uid must differ from the logged-in account.
        return AppInstanceHelper.isSupported()
                && userId != AccountImpl.getImpl().getUserId()
                && !isSelfOnTablet(userId);
    }

    /** 判断两个 uid 是否相同。 */
    public static boolean isSameUid(long userId, long selfUid) {
        return userId == selfUid;
    }

    /** 将配置中的 streamId 及 teacherUid 写回状态中。 */
    public static void applyStreamAndTeacher(
            long userId,
            long selfUid,
            JSONObject itemJson,
            int userRole,
            StreamIdSetter streamIdSetter,
            TeacherUidSetter teacherUidSetter) {
        if (itemJson == null) {
            return;
        }
        // Only the local user's item supplies the stream id; a missing key still passes "" to the
        // setter.
        if (userId == selfUid) {
            String streamId = itemJson.optString("streamID");
            streamIdSetter.setStreamId(streamId);
        }
        // Teacher uid is written for the local user on a parent build, or for any role-2 user. For
        // example, with selfUid 10 and userId 10 on a parent build, both the stream id and a
        // teacher uid of 10 are written.
        if ((BaseApp.isParentBuild() && selfUid == userId)
                || userRole == 2) {
            teacherUidSetter.setTeacherUid(userId);
        }
    }

    private static boolean isSelfOnTablet(long userId) {
        return userId == AccountImpl.getImpl().getUserId() && BaseApp.isParentBuild();
    }

    /** streamId 回写接口。 */
    public interface StreamIdSetter {
        void setStreamId(String streamId);
    }

    /** teacherUid 回写接口。 */
    public interface TeacherUidSetter {
        void setTeacherUid(long teacherUid);
    }
}
