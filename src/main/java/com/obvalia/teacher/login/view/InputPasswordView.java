/*
 * Presents a password field with a hint label, a clear icon, an end-of-text button and an
 * underline, all inflated from one layout into this frame. A TextWatcher strips every space that
 * is typed or pasted, then passes the text to the optional OnTextChanged listener. It also shows
 * the clear icon only while the field holds text. Focus changes recolor the underline, and
 * clicking the clear icon empties the field, which runs the watcher again and hides the icon.
 */
package com.obvalia.teacher.login.view;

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

import cn.cydevex.ResourcesUtils;

import com.obvalia.teacher.login.R;

public class InputPasswordView extends FrameLayout implements View.OnClickListener{
    private EditText passwordEdit;
    private TextView hintText;
    private TextView textEndButton;
    private ImageView clearButton;
    private View underline;

    private boolean focused = false;
    /**
     * Both underline colors are resolved once in the constructor and reused on every focus change.
     */
    private int focusedColor;
    private int unfocusedColor;

    /**
     * Optional; while null, text changes are not reported to anyone.
     */
    private OnTextChanged textChangedListener;

    public InputPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_input_password, this);
        passwordEdit = findViewById(R.id.etPassword);
        hintText = findViewById(R.id.tvPasswordHint);
        textEndButton = findViewById(R.id.tvTextEnd);
        clearButton = findViewById(R.id.imgClear);
        underline = findViewById(R.id.vPasswordLine);

        focusedColor = ResourcesUtils.getColor(context, com.obvalia.teacher.login.R.color.input_line_focused);
        unfocusedColor = ResourcesUtils.getColor(context, com.obvalia.teacher.login.R.color.input_line_normal);

        passwordEdit.setOnFocusChangeListener(this::onFocusChanged);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rewriting the text with setText re-enters this watcher with the space-free text.
                // The return keeps the spaced text from reaching the listener, so only the nested
                // pass reports it.
                if ( editable != null && editable.toString().contains(" ")) {
                    String text = editable.toString();
                    // getSelectionEnd can return -1 when there is no selection, so the cursor is
                    // clamped into the text range. The new cursor is the count of non-space
                    // characters before the old one. Example: "ab c|d" has its cursor at 4, and
                    // the prefix "ab c" has 3 such characters, so the cursor lands at 3 in "abcd".
                    int cursor = Math.max(0, Math.min(passwordEdit.getSelectionEnd(), text.length()));
                    int newCursor = text.substring(0, cursor).replace(" ", "").length();
                    passwordEdit.setText(text.replace(" ", ""));
                    passwordEdit.setSelection(newCursor);
                    return;
                }

                if (null != textChangedListener) {
                    // A null Editable is reported as an empty string.
                    textChangedListener.onPasswordChanged(null != editable ? editable.toString(): "");
                }

                if (TextUtils.isEmpty(editable)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(this);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        focused = hasFocus;
        if (focused) {
            underline.setBackgroundColor(focusedColor);
        } else {
            underline.setBackgroundColor(unfocusedColor);
        }
    }

    /**
     * 隐藏提示文案
     */
    public void hideHintText() {
        hintText.setVisibility(GONE);
    }

    /**
     * Readies the field for a new password: empty, with its hint text shown.
     */
    public void setup() {
        passwordEdit.setText("");
        hintText.setVisibility(VISIBLE);
    }

    /**
     * 获取输入焦点
     */
    public void requestInputFocus() {
        passwordEdit.requestFocus();
    }

    /**
     * The watcher removes plain spaces, and trim also drops any other leading or trailing
     * whitespace.
     */
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    /**
     * Goes through the watcher, so spaces in the given value are stripped and the listener is
     * notified.
     */
    public void setPassword(String password) {
        passwordEdit.setText(password);
    }

    /**
     * 获取文字结束按钮，点击事件需在外部设置
     */
    public TextView getTextEndButton(){
        return textEndButton;
    }

    @Override
    public void onClick(View v) {
        // Only the clear icon registers this listener, and the id check ties the action to that
        // icon.
        if(v.getId() == com.obvalia.teacher.login.R.id.imgClear){
            passwordEdit.setText("");
        }
    }

    public void setHint(String hint) {
        // A null hint leaves the current hint unchanged.
        if (null != hint) {
            passwordEdit.setHint(hint);
        }
    }

    public void setOnTextChangedListener(OnTextChanged listener) {
        textChangedListener = listener;
    }

    public interface OnTextChanged {
        void onPasswordChanged(String text);
    }
}
