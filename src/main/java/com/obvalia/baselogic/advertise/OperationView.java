/*
 * Banner view that loads an ad image, sizes it to the available width while keeping its aspect
 * ratio, and opens the ad route on click. The imageView field is assigned in onFinishInflate, so
 * setAdvertise only works on an inflated view. After a route is opened, the optional click
 * listener is notified.
 */
package com.obvalia.baselogic.advertise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.cydevex.ResourcesUtils;

import com.obvalia.baselogic.advertise.model.Advertise;
import com.obvalia.baselogic.utils.manage.PadManager;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.Util;

import me.jessyan.autosize.utils.ScreenUtils;

public class OperationView extends FrameLayout {
    private ImageView imageView;
    private OnOperationViewClick clickListener;

    protected OperationView() {
        super(null);
    }

    public void setAdvertise(@NonNull Advertise advertise) {
        // The bitmap arrives asynchronously in showBitmap, while the click handler is attached
        // immediately.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(advertise.getImageUrl(), this::showBitmap);

        imageView.setOnClickListener(v -> OperationView.this.onBannerClick(advertise, v));
    }

    private void showBitmap(boolean isSuccess, Bitmap bitmap, String url) {
        if (isSuccess && bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            final int screenWidth = ScreenUtils.getRawScreenSize(getContext())[0];
            final int height = ScreenUtils.getRawScreenSize(getContext())[1];
            // Tablet mode in landscape, detected as raw screen width greater than height, uses
            // 38.2% of the screen width minus twice the margin dimension. Example: with a 2000px
            // width and a 20px margin, that is 764 - 40 = 724px, so a 1000x500 bitmap becomes
            // 724x362.
            if (PadManager.Companion.getInstance().getUsePad() && screenWidth > height) {
                PadManager.Companion.getInstance();
                // 平板横屏时按屏宽的 0.382 计算
                int rightWidth = (int) (screenWidth * 0.382 - (int) ResourcesUtils.getDimension(getContext(), R.dimen.k) * 2);

                h = rightWidth * h / w;
                w = rightWidth;
            } else {
                // Otherwise the full screen width minus both margins is used.
                final int width = screenWidth - (int) ResourcesUtils.getDimension(getContext(), R.dimen.k)*2;

                h =  width * h / w;
                w = width;
            }

            imageView.setImageBitmap(bitmap);
            // A new layout params object replaces the existing one, so any earlier layout settings
            // on the image are dropped.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
            imageView.setLayoutParams(layoutParams);
        }
    }

    private void onBannerClick(Advertise advertise, View view) {
        UMAnalyticsHelper.onTrackEvent(getContext(), false, 2 , Util.getTrackId(), "1.2_A512447_page.2_Default_area.2_A512449_ele");
        // Casts the context to Activity, so the view must be hosted directly by an Activity
        // context.
        RouterConstants.INSTANCE.openUrl((Activity) getContext(), advertise.getRoute(), new Param());

        if (null != clickListener) {
            clickListener.onOperationClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assigns the image view used by setAdvertise and showBitmap.
        imageView = (ImageView)findViewById(R.id.y);
    }

    public void setOnClick(OnOperationViewClick clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnOperationViewClick {
        public void onOperationClick();
    }
}
