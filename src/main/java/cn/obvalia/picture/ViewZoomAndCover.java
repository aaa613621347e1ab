/*
 * A zoomable picture viewer with save and share buttons, a long-press QR code action and an
 * optional tap-to-close. setPicture stores the url and hands it to the image loader. Both saving
 * and QR decoding read the loader's cached file for that url. They do the file work on the shared
 * thread pool and do UI work on the main thread. Detaching from the window clears the stored url.
 */
package cn.obvalia.picture;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.ui.Clearable;
import cn.cydevex.ui.widget.XCEditSheet;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.Result;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.util.ThreadPool;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.zxing.ZxingUtil;
import com.obvalia.utils.UiUtil;
import com.obvalia.utils.file.MediaFiles;

import java.io.File;
import java.util.ArrayList;

public class ViewZoomAndCover extends FrameLayout implements Clearable, View.OnLongClickListener {
    public interface OnShareButtonClick {
        /**
         * Receives the current pictureUrl, which is null after clear().
         */
        void onShareButtonClick(String url);
    }

    private PhotoView photoView;
    private ImageView ivLoading;
    private View viewMask;
    private String pictureUrl;
    private Context context;
    private RotateAnimation rotateAnimation;
    private OnShareButtonClick shareListener;

    public ViewZoomAndCover(Context context, boolean closeOnTap, OnShareButtonClick shareListener) {
        super(context);
        this.context = context;
        this.shareListener = shareListener;
        initViews();
        initListeners();
        // The mask stays hidden until showLoading() is called.
        viewMask.setVisibility(GONE);
        if (closeOnTap) {
            photoView.setOnViewTapListener((view, x, y) -> {
                // A tap closes the screen only when the context is an Activity. In any other
                // context the tap does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            });
        }
    }

    private void initRotateAnimation() {
        // Rotates a full turn around the view's center. It uses linear timing, takes 1500 ms per
        // turn and repeats without end, since -1 is Animation.INFINITE.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(-1);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_zoom_and_cover, this);
        photoView = findViewById(R.id.photo_view);
        ivLoading = findViewById(R.id.iv_loading);
        viewMask = findViewById(R.id.view_mask);
        initRotateAnimation();
    }

    private void stopLoading() {
        // INVISIBLE keeps the spinner's layout space, so the picture does not shift when it hides.
        this.ivLoading.setVisibility(INVISIBLE);
        this.ivLoading.clearAnimation();
    }

    private void showQrCodeMenu(final Result qrResult, final ArrayList<XCEditSheet.Item> menuItems) {
        // With no QR result, no sheet is shown at all.
        if (null != qrResult) {
            menuItems.add(new XCEditSheet.Item(MENU_ITEM_QR_TO_SCAN, getContext().getString(R.string.recognize_qr_code)));
            XCEditSheet.show((Activity) getContext(), null, menuItems,
                    which -> {
                        if (MENU_ITEM_QR_TO_SCAN == which) {
                            // Choosing the item opens the web view route with the decoded QR text
                            // as its url.
                            ARouter.getInstance().build("/webview/web/webview")
                                    .withString("url", qrResult.getText())
                                    .navigation();
                        }
                    });
        }
    }

    /**
     * Id of the only item added to the sheet. The selection callback compares against it.
     */
    private static final int MENU_ITEM_QR_TO_SCAN = 1;

    private void decodeQrCode(final String path, final ArrayList<XCEditSheet.Item> menuItems) {
        // Runs on a pool thread. Decoding the bitmap and scanning it are too slow for the main
        // thread.
        final Result qrResult = ZxingUtil.handleQRCodeFormBitmap(BitmapFactory.decodeFile(path));
        // The sheet is UI, so it is posted back to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showQrCodeMenu(qrResult, menuItems));
    }

    private void onCloseClick(View v) {
        Activity activityUse = UiUtil.getActivity(v);
        // Nothing is saved when the host activity is already destroyed.
        if (RendaVelBaseActivity.Companion.isDestroy(activityUse)) {
            return;
        }
        saveImage();
    }

    private void onShareClick(View v) {
        if (null != shareListener) {
            shareListener.onShareButtonClick(pictureUrl);
        }
    }

    private void saveToGallery(final File file) {
        if (null == context) {
            return;
        }
        MediaFiles.publishImageToGallery(context, file);
    }

    private void initListeners() {
        photoView.setOnLongClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.btn_share).setOnClickListener(v -> onShareClick(v));
    }

    private void saveImage() {
        if (!TextUtils.isEmpty(pictureUrl)) {
            // Saves the loader's cached file rather than downloading it again, so the picture must
            // already be in the cache.
            String cachePath = ImageLoadUtil.INSTANCE.getInstance().getCachePath(pictureUrl);
            final File file = new File(cachePath);
            // The gallery copy runs off the main thread. The toast below appears at once, without
            // waiting for the copy to finish.
            ThreadPool.getExecutor().execute(() -> saveToGallery(file));
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(context.getString(R.string.saved_to_gallery));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    @Override
    public void clear() {
        // After this, save does nothing and share passes null, until setPicture is called again.
        if (null != pictureUrl) {
            pictureUrl = null;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        String cachePath = ImageLoadUtil.INSTANCE.getInstance().getCachePath(pictureUrl);
        // Returning false leaves the long press unhandled when there is no cached file or the
        // context is not an Activity, since the sheet needs an Activity.
        if (TextUtils.isEmpty(cachePath) || !(getContext() instanceof Activity)) {
            return false;
        }
        final ArrayList<XCEditSheet.Item> menuItems = new ArrayList<>();
        // Returns true at once. The menu appears later, only if a QR code is found.
        ThreadPool.getExecutor().execute(() -> decodeQrCode(cachePath, menuItems));
        return true;
    }

    public void showLoading() {
        viewMask.setVisibility(VISIBLE);
    }

    public void setPicture(String url) {
        // Drops the old url before the new one is stored.
        clear();
        pictureUrl = url;
        // Hides the spinner before the loader starts displaying the new url.
        stopLoading();
        ImageLoadUtil.INSTANCE.getInstance().displayImage(url, photoView);
    }

}
