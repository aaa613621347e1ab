package com.rendavel.classroom.newroom.controller;

import android.content.Intent;

/** 新教室 onActivityResult 的分发：按请求码交给对应的处理，返回是否已处理。 */
public final class NewRoomActivityResultController {

    /** 结果码。 */
    public static final class ResultCodes {
        public final int ok;
        public final int canceled;

        public ResultCodes(int ok, int canceled) {
            this.ok = ok;
            this.canceled = canceled;
        }
    }

    /** 各请求码。 */
    public static final class RequestCodes {
        public final int courseLevel;
        public final int screenCapture;
        public final int pictureSelect;
        public final int chat;
        public final int localPicture;

        public RequestCodes(int courseLevel, int screenCapture, int pictureSelect, int chat, int localPicture) {
            this.courseLevel = courseLevel;
            this.screenCapture = screenCapture;
            this.pictureSelect = pictureSelect;
            this.chat = chat;
            this.localPicture = localPicture;
        }
    }

    /** 各结果的处理。 */
    public interface ResultActions {
        void onCourseLevelSelected(Intent resultData);

        void onPictureSelectResult(Intent resultData);

        void onChatResult(Intent resultData);

        void onScreenCaptureResult(Intent resultData);

        void onLocalPictureResult(Intent resultData);

        void onCaptureScreen();
    }

    /**
     * The level and picture pickers count only when they return OK with data. The screen-capture
     * grant is used when given; when the user refuses it, the screen is captured from the views
     * instead. Chat and local-picture results go to their fragments whatever the result code.
     * Other request codes are not handled.
     */
    public static boolean handle(int requestCode, int resultCode, Intent data,
                                 ResultCodes resultCodes, RequestCodes requestCodes, ResultActions actions) {
        if (requestCode == requestCodes.courseLevel) {
            if (resultCode == resultCodes.ok && data != null) {
                actions.onCourseLevelSelected(data);
            }
            return true;
        }
        if (requestCode == requestCodes.screenCapture) {
            if (resultCode == resultCodes.ok && data != null) {
                actions.onScreenCaptureResult(data);
            } else if (resultCode == resultCodes.canceled) {
                actions.onCaptureScreen();
            }
            return true;
        }
        if (requestCode == requestCodes.pictureSelect) {
            if (resultCode == resultCodes.ok && data != null) {
                actions.onPictureSelectResult(data);
            }
            return true;
        }
        if (requestCode == requestCodes.chat) {
            actions.onChatResult(data);
            return true;
        }
        if (requestCode == requestCodes.localPicture) {
            actions.onLocalPictureResult(data);
            return true;
        }
        return false;
    }
}
