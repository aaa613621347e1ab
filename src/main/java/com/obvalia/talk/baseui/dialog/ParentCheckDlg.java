/*
 * Gates an action behind a press-and-hold check. The user must keep touching a layout for three
 * seconds. A main-thread Handler runs a task once a second that increments countdown and shows 3
 * minus countdown. When countdown reaches 3, the task dismisses the hosting dialog, logs an
 * analytics event and reports 0 to the callback. Lifting or cancelling the touch earlier resets
 * the labels and cancels the pending tick. The close button dismisses the dialog and reports 1.
 * create inflates the view, shows it in a ViewDialog and stores the returned handle, which
 * dismissDialog later uses and clears.
 */
package com.obvalia.talk.baseui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.dialog.IDialog;

import androidx.core.content.ContextCompat;

import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baselogic.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Locale;

public class ParentCheckDlg extends BaseDialog {
    private IDialog dialog;
    private ResultCallback listener;

    private TextView countText;
    private TextView checkButton;
    private LinearLayout pressLayout;
    private ImageView closeButton;

    /**
     * Counts the whole seconds held in the current press; it is reset to 0 on each press and on
     * reset.
     */
    private int countdown;

    private Handler handler;
    private Runnable countdownTask;

    public ParentCheckDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentCheckDlg(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses the main looper so each tick runs on the UI thread and can update the views
        // directly.
        this.handler = new Handler(Looper.getMainLooper());
        this.countdownTask = new Runnable() {
            @Override
            public void run() {
                // Drops any queued copy of this task before possibly re-posting it, so at most one
                // tick is pending.
                handler.removeCallbacks(this);
                countdown++;

                showCountdown();

                // Holding the button for three seconds passes the check
                if (countdown == 3) {
                    dismissDialog();
                    UMAnalyticsHelper.onEvent(getContext(), "Book_Mini_Class", "家长验证通过");
                    if (listener != null) {
                        listener.onResult(0);
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // Pushes the content below the status bar by using its height as top padding.
        applyStatusBarPadding();
    }

    private void resetState() {
        countText.setVisibility(GONE);
        checkButton.setText(R.string.parent_check_button);
        checkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_parent_check_hand, 0, 0, 0);
        countdown = 0;
    }

    private void applyStatusBarPadding() {
        setPadding(0, AndroidVersion.getStatusBarHeight(getContext()), 0, 0);
    }

    public static ParentCheckDlg create(Activity activity, ResultCallback callback) {
        // The root of this layout must be a ParentCheckDlg, or the cast throws ClassCastException.
        ParentCheckDlg parentCheckDlg = (ParentCheckDlg)LayoutInflater.from(activity).inflate(R.layout.view_parent_check_dlg, null);

        UMAnalyticsHelper.onEvent(activity, "Book_Mini_Class", "家长验证弹出");

        // show() returns the IDialog handle, which is stored with the callback so that
        // dismissDialog and the listeners can use them.
        parentCheckDlg.setCallbacks(callback, ViewDialog.Companion.create(activity, parentCheckDlg, view -> {
        }, false).show());
        return parentCheckDlg;
    }

    private void showCountdown() {
        countText.setVisibility(VISIBLE);
        countText.setText(String.format(Locale.getDefault(), "%d", 3 - countdown));

        checkButton.setText(R.string.parent_update_check_button);
        checkButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void dismissDialog() {
        // Relies on the handle set by setCallbacks; the handle is cleared afterwards, so one call
        // is expected per shown dialog.
        dialog.dismiss();
        dialog = null;
    }

    @Override
    public void getViews() {
        countText = findViewById(R.id.text_count);
        checkButton = findViewById(R.id.text_check_parent);
        pressLayout = findViewById(R.id.ll_check_parent_press);
        closeButton = findViewById(R.id.img_close);

        ImageView headImg = findViewById(R.id.img_head);

        headImg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.base_parent_check_dlg_head));
    }

    public void setCallbacks(ResultCallback listener, IDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public ParentCheckDlg showCloseButton() {
        this.closeButton.setVisibility(VISIBLE);
        return this;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.closeButton.setOnClickListener(view -> {
            dismissDialog();
            if (listener != null) {
                listener.onResult(1);
            }
        });

        this.pressLayout.setOnTouchListener((view, motionEvent) -> {
            // Returning true on ACTION_DOWN is what makes the view receive the later UP or CANCEL
            // events of the same gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                countdown = 0;
                showCountdown();

                handler.postDelayed(countdownTask, 1000);
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (countdown > 0 && countdown > 3) {
                    dismissDialog();
                }

                // A release before the third tick leaves the check unpassed; the labels return to
                // the idle prompt and the pending tick is cancelled.
                resetState();

                handler.removeCallbacks(countdownTask);
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                resetState();

                handler.removeCallbacks(countdownTask);
            }

            return false;
        });

        // Starts in the idle state, with the count label hidden and the hand icon on the button.
        resetState();
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    /**
     * Marks result-code parameters; the codes passed here are 0 when the hold completes and 1 when
     * the close button is used.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ParentCheckDialogStatus {
    }

    public interface ResultCallback {
        void onResult(@ParentCheckDialogStatus int resultCode);
    }
}
