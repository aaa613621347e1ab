/*
 * Builds and launches a classroom from an activity. Callers create() a router, chain setters that
 * fill a shared entrance-parameter object plus a project url and subtype, then call openClassRoom.
 * Record classes first pass a server base check, some types are refused on x86 devices, and
 * playback or parent entries skip the camera and microphone permission request. After permissions,
 * the offline-package manager resolves the project; the listener shows download progress, reports
 * load timing, and passes a local path or fallback url to the classroom entrance along with the
 * same parameters.
 */
package com.rendavel.classroom.router;

import android.app.Activity;
import android.text.TextUtils;

import cn.cydevex.offlinepackage.OPListener;
import cn.cydevex.offlinepackage.OfflinePkgManager;
import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.classroom.R;
import com.rendavel.classroom.base.helper.NewClassRoomLargeHelper;
import com.rendavel.classroom.helper.ClassRoomDialogHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.BaseSPConstants;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.log.lifecycle.AppLifeMgr;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;

import java.io.File;
import java.util.HashMap;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassroomRouter {
    /**
     * Filled by the chained setters and handed unchanged to the entrance call once the package
     * path is known.
     */
    private final ClassroomEntranceParam entranceParam = new ClassroomEntranceParam();
    /**
     * Subtype passed as the second argument to ClassroomType.getOfflinePath; only the PICTURE case
     * reads it.
     */
    private int classroomType;
    /**
     * When non-empty, overrides the offline address derived from type; null counts as empty under
     * TextUtils.isEmpty.
     */
    private String projectUrl = "";

    /**
     * Instances come only from create(), so each launch starts from fresh parameters.
     */
    private ClassroomRouter() {
    }

    public static ClassroomRouter create() {
        return new ClassroomRouter();
    }

    /**
     * Playback and parent entries open the package directly without asking for camera or
     * microphone access.
     */
    private void requestPermissionAndEnter(Activity activity, int type) {
        if (entranceParam.getMIsPlayback() || entranceParam.getMIsParent()) {
            openOfflineClassroom(activity, type);
            return;
        }

        // "keep_activity" is "true" only when the foreground activity's local class name contains
        // MainActivity or MainPadActivity. With no current activity the name is the literal
        // "null", which gives "false".
        Activity currentActivity = AppLifeMgr.getInstance().getCurrentActivity();
        String curActivityName = "null";
        if (null != currentActivity) {
            curActivityName = currentActivity.getLocalClassName();
        }
        HashMap<String, String> params = new HashMap<>();
        boolean keepActivity = curActivityName.contains("MainActivity") || curActivityName.contains("MainPadActivity");
        params.put("keep_activity", keepActivity ? "true" : "false");

        TKLog.info("ClassroomRouter", "permission request start, roomid: " + entranceParam.getMRoomId());

        // The result arrives asynchronously; the classroom opens only when both permissions are
        // granted.
        PermissionUtil.INSTANCE.requestPermission(activity, new String[]{
                PermissionUtil.INSTANCE.getK_PERMISSION_CAMERA(),
                PermissionUtil.INSTANCE.getK_PERMISSION_RECORD_AUDIO()
        }, params, (isSuccess) -> onPermissionResult(activity, type, isSuccess));
    }

    /**
     * Denial only logs; nothing is shown to the user and the classroom is not opened.
     */
    private Unit onPermissionResult(Activity activity, int type, Boolean isSuccess) {
        if (isSuccess) {
            openOfflineClassroom(activity, type);
        } else {
            TKLog.info("ClassroomRouter", "permission request failed, roomid: " + entranceParam.getMRoomId());
        }
        // The Kotlin-typed callback expects a Unit return, and null is returned for it.
        return null;
    }

    private void openOfflineClassroom(final Activity activity, int type) {
        TKLog.info("ClassroomRouter",
                "permission request success, roomid: " + entranceParam.getMRoomId());
        // The device-type event is sent only while the stored flag is false; this method does not
        // set the flag.
        if (!BaseSPConstants.INSTANCE.getClassRoomHasReportAndroidDetail()) {
            UMAnalyticsHelper.onEvent(activity,
                    "android-detail",
                    (BaseApp.isJuniorApp() ? "少儿" : "老师") + "教室内使用机型是否是Pad"
                            + AndroidPlatformUtil.isPad(activity));
        }
        // For example, with projectUrl empty, type PICTURE and classroomType 5 this yields the
        // real intensive-reading address.
        final String url = TextUtils.isEmpty(projectUrl) ? ClassroomType.getOfflinePath(type, classroomType):
                projectUrl;
        TKLog.info("ClassroomRouter", "call getProject() method, url: " + url);
        final long startTime = System.currentTimeMillis();
        // An empty string is passed when the helper reports no assets path for this activity.
        final String assetsPath = NewClassRoomLargeHelper.hasAssetsPath(activity)
                ? NewClassRoomLargeHelper.getAssetsPath(activity) : "";
        // Exactly one callback path leads to entering the classroom: onAvailable with an existing
        // path, or onDowngrade with a usable url.
        OfflinePkgManager.getProject(url, assetsPath, new OPListener() {
            // Called repeatedly while downloading; each call updates the progress overlay with the
            // current percentage.
            @Override
            public void onUpdating(String project, int i, int progress) {
                // 下载中
                XCProgressHUD.show(activity, "加载中" + progress + "%");
                TKLog.info("ClassroomRouter",
                        "call onUpdating() method, project: " + project + ", process: " + progress);
            }

            // Runs when a download ends; the overlay is hidden before the project is requested
            // again.
            @Override
            public void onUpdateFinish(String project, int i) {
                // 下载结束
                TKLog.info("ClassroomRouter", "call onUpdateFinish() method, project: " + project);
                XCProgressHUD.dismiss(activity);
                // Re-requests the same url and assets path with this same listener, so handling
                // continues in whichever callback that second request fires.
                OfflinePkgManager.getProject(url, assetsPath, this);
            }

            // The local package is ready: timing is reported, then the path is checked before
            // entry.
            @Override
            public void onAvailable(String project, String localPath) {
                // 本地包已就绪
                TKLog.info("ClassroomRouter",
                        "call onAvailable() method, project: " + project + ", localPath: " + localPath);
                XCProgressHUD.dismiss(activity);

                // Elapsed time runs from the first getProject call, so it includes any download
                // and re-request.
                final long endTime = System.currentTimeMillis();
                Param param = new Param();
                param.put("elapsed", endTime - startTime);
                param.put("ctype", type);
                param.put("status", 200);
                // The report is sent before the path check, so it carries status 200 even when the
                // path turns out to be missing.
                TKLog.report(9154, param);

                File file = new File(localPath);
                if (!file.exists()) {
                    TKLog.error("ClassroomRouter", "project path not exist : " + localPath);
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.classroom_load_failed);
                    return;
                }

                ClassroomEntrance.Companion.enterClassroom(entranceParam, activity, localPath, project, type);
            }

            // Falls back to the given url instead of the local package.
            @Override
            public void onDowngrade(String project, String downgradeUrl) {
                XCProgressHUD.dismiss(activity);
                TKLog.info("ClassroomRouter",
                        "call onDowngrade() method, project: " + project + ", downgradeUrl: " + downgradeUrl);

                // An empty or null url cannot be opened, so the user gets the load-failed toast.
                if (TextUtils.isEmpty(downgradeUrl)) {
                    TKLog.error("ClassroomRouter", "downgradeUrl invalid : " + downgradeUrl);
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.classroom_load_failed);
                    return;
                }

                // Only an http(s) url or an existing local file is accepted; for example
                // "file.html" that does not exist on disk is rejected.
                if (!(downgradeUrl.startsWith("http") || new File(downgradeUrl).exists())) {
                    TKLog.error("ClassroomRouter", "downgradeUrl not valid : " + downgradeUrl);
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.classroom_load_failed);
                    return;
                }

                ClassroomEntrance.Companion.enterClassroom(entranceParam, activity, downgradeUrl, project, type);
            }

            // Shows the load-failed toast, logs free storage alongside the error, and reports
            // status 0 with the manager's error code.
            @Override
            public void onProjectNotExist(String project, int errorCode) {
                XCProgressHUD.dismiss(activity);
                // 该项目离线包不存在
                TKLog.info("offline_package", "call onProjectNotExist() method, project: " + project);
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.classroom_load_failed);

                TKLog.error("ClassroomRouter",
                        "project not exist : " + project + " RomAvailableSize " + String.valueOf(
                                OfflinePkgManager.getRomAvailableSize()));

                long endTime = System.currentTimeMillis();
                Param param = new Param();
                param.put("elapsed", endTime - startTime);
                param.put("ctype", type);
                param.put("status", 0);
                param.put("errorCode", errorCode);
                param.put("error", "project: " + project + " not exist");
                TKLog.report(9154, param);
            }
        });
    }

    /**
     * The servicer app skips the base check and goes straight to the permission step.
     */
    private void handleRecordClass(Activity activity) {
        if (AppInstanceHelper.isServicerApp()) {
            requestPermissionAndEnter(activity, ClassroomType.RECORD);
            return;
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("lessonid", entranceParam.getMLessonId());
            // The room id sent here is the value set through rewId(), not roomId().
            postData.put("roomid", entranceParam.getMRewId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TKLog.info("ClassroomRouter", "handleRecordClass: postData = " + postData);
        new HttpTaskBuilder(
                "/ugc/curriculum/multiroom/lesson/improvedclass/basecheck")
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setParams(postData)
                .setListener(task -> onBaseCheckFinish(activity, task))
                .execute();
    }

    /**
     * Only a successful response with an "ent" whose status is non-zero blocks entry. A failed
     * request, a missing "ent" or a missing status (read as 0) all continue to the permission
     * step.
     */
    private void onBaseCheckFinish(Activity activity, HttpTask task) {
        if (task.result.success) {
            JSONObject ent =
                    task.result.data.optJSONObject("ent");
            if (null != ent) {
                int status = ent.optInt("status");
                if (status == 0) {
                    requestPermissionAndEnter(activity, ClassroomType.RECORD);
                } else {
                    // Shows the record-classroom tip instead of entering; the callback only logs
                    // whether the dialog was closed (0) or not shown.
                    ClassRoomDialogHelper.INSTANCE.enterRecordClassRoomTips(activity, (i) -> {
                        TKLog.info("ClassroomRouter",
                                "enterRecordClassRoomTips: " + ((i == 0) ? "提示框后关闭" : "提示框未弹出"));
                        return null;
                    });
                }
            } else {
                requestPermissionAndEnter(activity, ClassroomType.RECORD);
            }
        } else {
            requestPermissionAndEnter(activity, ClassroomType.RECORD);
        }
    }

    /**
     * Routes by type: RECORD goes through the base check, three live types are refused on x86
     * ABIs, and every other type goes straight to the permission step.
     */
    public void openClassRoom(Activity activity, int type) {
        TKLog.info("ClassroomRouter",
                "openClassRoom: type = " + type + "; x86Abi = " + AndroidPlatformUtil.isX86Abi());
        if (type == ClassroomType.RECORD) {
            handleRecordClass(activity);
            return;
        }

        // The alert cannot be dismissed by back or outside touch, and the classroom is not opened
        // on x86 devices.
        if (type == ClassroomType.VIDEO_MESSAGE || type == ClassroomType.CLASS_ROOM_V || type == ClassroomType.CLASS_ROOM_TYPE_AI) {
            if (AndroidPlatformUtil.isX86Abi()) {
                new SimpleAlert.Builder(activity).setMessage(activity.getString(R.string.classroom_x86_not_supported))
                        .setCancelable(false)
                        .show();
            } else {
                requestPermissionAndEnter(activity, type);
            }
            return;
        }

        requestPermissionAndEnter(activity, type);
    }

    /**
     * Each setter stores one value on the shared entrance parameters and returns this, so calls
     * can be chained before openClassRoom.
     */
    public ClassroomRouter rType(int type) {
        entranceParam.setRType(type);
        return this;
    }

    public ClassroomRouter lessonId(long lessonId) {
        entranceParam.setMLessonId(lessonId);
        return this;
    }

    public ClassroomRouter startTime(long startTime) {
        entranceParam.setMStartTime(startTime);
        return this;
    }

    public ClassroomRouter extra(String extra) {
        entranceParam.setMExtra(extra);
        return this;
    }

    public ClassroomRouter taskId(long taskId) {
        entranceParam.setMTaskId(taskId);
        return this;
    }

    public ClassroomRouter cId(long cId) {
        entranceParam.setMCId(cId);
        return this;
    }

    public ClassroomRouter secId(long secId) {
        entranceParam.setMSecId(secId);
        return this;
    }

    public ClassroomRouter kId(long kId) {
        entranceParam.setMKId(kId);
        return this;
    }

    public ClassroomRouter rewId(long rewId) {
        entranceParam.setMRewId(rewId);
        return this;
    }

    public ClassroomRouter homeworkId(long homeworkId) {
        entranceParam.setMHomeworkId(homeworkId);
        return this;
    }

    public ClassroomRouter previewId(long previewId) {
        entranceParam.setMPreviewId(previewId);
        return this;
    }

    public ClassroomRouter orderId(long orderId) {
        entranceParam.setMOrderId(orderId);
        return this;
    }

    public ClassroomRouter source(int source) {
        entranceParam.setMSource(source);
        return this;
    }

    public ClassroomRouter classroomVersion(int version) {
        entranceParam.setMClassroomVersion(version);
        return this;
    }

    public ClassroomRouter roomId(long roomId) {
        entranceParam.setMRoomId(roomId);
        return this;
    }

    /**
     * Kept on the router rather than the entrance parameters; only openOfflineClassroom reads it.
     */
    public ClassroomRouter projectUrl(String projectUrl) {
        this.projectUrl = projectUrl;
        return this;
    }

    public ClassroomRouter intensiveType(int type) {
        entranceParam.setIntensiveType(type);
        return this;
    }

    /**
     * Kept on the router; it only selects between the two PICTURE offline addresses.
     */
    public ClassroomRouter classroomType(int classroomType) {
        this.classroomType = classroomType;
        return this;
    }

    public ClassroomRouter parent(boolean isParent) {
        entranceParam.setMIsParent(isParent);
        return this;
    }

    public ClassroomRouter playback(boolean isPlayback) {
        entranceParam.setMIsPlayback(isPlayback);
        return this;
    }

    public ClassroomRouter popupHighLight(boolean popupHighLight) {
        entranceParam.setMIsPopupHighLight(popupHighLight);
        return this;
    }

    public ClassroomRouter prepareStatus(int prepareStatus) {
        entranceParam.setMPrepareStatus(prepareStatus);
        return this;
    }

    public ClassroomRouter orientation(int orientation) {
        entranceParam.setMOrientation(orientation);
        return this;
    }
}
