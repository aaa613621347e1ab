/*
 * Decides whether one user's view may be installed. It returns the answer together with the uid it
 * read, so the caller need not parse the JSON again.
 */
package com.rendavel.classroom.newroom.controller;

import org.json.JSONObject;

/** 单个 userView 安装前的检查：数据为空或该 uid 已有 userView 时不安装。 */
public final class NewRoomSingleUserInstallGuardController {

    /** 检查结果。 */
    public static final class GuardResult {
        public final boolean canInstall;
        public final long uid;

        private GuardResult(boolean canInstall, long uid) {
            this.canInstall = canInstall;
            this.uid = uid;
        }
    }

    /** 查询 uid 是否已有 userView。 */
    public interface UserViewChecker {
        boolean hasUserView(long uid);
    }

    public static GuardResult check(JSONObject user, UserViewChecker userViewChecker) {
        if (user == null) {
            return new GuardResult(false, 0);
        }
        // optLong gives 0 when uid is missing or not numeric, and that 0 is still looked up.
        long uid = user.optLong("uid");
        return new GuardResult(!userViewChecker.hasUserView(uid), uid);
    }
}
