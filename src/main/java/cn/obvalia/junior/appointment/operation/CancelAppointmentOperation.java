/*
 * Sends cancellation requests for booked classes to the server and reports the outcome through
 * callbacks. cancelCurriculumSection posts once and passes either success or the server's error
 * message to an optional listener. cancelReserve first calls the tentative unsubscribe endpoint.
 * When the server answers with error code 3, showUnsubscribeConfirm asks the user with a Yes/No
 * dialog, and only on confirmation sends the final unsubscribe request, whose task then goes to
 * the same listener.
 */
package cn.obvalia.junior.appointment.operation;

import android.app.Activity;
import android.content.Context;

import cn.obvalia.junior.appointment.R;

import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约课程
 */
public class CancelAppointmentOperation {

    /**
     * 取消预约
     * @param context 上下文
     * @param appointment 接口回调
     */
    public static void cancelCurriculumSection(final Context context, long stamp,
                                               final boolean classOccupy,
                                               final OnCancelOfficialClassAppointment appointment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stamp", stamp);
            // roll is 0 when the class is occupied and 1 otherwise, so classOccupy true sends roll
            // 0.
            jsonObject.put("roll", classOccupy ? 0 : 1);
        } catch (JSONException exception) {
            // A JSON error is only logged, and the request below is still sent with whichever
            // fields were already added.
            exception.printStackTrace();
        }

        HttpTaskBuilder builder = new HttpTaskBuilder("/ugc/curriculum/section/cancel/time");
        builder.setParams(jsonObject);
        builder.setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context));
        builder.setListener(task -> {
            HttpEngine.Result result = task.result;
            if (result.success) {
                // appointment may be null, and then the result is dropped silently in both
                // branches.
                if (null != appointment) {
                    appointment.onReserveSuccess();
                }
            } else {
                if (null != appointment) {
                    appointment.onReserveFailed(result.errorMessage());
                }
            }
        });
        builder.execute();
    }

    public interface OnCancelOfficialClassAppointment {

        void onReserveSuccess();

        void onReserveFailed(String error);
    }

    /**
     * 尝试取消预约，服务端返回错误码 3 时需用户确认后再取消
     */
    public static void cancelReserve(final Context context, long owner, final long stamp,
                                     final long occupy, final String reason, final boolean closeTable,
                                     final HttpTask.Listener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("owner", owner);
            jsonObject.put("stamp", stamp);
            jsonObject.put("occupy", occupy);
            jsonObject.put("closetable", closeTable);
            jsonObject.put("reason", reason);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        HttpTaskBuilder builder = new HttpTaskBuilder("/reserve/tryunsubscribe");
        builder.setParams(jsonObject);
        builder.setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context));
        builder.setListener(task -> {
            HttpEngine.Result result = task.result;
            if (result.success) {
                UMAnalyticsHelper.onEvent(context, "cancel_reserve", "6小时外成功取消预约");
                // listener is called without a null check, so callers must pass one.
                listener.onTaskFinish(task);
            } else {
                // Error code 3 means the cancellation needs the user's confirmation. The server's
                // error message becomes the dialog title, and the listener is not called here but
                // only after a confirmed second request finishes.
                if (result.errorCode == 3) {
                    showUnsubscribeConfirm(context, owner, stamp, occupy, result.errorMessage(), closeTable, listener);
                } else {
                    listener.onTaskFinish(task);
                }
            }
        });
        builder.execute();
    }

    private static void showUnsubscribeConfirm(final Context context, long owner, final long stamp,
                                               final long occupy, String title, final boolean closeTable,
                                               final HttpTask.Listener listener) {
        // context is cast to Activity, so this path needs an Activity context. If the user
        // declines, nothing is sent and the listener is never called.
        SDAlertDlg alertDlg = SDAlertDlg.show(context.getString(R.string.m1), title, (Activity) context,
                nOptionType -> {
                    if (nOptionType) {
                        HttpTaskBuilder builder = new HttpTaskBuilder("/reserve/unsubscribe");
                        builder.addParam("owner", owner);
                        builder.addParam("stamp", stamp);
                        builder.addParam("occupy", occupy);
                        builder.addParam("closetable", closeTable);
                        builder.setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context));
                        builder.setListener(task -> {
                            // The analytics event is logged only on success, but the listener gets
                            // the task either way, so the caller can read the result.
                            if (task.result.success) {
                                UMAnalyticsHelper.onEvent(context, "cancel_reserve", "6小时内成功取消预约");
                            }
                            listener.onTaskFinish(task);
                        });
                        builder.execute();
                    }
                });
        // Button labels follow the device language: Chinese text when it is Chinese, English
        // otherwise.
        alertDlg.setCancelText(AndroidPlatformUtil.isChineseLanguage() ? "否" : "No");
        alertDlg.setConfirmText(AndroidPlatformUtil.isChineseLanguage() ? "是" : "Yes");
    }
}
