/*
 * Overlay in the activity's decor view telling the user how many minutes remain until class, or
 * that it can be entered now. `show` reuses an instance already attached under viewEnterClassroom,
 * or inflates and attaches a new one, then sets its text and listener. The confirm button reports
 * true. The close button, and an outside tap when allowed, report false. Each of these removes the
 * view before reporting.
 */
package cn.obvalia.talk.module.homepage.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.talk.baseui.dialog.BaseDialog;

import base.talk.app.R;

import org.jetbrains.annotations.Nullable;

/**
 * 进课堂计时弹窗
 */
public class EnterClassroomDlg extends BaseDialog implements View.OnClickListener {

    private View frameView;
    private TextView contentText;
    private EnterListener enterListener;
    /**
     * Defaults to true. When false, outside taps are still consumed but neither close the overlay
     * nor notify the listener.
     */
    private boolean cancelOnTouchOutside = true;

    public EnterClassroomDlg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterClassroomDlg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reuse depends on the inflated root carrying the viewEnterClassroom id. setStamp relies on
     * contentText, which getViews binds.
     */
    public static EnterClassroomDlg show(Activity activity,
                                         long stamp, EnterListener listener) {
        LayoutInflater from = LayoutInflater.from(activity);
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();

        EnterClassroomDlg dlg = rootView.findViewById(R.id.viewEnterClassroom);
        if (dlg == null) {
            dlg = (EnterClassroomDlg) from.inflate(R.layout.dlg_enter_classroom, rootView, false);
            rootView.addView(dlg);
        }
        dlg.setStamp(stamp);
        dlg.setOnEnter(listener);
        return dlg;
    }

    /**
     * `stamp` is in milliseconds, as the comparison with currentTimeMillis shows. A time not in
     * the future shows enter_classroom_content_2. Otherwise the remaining seconds are rounded up
     * to whole minutes: 125 s gives (125 + 59) / 60 = 3, and exactly 120 s gives 179 / 60 = 2.
     */
    private void setStamp(long stamp) {
        long nowSec = System.currentTimeMillis() / 1000;
        if (stamp <= System.currentTimeMillis()) {
            contentText.setText(getContext().getString(R.string.enter_classroom_content_2));
        } else {
            int interval = (int) (stamp / 1000 - nowSec + 59) / 60;
            contentText.setText(getContext().getString(R.string.enter_classroom_content, interval));
        }
    }

    /**
     * Removal happens only while the view is VISIBLE; a hidden instance stays attached.
     */
    public void dismiss() {
        if (getVisibility() == View.VISIBLE) {
            ViewGroup rootView = (ViewGroup) getParent();
            if (rootView != null) {
                rootView.removeView(this);
            }
        }
    }

    /**
     * Returns this so it can be chained after show().
     */
    public EnterClassroomDlg setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    @Override
    public void getViews() {
        frameView = findViewById(R.id.alertDlgFrame);
        contentText = findViewById(R.id.tvContent);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.imvClose).setOnClickListener(this);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);

        int id = v.getId();
        // Both buttons remove the overlay before calling the listener. Other clicks are ignored.
        if (R.id.btnConfirm == id) {
            dismiss();
            if (enterListener != null) {
                enterListener.onResult(true);
            }
        } else if (R.id.imvClose == id) {
            dismiss();
            if (enterListener != null) {
                enterListener.onResult(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 按下时点在弹窗外则关闭
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame = new Rect();

            //获取屏幕和点击的坐标
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            frameView.getGlobalVisibleRect(frame);

            // Only a press that lands outside the frame can close the overlay.
            if (!frame.contains(x, y)) {
                if (cancelOnTouchOutside) {
                    dismiss();
                    if (enterListener != null) {
                        enterListener.onResult(false);
                    }
                }
            }
        }
        // Every touch is consumed, so presses never reach views behind the overlay.
        return true;
    }

    /**
     * Replaces any earlier listener, so a reused instance reports only to the latest caller of
     * show().
     */
    public void setOnEnter(EnterListener listener) {
        this.enterListener = listener;
    }

    public interface EnterListener {
        void onResult(boolean enter);
    }
}
