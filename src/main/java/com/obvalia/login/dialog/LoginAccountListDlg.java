/*
 * Shows saved phone numbers as a popup list laid over an activity's decor view, with at most one
 * instance per window, found by its view id. showAccountList finds or inflates and attaches the
 * view, then installs the listener and a fresh adapter. Dismissing it just detaches it from its
 * parent. The adapter shows each number masked and reports taps on the row text or its close icon
 * through AccountClickListener, while a touch-down outside the framed content reports onDismiss.
 * The views used by setPhoneNumbers, setMargins and setFrameStyle are looked up only in getViews,
 * so getViews must run before them.
 */
package com.obvalia.login.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;

import com.obvalia.login.R;

import java.util.ArrayList;

/**
 * 已存储帐户列表弹窗
 */
public class LoginAccountListDlg extends BaseDialog {

    /**
     * Framed content area; its bounds decide which touches count as outside, and it receives the
     * margins, the padding and the shadow background.
     */
    private View frameView;
    private ListView phoneListView;
    /**
     * Left padding in px, applied to a row's phone text only when that row view is first created.
     */
    private int textLeftPadding;

    private AccountClickListener accountListener;

    public LoginAccountListDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the instance attached to the decor view by its id; returns true only when one was
     * found and detached, and false when none was showing.
     */
    private static boolean dismissIfShowing(Activity activity) {
        FrameLayout container = (FrameLayout) activity.getWindow().getDecorView();
        LoginAccountListDlg dlg = container.findViewById(R.id.view_login_account_list_dlg);
        if (null != dlg) {
            dlg.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 关闭已显示的帐户列表
     *
     * @param activity 上下文对象
     */
    public static boolean dismissActive(Activity activity) {
        return dismissIfShowing(activity);
    }

    /**
     * 显示已存储帐户列表
     *
     * @param activity 上下文对象
     */
    public static LoginAccountListDlg showAccountList(Activity activity,
                                                      ArrayList<String> phoneNumbers,
                                                      AccountClickListener accountListener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout container = (FrameLayout) activity.getWindow().getDecorView();
        // Reusing the view found by id keeps a second call from stacking another overlay; only
        // when none is attached is the layout inflated without attaching and then added
        // explicitly, and the cast expects the layout's root to be this class.
        LoginAccountListDlg dlg = container.findViewById(R.id.view_login_account_list_dlg);

        if (dlg == null) {
            dlg = (LoginAccountListDlg) inflater.inflate(R.layout.login_dlg_saved_account, container, false);
            container.addView(dlg);
        }

        // The listener and the list data are replaced on every call, so a reused instance shows
        // the latest numbers and reports to the latest listener.
        dlg.setAccountClick(accountListener);
        dlg.setPhoneNumbers(phoneNumbers);

        return dlg;
    }

    private void setAccountClick(AccountClickListener accountListener) {
        this.accountListener = accountListener;
    }

    private void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        // A new adapter is built each time; phoneListView is assigned in getViews, so this relies
        // on getViews having run.
        this.phoneListView.setAdapter(new PhoneNumberAdapter(this.getContext(), phoneNumbers));
    }

    public void dismiss() {
        // Dismissing only detaches the view; a second call finds no parent and does nothing.
        ViewGroup vp = (ViewGroup) getParent();
        if (null != vp) {
            vp.removeView(this);
        }

    }

    /**
     * 设置外边距
     *
     * @param left   左边距，单位px
     * @param top    上边距，单位px
     * @param right  右边距，单位px
     * @param bottom 下边距，单位px
     */
    public LoginAccountListDlg setMargins(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params;
        // Margins are written into the existing layout params, and null params leave them
        // unchanged; no layout request is made here.
        params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        if (null != params) {
            params.topMargin = top;
            params.leftMargin = left;
            params.rightMargin = right;
            params.bottomMargin = bottom;
        }
        return this;
    }

    /**
     * 设置对话框样式
     *
     * @param shadowRadius 阴影半径，同时作为内边距，单位px
     * @param cornerRadius 圆角半径，单位px
     * @param shadowColor  阴影颜色
     * @param backColor    背景色
     * @param offsetX      阴影水平偏移，单位px
     * @param offsetY      阴影垂直偏移，单位px
     */
    public LoginAccountListDlg setFrameStyle(int shadowRadius,
                                             int cornerRadius,
                                             int shadowColor,
                                             int backColor,
                                             int offsetX,
                                             int offsetY) {
        // Padding equal to the shadow radius keeps the content clear of the shadow area; for
        // example, a radius of 12 px insets the content 12 px on each side.
        frameView.setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        // Builds a ShadowDrawable for frameView from the given colours, radii and offsets; apply()
        // is called last, after every property is set.
        cn.wj.android.shadow.ShadowDrawable.Builder r = new cn.wj.android.shadow.ShadowDrawable.Builder(frameView);
        r.setColor(backColor);
        r.setCornerRadius(cornerRadius);
        r.setShadowColor(shadowColor);
        r.setShadowRadius(shadowRadius);
        r.setOffsetX(offsetX);
        r.setOffsetY(offsetY);

        r.apply();
        return this;
    }

    @Override
    public void getViews() {
        frameView = findViewById(R.id.alertDlgFrame);
        this.phoneListView = findViewById(R.id.lisPhone);
    }

    /**
     * 设置列表项中文本左边距
     *
     * @param leftPadding 左边距， 单位px
     */
    public LoginAccountListDlg setTextLeftPadding(int leftPadding) {
        this.textLeftPadding = leftPadding;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined: a press whose raw point lies outside frameView's visible
        // rectangle notifies onDismiss before the view is detached.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame;
            frame = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            frameView.getGlobalVisibleRect(frame);
            if (!frame.contains(x, y)) {
                if (null != accountListener) {
                    accountListener.onDismiss();
                }
                this.dismiss();
            }

        }
        // Returning true for every event consumes all touches here, so they do not reach views
        // beneath the overlay.
        return true;
    }

