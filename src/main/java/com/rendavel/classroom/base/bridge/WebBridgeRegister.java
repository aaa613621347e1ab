/*
 * Keeps the web page's classroom callbacks and relays traffic in both directions. registerBridge
 * installs the handlers for page-to-native calls, and those that need a screen callback first
 * check its field and otherwise answer through callbackInvalid. Native code pushes events out
 * through sendEvent, which wraps the data under the event name and hands it to the single stored
 * onEvent callback. Native setters write the audio load states, and the page reads them through
 * getAudioLoadState. reset clears every stored callback and state.
 */
package com.rendavel.classroom.base.bridge;

import android.util.SparseIntArray;

import com.rendavel.classroom.base.bridge.callback.AfterClassInfoCallback;
import com.rendavel.classroom.base.bridge.callback.InitClassLessonInfoCallback;
import com.rendavel.classroom.base.bridge.callback.InitDragVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback;
import com.rendavel.classroom.base.bridge.callback.OpenHelpDialogCallback;
import com.rendavel.classroom.base.bridge.callback.OpenMyCoursewareCallback;
import com.rendavel.classroom.base.bridge.callback.OpenReportDialogCallback;
import com.rendavel.classroom.base.bridge.callback.PictureBookCallback;
import com.rendavel.classroom.base.bridge.callback.RemindClassCallback;
import com.rendavel.classroom.base.bridge.callback.SelectImageCallback;
import com.rendavel.classroom.base.bridge.callback.SelectPdfCallback;
import com.rendavel.classroom.base.bridge.callback.RecordUserViewCallback;
import com.rendavel.web.IWebBridge;
import com.rendavel.web.bridge.Error;
import com.rendavel.web.callback.Callback;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.log.Param;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bridges the classroom page's "classroom" namespace for events that native code pushes to the
 * page: the page registers one callback with onEvent, and every event reaches it as
 * {name: data}. It also answers the page's questions about the audio load state (0 idle,
 * 1 loading, 3 failed), globally and per audio type.
 */
public class WebBridgeRegister {

    private final static String CLASSROOM_NAME = "classroom";

    /**
     * The page's onEvent callback, answered again for each pushed event. A later onEvent replaces
     * it, and only reset clears it.
     */
    private Callback eventCallback;
    /**
     * Once set, handleBackPressed sends every back press to the page until reset clears it.
     */
    private Callback backCallback;
    /**
     * The screen callbacks below are checked before use. Any of them may be null, which makes the
     * matching page calls fail.
     */
    private InitUserViewCallback initUserViewCallback;
    private RecordUserViewCallback recordUserViewCallback;
    private PictureBookCallback pictureBookCallback;
    // The new room's callbacks, set through setNewRoomCallbacks.
    private InitUserVideoCallback initUserVideoCallback;
    private InitDragVideoCallback initDragVideoCallback;
    private InitClassLessonInfoCallback initClassLessonInfoCallback;
    private SelectImageCallback selectImageCallback;
    private SelectPdfCallback selectPdfCallback;
    private RemindClassCallback remindClassCallback;
    private OpenHelpDialogCallback openHelpDialogCallback;
    private OpenReportDialogCallback openReportDialogCallback;
    private OpenMyCoursewareCallback openMyCoursewareCallback;
    private AfterClassInfoCallback afterClassInfoCallback;
    /**
     * The global state, answered when the page names no type.
     */
    private int audioLoadState;
    /**
     * Per-type states, keyed by the page's type number. A type that was never set reads as 0.
     */
    private final SparseIntArray audioLoadStates = new SparseIntArray();

    /**
     * Each classroom gets its own register.
     */
    public static WebBridgeRegister getInstance() {
        // Returns a new instance each time, so callbacks and states are never shared between
        // callers.
        return new WebBridgeRegister();
    }

