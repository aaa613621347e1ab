/*
 * Static helpers for a classroom screen that take RTC engine events, room-exit reasons and
 * recording start or stop requests, and pass them to caller-supplied callbacks, dialogs and
 * logging. dispatchRtcEvent enriches the event Param once, then hands that same object to the
 * CPU-usage callback, the network-status callback, the web bridge and the event log, in that
 * order. handleRoomExit chooses a modal dialog from the exit reason and then logs. The class holds
 * no fields; all behaviour flows through the parameters and the three nested callback interfaces.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.network.NetworkUtils;
import com.rendavel.classroom.network.UserNetworkBean;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.obvalia.baselogic.base.BaseAppHelper;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

public final class BaseRtcEventController {

    /**
     * Order matters: CPU usage is read before any other consumer sees the params, so for types
     * 8028, 8108 and 8211 the enriched payload must already carry the fields reportCpuUsage reads.
     * The bridge and the log both receive the enriched Param, not the raw one.
     */
    public static void dispatchRtcEvent(@NonNull String path, int type, @Nullable Param params, long userId, @Nullable WebBridgeRegister webBridgeRegister, @NonNull CpuUsageState cpuUsageState, @NonNull NetworkStatusAction networkStatusAction) {
        Param filledParams = NewClassRoomHelper.fillClassParams(params);
        // Only these two types get web info added, and both are also CPU-report types, so the
        // extra data is present when the CPU value is read.
        if (type == 8028 || type == 8211) {
            filledParams = NewClassRoomHelper.fillWebInfo(filledParams);
        }
        reportCpuUsage(type, filledParams, cpuUsageState);
        if (isNetworkStatEvent(type)) {
            // The user id, event type and enriched params are turned into one UserNetworkBean per
            // qualifying event.
            networkStatusAction.onNetworkStatus(NetworkUtils.toUserNetworkBean(userId, type, filledParams));
        }
        // With no register the bridge step is skipped, but the event is still logged below.
        if (webBridgeRegister != null) {
            webBridgeRegister.notifyEvent(path, filledParams);
        }
        TKLog.logRtcEvent(type, filledParams);
    }

    /**
     * Reason 1500 shows the restart dialog, and 2000 or 2001 show the finish dialog. Any other
     * reason only logs. The log runs after the dialog is set up, so for 1500 the logged data
     * already includes the "action" entry that showExitAppDialog adds.
     */
    public static void handleRoomExit(@NonNull Activity activity,
                                      int reason,
                                      @NonNull String reasonText,
                                      @NonNull FinishAction finishAction) {
        Param statData = NewClassRoomHelper.fillClassParams(null);
        statData.put("reason", reasonText);
        if (reason == 1500) {
            showExitAppDialog(activity, statData);
        } else if (reason == 2000
                || reason == 2001) {
            showFinishDialog(activity, finishAction);
        }
        TKLog.logEvent("classroom", statData);
    }

    /**
     * With an engine, recording starts with the callback and the stop-wait value. Without one, the
     * callback gets a failure with domain "classroom" and code -7. If both are null, nothing
     * happens.
     */
    public static void registerRtcCallback(@Nullable RTCEngine rtcEngine, @Nullable RtcCallback rtcCallback, long rtcStopWait) {
        if (rtcEngine != null) {
            rtcEngine.startRecord(rtcCallback, rtcStopWait);
        } else if (rtcCallback != null) {
            rtcCallback.onFailure("classroom", "rtc invalid", -7);
        }
    }

    /**
     * Mirrors registerRtcCallback: the engine stops recording for this callback, or the callback
     * gets the same -7 failure when there is no engine.
     */
    public static void unregisterRtcCallback(@Nullable RTCEngine rtcEngine, @Nullable RtcCallback rtcCallback) {
        if (rtcEngine != null) {
            rtcEngine.stopRecord(rtcCallback);
        } else if (rtcCallback != null) {
            rtcCallback.onFailure("classroom", "rtc invalid", -7);
        }
    }

    // Event types whose payload carries network status of a user
    private static boolean isNetworkStatEvent(int type) {
        // Any type outside these seven codes skips network reporting, including the CPU types
        // 8028, 8108 and 8211.
        return type == 8010
                || type == 8026
                || type == 8005
                || type == 8006
                || type == 8009
                || type == 8115
                || type == 8113;
    }

    /**
     * Cancel and outside-touch dismissal are both turned off, and the dialog's action callback
     * runs finishAction.
     */
    private static void showFinishDialog(@NonNull Activity activity, @NonNull FinishAction finishAction) {
        SDAlertDlg.showAlertDlg(
                activity.getString(R.string.class_room_finish_tip),
                activity,
                leftAction -> finishAction.run()
        ).setCancelable(false).setDismissOnTouchOutside(false).setConfirmText(activity.getString(R.string.class_room_finish_confirm)).setConfirmTextColor(R.color.dialog_confirm_text);
    }

    /**
     * Mutates the caller's statData before the dialog shows, which is why handleRoomExit's later
     * log carries action=exit_app.
     */
    private static void showExitAppDialog(@NonNull Activity activity, @NonNull Param statData) {
        statData.put("action", "exit_app");
        SDAlertDlg.showAlertDlg(
                activity.getString(R.string.exit_app_tip),
                activity,
                leftAction -> {
                    try {
                        // The splash route path is resolved as a class name; if no such class
                        // exists, the stack trace is printed and no restart happens.
                        AndroidPlatformUtil.restartApp(activity, Class.forName(BaseAppHelper.INSTANCE.getSplashRoutePath()), 1500L);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
        ).setCancelable(false).setDismissOnTouchOutside(false).setConfirmText(activity.getString(R.string.exit_app_confirm));
    }

    /**
     * Three payload shapes: 8028 keeps cpuTotalUsage inside a nested "rtcStats" Param, 8108 has it
     * at top level, and 8211 has "systemCpu" on a 0–100 scale. Other types report nothing.
     */
    private static void reportCpuUsage(int type, @Nullable Param params, @NonNull CpuUsageState cpuUsageState) {
        if (type == 8028) {
            Param rtcStats = (Param) params.get("rtcStats");
            cpuUsageState.onCpuUsageChanged((Double) rtcStats.get("cpuTotalUsage"));
        } else if (type == 8108) {
            cpuUsageState.onCpuUsageChanged(params.getDouble("cpuTotalUsage"));
        } else if (type == 8211) {
            // Divides by 100 to match the other types' scale; for example, a systemCpu of 45 is
            // reported as 0.45.
            cpuUsageState.onCpuUsageChanged(params.getDouble("systemCpu") * 1.0 / 100.0);
        }
    }

    /**
     * Receives one bean per network-status event from dispatchRtcEvent.
     */
    public interface NetworkStatusAction {
        void onNetworkStatus(@NonNull UserNetworkBean userNetworkBean);
    }

    /**
     * Receives the CPU value read by reportCpuUsage.
     */
    public interface CpuUsageState {
        void onCpuUsageChanged(double cpuUsage);
    }

    /**
     * Runs when the finish dialog's action is triggered.
     */
    public interface FinishAction {
        void run();
    }
}
