/*
 * Question dialog that lives as an overlay view on the activity's decor view, not as a window.
 * show finds the single instance by id or inflates and adds one, fills in the title, hint,
 * empty-text tip and listener, and callers then chain setters such as setReasons. On confirm it
 * requires a picked reason when reasons were supplied and non-empty question text. It then removes
 * itself unless disableDismissOnConfirm was called, and reports the reason key and the text.
 * Cancel, a press outside the frame, and the static dismissDialog all report onConfirm(false,
 * reason, "").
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.classroom.classroom.ReasonAdapter;
import cn.obvalia.talk.module.classroom.classroom.rating.RatingDetailTeacherAdapter;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.toast.ToastUtil;

import lib.talk.classroom.IdRes;
import lib.talk.classroom.LayoutRes;
import lib.talk.classroom.MipmapRes;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class AskForHelpDialog extends BaseDialog implements android.view.View.OnClickListener {
    private View frame;
    private EditText questionInput;
    private TextView titleView;
    private TextView reasonView;
    private ListView reasonList;
    /**
     * Receives every outcome; when null, outcomes are silently dropped.
     */
    private ConfirmQuestionListener listener;
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnConfirm = true;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView generalIssuesView;
    private ArrayList<RatingDetailTeacherAdapter> reasons;
    /**
     * Key of the picked reason, not its shown name. show does not clear it, so an instance that is
     * found again keeps an earlier pick.
     */
    private String selectedReason;
    /**
     * Toast text shown when confirm is pressed with no question typed.
     */
    private String emptyTip;

    public AskForHelpDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskForHelpDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the dialog by id on the decor view; if present it is dismissed and reported as a
     * cancel and true is returned, and false means none was found.
     */
    public static boolean dismissDialog(Activity activity) {
        FrameLayout content = (FrameLayout) activity.getWindow().getDecorView();
        AskForHelpDialog dialog = content.findViewById(IdRes.viewAskForHelp);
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
        // Relies on getViews having already assigned the view fields; a null here fails on the
        // first setOnClickListener.
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        reasonView.setOnClickListener(this);
        generalIssuesView.setOnClickListener(this);
        reasonList.setOnItemClickListener((parent, view, position, id) -> {
            // Positions past the end of reasons are ignored. A valid pick clears the
            // missing-reason error, shows the name, stores the key, and collapses the list with
            // the arrow back to down.
            if (position < reasons.size()) {
                reasonView.setError(null);
                reasonView.setText(reasons.get(position).getName());
                selectedReason = reasons.get(position).getKey();
                reasonList.setVisibility(GONE);
                reasonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, MipmapRes.arrow_down, 0);
            }
        });
    }

    public static AskForHelpDialog show(Activity activity, String title, String hint, String emptyTip,
                                        ConfirmQuestionListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout content = (FrameLayout) activity.getWindow().getDecorView();
        AskForHelpDialog rv = content.findViewById(IdRes.viewAskForHelp);
        if (rv == null) {
            // Inflated without attaching so that the returned root is the dialog itself, then
            // added on top of the decor view's children.
            rv = (AskForHelpDialog) inflater.inflate(LayoutRes.dlg_ask_for_help, content, false);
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
            reasonList.setAdapter(new ReasonAdapter(getContext(), reasons));
        }
    }

    private void setEmptyTip(String emptyTip) {
        this.emptyTip = emptyTip;
    }

    private void setHint(String hint) {
        questionInput.setHint(hint);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    public AskForHelpDialog disableDismissOnConfirm() {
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

    public AskForHelpDialog setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        return this;
    }

    public AskForHelpDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    @Override
    public void getViews() {
        frame = findViewById(IdRes.alertDlgFrame);
        questionInput = findViewById(IdRes.etQuestion);
        titleView = findViewById(IdRes.tvTitle);
        reasonView = findViewById(IdRes.tvReason);
        reasonList = findViewById(IdRes.lvReasons);
        confirmButton = findViewById(IdRes.bnConfirm);
        cancelButton = findViewById(IdRes.bnCancel);
        generalIssuesView = findViewById(IdRes.text_general_issues);
    }

    public AskForHelpDialog setReasons(ArrayList<RatingDetailTeacherAdapter> reasons) {
        this.reasons = reasons;
        refreshReasons();
        return this;
    }

    public AskForHelpDialog setGeneralIssuesVisible(boolean visible) {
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
        if (IdRes.bnConfirm == id) {
            // Checks run in order: a missing reason puts an error mark on the reason view, then
            // empty text shows emptyTip. Either check returns without dismissing or calling the
            // listener.
            if (reasons != null && !reasons.isEmpty() && TextUtils.isEmpty(selectedReason)) {
                reasonView.setError("!");
                return;
            }

            if (TextUtils.isEmpty(questionInput.getText())) {
                ToastUtil.show(emptyTip);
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
        } else if (IdRes.bnCancel == id) {
            dismiss();
            if (listener != null) {
                listener.onConfirm(false, selectedReason, "");
            }
        } else if (IdRes.tvReason == id) {
            // Toggles the reason list open or closed and flips the arrow to match.
            if (reasonList.getVisibility() == VISIBLE) {
                reasonList.setVisibility(GONE);
                reasonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, MipmapRes.arrow_down, 0);
            } else {
                reasonList.setVisibility(VISIBLE);
                reasonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, MipmapRes.arrow_up, 0);
            }
        } else if (IdRes.text_general_issues == id) {
            if (listener != null) {
                listener.onGeneralIssues();
            }
        }
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is tested against the frame.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            // Raw coordinates are screen-based, as is the rect from getGlobalVisibleRect. With the
            // frame at (100,400)-(980,1400), a press at (50,200) falls outside and cancels, while
            // (500,800) does nothing.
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

    public void setOnConfirmQuestionListener(ConfirmQuestionListener listener) {
        this.listener = listener;
    }

    public interface ConfirmQuestionListener {
        /**
         * 点击确认或取消回调函数
         *
         * @param confirmed true, 确认, false: 取消
         * @param reason   选择的原因
         * @param question  用户输入的想要问的问题
         */
        void onConfirm(boolean confirmed, String reason, String question);

        /**
         * 点击一般性问题回调函数
         */
        void onGeneralIssues();
    }
}
