/*
 * A confirmation dialog built as a view inside the activity window. show attaches it to the decor
 * view, or reuses the one already attached, and sets its message and listener. Chained setters
 * change the button text and colors and can reveal a check box. A button click, or a touch outside
 * the frame, removes the view and tells the listener whether confirm was chosen and whether the
 * box is checked.
 */
package cn.obvalia.talk.module.appointment.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.talk.baseui.dialog.BaseDialog;

import core.talk.app.R;

public class MakeAppointmentDlg extends BaseDialog implements View.OnClickListener {

    private CheckBox checkBox;
    private TextView messageView;
    private ClickListener clickListener;
    private View container;
    private boolean cancelable = true;

    public MakeAppointmentDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    /**
     * The decor view is searched by id first, so a second call updates the dialog already attached
     * instead of stacking another. The listener and message are replaced on every call.
     */
    public static MakeAppointmentDlg show(CharSequence message, Activity activity, ClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout layout = (FrameLayout) activity.getWindow().getDecorView();
        MakeAppointmentDlg dlg = layout.findViewById(R.id.view_make_appointment_dlg);
        if (dlg == null) {
            dlg = (MakeAppointmentDlg) inflater.inflate(R.layout.view_make_appointment_dlg, layout, false);
            layout.addView(dlg);
        }
        dlg.setDialogClickListener(listener);
        dlg.setTextMessage(message);
        return dlg;
    }

    private void setDialogClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Does nothing when the view is not attached, so calling it twice has no further effect.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (null == viewGroup) {
            return;
        }

        viewGroup.removeView(this);
    }

    public MakeAppointmentDlg setCancelText(String text) {
        TextView textview = (TextView) findViewById(R.id.bnCancel);
        textview.setText(text);
        return this;
    }

    /**
     * colorId is a color resource id, not a color value; it is resolved through the resources.
     */
    public MakeAppointmentDlg setCancelTextColor(int colorId) {
        TextView textview = (TextView) findViewById(R.id.bnCancel);
        textview.setTextColor(getContext().getResources().getColor(colorId));
        return this;
    }

    public MakeAppointmentDlg setConfirmText(String text) {
        TextView textview = (TextView) findViewById(R.id.bnConfirm);
        textview.setText(text);
        return this;
    }

    public MakeAppointmentDlg setConfirmTextColor(int colorId) {
        TextView textview = (TextView) findViewById(R.id.bnConfirm);
        textview.setTextColor(getContext().getResources().getColor(colorId));
        return this;
    }

    @Override
    public void getViews() {
        container = findViewById(R.id.alertDlgFrame);
        messageView = (TextView) findViewById(R.id.textMessage);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // The check box stays hidden until setCheckBox is called. The link movement method lets
        // links in its text be tapped.
        checkBox.setVisibility(View.GONE);
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.bnConfirm).setOnClickListener(this);
        findViewById(R.id.bnCancel).setOnClickListener(this);
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    /**
     * Example: setCheckBox(true, false, msg) pins the box as checked, because every tap fires the
     * listener and the listener sets it back to true. When enable is true, this method sets no
     * listener.
     */
    public MakeAppointmentDlg setCheckBox(boolean checked, boolean enable, CharSequence message) {
        checkBox.setChecked(checked);
        if (!enable) {
            // keep the initial state when the check box is not editable
            checkBox.setOnCheckedChangeListener((compoundButton, checkedChanged) -> checkBox.setChecked(checked));
        }
        checkBox.setText(message);
        checkBox.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);

        // The view is removed before the callback runs. A click on any button other than
        // bnConfirm, here bnCancel, reports confirm as false.
        dismiss();
        if (null != clickListener) {
            clickListener.onResult(v.getId() == R.id.bnConfirm, isCheckBoxChecked());
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogRect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            container.getGlobalVisibleRect(dialogRect);
            // Only an ACTION_DOWN outside the frame's visible rectangle cancels, and only while
            // cancelable is true. It reports confirm as false along with the current state of the
            // check box. Returning true consumes every touch that reaches this view, so the views
            // underneath get none.
            if (!dialogRect.contains(x, y) && cancelable) {
                dismiss();
                if (null != clickListener) {
                    clickListener.onResult(false, isCheckBoxChecked());
                }
            }
        }
        return true;
    }

    public void setTextMessage(CharSequence message) {
        messageView.setText(message);
    }

    public interface ClickListener {
        /**
         * checked is read even while the check box is hidden.
         */
        void onResult(boolean confirm, boolean checked);
    }
}
