/*
 * In-window overlay that asks the user for an English name. Confirm trims the input and, if
 * anything is left, shows a loading dialog and sends the name to the shared NameUpdater with this
 * view as the callback. onNameUpdated hides the loading dialog, shows a toast and reports success
 * to the listener. Cancel and taps outside the frame report false. Every close path removes the
 * view from its parent before anything else happens.
 */
package cn.obvalia.talk.module.homepage.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.toast.ToastUtil;

import base.common.utils.res.ResourceUtils;
import base.talk.app.R;

import lib.common.account.NameUpdater;

public class EnglishNameInputDlg extends BaseDialog implements View.OnClickListener, NameUpdater.Callback {

    private View frameView;
    private EditText inputEdit;
    private ImageView iconView;
    private ResultListener listener;

    public interface ResultListener {
        void onResult(boolean confirm);
    }

    public EnglishNameInputDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void setEnglishNameInputListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public View getDialogContainer() {
        return null;
    }

    @Override
    public void onNameUpdated(boolean success, String err) {
        // The context is cast to Activity, so the view must be created with an Activity context.
        LoadingDialogUtil.hide((Activity) getContext());
        if (success) {
            ToastUtil.show(getContext().getString(R.string.tips_change_english_name_success));
            if (listener != null) {
                listener.onResult(true);
            }
        } else {
            ToastUtil.show(err);
        }
    }

    /**
     * Detaches the overlay from its parent; it does nothing if the view is already detached.
     */
    public void dismiss() {
        ViewGroup rootView = (ViewGroup) getParent();
        if (rootView != null) {
            rootView.removeView(this);
        }
    }

    protected void submitEnglishName(String name) {
        // Trimming first means whitespace-only input such as "  " counts as empty and gets a
        // toast, with no request sent.
        name = name.trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getContext().getString(R.string.tips_english_name_not_null));
        } else {
            LoadingDialogUtil.show((Activity) getContext());
            AppInstances.getNameUpdater().updateEnglishName(name, this);
        }
    }

    @Override
    public void getViews() {
        frameView = findViewById(R.id.alertDlgFrame);
        inputEdit = findViewById(R.id.etInput);
        iconView = findViewById(R.id.imvIcon);
        findViewById(R.id.bnConfirm).setOnClickListener(this);
        findViewById(R.id.bnCancel).setOnClickListener(this);
        // The field is cleared each time the views are bound, so no earlier text shows.
        inputEdit.setText("");
        iconView.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.vertical_fish));
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);

        // The overlay is removed before the button is handled. For confirm, the listener is called
        // later from onNameUpdated, and only on success.
        dismiss();
        if (v.getId() == R.id.bnConfirm) {
            submitEnglishName(inputEdit.getText().toString());
        } else if (listener != null) {
            // Only the cancel button reaches this branch, so the comparison always yields false
            // here.
            listener.onResult(v.getId() == R.id.bnConfirm);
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

            // The raw screen coordinates of the press are tested against the frame's global
            // visible rectangle.
            frameView.getGlobalVisibleRect(frame);

            if (!frame.contains(x, y)) {
                dismiss();

                if (listener != null) {
                    listener.onResult(false);
                }
            }
        }
        // Returning true consumes every touch, so presses never reach views behind the overlay.
        return true;
    }

}
