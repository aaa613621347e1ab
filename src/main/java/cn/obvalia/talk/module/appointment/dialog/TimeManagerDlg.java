/*
 * A dialog built as a view inside the activity window that lets the user turn a day option and a
 * week option on or off independently, then confirm. show attaches it to the decor view or reuses
 * the one already attached, then sets the title, the listener and the starting selection. The two
 * flags are kept in fields: the row clicks flip them and the confirm button reports them. A touch
 * outside the frame removes the dialog without reporting anything.
 */
package cn.obvalia.talk.module.appointment.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvalia.talk.baseui.dialog.BaseDialog;

import core.talk.app.R;

public class TimeManagerDlg extends BaseDialog {
    private View container;
    private TextView titleView;
    private TextView subTitleView;
    private LinearLayout weekLayout;
    private ImageView weekIcon;
    private LinearLayout dayLayout;
    private ImageView dayIcon;
    private Button confirmButton;
    private ConfirmListener clickListener;
    private boolean daySelected, weekSelected;

    public TimeManagerDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores both flags and redraws both rows. A row that is on gets the selected background and
     * icon; a row that is off gets the unselected ones. Both options, or neither, can be on,
     * because nothing here forces a choice.
     */
    private void updateSelection(boolean daySelected, boolean weekSelected) {
        this.daySelected = daySelected;
        this.weekSelected = weekSelected;

        if (daySelected) {
            dayLayout.setBackgroundResource(R.drawable.bg_corner_orange10_10);
            dayIcon.setImageResource(R.drawable.icon_time_manager_selected);
        } else {
            dayLayout.setBackgroundResource(R.drawable.bg_corner_f0_10);
            dayIcon.setImageResource(R.drawable.icon_time_manager_unselect);
        }

        if (weekSelected) {
            weekLayout.setBackgroundResource(R.drawable.bg_corner_orange10_10);
            weekIcon.setImageResource(R.drawable.icon_time_manager_selected);
        } else {
            weekLayout.setBackgroundResource(R.drawable.bg_corner_f0_10);
            weekIcon.setImageResource(R.drawable.icon_time_manager_unselect);
        }
    }

    private void setTitle(@NonNull CharSequence title, @Nullable String subTitle) {
        titleView.setText(title);
        // A null or empty subtitle hides its view, so an earlier subtitle does not stay visible
        // when the dialog is reused.
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        }
    }

    /**
     * Because the dialog is reused by id, a second call overwrites the title, listener and
     * selection on the dialog already attached.
     */
    public static TimeManagerDlg show(Activity activity, @NonNull CharSequence title, @Nullable String subTitle, boolean daySelected, boolean weekSelected, ConfirmListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout layout = (FrameLayout) activity.getWindow().getDecorView();
        TimeManagerDlg dlg = layout.findViewById(R.id.view_time_manager_dlg);
        if (dlg == null) {
            dlg = (TimeManagerDlg) inflater.inflate(R.layout.view_time_manager_dlg, layout, false);
            layout.addView(dlg);
        }
        dlg.setTitle(title, subTitle);
        dlg.setDialogClickListener(listener);
        dlg.updateSelection(daySelected, weekSelected);
        return dlg;
    }

    private void setDialogClickListener(ConfirmListener listener) {
        clickListener = listener;
    }

    /**
     * Does nothing when the view is already detached.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (null == viewGroup) {
            return;
        }

        viewGroup.removeView(this);
    }

    @Override
    public void getViews() {
        container = findViewById(R.id.alertDlgFrame);
        titleView = (TextView) findViewById(R.id.text_title);
        subTitleView = (TextView) findViewById(R.id.text_sub_title);
        weekLayout = (LinearLayout) findViewById(R.id.ll_week_selection);
        weekIcon = (ImageView) findViewById(R.id.img_week_selection);
        dayLayout = (LinearLayout) findViewById(R.id.ll_day_selection);
        dayIcon = (ImageView) findViewById(R.id.img_day_selection);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Without a listener the confirm button does nothing, not even dismiss. Example: a dialog
        // opened with (true, false) gets a tap on the week row, then confirm, and reports
        // onResult(true, true).
        confirmButton.setOnClickListener(view -> {
            if (null != clickListener) {
                dismiss();
                clickListener.onResult(daySelected, weekSelected);
            }
        });
        // Each row flips only its own flag and keeps the other flag as it is.
        weekLayout.setOnClickListener(view -> updateSelection(daySelected, !weekSelected));
        dayLayout.setOnClickListener(view -> updateSelection(!daySelected, weekSelected));
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogRect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            container.getGlobalVisibleRect(dialogRect);
            // Unlike confirm, a touch outside the frame only removes the view; the listener is not
            // called, so the caller gets no result. Returning true consumes every touch that
            // reaches this view.
            if (!dialogRect.contains(x, y)) {
                dismiss();
            }
        }
        return true;
    }

    public interface ConfirmListener {
        void onResult(boolean daySelected, boolean weekSelected);
    }
}
