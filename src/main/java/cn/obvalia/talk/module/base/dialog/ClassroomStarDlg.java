/*
 * Shows the classroom star count inside a window dialog that ViewDialog builds around an inflated
 * layout whose root is this class. The caller's listener is attached as the dialog's dismiss
 * listener, and the confirm button logs an event and dismisses the dialog.
 */
package cn.obvalia.talk.module.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.dialog.ViewDialog;
import com.obvalia.utils.dialog.IDialog;

import java.util.Locale;

/**
 * 课堂星星弹窗
 */
public class ClassroomStarDlg extends BaseDialog {
    private TextView starCountText;

    public interface DismissListener {
        void onDismiss();
    }

    public ClassroomStarDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener may be null, in which case a dismissal reports nothing.
     */
    public static ClassroomStarDlg show(Activity activity, int startCount, DismissListener listener) {
        // Inflated without a parent because ViewDialog hosts it; the cast below requires the
        // layout's root to be this class.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_classroom_star, null);
        IDialog dlg = ViewDialog.create(activity, contentView, null, false)
                .setOnDismissListener((dialog) -> {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }).show();
        contentView.findViewById(R.id.btn_confirm).setOnClickListener((v)-> {
            UMAnalyticsHelper.onEvent(activity, "Home_Kid_Page", "确认星币点击");
            dlg.dismiss();
        });
        ClassroomStarDlg contentDlg = (ClassroomStarDlg) contentView;
        contentDlg.setStartCount(startCount);
        return contentDlg;
    }

    private void setStartCount(int count) {
        // Example: a count of 5 shows "x 5", with the default locale deciding the digits. This
        // needs starCountText from getViews.
        starCountText.setText(String.format(Locale.getDefault(), "x %d", count));
    }

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    @Override
    public void getViews() {
        starCountText = findViewById(R.id.text_star_count);
    }
}
