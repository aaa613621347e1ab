package com.obvalia.talk.baseui.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line input with a title on its left; the title is the view's content description.
 */
public class TextInputView extends LinearLayout {
    private final TextView titleView;
    private final EditText inputEdit;

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        titleView = new TextView(context);
        titleView.setText(getContentDescription());
        inputEdit = new EditText(context);
        inputEdit.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The colours of the title and of the typed text. */
    public void setInputColors(int titleColor, int inputColor) {
        titleView.setTextColor(titleColor);
        inputEdit.setTextColor(inputColor);
    }

    public void setText(String text) {
        inputEdit.setText(text);
    }

    /** The colours of the typed text and of the hint. */
    public void setTextColors(int textColor, int hintColor) {
        inputEdit.setTextColor(textColor);
        inputEdit.setHintTextColor(hintColor);
    }

    /** The sizes (dimension resources) of the typed text and of the title. */
    public void setTextSizes(int textSizeRes, int titleSizeRes) {
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(titleSizeRes));
    }

    public String getText() {
        return inputEdit.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setInputFilters(InputFilter[] filters) {
        inputEdit.setFilters(filters);
    }

    public void setInputType(int type) {
        inputEdit.setInputType(type);
    }

    public void setSelection(int index) {
        inputEdit.setSelection(index);
    }

    /** A row that opens a picker on tap takes the tap on its input too, which is then not typed into. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        inputEdit.setFocusable(false);
        inputEdit.setOnClickListener(v -> performClick());
    }

    /** A picture at the input's right end, such as a "change" arrow. */
    public void setDrawableRight(int resId) {
        inputEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }
}