    public void registerBridge(IWebBridge webBridge) {
        // A null bridge registers nothing.
        if (webBridge == null) {
            return;
        }
        // The latest registration wins and is answered on every event.
        webBridge.registerHandler(CLASSROOM_NAME, "onEvent", (param, callback) -> {
            // The callback is kept, not answered, so the page hears nothing until an event is
            // sent.
            eventCallback = callback;
            return true;
        });
        // The page asks to hear the back key; while it has asked, back goes to the page.
        webBridge.registerHandler(CLASSROOM_NAME, "onBackPressed", (param, callback) -> {
            // The page is not answered here. It gets an empty Param on each back press instead.
            backCallback = callback;
            return true;
        });
        // User views the page lays out itself (record and picture-book rooms).
        webBridge.registerHandler(CLASSROOM_NAME, "installUserView", (param, callback) -> {
            if (initUserViewCallback == null) {
                // callbackInvalid answers the page when it can and returns true, ending the
                // handler.
                return callbackInvalid(callback);
            }
            Param result = new Param();
            // The install call's return value goes back as "result". A null param passes a null
            // JSONObject.
            result.put("result", initUserViewCallback.installUserView(param == null ? null : param.toJSONObject()));
            // These handlers call the page's callback directly, so they expect the page to pass
            // one.
            callback.onSuccess(result);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "updateUserViewLocation", (param, callback) -> {
            if (initUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            // The uid is read from the param, and the whole param also goes along as JSON.
            initUserViewCallback.updateUserViewLocation(param.getLong("uid"), param.toJSONObject());
            // Calls with nothing to return answer success with null data.
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setUserAvatar", (param, callback) -> {
            if (initUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            initUserViewCallback.setUserAvatar(param.getLong("uid"), param.getString("avatar"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setUserViewVisible", (param, callback) -> {
            if (initUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            // visible defaults to true when the page omits it, as in setUserVideoVisible and
            // setBookVisible.
            initUserViewCallback.setUserViewVisible(param.getLong("uid"), param.getBoolean("visible", true));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "updateRecordUser", (param, callback) -> {
            if (recordUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            recordUserViewCallback.updateRecordUser(param.getLong("uid"), param.getString("count"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "showInputText", (param, callback) -> {
            if (recordUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            // A null param or a missing hint shows the input with an empty hint.
            recordUserViewCallback.showInputText(param == null ? "" : param.getString("hint", ""));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setUserVideoVisible", (param, callback) -> {
            if (recordUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            recordUserViewCallback.setUserVideoVisible(param.getLong("uid"), param.getBoolean("visible", true));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setUserMicState", (param, callback) -> {
            if (recordUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            // mute defaults to false, and setUserCameraState reads the same key.
            recordUserViewCallback.setUserMicState(param.getLong("uid"), param.getBoolean("mute", false));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setUserCameraState", (param, callback) -> {
            if (recordUserViewCallback == null) {
                return callbackInvalid(callback);
            }
            recordUserViewCallback.setUserCameraState(param.getLong("uid"), param.getBoolean("mute", false));
            callback.onSuccess(null);
            return true;
        });
        // A type the page names gets its own state; without one the global state is answered.
        webBridge.registerHandler(CLASSROOM_NAME, "getAudioLoadState", (param, callback) -> {
            Param result = new Param();
            // For example, after setAudioLoadStateForType(2, 1), a page call with {"type": 2} gets
            // state 1, {"type": 5} gets 0, and {} gets the global state.
            if (param != null && param.contains("type")) {
                result.put("state", getAudioLoadStateForType(param.getInt("type")));
            } else {
                result.put("state", audioLoadState);
            }
            callback.onSuccess(result);
            return true;
        });
        // The new-room and picture-book handlers go on the same bridge and namespace, each guarded
        // by its own callback field.
        registerNewRoomHandlers(webBridge);
        registerPictureBookHandlers(webBridge);
    }

    /**
     * The new room's page calls, each named after its callback's method; a call whose callback is
     * not set is answered "callback invalid".
     */
    private void registerNewRoomHandlers(IWebBridge webBridge) {
        // Like installUserView, the new room's install calls answer with the callback's return
        // value as "result".
        webBridge.registerHandler(CLASSROOM_NAME, "installVideoView", (param, callback) -> {
            if (initUserVideoCallback == null) {
                return callbackInvalid(callback);
            }
            Param result = new Param();
            result.put("result", initUserVideoCallback.installVideoView(param == null ? null : param.toJSONObject()));
            callback.onSuccess(result);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "updateVideoView", (param, callback) -> {
            if (initUserVideoCallback == null) {
                return callbackInvalid(callback);
            }
            // A null param reaches updateVideoView as a null JSONObject.
            initUserVideoCallback.updateVideoView(param == null ? null : param.toJSONObject());
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "installDragView", (param, callback) -> {
            if (initDragVideoCallback == null) {
                return callbackInvalid(callback);
            }
            Param result = new Param();
            result.put("result", initDragVideoCallback.installDragView(param == null ? null : param.toJSONObject()));
            callback.onSuccess(result);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setVideoRatio", (param, callback) -> {
            if (initDragVideoCallback == null) {
                return callbackInvalid(callback);
            }
            // The page's ratio arrives as a double and is narrowed to a float.
            initDragVideoCallback.setVideoRatio(param.getLong("uid"), (float) param.getDouble("ratio"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setLessonInfo", (param, callback) -> {
            if (initClassLessonInfoCallback == null) {
                return callbackInvalid(callback);
            }
            initClassLessonInfoCallback.setLessonInfo(param == null ? null : param.toJSONObject());
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "onImagesSelected", (param, callback) -> {
            if (selectImageCallback == null) {
                return callbackInvalid(callback);
            }
            // optJSONArray gives null when "images" is missing or is not an array, and that null
            // is passed on.
            selectImageCallback.onImagesSelected(param.toJSONObject().optJSONArray("images"), param.getInt("index"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "onImagesPicked", (param, callback) -> {
            if (selectImageCallback == null) {
                return callbackInvalid(callback);
            }
            selectImageCallback.onImagesPicked(param.toJSONObject().optJSONArray("images"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "onImageSelectError", (param, callback) -> {
            if (selectImageCallback == null) {
                return callbackInvalid(callback);
            }
            selectImageCallback.onImageSelectError(param.getInt("code"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "openPdfSelector", (param, callback) -> {
            if (selectPdfCallback == null) {
                return callbackInvalid(callback);
            }
            selectPdfCallback.openPdfSelector();
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "shouldRemindClass", (param, callback) -> {
            if (remindClassCallback == null) {
                return callbackInvalid(callback);
            }
            Param result = new Param();
            // The callback's boolean answer goes back as "result".
            result.put("result", remindClassCallback.shouldRemindClass(param.getLong("uid"),
                    param.getString("title"), param.getString("content"), param.getString("urlImg")));
            callback.onSuccess(result);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "showHelpDialog", (param, callback) -> {
            if (openHelpDialogCallback == null) {
                return callbackInvalid(callback);
            }
            openHelpDialogCallback.showHelpDialog();
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "openReportDialog", (param, callback) -> {
            if (openReportDialogCallback == null) {
                return callbackInvalid(callback);
            }
            // Both ids are read as longs here, while openMyCourseware reads its sectionId as an
            // int.
            openReportDialogCallback.openReportDialog(param.getLong("sectionId"), param.getLong("sheetId"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "openMyCourseware", (param, callback) -> {
            if (openMyCoursewareCallback == null) {
                return callbackInvalid(callback);
            }
            openMyCoursewareCallback.openMyCourseware(param.getInt("sectionId"));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "onAfterClassInfo", (param, callback) -> {
            if (afterClassInfoCallback == null) {
                return callbackInvalid(callback);
            }
            afterClassInfoCallback.onAfterClassInfo(param.getInt("code"), param.getLong("timestamp"));
            callback.onSuccess(null);
            return true;
        });
    }

    /**
     * Replaces all ten new-room callbacks at once. A null argument clears that callback, which is
     * how reset empties them.
     */
    public void setNewRoomCallbacks(InitUserVideoCallback initUserVideo, InitDragVideoCallback initDragVideo,
                                    InitClassLessonInfoCallback initClassLessonInfo, SelectImageCallback selectImage,
                                    SelectPdfCallback selectPdf, RemindClassCallback remindClass,
                                    OpenHelpDialogCallback openHelpDialog, OpenReportDialogCallback openReportDialog,
                                    OpenMyCoursewareCallback openMyCourseware, AfterClassInfoCallback afterClassInfo) {
        // This overwrites whatever setInitUserVideoCallback set earlier, because both write the
        // same field.
        initUserVideoCallback = initUserVideo;
        initDragVideoCallback = initDragVideo;
        initClassLessonInfoCallback = initClassLessonInfo;
        selectImageCallback = selectImage;
        selectPdfCallback = selectPdf;
        remindClassCallback = remindClass;
        openHelpDialogCallback = openHelpDialog;
        openReportDialogCallback = openReportDialog;
        openMyCoursewareCallback = openMyCourseware;
        afterClassInfoCallback = afterClassInfo;
    }

    public void setInitUserViewCallback(InitUserViewCallback callback) {
        initUserViewCallback = callback;
    }

    public void setRecordUserViewCallback(RecordUserViewCallback callback) {
        recordUserViewCallback = callback;
    }

    public void setPictureBookCallback(PictureBookCallback callback) {
        pictureBookCallback = callback;
    }

    /**
     * Writes the same field as the first argument of setNewRoomCallbacks, so whichever ran last
     * wins.
     */
    public void setInitUserVideoCallback(InitUserVideoCallback callback) {
        initUserVideoCallback = callback;
    }

    /**
     * The picture-book room's book calls, each named after its callback's method and taking the
     * keys the room names them by ({@code uid}, {@code visible}, {@code isLocked}, {@code isAutoPlay},
     * {@code isPre}, {@code text}, {@code name}); without the callback they are answered "callback invalid".
     */
    private void registerPictureBookHandlers(IWebBridge webBridge) {
        webBridge.registerHandler(CLASSROOM_NAME, "setBookVisible", (param, callback) -> {
            if (pictureBookCallback == null) {
                return callbackInvalid(callback);
            }
            // visible defaults to true here, and the other boolean book keys default to false.
            pictureBookCallback.setBookVisible(param.getLong("uid"), param.getBoolean("visible", true));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setBookLocked", (param, callback) -> {
            if (pictureBookCallback == null) {
                return callbackInvalid(callback);
            }
            pictureBookCallback.setBookLocked(param.getLong("uid"), param.getBoolean("isLocked", false));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setBookAutoPlay", (param, callback) -> {
            if (pictureBookCallback == null) {
                return callbackInvalid(callback);
            }
            pictureBookCallback.setBookAutoPlay(param.getLong("uid"), param.getBoolean("isAutoPlay", false));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setBookPageTurn", (param, callback) -> {
            if (pictureBookCallback == null) {
                return callbackInvalid(callback);
            }
            pictureBookCallback.setBookPageTurn(param.getLong("uid"), param.getBoolean("isPre", false));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "setBookText", (param, callback) -> {
            if (pictureBookCallback == null) {
                return callbackInvalid(callback);
            }
            // A missing text or name is passed on as an empty string.
            pictureBookCallback.setBookText(param.getLong("uid"), param.getString("text", ""));
            callback.onSuccess(null);
            return true;
        });
        webBridge.registerHandler(CLASSROOM_NAME, "onBookSelected", (param, callback) -> {
            if (pictureBookCallback == null) {
                return callbackInvalid(callback);
            }
            pictureBookCallback.onBookSelected(param.getString("name", ""));
            callback.onSuccess(null);
            return true;
        });
    }

    /**
     * Returns true so a handler can end with it. A call made without a callback is dropped with no
     * answer.
     */
    private static boolean callbackInvalid(Callback callback) {
        if (callback != null) {
            callback.onFailure(new Error(CLASSROOM_NAME, "callback invalid", -1));
        }
        return true;
    }

    /**
     * Dropped silently while the page has no event callback.
     */
    public void sendEventToWeb(Param event) {
        // A null event is also dropped.
        if (eventCallback != null && event != null) {
            eventCallback.onSuccess(event);
        }
    }

    public void sendEvent(String name, Param data) {
        Param event = new Param();
        // Wraps data under the event name, so sendEvent("x", d) sends {"x": d}. data itself is not
        // checked here.
        event.put(name, data);
        sendEventToWeb(event);
    }

    /** An event of the call engine or the room, under the path it was logged with. */
    public void notifyEvent(String path, Param data) {
        // Null data becomes an empty Param, so the page still sees the path as a key.
        sendEvent(path, data != null ? data : new Param());
    }

    /**
     * Hands the back key to the page when the page asked for it (onBackPressed): true when it
     * went to the page, false when native code handles it.
     */
    public boolean handleBackPressed() {
        if (backCallback == null) {
            // With no stored back callback the page never asked, so native handling goes ahead.
            return false;
        }
        // The stored callback is kept, so each later press also goes to the page.
        backCallback.onSuccess(new Param());
        return true;
    }

    public boolean onBackPressed() {
        // The same as handleBackPressed.
        return handleBackPressed();
    }

    /** The address of the PDF the user picked, uploaded. */
    public void sendPdfUrl(String url) {
        Param data = new Param();
        data.put("url", url);
        // Sent as {"pdfUrl": {"url": url}}. The url is not checked for null.
        sendEvent("pdfUrl", data);
    }

    /** The pages of the PDF the user picked, as pictures. */
    public void sendPdfImages(JSONArray images) {
        Param data = new Param();
        // Null images go out as an empty array, so the page always finds an array under "images".
        data.put("images", images != null ? images : new JSONArray());
        sendEvent("pdfImages", data);
    }

    /** The face effect the user picked. */
    public void notifyEffectSelected(long uid, com.rendavel.face.entity.Effect effect) {
        Param data = new Param();
        data.put("uid", uid);
        if (effect != null) {
            // Without an effect, the event carries only the uid.
            data.put("effect", effect.toJson());
        }
        sendEvent("effectSelected", data);
    }

    /** The camera could not be opened. */
    public void notifyCameraError(Throwable error) {
        Param data = new Param();
        // A null error sends an empty string. An error with no message sends "null", because
        // String.valueOf turns a null reference into that text.
        data.put("message", error != null ? String.valueOf(error.getMessage()) : "");
        sendEvent("cameraError", data);
    }

    /** Text the user typed in the native input panel. */
    public void notifyInputText(String text) {
        Param data = new Param();
        // Null text goes out as an empty string.
        data.put("text", text != null ? text : "");
        sendEvent("inputText", data);
    }

    /**
     * Shares the "userView" event and its keys with notifyUserViewMoved. Here x and y are ints,
     * while there they are float rates.
     */
    public void onUserViewClick(long userId, boolean click, int x, int y) {
        Param data = new Param();
        data.put("uid", userId);
        data.put("click", click);
        data.put("x", x);
        data.put("y", y);
        sendEvent("userView", data);
    }

    /** A dragged user view's new place, as rates of the drag area, sent like a click's place. */
    public void notifyUserViewMoved(long userId, boolean click, float xRate, float yRate) {
        Param data = new Param();
        data.put("uid", userId);
        data.put("click", click);
        data.put("x", xRate);
        data.put("y", yRate);
        sendEvent("userView", data);
    }

    /** The pictures picked from the courseware (an empty array when the picker was cancelled). */
    public void sendImages(JSONArray images) {
        Param data = new Param();
        data.put("images", images != null ? images : new JSONArray());
        sendEvent("images", data);
    }

    /**
     * The picture picked for the page: the photo (none for state 0 and 1), its place in the list the
     * page gave and how it was picked (0 none, 1 a remote pick without a place, 2 a pick from the
     * list, 3 an uploaded local photo).
     */
    public void notifyPhotoSelected(InnerPhoto photo, int index, int state) {
        Param data = new Param();
        if (photo != null) {
            try {
                // If toJson throws, the exception is swallowed and the event still goes out with
                // index and state but no "photo".
                data.put("photo", photo.toJson());
            } catch (JSONException ignored) {
            }
        }
        data.put("index", index);
        data.put("state", state);
        sendEvent("photoSelected", data);
    }

    /** The local photo picked for the page could not be uploaded. */
    public void notifyPhotoUploadFailed() {
        // An empty Param, so the event name alone carries the news.
        sendEvent("photoUploadFailed", new Param());
    }

    /** The local photos picked for the page, uploaded: each with its "tiny" and "origin" address. */
    public void notifyPhotosUploaded(JSONArray photos) {
        Param data = new Param();
        // Null becomes an empty array.
        data.put("photos", photos != null ? photos : new JSONArray());
        sendEvent("photosUploaded", data);
    }

    public void setAudioLoadState(int state) {
        // Not pushed to the page. The page reads it through its getAudioLoadState call.
        audioLoadState = state;
    }

    public int getAudioLoadState() {
        return audioLoadState;
    }

    public void setAudioLoadStateForType(int type, int state) {
        // Overwrites any earlier state for that type.
        audioLoadStates.put(type, state);
    }

    public int getAudioLoadStateForType(int type) {
        // Returns 0 for a type that was never set.
        return audioLoadStates.get(type, 0);
    }

    /**
     * Forgets the page callback and the audio states.
     */
    public void reset() {
        // The handlers stay registered on the bridge. After reset, calls that need a callback
        // answer "callback invalid", events are dropped and every audio state reads 0.
        eventCallback = null;
        backCallback = null;
        initUserViewCallback = null;
        recordUserViewCallback = null;
        pictureBookCallback = null;
        // Clears the ten new-room callbacks through their shared setter.
        setNewRoomCallbacks(null, null, null, null, null, null, null, null, null, null);
        audioLoadState = 0;
        audioLoadStates.clear();
    }
}
