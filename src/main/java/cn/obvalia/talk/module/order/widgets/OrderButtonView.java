/*
 * A compound button that shows an icon and a title from an inflated layout; each setter passes its
 * value directly to one of those two child views.
 */
package cn.obvalia.talk.module.order.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.talk.baselogic.R;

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
     * The children are looked up right after inflation in the constructor, so every setter can be
     * called as soon as the view exists.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_order_button, this);
        iconView = findViewById(R.id.imvPlay);
        titleView = findViewById(R.id.tvText);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