    @Override
    public @org.jetbrains.annotations.Nullable
    View getDialogContainer() {
        // Returns null, so no separate container view is supplied.
        return null;
    }

    /**
     * Binds the number list to rows, masking each number for display while passing the raw value
     * to the listener.
     */
    private class PhoneNumberAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> phoneNumbers;

        PhoneNumberAdapter(Context context, ArrayList<String> phoneNumbers) {
            this.context = context;
            this.phoneNumbers = phoneNumbers;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
            if (phoneNumbers == null) {
                return 0;
            }
            return phoneNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get their holder and left padding once, while recycled rows reuse the
            // tagged holder, so a later setTextLeftPadding affects only rows created afterwards.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.login_item_saved_account, null);
                holder.phoneText = convertView.findViewById(R.id.tvPhoneNumber);
                holder.closeButton = convertView.findViewById(R.id.imvClose);
                holder.phoneText.setPadding(LoginAccountListDlg.this.textLeftPadding, 0, 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are attached again on every bind because a recycled row may now show a
            // different number; the listener gets the raw number while the text shows the masked
            // form.
            final String phoneNumber = (String) getItem(position);
            holder.phoneText.setText(PhoneNumberUtil.Companion.getPhoneWithAsterisk(phoneNumber));
            holder.phoneText.setOnClickListener(v -> {
                if (null != accountListener) {
                    accountListener.onAccountClick(phoneNumber, false);
                }
                LoginAccountListDlg.this.dismiss();
            });
            // The close icon reports the same number with fromCloseButton true; both click paths
            // then detach the dialog.
            holder.closeButton.setOnClickListener(v -> {
                if (null != accountListener) {
                    accountListener.onAccountClick(phoneNumber, true);
                }
                LoginAccountListDlg.this.dismiss();
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView phoneText;
            private ImageView closeButton;
        }
    }

    /**
     * onAccountClick receives the unmasked number and whether the close icon was the source;
     * onDismiss is reported only for outside touches, not for item taps or a direct dismiss().
     */
    public interface AccountClickListener {
        void onAccountClick(String account, boolean fromCloseButton);

        void onDismiss();
    }
}
