/*
 * Shows one web courseware page from a local file in a web view, switching between the view and a
 * placeholder. loadPhoto or setPhotoUri record the uri being waited for. onPhotoDownloaded then
 * reloads it, or shows a placeholder whose click asks the listener for a refresh. updateStamp
 * rewrites the page fragment through JavaScript. init must run first, because the other methods
 * dereference webView and placeholderView.
 */
package com.rendavel.classroom.old.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.classroom.interfaces.TkLogInterface;
import com.obvalia.baselogic.whiteboard.model.InnerWeb;
import com.obvalia.log.TKLog;
import com.obvalia.web.RendaVelWebView;

public class WhiteBoardWebviewView implements TkLogInterface {

    public interface OnWebviewWhiteBoardEvent {
        void onRefreshPhoto(InnerWeb web);
    }

    private OnWebviewWhiteBoardEvent listener;

    /**
     * When true, loadPhoto appends a stamp=0 fragment to the local uri.
     */
    private boolean isStamped;
    private String currentUri;
    /**
     * Together with currentUri, marks which page is awaited; reset clears it, so a later download
     * is ignored.
     */
    private boolean loading;

    private RendaVelWebView webView;
    private View placeholderView;

    private String tkLogTag = "";

    public void clearWebView() {
        webView.clear();
    }

    public void reset() {
        loading = false;

        placeholderView.setVisibility(View.GONE);
        webView.reset();
        webView.setVisibility(View.INVISIBLE);
    }

    public void init(RendaVelWebView webView, View placeholderView, OnWebviewWhiteBoardEvent listener) {
        this.listener = listener;

        this.webView = webView;
        this.placeholderView = placeholderView;
        isStamped = false;

        if (this.webView != null) {
            this.webView.disableLongClick();
        }
    }

    /**
     * init clears isStamped, so the flag is set only after init returns.
     */
    public void initWithStamp(RendaVelWebView webView, View placeholderView, OnWebviewWhiteBoardEvent listener, boolean isStamped) {
        init(webView, placeholderView, listener);

        this.isStamped = isStamped;
    }

    /**
     * The HUD is dismissed through the web view's context, which must be an Activity or the cast
     * throws. currentUri keeps the fragment when stamped.
     */
    public void loadPhoto(InnerWeb web) {
        final String uri = WVCoursewareManager.getLocalUri(web.getFilepath());

        String photo3Uri = uri;
        if (isStamped) {
            photo3Uri = photo3Uri + "#" + "stamp=0";
        }

        logTK("start load photo : photo3.0 uri = " + photo3Uri);

        loading = true;
        currentUri = photo3Uri;
        placeholderView.setVisibility(View.GONE);

        XCProgressHUD.dismiss(((Activity) webView.getContext()));
        webView.setVisibility(View.VISIBLE);
        webView.reset();
        webView.loadUrl(photo3Uri);
    }

    public void onPhotoDownloaded(final InnerWeb web) {
        final String uri = WVCoursewareManager.getLocalUri(web.getFilepath());
        logTK("photo3.0 downloaded : uri = " + uri);

        // Compared against the bare local uri, so a stamped loadPhoto does not match here, while
        // setPhotoUri, which stores the bare uri, does.
        if (loading && !TextUtils.isEmpty(currentUri) && currentUri.equals(uri)) {
            if (WVCoursewareManager.isFileExists(web)) {
                loadPhoto(web);
            } else {
                XCProgressHUD.dismiss(((Activity) webView.getContext()));

                placeholderView.setVisibility(View.VISIBLE);
                logTK("photo3.0 downloaded but not found: uri = " + uri);

                // The click listener is replaced on each missing-file result and keeps the latest
                // web.
                placeholderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logTK("photo3.0 download refresh: uri = " + uri);

                        if (listener != null) {
                            listener.onRefreshPhoto(web);
                        }
                    }
                });
            }
        }
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }


    /**
     * Only a visible view is updated. The script keeps the part before '#' and sets the stamp, so
     * page.html#stamp=0 with stamp 42 becomes page.html#stamp=42.
     */
    public void updateStamp(long stamp) {
        if (webView.getVisibility() != View.VISIBLE) {
            return;
        }

        String uri = "location.href = location.href.split('#')[0] +'#stamp='+" + stamp;
        webView.getWebBridge().evaluateJs(uri);
    }

    /**
     * Marks this page as awaited without loading it, so the next matching onPhotoDownloaded loads
     * it.
     */
    public void setPhotoUri(InnerWeb web) {
        String uri = WVCoursewareManager.getLocalUri(web.getFilepath());

        loading = true;
        currentUri = uri;

        logTK("set photo3.0 uri : " + currentUri);
    }


    @Override
    public void logTK(String log) {
        if (!TextUtils.isEmpty(tkLogTag) && !TextUtils.isEmpty(log)) {
            TKLog.log(tkLogTag, log);
        }
    }

    @Override
    public void setTKLogTag(String tag) {
        this.tkLogTag = tag;
    }


}
