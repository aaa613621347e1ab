/*
 * Presents a phone number field with a country-code label, a dropdown arrow, a clear icon and a
 * colored underline. With the country code "86", a TextWatcher keeps the digits grouped as 3-4-4,
 * holding spaces at indexes 3 and 8. It re-inserts a separator that a single backspace removed,
 * and it drops spaces anywhere else. For any other code, or for text holding "*", spaces are
 * stripped. After each settled edit, the space-free text is stored in phoneNumber and the listener
 * is told whether the field is empty. Clicks clear the field, open the region picker, or toggle
 * the dropdown and notify its listener.
 */
package com.obvalia.teacher.login.view;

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

import cn.cydevex.ResourcesUtils;

import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.util.PhoneNumberUtil;
import com.obvalia.teacher.login.R;

import java.util.Locale;

public class InputPhoneNumberView extends FrameLayout implements View.OnClickListener {
    private EditText phoneEdit;
    private TextView countryCodeView;
    private ImageView dropdownArrow;
    private ImageView clearButton;
    private View underline;

    /**
     * Starts as "86". The label is not set here, so it shows whatever the layout holds until
     * setCountryCode is called.
     */
    private String countryCode;
    /**
     * Stays null until the watcher first runs or setPhoneNumber is called.
     */
    private String phoneNumber;
    private boolean focused = false;
    /**
     * Tracks which arrow icon is shown and whether the last dropdown callback was show or hide.
     */
    private boolean dropdownShown = false;
    private int focusedColor;
    private int unfocusedColor;

    private OnPhoneNumberChangeListener phoneChangeListener;
    private DropdownActionListener dropdownActionListener;

    public InputPhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countryCode = "86";
        LayoutInflater.from(context).inflate(R.layout.view_input_phone_number, this);
        phoneEdit = findViewById(R.id.etPhoneNumber);
        countryCodeView = findViewById(R.id.tvCountryCode);
        dropdownArrow = findViewById(R.id.imgDropdown);
        clearButton = findViewById(R.id.imgClear);
        underline = findViewById(R.id.vPhoneLine);

        focusedColor = ResourcesUtils.getColor(context, com.obvalia.teacher.login.R.color.input_line_focused);
        unfocusedColor = ResourcesUtils.getColor(context, com.obvalia.teacher.login.R.color.input_line_gray);

