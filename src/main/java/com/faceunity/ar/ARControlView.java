/*
 * Shows a sticker picker panel sized from the screen and closes it on a tap outside the picker or
 * on the picker's close button. The constructor reads the portrait attribute, which picks the
 * layout, the sticker view's size and the grid column count. A control listener set on this view
 * is kept and passed on to the sticker view. The stickers themselves load only when show is
 * called.
 */
package com.faceunity.ar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.utils.AndroidVersion;

import lib.beauty.control.FaceUnityControlHost;
import lib.beauty.control.FaceUnityControlListener;
import lib.beauty.res.Ids;
import lib.beauty.res.Layouts;
import lib.beauty.res.Styleables;

public class ARControlView extends FrameLayout implements FaceUnityControlHost {
    private boolean portrait;
    private ARStickerView stickerView;

    private FaceUnityControlListener controlListener;
    private Context context;

    /**
     * Used only in portrait. With a 204 px item, the height is (int)(204 * 4.7) = 958 px plus 55
     * dp.
     */
    private int computeHeight(){
        return (int) (computeItemSize() * 4.7f) + AndroidVersion.dpToPx(55.0f, getContext());
    }

    /**
     * Used only in landscape, where the sticker view's width is four item cells plus 20 dp.
     */
    private int computeWidth(){
        return (int) (computeItemSize() * 4 + AndroidVersion.dpToPx(20.0f, getContext()));
    }

    // Portrait shows 5 columns; landscape fits about 4.7 rows
    private float computeItemSize(){
        // Portrait example: a screen size of 1080 px and 20 dp = 60 px give (1080 - 60) / 5 = 204
        // px per item.
        if (portrait){
            return (AndroidVersion.getScreenSize(getContext()) - AndroidVersion.dpToPx(20.0f, getContext())) / 5;
        }
        // Landscape also subtracts the status bar height, so 4.7 items fill the space left below
        // it and the 55 dp margin.
        return (AndroidVersion.getScreenSize(getContext()) - AndroidVersion.dpToPx(55.0f, getContext()) - AndroidVersion.getStatusBarHeight(getContext())) / 4.7f;
    }

    public ARControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ARControlView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;

        // If the portrait attribute is missing, the view defaults to landscape.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ARControlView);
        portrait = a.getBoolean(Styleables.ARControlView_portrait, false);

        a.recycle();
        if (portrait){
            LayoutInflater.from(context).inflate(Layouts.layout_ar_control_portrait, this);
        }else {
            LayoutInflater.from(context).inflate(Layouts.layout_ar_control, this);
        }
        // This must run after inflation, because initViews looks up children that exist only in
        // the inflated layout.
        initViews();
    }

    private void initViews(){
        stickerView = (ARStickerView) findViewById(Ids.arStickerView);
        if (portrait){
            stickerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, computeHeight()));
        }else {
            stickerView.setLayoutParams(new LinearLayout.LayoutParams(computeWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // During construction no listener has been set yet, so setOnFaceUnityControlListener
        // forwards the real one later.
        stickerView.setOnFaceUnityControlListener(controlListener);
        stickerView.setOnClickClose(new ARStickerView.ClickCloseListener() {
            @Override
            public void onClose() {
                hide();
            }
        });

        // Tapping the blank area outside the picker hides the panel, just as the close button
        // does.
        View blankView = findViewById(Ids.viewBlank);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View view) {
                ClickTracker.trackClick(view);
                hide();
            }
        });
    }

    public void hide(){
        setVisibility(GONE);
    }

    public void show(){
        // Called on every show, but ARStickerView returns early once a load has succeeded, so the
        // sticker grid is built once.
        stickerView.loadStickers((int) computeItemSize(), portrait ? 5 : 4);
        setVisibility(VISIBLE);
    }

    @Override
    public void setOnFaceUnityControlListener(@NonNull FaceUnityControlListener listener) {
        this.controlListener = listener;
        // The listener is kept in a field and forwarded to the sticker view if it exists.
        if (stickerView != null){
            stickerView.setOnFaceUnityControlListener(listener);
        }
    }
}
