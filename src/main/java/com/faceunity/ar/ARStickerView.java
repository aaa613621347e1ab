/*
 * Holds a grid of stickers and a close button whose click is passed to a registered close
 * listener. loadStickers builds the grid once. It first shows the stickers StickerManager already
 * has, then replaces them with the list from its asynchronous load. The control listener is handed
 * to the adapter when the adapter is created and forwarded to it when the listener is set later.
 */
package com.faceunity.ar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import lib.beauty.control.FaceUnityControlListener;
import lib.beauty.control.StickerManager;
import lib.beauty.model.Sticker;
import lib.beauty.res.Ids;
import lib.beauty.res.Layouts;

import java.util.List;

public class ARStickerView extends FrameLayout {
    private RecyclerView stickerList;
    private ImageView closeButton;
    private StickerAdapter adapter;
    /**
     * Set to true only by a successful load, so later loadStickers calls are ignored and a failed
     * load can be retried.
     */
    private boolean loaded = false;

    private ClickCloseListener clickCloseListener;

    private FaceUnityControlListener controlListener;

    public interface ClickCloseListener{
        void onClose();
    }

    public ARStickerView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(Layouts.sticker_layout, this);
        stickerList = (RecyclerView) findViewById(Ids.sticker_listView);
        closeButton = (ImageView) findViewById(Ids.imvClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View view) {
                ClickTracker.trackClick(view);
                // A close click with no listener registered does nothing.
                if (clickCloseListener != null){
                    clickCloseListener.onClose();
                }
            }
        });
    }

    public void loadStickers(int size, int spanCount){
        if (loaded){
            return;
        }
        // The span count sets the number of columns, for example 5 in portrait and 4 in landscape
        // as passed by ARControlView.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // The adapter starts from StickerManager's current list and receives whatever control
        // listener is set at this moment.
        adapter = new StickerAdapter(getContext(), StickerManager.getInstance().getStickers(), size, controlListener);
        stickerList.setAdapter(adapter);
        StickerManager.getInstance().loadStickers(new StickerManager.StickerLoadCallback() {
            @Override
            public void onLoaded(List<Sticker> stickers) {
                // The loaded list replaces the one the adapter was created with.
                adapter.setStickers(stickers);
                loaded = true;
            }

            @Override
            public void onFailed(String message) {
                // Failure only leaves the flag false, so the next loadStickers call rebuilds the
                // adapter and tries again.
                loaded = false;
            }
        });
    }

    public void setOnClickClose(ClickCloseListener clickCloseListener){
        this.clickCloseListener = clickCloseListener;
    }

    public void setOnFaceUnityControlListener(@NonNull FaceUnityControlListener listener) {
        this.controlListener = listener;
        // Before loadStickers runs there is no adapter, so the listener is only stored and is
        // passed in when the adapter is created.
        if (adapter != null){
            adapter.setOnFaceUnityControlListener(listener);
        }
    }
}
