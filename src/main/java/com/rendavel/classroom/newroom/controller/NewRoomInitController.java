/*
 * Builds the classroom and preview URLs by passing the inputs to ClassRoomUrlMaker, after turning
 * the student and parent flags and the build type into a role string. ClassRoomUrlParams carries
 * those inputs unchanged.
 */
package com.rendavel.classroom.newroom.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendavel.classroom.newroom.utils.ClassRoomUrlMaker;
import com.obvalia.baselogic.base.BaseApp;

public final class NewRoomInitController {

    public static final class ClassRoomUrlParams {
        public final Context context;
        public final Intent intent;
        public final String roomName;
        public final String userName;
        public final String avatarUrl;
        public final boolean isStudent;
        public final boolean isParent;
        public final boolean isPreview;
        public final long classroomId;
        public final long lessonId;
        public final long orgId;
        public final int platform;
        public final int version;

        public ClassRoomUrlParams(
                Context context,
                Intent intent,
                String roomName,
                String userName,
                String avatarUrl,
                boolean isStudent,
                boolean isParent,
                boolean isPreview,
                long classroomId,
                long lessonId,
                long orgId,
                int platform,
                int version
        ) {
            this.context = context;
            this.intent = intent;
            this.roomName = roomName;
            this.userName = userName;
            this.avatarUrl = avatarUrl;
            this.isStudent = isStudent;
            this.isParent = isParent;
            this.isPreview = isPreview;
            this.classroomId = classroomId;
            this.lessonId = lessonId;
            this.orgId = orgId;
            this.platform = platform;
            this.version = version;
        }
    }

    /**
     * Only the role is derived here; every other field is passed through in the same order.
     */
    public static String buildClassRoomUrl(ClassRoomUrlParams params) {
        String role = resolveRole(params.isStudent, params.isParent);
        return ClassRoomUrlMaker.INSTANCE.generateClassRoomUrl(
                params.context,
                params.intent,
                params.roomName,
                params.userName,
                params.avatarUrl,
                role,
                params.isPreview,
                params.classroomId,
                params.lessonId,
                params.orgId,
                params.platform,
                params.version
        );
    }

    public static String buildPreViewUrl(
            Intent intent,
            String roomName,
            long classroomId,
            long orgId,
            String defaultPicture
    ) {
        return ClassRoomUrlMaker.INSTANCE.generatePreViewUrl(intent, roomName, classroomId, orgId, defaultPicture);
    }

    /**
     * True only for null or a zero-length string; a string of spaces counts as not blank.
     */
    public static boolean isBlankString(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * isStudent wins over everything else. A parent build then yields "teacher" even when isParent
     * is true. isParent counts only outside the parent build, and with both flags false the role
     * defaults to "student".
     */
    private static String resolveRole(boolean isStudent, boolean isParent) {
        if (isStudent) {
            return "student";
        }
        if (BaseApp.isParentBuild()) {
            return "teacher";
        }
        if (isParent) {
            return "parent";
        }
        return "student";
    }
}
