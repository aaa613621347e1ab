/*
 * Static helpers that send appointment requests through HttpTaskBuilder and report each outcome
 * through the callback interfaces declared at the end of the class. Every request is tied to the
 * lifecycle owner derived from the passed Activity or Context. One-on-one booking is a chain:
 * checkMargin fetches an alert text and a fine, showConfirmDialog asks the user, and
 * submitAppointment posts the booking. When the server returns a balance error, the user is sent
 * to a recharge dialog instead of the failure callback. The dialog paths cast the Context to
 * Activity, so callers must pass an Activity there.
 */
package com.obvalia.base.appointment.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.base.appointment.R;
import com.obvalia.base.appointment.model.RenewInfo;
import com.obvalia.base.appointment.module.Schedule;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.dialog.SDAlertDlg;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeAppointmentOperation {

    /**
     * Books a course slot by posting kid, filter, rtype and stamp as a JSON body, then reports
     * success or failure to onAppointCourse, which may be null.
     */
    public static void reserveCourse(Activity activity, long kid, int filter, int rtype, long stamp,
                                     final OnAppointOfficialCourse onAppointCourse) {
        JSONObject object = new JSONObject();
        try {
            object.put("kid", kid);
            object.put("filter", filter);
            object.put("rtype", rtype);
            object.put("stamp", stamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpTaskBuilder("/reserve/curriculum/sub")
                .setParams(object)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(task -> {
                    HttpEngine.Result result1 = task.result;
                    if (result1.success) {
                        if (null != onAppointCourse) {
                            onAppointCourse.onAppointSuccess();
                        }
                    } else {
                        // 余额不足时引导充值
                        if (result1.errorCode == 2 || result1.errorCode == 4) {
                            SDAlertDlg dlg = SDAlertDlg.showAlert(task.result.errorMessage(), activity, confirm -> {
                                if (confirm) {
                                    ARouter.getInstance().build("/pay/recharge/activity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                                }
                            });

                            // Assumes showAlert returned a dialog, since its result is used
                            // without a null check here.
                            dlg.setConfirmText(activity.getString(R.string.u0)).setConfirmColor(R.color.o);
                            return;
                        }

                        if (null != onAppointCourse) {
                            onAppointCourse.onAppointFailed(result1.errorMessage());
                        }
                    }
                })
                .execute();
    }

    /**
     * Shows a confirmation dialog titled with the schedule's time text and the server's alert
     * message, and submits the booking only when the user confirms.
     */
    private static void showConfirmDialog(final Context context, final Schedule schedule, final long kid, String message,
                                          final long fine, final HttpTask.Listener listener) {
        SDAlertDlg dlg = SDAlertDlg.showAlertWithTitle(context.getString(R.string.i0,
                schedule.getTimeText()), message, (Activity) context, confirm -> {
            if (confirm) {
                submitAppointment(context, schedule, kid, fine, listener);
            }
        });
        // When no dialog could be shown, the booking is submitted straight away, so the flow still
        // completes without a confirmation.
        if (null != dlg) {
            dlg.setConfirmColor(R.color.o)
                    .setCancelColor(R.color.v);
        } else {
            submitAppointment(context, schedule, kid, fine, listener);
        }
    }

    /**
     * 查询课程信息，判断是否需要续订
     */
    public static void checkRenew(Context context, Long kid, Long stuid, CheckRenew checkRenew) {
        new HttpTaskBuilder("/kidapi/ugc/curriculum/student/lessoninfo/withkid")
                .addParam("kid", kid)
                .addParam("stuid", stuid)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener((task) -> {
                    HttpEngine.Result result = task.result;
                    if (result.success) {
                        JSONObject jsEnt = result.data.optJSONObject("ent");
                        if (jsEnt != null) {
                            checkRenew.onNeedRenew(RenewInfo.Companion.parse(jsEnt));
                        } else {
                            checkRenew.onNotRenew("");
                        }
                    } else {
                        checkRenew.onNotRenew(result.errorMessage());
                    }
                }).execute();
    }

    /**
     * Posts the booking for the schedule's owner and stamp, with the fine taken from checkMargin,
     * and logs an analytics event before sending.
     */
    private static void submitAppointment(final Context context, final Schedule schedule, final long kid,
                                          long fine, final HttpTask.Listener listener) {
        UMAnalyticsHelper.onEvent(context, "reserve_teacher", "点击alert的确认预约");
        new HttpTaskBuilder("/reserve/subscribe")
                .addParam("owner", schedule.getOwner())
                .addParam("stamp", schedule.getStamp())
                .addParam("fine", fine)
                .addParam("kid", kid)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener((task) -> {
                    HttpEngine.Result result = task.result;
                    if (result.success) {
                        // On success the listener receives the finished task.
                        listener.onTaskFinish(task);
                    } else {
                        // 余额不足时引导充值
                        if (result.errorCode == 2) {
                            UMAnalyticsHelper.onEvent(context, "reserve_teacher", "充值alert弹出");
                            SDAlertDlg dlg = SDAlertDlg.showAlert(task.result.errorMessage(), (Activity) context,
                                    confirm -> {
                                        if (confirm) {
                                            UMAnalyticsHelper.onEvent(context, "reserve_teacher", "点击立即充值");
                                            ARouter.getInstance().build("/pay/recharge/activity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                                        }
                                    });
                            dlg.setConfirmText(context.getString(R.string.u0)).setConfirmColor(R.color.o);
                        } else {
                            // Other failures are passed to the same listener as a success, so the
                            // listener must check task.result.success itself.
                            listener.onTaskFinish(task);
                        }
                    }
                }).execute();
    }

    /**
     * First step of the booking chain. It sends an empty body, and courseId is only logged and
     * then passed on as the kid for the submitted booking.
     */
    public static void checkMargin(final Context context, final Schedule schedule, final long courseId, final HttpTask.Listener listener) {
        JSONObject object = new JSONObject();

        new HttpTaskBuilder("/reserve/getstu/margin")
                .setParams(object)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener((task) -> {
                    HttpEngine.Result result = task.result;
                    if (result.success) {
                        LogEx.d("mCourseId = " + courseId);

                        JSONObject jsEnt = task.result.data.optJSONObject("ent");
                        JSONObject jsExt = task.result.data.optJSONObject("ext");

                        // Missing "ext" or "ent" objects fall back to an empty message and a fine
                        // of 0, so the confirmation still appears.
                        String msg = jsExt != null ? jsExt.optString("alert") : "";
                        long fine = jsEnt != null ? jsEnt.optLong("fine") : 0;

                        // 确认提醒
                        showConfirmDialog(context, schedule, courseId, msg, fine, listener);
                    } else {
                        // On failure only a long toast is shown; the listener is not called and no
                        // dialog appears.
                        RendavelToastUtils.INSTANCE
                                .showLENGTH_LONG(result.errorMessage());
                    }
                })
                .execute();
    }


    /**
     * 预约正式课
     *
     * @param schedule       日程
     * @param kid            课程id
     * @param originalKid    原课程id
     * @param k12grade       年级
     * @param context        上下文
     * @param onAppointClass 预约结果回调
     */
    public static void appointClass(final Schedule schedule, final long kid, final long originalKid, final int k12grade,
                                    final Context context, final MakeAppointmentOperation.OnAppointOfficialClass onAppointClass) {

        // The schedule owner is sent as "teaid", and originalKid as "original_lessonid", alongside
        // the grade, stamp and kid.
        new HttpTaskBuilder("/ugc/curriculum/classroom/hold/time")
                .addParam("teaid", schedule.getOwner())
                .addParam("k12grade", k12grade)
                .addParam("stamp", schedule.getStamp())
                .addParam("kid", kid)
                .addParam("original_lessonid", originalKid)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener((task) -> {
                    HttpEngine.Result result = task.result;
                    if (result.success) {
                        if (null != onAppointClass) {
                            onAppointClass.onAppointSuccess();
                        }
                    } else {
                        if (null != onAppointClass) {
                            onAppointClass.onAppointFailed(result.errorMessage());
                        }
                    }
                })
                .execute();

    }


    /**
     * 正式课预约结果回调
     */
    public interface OnAppointOfficialClass {

        /**
         * Called by appointClass when the hold request succeeds.
         */
        void onAppointSuccess();

        /**
         * Receives the server's error message when appointClass fails.
         */
        void onAppointFailed(String reason);
    }


    /**
     * 正式课预约结果回调
     */
    public interface OnAppointOfficialCourse {

        /**
         * Called by reserveCourse on success. It is never called for balance errors, which show
         * the recharge alert instead.
         */
        void onAppointSuccess();

        void onAppointFailed(String reason);
    }

    /**
     * 检测是否需要续订的回调
     */
    public interface CheckRenew {
        /**
         * The reason is empty when the lookup succeeded but returned no "ent" object.
         */
        void onNotRenew(String reason);

        /**
         * Receives the parsed "ent" object when lesson information exists.
         */
        void onNeedRenew(RenewInfo renewInfo);
    }

}
