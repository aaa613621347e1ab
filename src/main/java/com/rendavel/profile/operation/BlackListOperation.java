/*
 * Adds members to, or removes them from, the account blacklist through two server calls. Adding
 * goes through a confirmation dialog and sends the request only when the user confirms. Removing
 * sends its request at once. Both show a progress HUD and never hide it, so the listener passed in
 * is the only code that runs when the request ends.
 */
package com.rendavel.profile.operation;

import android.app.Activity;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.profile.R;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.dialog.SDAlertDlg;

public class BlackListOperation {

    /**
     * A declined dialog sends nothing and never calls the listener.
     */
    public static void addToBlackList(Activity activity, MemberInfo memberInfo, String remark, HttpTask.Listener listener) {
        // The dialog message is chosen by whether the member is a teacher (category 2).
        SDAlertDlg.showConfirmDialog(activity.getString(R.string.o),
                activity.getString(memberInfo.hasRole(2) ? R.string.r : R.string.p), activity,
                confirm -> {
                    if (confirm) {
                        requestAddToBlackList(activity, memberInfo, remark, listener);
                    }
                });
    }

    /**
     * The remark is sent together with the member's ID as "bid".
     */
    private static void requestAddToBlackList(Activity activity, MemberInfo memberInfo, String remark, HttpTask.Listener listener){
        XCProgressHUD.show(activity, true);
        // 加入黑名单
        new HttpTaskBuilder("/account/black/add")
                .addParam("bid", memberInfo.getId())
                .addParam("remark", remark)
                .setListener(listener)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .execute();
    }

    /**
     * No confirmation is shown here, and sid is sent as the "bid" being removed.
     */
    public static void removeFromBlackList(Activity activity, long sid,  HttpTask.Listener listener) {
        XCProgressHUD.show(activity);
        // 移除黑名单
        new HttpTaskBuilder("/account/black/del")
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(listener)
                .addParam("bid", sid)
                .execute();
    }

}
