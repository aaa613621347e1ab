package cn.obvalia.talk.module.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvalia.talk.baseui.dialog.ContentViewDialog;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.dialog.PopupDialog;

import core.app.talk.IdRes;
import core.app.talk.LayoutRes;
import core.app.talk.stats.event.EventTracker;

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
     * The returned object is the content view, not the popup. The popup is closed by the confirm
     * button or by the popup itself, and the layout root must be this class for the cast below.
     */
    public static ClassroomStarDlg show(Activity activity, int startCount, DismissListener listener) {
        View contentView = LayoutInflater.from(activity).inflate(LayoutRes.dlg_classroom_star, null);
        PopupDialog dlg = ContentViewDialog.Factory.create(activity, contentView,
                (dialog) -> {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }, false).show();
        // Dismissing through the button also runs the dismiss callback passed above, so the
        // listener fires on every close path.
        contentView.findViewById(IdRes.btn_confirm).setOnClickListener((v)-> {dlg.dismiss();});
        EventTracker.trackEvent(activity, "Home_Kid_Page", "确认星币点击");
        ClassroomStarDlg contentDlg = (ClassroomStarDlg) contentView;
        contentDlg.setStartCount(startCount);
        return contentDlg;
    }

    private void setStartCount(int count) {
        // Formats with the device locale, so a count of 3 shows as "x 3" in that locale's digits.
        starCountText.setText(String.format(Locale.getDefault(), "x %d", count));
    }

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    @Override
    public void getViews() {
        starCountText = findViewById(IdRes.text_star_count);
    }
}
