package cn.obvalia.talk.ui.my.invite;

import android.app.Activity;
import android.os.Bundle;

import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.ui.utils.SinaShareHelper;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * Weibo share callback screen with no UI. It closes as soon as the incoming intent has been handed
 * off.
 */
public class SinaEntryActivity extends Activity implements IWeiboHandler.Response {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the intent from the Weibo client to the share helper, which reports back via onResponse
        SinaShareHelper.getInstance().handleWeiboResponse(getIntent(), this);
        finish();
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // The result is forwarded to the app-wide share manager.
        AppContext.getShareManager().onSinaResponse(baseResponse);
    }
}
