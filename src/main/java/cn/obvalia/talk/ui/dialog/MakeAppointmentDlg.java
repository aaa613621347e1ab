/*
 * Asks the user to confirm or cancel an appointment in a full-screen overlay inside the activity's
 * R.id.rootView, optionally with a checkbox whose state is reported along with the answer. show
 * replaces any existing instance and returns the new one. Its chained setters restyle the buttons
 * or reveal the checkbox in place, after it is attached. OnAppointmentResultListener receives
 * (accept, checked): accept is true only for the confirm button, and checked is the checkbox state
 * at that moment, even while the checkbox is hidden.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.LogUtil;
import cn.obvalia.talk.R;

public class MakeAppointmentDlg extends FrameLayout implements View.OnClickListener {
    private ViewGroup parentView;
    private View dialogFrame;
    private TextView messageText;
    private CheckBox checkBox;
    /**
     * While true, a press outside the frame closes the overlay with accept false; it starts as
     * true.
     */
    private boolean dismissOnTouchOutside = true;
    private OnAppointmentResultListener listener;

    public MakeAppointmentDlg(Context context) {
        super(context);
    }

    /**
     * The message is taken as a CharSequence, so styled or spanned text keeps its spans. The
     * checkbox starts hidden, and LinkMovementMethod lets links inside its label respond to taps.
     */
    public MakeAppointmentDlg(CharSequence message, Activity activity, OnAppointmentResultListener listener) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_make_appointment_dlg, this);

        setId(R.id.view_make_appointment_dlg);
        setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        parentView = findRootView(activity);

        dialogFrame = findViewById(R.id.alertDlgFrame);
        messageText = (TextView) findViewById(R.id.textMessage);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setVisibility(GONE);
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.bnConfirm).setOnClickListener(this);
        findViewById(R.id.bnCancel).setOnClickListener(this);

        this.listener = listener;
        messageText.setText(message);
    }

    /**
     * Returns null and logs when UiUtil finds no root view. An existing instance is detached, with
     * no result sent to its listener, before the new one is attached.
     */
    public static MakeAppointmentDlg show(CharSequence message, Activity activity, OnAppointmentResultListener listener) {
        activity = UiUtil.getActivity(activity);
        ViewGroup root = UiUtil.getRootView(activity);
        if (null == root) {
            LogUtil.error("getRootView failed: " + activity.getLocalClassName());
            return null;
        }
        MakeAppointmentDlg dialog = findDialog(activity);
        if (null != dialog) {
            dialog.detach();
        }

        dialog = new MakeAppointmentDlg(message, activity, listener);
        dialog.attachToParent();
        return dialog;
    }

    private static MakeAppointmentDlg findDialog(Activity activity) {
        View container = findRootView(UiUtil.getActivity(activity));
        if (null == container) {
            return null;
        }
        return (MakeAppointmentDlg) container.findViewById(R.id.view_make_appointment_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }

    /**
     * Sets the checkbox state, label and visibility. With editable false, every change is undone
     * at once, so isChecked keeps returning the initial value; for example, a box shown checked
     * stays checked when tapped.
     */
    @SuppressWarnings("ConstantConditions")
    public MakeAppointmentDlg setCheckBox(final boolean checked, boolean editable, CharSequence message) {
        checkBox.setChecked(checked);
        if (!editable) {
            // keep the check state fixed
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // CompoundButton ignores setChecked with an unchanged value, so restoring the
                    // state here triggers no further callback and does not recurse.
                    checkBox.setChecked(checked);
                }
            });
        }
        checkBox.setText(message);
        checkBox.setVisibility(VISIBLE);
        return this;
    }

    private boolean isChecked() {
        return checkBox.isChecked();
    }

    public MakeAppointmentDlg setConfirmText(String confirmText) {
        ((TextView) findViewById(R.id.bnConfirm)).setText(confirmText);
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the context's
     * resources; setCancelTextColor works the same way.
     */
    public MakeAppointmentDlg setConfirmTextColor(int id) {
        ((TextView) findViewById(R.id.bnConfirm)).setTextColor(getContext().getResources().getColor(id));
        return this;
    }

    public MakeAppointmentDlg setCancelTextColor(int id) {
        ((TextView) findViewById(R.id.bnCancel)).setTextColor(getContext().getResources().getColor(id));
        return this;
    }

    public MakeAppointmentDlg setCancelText(String cancelText) {
        ((TextView) findViewById(R.id.bnCancel)).setText(cancelText);
        return this;
    }

    public void attachToParent() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            parentView.addView(this);
        }
    }

    public void detach() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            parentView.removeView(this);
        }
    }

    /**
     * A press outside dialogFrame closes the overlay only while dismissOnTouchOutside is true;
     * touches are consumed either way, so the screen underneath never reacts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            dialogFrame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                if (dismissOnTouchOutside) {
                    detach();
                    if (null != listener) {
                        listener.onResult(false, isChecked());
                    }
                }
            }
        }
        return true;
    }

    public interface OnAppointmentResultListener {
        void onResult(boolean accept, boolean checked);
    }

    /**
     * Both buttons arrive here. Detaching before notifying lets the listener open another overlay
     * at once.
     */
    @Override
    public void onClick(View v) {
        detach();
        if (null != listener) {
            listener.onResult(v.getId() == R.id.bnConfirm, isChecked());
        }
    }
}
