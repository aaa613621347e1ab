/*
 * Colour-swatch button for the classroom. It inflates its own two-image layout, tints the paint
 * image with the colour given, and shows both images only while selected; the images are bound in
 * the constructor, so setPaintColor works right after construction.
 */
package cn.obvalia.talk.module.classroom.classroom.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.util.image.DrawableUtil;

import com.obvalia.talk.baselogic.R;

public class ClassroomColorButton extends FrameLayout {
    private ImageView paintImage;
    private ImageView paintBackgroundImage;

    public ClassroomColorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassroomColorButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_classroom_color_button, this);
        paintImage = findViewById(R.id.img_button_paint);
        paintBackgroundImage = findViewById(R.id.img_button_paint_background);
    }

    public void setPaintColor(int color) {
        Drawable drawable = getResources().getDrawable(R.drawable.classroom_whiteboard_control_paint);
        // mutate() gives this drawable its own state, so changes do not reach other drawables
        // loaded from the same resource. The OR forces full alpha, so 0x00FF0000 becomes
        // 0xFFFF0000 and a colour passed without alpha still shows.
        drawable = DrawableUtil.tint(drawable.mutate(), 0xff000000 | color);
        paintImage.setImageDrawable(drawable);
    }

    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps both images' space, so deselecting does not change the
        // button's size.
        if (selected) {
            paintImage.setVisibility(VISIBLE);
            paintBackgroundImage.setVisibility(VISIBLE);
        } else {
            paintImage.setVisibility(INVISIBLE);
            paintBackgroundImage.setVisibility(INVISIBLE);
        }
    }
}
