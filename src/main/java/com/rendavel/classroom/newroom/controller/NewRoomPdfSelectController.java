/*
 * Runs the pick-a-PDF flow for the classroom web page. pickPdf starts selection with request code
 * 3003. handlePdfResult, fed from the activity's result callback, filters on that same code, shows
 * a progress HUD when a file came back, and hands the result to PdfToImageHelper. Each conversion
 * callback forwards either a URL or image JSON to the bridge and then always hides the HUD.
 * Showing and hiding both hop to the UI thread and do nothing once the activity is finishing or
 * destroyed.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.content.Intent;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.helper.PdfToImageHelper;

/** 封装 PDF 选择与转换流程及进度状态管理。 */
public final class NewRoomPdfSelectController {

    /** PDF 选择控制器依赖参数。 */
    public static final class Params {
        /**
         * The activity is required by both entry points; the bridge may be null, in which case
         * results are dropped but the HUD is still hidden.
         */
        public final Activity activity;
        public final WebBridgeRegister bridge;

        public Params(Activity activity, WebBridgeRegister bridge) {
            this.activity = activity;
            this.bridge = bridge;
        }
    }

    public static void pickPdf(Params params) {
        if (params == null || params.activity == null) {
            return;
        }
        // 3003 must stay equal to the code checked in handlePdfResult and passed to the helper, or
        // results are ignored.
        PdfToImageHelper.selectPdf(params.activity, 3003);
    }

    public static boolean handlePdfResult(Params params, int requestCode, int resultCode, Intent data) {
        if (params == null || params.activity == null) {
            return false;
        }
        // Results for other request codes return false so the caller can route them elsewhere.
        if (requestCode != 3003) {
            return false;
        }
        // The HUD is shown only when a URI actually came back. A cancel or empty result still goes
        // to the helper, whose boolean is returned, but shows no spinner.
        if (resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null) {
            showProgress(params.activity);
        }
        return PdfToImageHelper.handleActivityResult(
                params.activity,
                requestCode,
                resultCode,
                data,
                3003,
                new PdfToImageHelper.ConvertCallback() {
                    @Override
                    public void onUrlResult(int i, String url) {
                        // Sending inside runAndHideProgress makes the HUD disappear even if the
                        // bridge call throws.
                        runAndHideProgress(params, () -> {
                            if (params.bridge != null) {
                                params.bridge.sendPdfUrl(url);
                            }
                        });
                    }

                    @Override
                    public void onImageResult(PdfToImageHelper.PdfToImageResult pdfToImageResult) {
                        runAndHideProgress(params, () -> {
                            if (params.bridge != null) {
                                // The conversion result is serialised to JSON by the helper before
                                // it is sent.
                                params.bridge.sendPdfImages(PdfToImageHelper.toJson(pdfToImageResult));
                            }
                        });
                    }
                });
    }

    private static void showProgress(Activity activity) {
        // The activity state is checked twice, before posting and again inside the runnable,
        // because the activity can finish between the two.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            XCProgressHUD.show(activity);
        });
    }

    private static void hideProgress(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            XCProgressHUD.dismiss(activity);
        });
    }

    /**
     * The finally block hides the HUD even when the callback throws; the exception still
     * propagates afterwards. params itself must be non-null because it is read in finally.
     */
    private static void runWithProgress(Params params, Runnable callback) {
        try {
            if (callback != null) {
                callback.run();
            }
        } finally {
            hideProgress(params.activity);
        }
    }

    /**
     * Package-private entry used by the conversion callbacks; it only delegates.
     */
    static void runAndHideProgress(Params params, Runnable callback) {
        runWithProgress(params, callback);
    }
}
