/*
 * A selectable label that, when selected, shows an editable field in place of its hint so a custom
 * amount can be typed. Every text change is passed as a whole string to one registered listener.
 * toggleSelected drives the styling and also the field's visibility, focus and soft keyboard.
 */
package cn.obvalia.talk.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.util.DeviceUtil;
import cn.obvalia.talk.R;

/**
 * 金额输入标签
 */
public class InputLabel extends SelectLabel {

    public InputLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for showing the soft keyboard in setVisibility; hiding it uses getContext() cast to
        // Activity instead.
        mContext = context;
    }

    @Override
    protected void inflateView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_input_label, this);
    }

    @Override
    protected void getViews() {
        mRootView = (FrameLayout) findViewById(R.id.rootView);

        mInputContainer = findViewById(R.id.vgInput);
        mInputText = (EditText) findViewById(R.id.tvText);
        mHint = (TextView) findViewById(R.id.tvHint);
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every edit, including the clear done when the label becomes selected,
                // so the listener then receives an empty string.
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.onTextChanged2(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.selectLabel);
        if (a != null) {
            // Stored inverted because toggleSelected flips it back. A check attribute of true
            // gives false here, then true after the toggle, with the selected styling applied.
            mSelected = !a.getBoolean(R.styleable.selectLabel_check, false);
            toggleSelected();
        }
        a.recycle();
    }

    private EditText mInputText;
    private TextView mHint;
    private View mInputContainer;
    private OnTextChangedListener mOnTextChangedListener;
    private Context mContext;

    public interface OnTextChangedListener {
        public void onTextChanged2(String s);
    }

    /**
     * Ignores the text passed in, so the field shows only what is typed.
     */
    @Override
    public void setText(String text) {

    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.mOnTextChangedListener = listener;
    }

    @Override
    public void toggleSelected() {
        mSelected = !mSelected;

        if (mSelected) {
            mRootView.setBackgroundResource(R.drawable.bg_select_text_pressed);
            mInputText.setTextColor(getResources().getColor(R.color.main_green));
        } else {
            mRootView.setBackgroundResource(R.drawable.bg_select_text);
            mInputText.setTextColor(getResources().getColor(R.color.text_color_50));
        }

        setVisibility(mSelected);
    }

    private void setVisibility(boolean selected) {
        if (selected) {
            mInputContainer.setVisibility(VISIBLE);
            mHint.setVisibility(GONE);
            mInputText.requestFocus();
            // Because the field is emptied on every selection, a previously typed amount is not
            // kept when the label is chosen again.
            mInputText.setText("");
            DeviceUtil.showSoftInput(mInputText, mContext);
        } else {
            // Hiding the keyboard requires this view to live in an Activity, since its context is
            // cast.
            DeviceUtil.hideSoftInput((Activity) getContext());
            mInputContainer.setVisibility(GONE);
            mHint.setVisibility(VISIBLE);
        }


    }

    /**
     * Replaces the field's existing input filters with the given array.
     */
    public void setInputFilters(InputFilter[] filters) {
        mInputText.setFilters(filters);
    }
}
