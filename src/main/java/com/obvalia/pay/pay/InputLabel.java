/*
 * Extends SelectLabel with its own layout and views. getViews finds the background, the input
 * container, the amount field and the hint. It also attaches a watcher that reads
 * onTextChangedListener at each edit, so the listener may be set before or after. toggleSelected
 * flips the inherited selected flag, then switches background, text color, keyboard and which of
 * field and hint is visible.
 */
package com.obvalia.pay.pay;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvalia.pay.R;

/**
 * The "other amount" label of the recharge screen: selected, it shows a field to type the amount
 * into; every change of the text goes to the listener.
 */
public class InputLabel extends SelectLabel {

    private EditText inputText;
    private TextView hint;
    private View inputContainer;
    private OnTextChangedListener onTextChangedListener;

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public InputLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout(Context context, AttributeSet attrs) {
        // Passing this as the parent attaches the inflated views to the label, so getViews can
        // find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_input_label, this);
    }

    @Override
    protected void getViews() {
        // background is the inherited field that toggleSelected swaps between the selected and
        // normal drawables.
        background = findViewById(R.id.fl_background);
        inputContainer = findViewById(R.id.vg_input);
        inputText = findViewById(R.id.et_amount);
        hint = findViewById(R.id.tv_hint);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher fires on every edit, including the emptying in toggleSelected, so
                // the listener gets "" when the label becomes selected. With no listener set,
                // changes are dropped.
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** The typed amount is the label's text, so a title set through SelectLabel is ignored. */
    @Override
    public void setText(String text) {
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    /**
     * Replaces the field's filters as a whole; an empty array removes them all.
     */
    public void setInputFilters(InputFilter[] filters) {
        inputText.setFilters(filters);
    }

    /** Selected, the field shows emptied and takes the keyboard; unselected, the hint shows again. */
    @Override
    public void toggleSelected() {
        selected = !selected;
        // Fetched on every toggle from the view's context, to open or close the soft keyboard for
        // inputText.
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (selected) {
            background.setBackgroundResource(R.drawable.bg_label_selected);
            inputText.setTextColor(getResources().getColor(R.color.label_text_selected));
            inputContainer.setVisibility(VISIBLE);
            hint.setVisibility(GONE);
            inputText.requestFocus();
            // Clearing runs the watcher, so the listener hears the empty text before the keyboard
            // is asked to open.
            inputText.setText("");
            keyboard.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            background.setBackgroundResource(R.drawable.bg_label_normal);
            inputText.setTextColor(getResources().getColor(R.color.label_text_normal));
            keyboard.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            inputContainer.setVisibility(GONE);
            hint.setVisibility(VISIBLE);
        }
    }
}
