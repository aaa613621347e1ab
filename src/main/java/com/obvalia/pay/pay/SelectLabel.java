/*
 * A selectable label view that inflates its own layout and shows a title and an optional reward
 * badge. The constructor inflates the layout, looks up the child views and then applies the XML
 * attributes, in that order, because setText and toggleSelected use those views. toggleSelected
 * flips the selected flag and swaps the background and title colour to match.
 */
package com.obvalia.pay.pay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvalia.pay.R;

public class SelectLabel extends FrameLayout {

    private TextView titleView;
    private TextView rewardView;

    private View rewardContainer;
    protected FrameLayout background;
    protected boolean selected = false;

    public SelectLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated straight into this FrameLayout, so getViews can find the children on this view.
        inflateLayout(context, attrs);
        getViews();

        if (null != attrs) {
            applyAttributes(context, attrs);
        }
    }

    protected void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_select_label, this);
    }

    protected void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectLabel);
        if (null != a) {
            // inverted here so that toggleSelected() below ends on the configured state
            selected = !a.getBoolean(R.styleable.SelectLabel_selected, false);
            CharSequence text = a.getText(R.styleable.SelectLabel_text);
            // A missing text attribute ends up as an empty title.
            setText(null != text ? text.toString() : null);
            toggleSelected();
        }
        // The attribute array is recycled after use.
        a.recycle();
    }

    /**
     * Each call flips the state, so callers must keep calls paired; RechargeFragment toggles the
     * old label off and the new one on.
     */
    public void toggleSelected() {
        selected = !selected;
        if (selected) {
            background.setBackgroundResource(R.drawable.bg_label_selected);
            titleView.setTextColor(getResources().getColor(R.color.label_text_selected));
        } else {
            background.setBackgroundResource(R.drawable.bg_label_normal);
            titleView.setTextColor(getResources().getColor(R.color.label_text_normal));
        }
    }

    protected void getViews() {
        titleView = findViewById(R.id.tv_label_text);
        rewardView = findViewById(R.id.tv_reward);
        rewardContainer = findViewById(R.id.vg_reward);
        background = findViewById(R.id.fl_background);
    }

    /**
     * A reward of 0 hides the whole reward container; any other value, negative included, shows it
     * formatted through label_reward_format.
     */
    public void setReward(int reward) {
        if (reward == 0) {
            rewardContainer.setVisibility(GONE);
            return;
        } else {
            rewardContainer.setVisibility(VISIBLE);
            rewardView.setText(getContext().getString(R.string.label_reward_format, reward));
        }
    }

    /**
     * Null is shown as an empty title.
     */
    public void setText(String text) {
        if (null != text) {
            titleView.setText(text);
        } else {
            titleView.setText("");
        }
    }
}
