/*
 * Shows a full-screen appointment offer over an activity's root view and turns the user's choice
 * into an accept or decline request on the AppointmentManager singleton. show inflates the layout,
 * gives the view a fixed id and fills it through setData. It then vibrates, plays the default
 * notification sound and attaches the view. isShowing and isDialogShowing look for that fixed id,
 * so only one instance is added per activity. onFinishInflate binds the child views and button
 * handlers during inflation, so setData can use them as soon as inflate returns, and either button
 * removes the view before its request is sent.
 */
package cn.obvalia.talk.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.appointment.AppointmentInfo;
import cn.obvalia.talk.common.appointment.AppointmentManager;
import cn.obvalia.talk.ui.appointment.kt.AppointmentActivity;
import cn.obvalia.talk.ui.utils.EventTracker;

/**
 * 派单弹框
 */
public class EmergencyAppointmentDialog extends FrameLayout {
    /**
     * The offer currently on screen; set by setData and passed unchanged to accept or decline.
     */
    private AppointmentInfo appointment;
    private TextView timeText;
    private TextView timeDescText;
    private TextView studentText;
    private TextView courseText;
    private TextView tipText;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Given to every instance in show; lookups by this id decide whether a dialog is already
     * showing.
     */
    private static final int viewId = R.id.view_emergency_appointment;

    public EmergencyAppointmentDialog(@NonNull Context context) {
        super(context);
    }

    public EmergencyAppointmentDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmergencyAppointmentDialog(@NonNull Context context, @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public EmergencyAppointmentDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Searches the activity's whole view hierarchy, so a dialog added by show is found until
     * dismiss removes it.
     */
    public static boolean isShowing(Activity activity) {
        return activity.findViewById(viewId) != null;
    }

    public static void show(Activity activity, AppointmentInfo info) {
        // A second offer arriving while one is displayed is dropped, not queued: no event is
        // tracked, no sound is played and the visible offer keeps its data.
        if (isShowing(activity)) {
            return;
        }
        EventTracker.onEvent(activity, "Didi_shangke", "派单弹框弹出");
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup root = UiUtil.getRootView(activity);
        // Passing root with attachToRoot false makes the inflater build layout params for root
        // without adding the view, so the id and data are set before it becomes visible.
        EmergencyAppointmentDialog dialog =
                (EmergencyAppointmentDialog) inflater.inflate(R.layout.dlg_emergency_appointment,
                        root, false);
        dialog.setId(viewId);
        dialog.setData(info);
        long pattern[] = {};
        LocaleUtil.vibrate(pattern, -1, activity);
        // Both lookups are null-checked; if either yields null the dialog still appears, only
        // without sound.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
            if (r != null) {
                r.play();
            }
        }
        root.addView(dialog);
    }

    /**
     * Relies on onFinishInflate having bound the text views. A non-empty tip recolours both time
     * labels yellow and reveals the tip line. An empty or null tip leaves the colours and the
     * tip's visibility as the layout defines them.
     */
    private void setData(AppointmentInfo info) {
        appointment = info;
        timeText.setText(appointment.getTime());
        courseText.setText(appointment.getCourseName());
        studentText.setText(appointment.getStudentName());

        String tip = info.getTip();
        if (!TextUtils.isEmpty(tip)) {
            timeDescText.setTextColor(getResources().getColor(R.color.main_yellow));
            timeText.setTextColor(getResources().getColor(R.color.main_yellow));
            tipText.setText(tip);
            tipText.setVisibility(VISIBLE);
        }
    }

    /**
     * Consumes every touch that reaches the dialog's background, so taps outside the buttons do
     * nothing and never reach the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        timeText = (TextView) findViewById(R.id.tvTime);
        timeDescText = (TextView) findViewById(R.id.tvTimeDesc);
        studentText = (TextView) findViewById(R.id.tvStudent);
        courseText = (TextView) findViewById(R.id.tvCourse);
        tipText = (TextView) findViewById(R.id.tvTip);
        cancelButton = (TextView) findViewById(R.id.bnCancel);
        confirmButton = (TextView) findViewById(R.id.bnConfirm);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed first and the decline sent afterwards. The callback handles
                // only the request to open the appointment list, which it does with argument 0.
                EventTracker.onEvent(getContext(), "Didi_shangke", "派单不接受点击");
                dismiss();
                AppointmentManager.getInstance().decline(appointment, new AppointmentManager.AppointmentCallback() {
                    @Override
                    public void onOpenAppointments() {
                        AppointmentActivity.Companion.open(EmergencyAppointmentDialog.this.getContext(), 0);
                    }


                });
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(getContext(), "Didi_shangke", "");
                dismiss();
                // The view was inflated from the activity, so getContext() is that activity and
                // the cast holds. The progress indicator stays up while accept runs, and onSuccess
                // and onFailure each hide it before showing their toast.
                DialogUtil.showProgress((Activity) getContext());
                AppointmentManager.getInstance().accept(appointment, new AppointmentManager.AppointmentCallback() {
                    @Override
                    public void onSuccess() {
                        DialogUtil.dismissProgress((Activity) getContext());
                        // The success text is resolved through AppConfig's application context
                        // rather than through the view's context.
                        ToastUtil.show(AppConfig.getAppContext().getString(R.string.emergency_appointment_accept_desc));
                    }

                    @Override
                    public void onFailure(String message) {
                        DialogUtil.dismissProgress((Activity) getContext());
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onOpenAppointments() {
                        AppointmentActivity.Companion.open(EmergencyAppointmentDialog.this.getContext(), 0);
                    }
                });
            }
        });
    }

    public static boolean isDialogShowing(Activity active) {
        return isShowing(active);
    }

    /**
     * Removes the view from whichever parent holds it; expects the view to still be attached.
     */
    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
    }
}
