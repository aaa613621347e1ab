package com.obvalia.thirdpush;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.obvalia.talk.baseservice.route.RouterConstants;

/**
 * Checks the intent the main screen was opened with: a push notification hands its route over as
 * the "route" extra, and that route is opened.
 */
public class PushChecker {

    public static void checkIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String route = intent.getStringExtra("route");
        if (TextUtils.isEmpty(route)) {
            return;
        }
        // Opened once: the extra is removed so a later pass over the same intent opens nothing.
        intent.removeExtra("route");
        Postcard postcard = RouterConstants.INSTANCE.getPostCard(route, new com.obvalia.log.Param());
        if (postcard != null) {
            postcard.navigation();
        }
    }
}
