/*
 * Password input whose bottom line takes one colour while the field has focus and another
 * otherwise, with a clear icon shown only while there is text. A text watcher strips every space
 * from the input while keeping the cursor's place, then reports the text to
 * OnPasswordChangedListener and updates the clear icon. Clicking the clear icon empties the field,
 * which runs the same watcher path.
 */
package com.obvalia.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import cn.cydevex.ResourcesUtils;
import com.obvalia.login.R;


/**
 * 输入密码
 */
public class InputPasswordView extends FrameLayout implements View.OnClickListener {

    private ImageView clearButton;
    private EditText passwordEdit;
    private TextView titleView;
    private TextView endButton;

    private int focusColor;
    private int unfocusColor;
    private View bottomLine;

    /**
     * Mirrors the field's last focus state so setLineColors can repaint the line with the right
     * colour.
     */
    private boolean hasFocus = false;
    private OnPasswordChangedListener textChangedListener;

    public InputPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.login_view_input_password,
                this);
        this.passwordEdit = findViewById(R.id.etPassword);
        this.titleView = findViewById(R.id.tvPasswordTitle);
        this.endButton = findViewById(R.id.text_end_button);
        this.clearButton = findViewById(R.id.img_clear);

        this.bottomLine = findViewById(R.id.view_pwd_bottom_line);
        this.focusColor = ResourcesUtils.getColor(context, R.color.main_green);
        this.unfocusColor = ResourcesUtils.getColor(context, R.color.color_d0);

        this.passwordEdit.setOnFocusChangeListener((view, b) -> {
            hasFocus = b;
            if (hasFocus) {
                bottomLine.setBackgroundColor(focusColor);
            } else {
                bottomLine.setBackgroundColor(unfocusColor);
            }
        });

        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed by replacing the text, which runs this watcher again on the
                // cleaned text; returning here means the listener and the clear icon are updated
                // once, in that second pass. The cursor keeps its place among the remaining
                // characters: for "ab c" with the cursor at 4, the head "ab c" becomes "abc", so
                // the selection is set to 3.
                if (s != null && s.toString().contains(" ")) {
                    String text = s.toString();
                    int cursor = passwordEdit.getSelectionEnd();
                    // A negative selection end makes the whole text the head, which places the
                    // cursor at the end.
                    String head = cursor < 0 ? text : text.substring(0, Math.min(cursor, text.length()));
                    String stripped = text.replace(" ", "");
                    passwordEdit.setText(stripped);
                    passwordEdit.setSelection(Math.min(head.replace(" ", "").length(), stripped.length()));
                    return;
                }
                if (null != textChangedListener) {
                    textChangedListener.onPasswordChanged(null != s ? s.toString() : "");
                }
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        this.clearButton.setOnClickListener(this);
    }

    public void hideTitle() {
        titleView.setVisibility(GONE);
    }

    public void requestPasswordFocus() {
        this.passwordEdit.requestFocus();
    }

    public void setLineColors(int focusColor, int unfocusColor) {
        this.focusColor = focusColor;
        this.unfocusColor = unfocusColor;
        // New colours take effect at once using the tracked focus state, rather than waiting for
        // the next focus change.
        if (hasFocus) {
            bottomLine.setBackgroundColor(focusColor);
        } else {
            bottomLine.setBackgroundColor(unfocusColor);
        }
    }

    public String getPassword() {
        // trim also drops leading or trailing whitespace other than spaces, such as tabs or
        // newlines, which the watcher leaves in place.
        return this.passwordEdit.getText().toString().trim();
    }

    public TextView getTextEndButton() {
        return endButton;
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        if (v.getId() == R.id.img_clear) {
            // Emptying the text goes through the watcher, which hides the clear icon and reports
            // an empty password.
            passwordEdit.setText("");
        }
    }

    public void setHint(String hint) {
        if (null != hint) {
            this.passwordEdit.setHint(hint);
        }
    }

    public void setOnTextChangedListener(OnPasswordChangedListener listener) {
        this.textChangedListener = listener;
    }

    public void setPassword(String password) {
        // Setting the text also runs the watcher, so spaces are stripped and the listener is
        // notified.
        this.passwordEdit.setText(password);
    }

    public interface OnPasswordChangedListener {
        void onPasswordChanged(String password);
    }
}
