/*
 * Passes a pay request from a web page to PayManager and turns the payment sheet's status
 * callbacks into PayListener success or failure calls. The helper registers itself as the sheet
 * listener in pay(), so the result comes back to onSheetStatusSuccess or onSheetStatusFailed.
 * Every outcome dismisses the loading dialog on the held activity.
 */
package cn.obvalia.talk.module.web;

import android.app.Activity;

import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.obvalia.pay.pay.sheet.PayManager;

import common.web.kit.WebViewUtils;

public class PayHelper implements PayManager.OnSheetStatusListener, WebViewUtils.PayHandler {

    private Activity mActivity;

    private WebViewUtils.PayListener mPayListener;

    PayHelper(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void setPayListener(WebViewUtils.PayListener listener) {
        this.mPayListener = listener;
    }

    @Override
    public void pay(int type, int appId, int payWay, int platId, String info,
                    String wxAppId) {
        // Without an activity no sheet can be shown, so the request is dropped and no listener
        // callback ever fires.
        if (mActivity == null) {
            return;
        }
        PayManager.PayInfo payInfo = new PayManager.PayInfo(0L, info);
        payInfo.setWxAppId(wxAppId);

        PayManager.pay(mActivity, payWay, type, payInfo, 0L, appId, platId, this);
    }

    @Override
    public void onSheetStatusSuccess(boolean b, String s) {
        // A status reply that arrives but is false counts as a failure and carries the sheet's
        // message to the listener.
        if (b) {
            notifyPaySucc();
        } else {
            notifyPayFail(true, s);
        }
    }

    @Override
    public void onSheetStatusFailed(String s) {
        LoadingDialogUtil.dismiss(mActivity);
        notifyPayFail(true, s);
    }

    private void notifyPaySucc() {
        if (mPayListener != null) {
            mPayListener.onSuccess();
        }

        LoadingDialogUtil.dismiss(mActivity);
    }

    private void notifyPayFail(boolean success, String errorMsg) {
        if (mPayListener != null) {
            mPayListener.onFail(success, errorMsg);
        }

        LoadingDialogUtil.dismiss(mActivity);
    }

    public void release() {

    }
}
