/*
 * Adds video-upload result handling and share-star event forwarding to the base web-view helper.
 * Construction registers the instance on the default EventBus and release unregisters it, so each
 * instance must be released.
 */
package cn.obvalia.talk.module.web;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import c.a.a.EventBus;

import cn.cydevex.webview.WebViewHelper;
import cn.cydevex.webview.BaseWebViewHelper;
import cn.cydevex.webview.WebViewFragment;

import com.obvalia.utils.ActionEvent;

import cn.obvalia.talk.module.order.OrderConstants;

/**
 * webview 的 web view activity 辅助类
 */
public class RendavelWebViewActivityImplHelper extends BaseWebViewHelper {

    private UploadVideoHelper mUploadVideoHelper;


    public RendavelWebViewActivityImplHelper(Activity activity, WebViewFragment fragment) {
        super(activity, fragment);
        mUploadVideoHelper = new UploadVideoHelper();
        // Paired with unregister in release; an unreleased helper stays held by the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public WebViewHelper newInstance(FragmentActivity activity, WebViewFragment fragment) {
        // Each new instance registers itself on the bus again.
        return new RendavelWebViewActivityImplHelper(activity, fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only 1002 is also routed to the upload helper.
        super.onActivityResult(requestCode, resultCode, data);
        // request code used for picking a video to upload
        if (1002 == requestCode) {
            mUploadVideoHelper.handleUploadVideo(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        super.release();
        if (null != mUploadVideoHelper) {
            mUploadVideoHelper.release();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread; other event types are ignored, and nothing happens
     * when no fragment is attached.
     */
    public void onEventMainThread(ActionEvent event) {
        if (OrderConstants.kShareStar == event.getEventType()) {
            if (null != getFragment()) {
                getFragment().notifyShareStar();
            }
        }
    }

    public void onNewPage() {
        // Clears upload state when a new page loads, while keeping the helper.
        mUploadVideoHelper.release();
    }
}
