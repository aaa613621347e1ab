/*
 * Phone number input with a country code label, a drop-down arrow and a clear icon, whose divider
 * colour follows the field's focus. A text watcher strips spaces, keeps phoneNumber in step with
 * the text and reports emptiness to PhoneChangeListener. Clicks clear the field, open the region
 * selection route, or toggle the arrow and report expand or collapse to DropDownActionListener.
 * setPhoneNumber shows a masked number but stores the raw one, so getPhoneNumber and the displayed
 * text can differ.
 */
package com.obvalia.login.view;

import android.app.Activity;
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

import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;

import cn.cydevex.ResourcesUtils;
import com.obvalia.login.R;


import java.util.Locale;

/**
 * 输入手机号码
 */
public class InputPhoneNumberView extends FrameLayout implements View.OnClickListener {

    private EditText phoneEdit;
    private TextView countryCodeView;
    private ImageView arrowView;
    private ImageView clearButton;

    /**
     * Code without the plus sign; it stays 86 until setCountryCode or setCountryCodeEmptyAble
     * changes it.
     */
    private String countryCode = "86";
    /**
     * Null until the first text change or setPhoneNumber; after that it holds the current text, or
     * an empty string when the field is empty.
     */
    private String phoneNumber;
    private View divider;

    private PhoneChangeListener phoneChangeListener;
    private DropDownActionListener dropDownListener;

    private boolean hasFocus = false;
    private int focusColor;
    private int unfocusColor;

    /**
     * Arrow state flipped by each arrow click; collapseArrow resets it without notifying the
     * listener.
     */
    private boolean arrowUp = false;

    public InputPhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.login_view_input_phone, this);
        this.phoneEdit = findViewById(R.id.etPhoneNumber);
        this.countryCodeView = findViewById(R.id.tvCountryCode);
        this.arrowView = findViewById(R.id.img_arrow);
        this.clearButton = findViewById(R.id.img_clear);
        divider = findViewById(R.id.view_divider);

        focusColor = ResourcesUtils.getColor(context, R.color.main_green);
        unfocusColor = ResourcesUtils.getColor(context, R.color.color_e6);

        phoneEdit.setOnFocusChangeListener((view, b) -> {
            hasFocus = b;
            if (hasFocus) {
                divider.setBackgroundColor(focusColor);
            } else {
                divider.setBackgroundColor(unfocusColor);
            }
        });

        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text runs this watcher again on the cleaned text, and returning
                // here leaves the listener call and the field update to that pass. The cursor is
                // moved back by the spaces before it: for "138 0013" with the selection start at
                // 8, the prefix becomes "1380013", so the cursor goes to 7; a negative selection
                // puts it at the end.
                if (s != null && s.toString().contains(" ")) {
                    String text = s.toString();
                    int cursor = phoneEdit.getSelectionStart();
                    phoneEdit.setText(text.replace(" ", ""));
                    phoneEdit.setSelection(cursor < 0 ? phoneEdit.length()
                            : text.substring(0, Math.min(cursor, text.length())).replace(" ", "").length());
                    return;
                } if (null != phoneChangeListener) {
                    phoneChangeListener.onEmptyChanged(TextUtils.isEmpty(s));
                }

                // Reset first so that an empty field leaves an empty string rather than the
                // previous number.
                phoneNumber = "";
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    phoneNumber = s.toString();
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });

        clearButton.setOnClickListener(this);
        arrowView.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
    }

    public void hideArrow() {
        this.arrowView.setVisibility(GONE);
    }

    public void showArrow() {
        this.arrowView.setVisibility(VISIBLE);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void collapseArrow() {
        this.arrowUp = false;
        this.arrowView.setImageResource(R.drawable.login_input_arrow_down);
    }

    public void setDividerColors(int focusColor, int unfocusColor) {
        this.focusColor = focusColor;
        this.unfocusColor = unfocusColor;
        if (hasFocus) {
            divider.setBackgroundColor(focusColor);
        } else {
            divider.setBackgroundColor(unfocusColor);
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        if (id == R.id.img_clear) {
            this.phoneEdit.setText("");
        } else if (id == R.id.tvCountryCode) {
            // The region picker opens only when the view's context is an Activity, with
            // merge_china=false and request code 1000 in the route.
            if (getContext() instanceof Activity) {
                RouterConstants.INSTANCE
                        .openUrl((Activity) getContext(),
                                String.format(Locale.getDefault(), "/select/region?merge_china=%b&request_code=%d",
                                        false, 1000), new Param());
            }
        } else if (id == R.id.img_arrow) {
            // Each click flips the state, swaps the icon and calls onExpand or onCollapse to
            // match.
            arrowUp = !arrowUp;
            if (arrowUp) {
                arrowView.setImageResource(R.drawable.login_input_arrow_up);
                if (null != dropDownListener) {
                    dropDownListener.onExpand();
                }
            } else {
                arrowView.setImageResource(R.drawable.login_input_arrow_down);
                if (null != dropDownListener) {
                    dropDownListener.onCollapse();
                }
            }
        }
    }

    public void setCountryCode(String countryCode) {
        // Null or empty codes are ignored, keeping the previous code and label; a valid code is
        // shown with a plus, so 44 appears as "+44".
        if (null != countryCode && !countryCode.isEmpty()) {
            this.countryCode = countryCode;
            this.countryCodeView.setText(String.format(Locale.getDefault(), "+%s", countryCode));
        }
    }

    public void setCountryCodeEmptyAble(String countryCode) {
        // Unlike setCountryCode, a null or empty code clears both the stored code and the label.
        if (TextUtils.isEmpty(countryCode)) {
            this.countryCode = "";
            this.countryCodeView.setText("");
        } else {
            setCountryCode(countryCode);
        }
    }

    public void setDropDownActionListener(DropDownActionListener listener) {
        this.dropDownListener = listener;
    }

    public void setHint(String hint) {
        if (null != hint) {
            this.phoneEdit.setHint(hint);
        }
    }

    public void setPhoneChangeListener(PhoneChangeListener listener) {
        this.phoneChangeListener = listener;
    }

    public void setPhoneNumber(String phoneNumber) {
        // setText runs the watcher, which stores the masked text in phoneNumber; the assignment
        // after it must come second so that getPhoneNumber returns the raw number.
        this.phoneEdit.setText(PhoneNumberUtil.Companion.getPhoneWithAsterisk(phoneNumber));
        this.phoneNumber = phoneNumber;
    }

    public interface PhoneChangeListener {
        /**
         * Reports whether the field is empty after each text change that contains no spaces.
         */
        void onEmptyChanged(boolean empty);
    }

    public interface DropDownActionListener {
        void onExpand();

        void onCollapse();
    }

}
