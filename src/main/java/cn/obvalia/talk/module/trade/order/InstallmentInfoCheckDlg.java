/*
 * Shows the buyer's name, phone and, for one order type, address as an overlay view added directly
 * to the activity's decor view instead of a separate dialog window. show() reuses an overlay
 * already in the window or inflates one, then refreshes its text and listener. Tapping the confirm
 * button removes the overlay and reports true. A touch that goes down outside the dialog frame
 * removes it and reports false.
 */
package cn.obvalia.talk.module.trade.order;

import android.annotation.SuppressLint;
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

import cn.obvalia.talk.module.trade.order.installment.model.OrderType;

import com.obvalia.talk.baseui.dialog.BaseDialog;

import core.talk.app.IdRes;
import core.talk.app.LayoutRes;
import core.talk.app.StringRes;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class InstallmentInfoCheckDlg extends BaseDialog implements View.OnClickListener {
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private View dlgFrame;
    /**
     * Captured in getViews before any address is set, so setAddress can put back the layout's own
     * text for order types that show no address.
     */
    private CharSequence inflatedAddressText;
    private OnCheckInfoClickListener checkInfoClickListener;
    private boolean cancelOnTouchOutside = true;

    public InstallmentInfoCheckDlg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstallmentInfoCheckDlg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    private void setName(String value) {
        if (null != nameView) {
            // The line reads "title : value", so with the title "Phone" and the value "123" it
            // shows "Phone : 123".
            nameView.setText(String.format(Locale.getDefault(), "%s : %s",
                    getContext().getText(StringRes.installment_info_input_name_title),
                    value));
        }
    }

    private void setPhone(String phone) {
        if (null != phoneView) {
            phoneView.setText(String.format(Locale.getDefault(), "%s : %s",
                    getContext().getText(StringRes.installment_info_input_phone_title),
                    phone));
        }
    }

    private void setAddress(OrderType type, String address) {
        // The address line is filled only for INSTALLMENT_HAIMI. Other order types restore the
        // address view's text as inflated.
        if (null != addressView && type == OrderType.INSTALLMENT_HAIMI) {
            addressView.setText(String.format(Locale.getDefault(), "%s : %s",
                    getContext().getText(StringRes.installment_info_input_address_title),
                    address));
        } else if (null != addressView) {
            addressView.setText(inflatedAddressText);
        }
    }

    public void removeFromParent() {
        // Only a visible overlay is detached, and a detached one or one without a parent is left
        // alone.
        if (getVisibility() == VISIBLE) {
            ViewGroup parent = (ViewGroup) getParent();
            if (null != parent) {
                parent.removeView(this);
            }
        }
    }

    public static InstallmentInfoCheckDlg show(Activity activity, OrderType type,
                                               String name, String phone, String address,
                                               OnCheckInfoClickListener onCheckInfoClickListener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout contentView = (FrameLayout) activity.getWindow().getDecorView();
        // Looking the overlay up by id makes repeated show() calls reuse one instance instead of
        // stacking new ones, which depends on the inflated root carrying IdRes.viewInstalmentInfo.
        InstallmentInfoCheckDlg view = contentView.findViewById(IdRes.viewInstalmentInfo);
        if (null == view) {
            // Inflating with attachToRoot false and then calling addView adds the view once while
            // keeping layout params from the decor FrameLayout.
            view = (InstallmentInfoCheckDlg) inflater.inflate(LayoutRes.dlg_installment_info_check,
                    contentView, false);
            contentView.addView(view);
        }
        // Each show() replaces the listener, so only the latest caller is told the result.
        view.setOnCheckInfoClick(onCheckInfoClickListener);

        view.setName(name);
        view.setPhone(phone);
        view.setAddress(type, address);
        return view;
    }

    @Override
    public void getViews() {
        dlgFrame = findViewById(IdRes.alertDlgFrame);
        nameView = findViewById(IdRes.tvName);
        phoneView = findViewById(IdRes.tvPhone);
        addressView = findViewById(IdRes.tvAddress);
        inflatedAddressText = null != addressView ? addressView.getText() : null;
        // Only the confirm button gets a click listener, so the layout must contain it.
        findViewById(IdRes.btnConfirm).setOnClickListener(this);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (IdRes.btnConfirm == id) {
            // The overlay is removed before the listener runs, so the callback sees it already
            // gone.
            removeFromParent();
            if (null != checkInfoClickListener) {
                checkInfoClickListener.onResult(true);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw touch coordinates are tested against the frame's global visible rect, and only
            // ACTION_DOWN is checked, so a gesture that starts inside the frame never cancels.
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            dlgFrame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y) && cancelOnTouchOutside) {
                removeFromParent();
                if (null != checkInfoClickListener) {
                    checkInfoClickListener.onResult(false);
                }
            }
        }
        // Returning true consumes every touch that reaches the overlay, so the views under it get
        // none while it is shown.
        return true;
    }

    public void setOnCheckInfoClick(OnCheckInfoClickListener listener) {
        this.checkInfoClickListener = listener;
    }

    /**
     * Receives true from the confirm button and false from a touch outside the frame.
     */
    public interface OnCheckInfoClickListener {
        /**
         * 点击结果
         */
        void onResult(boolean isConfirm);
    }
}
