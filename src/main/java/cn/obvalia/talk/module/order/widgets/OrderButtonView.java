package cn.obvalia.talk.module.order.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import talk.resources.base.IdRes;
import talk.resources.base.LayoutRes;

/**
 * Button made of an icon and a title, inflated from view_order_button.
 */
public class OrderButtonView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;

    public OrderButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The layout must contain imvPlay and tvText, because the setters use these views without null
     * checks.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutRes.view_order_button, this);
        iconView = findViewById(IdRes.imvPlay);
        titleView = findViewById(IdRes.tvText);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
