/*
 * Report form shown as an overlay view on the activity's decor view. show finds the instance by id
 * or inflates and adds it, then sets the title, hint and listener, and callers chain setReasons
 * and the other setters. Views are found and listeners bound in onFinishInflate, so the setters
 * work as soon as inflation ends. Confirm needs a picked reason only when a non-empty list was
 * supplied and accepts empty text; it removes the dialog unless disableDismissOnConfirm was
 * called, then reports the reason key and text. Cancel, a press outside the frame and
 * dismissDialog report onConfirm(false, reason, "").
 */
package cn.obvalia.talk.module.classroom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.classroom.classroom.DialogIds;
import cn.obvalia.talk.module.classroom.classroom.DialogLayouts;
import cn.obvalia.talk.module.classroom.classroom.DialogDrawables;

import lib.talk.classroom.online.report.adapter.ReportReasonAdapter;
import lib.talk.classroom.online.report.model.ReportReason;

import java.util.ArrayList;

public class ReportDialog extends FrameLayout implements android.view.View.OnClickListener {
    private View frame;
    private EditText questionInput;
    private TextView titleView;
    private TextView reasonView;
    private ListView reasonList;
    /**
     * Receives every outcome; when null, outcomes are silently dropped.
     */
    private ReportListener listener;
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnConfirm = true;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView generalIssuesView;
    private ArrayList<ReportReason> reasons;
    /**
     * Key of the chosen reason, passed to the listener; it stays null until a reason is picked,
     * and show does not reset it.
     */
    private String selectedReason;

    public ReportDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReportDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up DialogIds.viewAskForHelp, the same id show searches for. A found dialog is
     * dismissed and reported as a cancel and true is returned; false means none was found.
     */
    public static boolean dismissDialog(Activity activity) {
        FrameLayout content = (FrameLayout) activity.getWindow().getDecorView();
        ReportDialog dialog = content.findViewById(DialogIds.viewAskForHelp);
        if (dialog != null) {
            dialog.dismiss();
            if (dialog.listener != null) {
                dialog.listener.onConfirm(false, dialog.selectedReason, "");
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every view is found here before bindListeners uses them; a layout lacking one of these
        // ids fails on the listener calls.
        frame = findViewById(DialogIds.alertDlgFrame);
        questionInput = findViewById(DialogIds.etQuestion);
        titleView = findViewById(DialogIds.tvTitle);
        reasonView = findViewById(DialogIds.tvReason);
        reasonList = findViewById(DialogIds.lvReasons);
        confirmButton = findViewById(DialogIds.bnConfirm);
        cancelButton = findViewById(DialogIds.bnCancel);
        generalIssuesView = findViewById(DialogIds.text_general_issues);
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        reasonView.setOnClickListener(this);
        generalIssuesView.setOnClickListener(this);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @AutoClick
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is logged before the position check, so a position past the end of
                // reasons is tracked but otherwise ignored.
                ClickTracker.trackItemClick(parent, view, position);
                if (position < reasons.size()) {
                    reasonView.setError(null);
                    reasonView.setText(reasons.get(position).getName());
                    // The key is stored while the name is shown, and the arrow goes back to down
                    // because the list has just closed.
                    selectedReason = reasons.get(position).getKey();
                    reasonList.setVisibility(GONE);
                    reasonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DialogDrawables.online_class_report_arrow_down, 0);
                }
            }
        });
    }

    public static ReportDialog show(Activity activity, String title, String hint, String emptyTip,
                                    ReportListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout content = (FrameLayout) activity.getWindow().getDecorView();
        ReportDialog rv = content.findViewById(DialogIds.viewAskForHelp);
        if (rv == null) {
            // Inflated without attaching so that the returned root is the dialog itself, then
            // added on top of the decor view's children.
            rv = (ReportDialog) inflater.inflate(DialogLayouts.online_class_dialog_report, content, false);
            content.addView(rv);
        }
        rv.setTitle(title);
        rv.setHint(hint);
        rv.setEmptyTip(emptyTip);
        rv.setOnConfirmQuestionListener(listener);
        return rv;
    }

    private void refreshReasons() {
        // With no reasons the picker row is hidden and confirm skips the reason check; otherwise a
        // new adapter is built on each call.
        if (reasons == null || reasons.isEmpty()) {
            reasonView.setVisibility(GONE);
        } else {
            reasonView.setVisibility(VISIBLE);
            reasonList.setAdapter(new ReportReasonAdapter(getContext(), reasons));
        }
    }

    private void setEmptyTip(String emptyTip) {

    }

    private void setHint(String hint) {
        questionInput.setHint(hint);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    public ReportDialog disableDismissOnConfirm() {
        this.dismissOnConfirm = false;
        return this;
    }

    public void dismiss() {
        // Removal happens only while visible. The cancel paths call the listener whether or not
        // the view was removed.
        if (getVisibility() == VISIBLE) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        }
    }

    public ReportDialog setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        return this;
    }

    public ReportDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public ReportDialog setReasons(ArrayList<ReportReason> reasons) {
        this.reasons = reasons;
        refreshReasons();
        return this;
    }

    public ReportDialog setGeneralIssuesVisible(boolean visible) {
        if (visible) {
            generalIssuesView.setVisibility(VISIBLE);
        } else {
            generalIssuesView.setVisibility(GONE);
        }
        return this;
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        if (DialogIds.bnConfirm == id) {
            // Only the reason is checked; an empty question is passed to the listener as an empty
            // string.
            if (reasons != null && !reasons.isEmpty() && TextUtils.isEmpty(selectedReason)) {
                reasonView.setError("!");
                return;
            }

            // Removal comes before the callback, so the listener runs with the dialog already
            // detached unless disableDismissOnConfirm was used.
            if (dismissOnConfirm) {
                dismiss();
            }

            if (listener != null) {
                listener.onConfirm(true, selectedReason, questionInput.getText().toString());
            }
        } else if (DialogIds.bnCancel == id) {
            dismiss();
            if (listener != null) {
                listener.onConfirm(false, selectedReason, "");
            }
        } else if (DialogIds.tvReason == id) {
            // Toggles the reason list open or closed and flips the arrow to match.
            if (reasonList.getVisibility() == VISIBLE) {
                reasonList.setVisibility(GONE);
                reasonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DialogDrawables.online_class_report_arrow_down, 0);
            } else {
                reasonList.setVisibility(VISIBLE);
                reasonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DialogDrawables.online_class_report_arrow_up, 0);
            }
        } else if (DialogIds.text_general_issues == id) {
            if (listener != null) {
                listener.onGeneralIssues();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside the frame counts as a cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            // Raw coordinates are screen-based, as is the rect from getGlobalVisibleRect. With the
            // frame at (100,400)-(980,1400), a press at (50,200) cancels, while (500,800) does
            // nothing.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            frame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y) && dismissOnTouchOutside) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(false, selectedReason, "");
                }
            }
        }
        // Consuming every touch keeps it from reaching the views under this overlay, whether or
        // not the dialog was dismissed.
        return true;
    }

    public void setOnConfirmQuestionListener(ReportListener listener) {
        this.listener = listener;
    }

    public interface ReportListener {
        /**
         * 点击确认或取消回调函数
         *
         * @param confirmed true, 确认, false: 取消
         * @param reason    选择的原因
         * @param question  用户输入的想要问的问题
         */
        void onConfirm(boolean confirmed, String reason, String question);

        /**
         * 点击一般性问题回调函数
         */
        void onGeneralIssues();
    }
}
