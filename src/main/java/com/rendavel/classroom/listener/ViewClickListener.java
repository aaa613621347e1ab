/*
 * Turns a click on a view implementing IUserInfoView into a user-click notice that carries that
 * view's user id. The notice goes to the web bridge register and to the user view register, each
 * only if it has been set through its setter. Either may be absent, and both are notified when
 * both are set.
 */
package com.rendavel.classroom.listener;

import android.view.View;

import com.rendavel.classroom.base.bridge.UserViewRegister;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.obvalia.account.image.MemberInfo;

/**
 * view点击监听
 */

public class ViewClickListener implements View.OnClickListener {
    private WebBridgeRegister webBridgeRegister;
    private UserViewRegister userViewRegister;

    public void setUserViewRegister(UserViewRegister userViewRegister) {
        this.userViewRegister = userViewRegister;
    }

    public void setWebBridgeRegister(WebBridgeRegister webBridgeRegister) {
        this.webBridgeRegister = webBridgeRegister;
    }

    @Override
    public void onClick(View v) {

        // Views that do not expose user info are ignored.
        if (!(v instanceof IUserInfoView)) {
            return;
        }

        IUserInfoView iUserInfoView = (IUserInfoView) v;
        MemberInfo userInfo = iUserInfoView.getUserInfo();
        // Without user info nothing is sent to either register.
        if (userInfo != null) {
            if (webBridgeRegister != null) {
                webBridgeRegister.onUserViewClick(
                        userInfo.getUserId(),
                        true,
                        0, 0);
            }
            if (userViewRegister != null) {
                userViewRegister.notifyUserViewClick(userInfo.getUserId());
            }
        }
    }
}
