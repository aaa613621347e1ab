package com.rendavel.classroom.base.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.rendavel.classroom.base.model.SliderInfo;
import com.obvalia.image.imageloader.ImageLoadUtil;

/**
 * A picture the classroom page lays over the room (a slider): its image at the place and size the
 * page gives, shown or hidden as the page says.
 */
public class ClassRoomSliderView extends ImageView {

    public ClassRoomSliderView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    /** A new slider added to container. */
    public static ClassRoomSliderView create(@NonNull FrameLayout container, @NonNull SliderInfo info) {
        ClassRoomSliderView view = new ClassRoomSliderView(container.getContext());
        container.addView(view, new FrameLayout.LayoutParams(info.width, info.height));
        view.update(container, info);
        return view;
    }

    public void update(@NonNull FrameLayout container, @NonNull SliderInfo info) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(info.width, info.height);
        }
        params.width = info.width;
        params.height = info.height;
        params.leftMargin = info.left;
        params.topMargin = info.top;
        setLayoutParams(params);
        setVisibility(info.visible ? View.VISIBLE : View.GONE);
        if (info.url != null && !info.url.isEmpty()) {
            ImageLoadUtil.getInstance().displayImage(info.url, this);
        }
    }
}