        phoneEdit.setOnFocusChangeListener(this::onFocusChanged);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            private boolean deletingSpace = false;
            private int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i is the start, i1 the count of replaced characters and i2 the count of new
                // ones. A difference of exactly 1 is treated as a single-character deletion.
                if (i1 - i2 == 1) {
                    // Flags only separator spaces that still have text after them. Example: in
                    // "123 4567 8901" (13 chars), a backspace at index 8 sets the flag because 13
                    // > 9. In "123 " (4 chars), a backspace at index 3 does not, since the length
                    // is not above 4.
                    deletingSpace = charSequence.charAt(i) == ' ' && ((i == 3 && charSequence.length() > 4) || (i == 8 && charSequence.length() > 9));
                    cursorPosition = i;
                } else {
                    deletingSpace = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if(countryCode.equals("86") && !editable.toString().contains("*")) {
                        String curStr = editable.toString();
                        // Puts the deleted separator back and leaves the cursor in front of it, so
                        // the next backspace removes the digit before the space. insert re-enters
                        // this watcher, and the return skips the bookkeeping below for this outer
                        // pass.
                        if (deletingSpace) {
                            phoneEdit.getText().insert(cursorPosition, " ");
                            phoneEdit.setSelection(cursorPosition);
                            return;
                        } else {
                            // Each edit inside this loop re-enters the watcher synchronously, so a
                            // pass fixes one position and breaks. The nested passes fix the rest.
                            // Example: typing "1234" finds '4' at index 3 with length 4 > 3,
                            // inserts a space and gives "123 4".
                            for (int i = 0; i < curStr.length(); i++) {
                                String checkStr = curStr.substring(i, i + 1);
                                if (i == 3 || i == 8) {
                                    if (i == 3) {
                                        if (!checkStr.equals(" ") && curStr.length() > 3) {
                                            phoneEdit.getText().insert(i, " ");
                                            break;
                                        } else if (checkStr.equals(" ") && curStr.length() == 4) {
                                            phoneEdit.getText().replace(i, i + 1, "");
                                            break;
                                        }
                                    }
                                    if (i == 8) {
                                        if (!checkStr.equals(" ") && curStr.length() > 8) {
                                            phoneEdit.getText().insert(i, " ");
                                            break;
                                        } else if (checkStr.equals(" ") && curStr.length() == 9) {
                                            phoneEdit.getText().replace(i, i + 1, "");
                                            break;
                                        }
                                    }
                                } else {
                                    // Any space outside indexes 3 and 8 is deleted, such as a
                                    // pasted "12 34" losing its space at index 2.
                                    if (checkStr.equals(" ")) {
                                        phoneEdit.getText().replace(i, i + 1, "");
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (editable.toString().contains(" ")) {
                        // Without the "86" grouping, or when the text holds "*", spaces are
                        // removed and the cursor moves to the end. setText re-enters the watcher,
                        // so the return leaves the reporting to that pass.
                        String noSpaceString = editable.toString().replace(" ", "");
                        phoneEdit.setText(noSpaceString);
                        // 设置光标在文字末尾
                        phoneEdit.setSelection(noSpaceString.length());
                        return;
                    }
                }

                if (null != phoneChangeListener) {
                    // Reports only emptiness, not the text itself. This line runs after any nested
                    // passes triggered by the loop above have finished.
                    phoneChangeListener.onPhoneNumberEmptyChanged(TextUtils.isEmpty(editable));
                }

                // Stored without spaces, so "123 4567 8901" is kept as "12345678901".
                phoneNumber = editable.toString().replace(" ", "");

                if (TextUtils.isEmpty(phoneNumber)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(this);
        dropdownArrow.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
    }

    /**
     * Colors the underline with the focused color or the gray color to match focus.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        focused = hasFocus;
        if (focused) {
            underline.setBackgroundColor(focusedColor);
        } else {
            underline.setBackgroundColor(unfocusedColor);
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void hideDropdownArrow() {
        dropdownArrow.setVisibility(View.GONE);
    }

    public void showDropdownArrow() {
        dropdownArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the arrow to its closed state without calling the dropdown listener's hide.
     */
    public void resetDropdownArrow() {
        dropdownShown = false;
        dropdownArrow.setImageResource(com.obvalia.teacher.login.R.drawable.icon_arrow_down);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgClear) {
            phoneEdit.setText("");
        } else if (id == R.id.tvCountryCode) {
            // The route call needs an Activity, so with any other context a tap on the code does
            // nothing.
            if (getContext() instanceof Activity) {
                RouterConstants.INSTANCE.openUrl((Activity)getContext(),
                        String.format(Locale.getDefault(),"/select/region?merge_china=%b&request_code=%d", false, 1000), new Param());
            }
        } else if (id == R.id.imgDropdown) {
            // Each tap flips the state, swaps the arrow icon to match it, and calls show or hide
            // on the listener when one is set.
            dropdownShown = !dropdownShown;
            if (dropdownShown) {
                dropdownArrow.setImageResource(com.obvalia.teacher.login.R.drawable.icon_arrow_up);
                if (null != dropdownActionListener) {
                    dropdownActionListener.show();
                }
            } else {
                dropdownArrow.setImageResource(com.obvalia.teacher.login.R.drawable.icon_arrow_down);
                if (null != dropdownActionListener) {
                    dropdownActionListener.hide();
                }
            }
        }
    }

    public void setCountryCode(String countryCode) {
        // Null or empty values are ignored, so the previous code and label stay as they were.
        if (null != countryCode && !countryCode.isEmpty()) {
            this.countryCode = countryCode;
            countryCodeView.setText(String.format(Locale.getDefault(), "+%s", countryCode));
        }
    }

    /**
     * Unlike setCountryCode, this accepts empty or null and clears both the code and its label.
     * With an empty code the watcher takes its non-"86" branch and strips spaces.
     */
    public void setCountryCodeEmptyAble(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            this.countryCode = "";
            countryCodeView.setText("");
        } else {
            setCountryCode(countryCode);
        }
    }

    public void setDropDownActionListener(DropdownActionListener listener) {
        dropdownActionListener = listener;
    }

    public void setHint(String hint) {
        if (null != hint) {
            phoneEdit.setHint(hint);
        }
    }

    public void setPhoneChangeListener(OnPhoneNumberChangeListener listener) {
        phoneChangeListener = listener;
    }

    public void setPhoneNumber(String phone) {
        // setText runs the watcher synchronously, which stores the masked text in phoneNumber. The
        // next line then overwrites it with the unmasked phone, so getPhoneNumber returns the real
        // value. The "*" in the masked text also keeps it out of the grouping logic.
        String subPhone = PhoneNumberUtil.Companion.getPhoneWithAsterisk(phone);
        phoneEdit.setText(subPhone);
        this.phoneNumber = phone;
    }

    public interface OnPhoneNumberChangeListener {
        void onPhoneNumberEmptyChanged(boolean empty);
    }

    public interface DropdownActionListener {
        void show();

        void hide();
    }
}
