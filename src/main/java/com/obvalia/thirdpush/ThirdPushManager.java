/*
 * Decides at start-up whether the third-party push service or the Rendavel push handlers deliver
 * notifications. initPush first reapplies the push mode if the forbidden flag is still set. It
 * falls back to Rendavel push when third-party push is unsupported or no vendor switch matches;
 * otherwise it asks FunctionGray for that vendor's switch. A true switch registers ThirdPushBinder
 * and starts ThirdPushIniter. A false value, or an error from the later callback, enables Rendavel
 * push, clears the flag and resets ThirdPushIniter.
 */
package com.obvalia.thirdpush;

import android.app.Application;
import android.text.TextUtils;

import cn.cydevex.gray.FunctionGray;
import cn.cydevex.gray.IGrayValueGetter;

import com.weldalor.push.PushBinderManager;
import com.weldalor.push.PushConfig;
import com.weldalor.push.ThirdPushIniter;
import com.obvalia.baselogic.arse.PackageHelper;

/**
 * Description 推送辅助类
 */
public class ThirdPushManager {

    /**
     * 切换回内置推送
     *
     * @param app         ：Application对象
     * @param needInitApp :是否需要重置第三方推送
     */
    static void applyThirdPush(Application app, boolean needInitApp) {
        // Thin wrapper used by the gray callbacks, which pass true so that ThirdPushIniter is also
        // reset.
        switchToThirdPush(app, needInitApp);
    }

    /**
     * 初始化第三方推送
     * 1、注册推送Binder
     * 2、初始化第三方推送服务
     *
     * @param app ：Application对象
     */
    static void initThirdPushService(Application app) {
        registerPushBinder(app);
    }

    /**
     * 切换回内置推送
     *
     * @param app         :Application对象
     * @param needInitApp :是否需要重置第三方推送
     */
    private static void switchToThirdPush(Application app, boolean needInitApp) {
        // Handlers are enabled before the flag is cleared. When needInitApp is false, as on the
        // unsupported-device path, ThirdPushIniter is left untouched.
        PushChooseHelper.getInstance().enableRendavelPush();
        PushChooseHelper.getInstance().setRendavelPushForbidden(false);
        if (needInitApp) {
            ThirdPushIniter.reset(app);
        }
    }


    /**
     * 推送初始化
     */
    public static void initPush(final Application app) {

        final boolean isForbidden = PushChooseHelper.getInstance().isRendavelPushForbidden();
        // A flag left set by an earlier /push/bind reply means the handlers were changed, so they
        // are put back into that state for this channel before anything else runs.
        if (isForbidden) {
            PushChooseHelper.getInstance().setPushMode((isOppoOrVivo() ? 1 : 0));
        }

        // On an unsupported device, a leftover forbidden state is undone; otherwise nothing
        // changes.
        if (!PushConfig.isThirdPushSupported()) {
            if (isForbidden) {
                switchToThirdPush(app, false);
            }
            return;
        }

        // 按厂商灰度开关决定是否使用第三方推送
        String pushSwitch = "";
        // The vendors are checked in this order, and the first match picks the key. An empty key
        // means no vendor matched.
        if (PushConfig.isHuawei()) {
            pushSwitch = "use_third_push_huawei";
        } else if (PushConfig.isOppo()) {
            pushSwitch = "use_third_push_oppo";
        } else if (PushConfig.isVivo()) {
            pushSwitch = "use_third_push_vivo";
        } else if (PushConfig.isXiaomi()) {
            pushSwitch = "use_third_push_xiaomi";
        }
        if (!TextUtils.isEmpty(pushSwitch)) {
            // Final copy for the anonymous callback, which compares it with the key it receives.
            final String switchKey = pushSwitch;
            FunctionGray.getGrayValue(pushSwitch, new IGrayValueGetter() {
                @Override
                public void onLaterSuccess(String key, boolean value) {
                    // Needs both a matching key and a true value; a mismatched key counts as off.
                    if (switchKey.equals(key) && value) {
                        ThirdPushManager.initThirdPushService(app);
                    } else {
                        applyThirdPush(app, true);
                    }
                }

                @Override
                public void onLaterError(String key) {
                    applyThirdPush(app, true);
                }

                @Override
                public void onSuccess(String key, boolean value) {
                    if (switchKey.equals(key) && value) {
                        ThirdPushManager.initThirdPushService(app);
                    } else {
                        applyThirdPush(app, true);
                    }
                }

                // onError does nothing, so on this path neither push setup is changed here.
                @Override
                public void onError(String key) {
                }
            });
        } else {
            // 未匹配到厂商开关时使用内置推送
            switchToThirdPush(app, true);
        }

    }


    /**
     * 注册推送Binder
     */
    private static void registerPushBinder(Application app) {
        // The mode and listeners are set before the binder is handed to PushBinderManager and
        // before ThirdPushIniter is initialized.
        ThirdPushBinder.getInstance().init(isOppoOrVivo() ? 1 : 0);
        PushBinderManager.getInstance().setPushBinder(ThirdPushBinder.getInstance());
        ThirdPushIniter.init(app);
    }

    private static boolean isOppoOrVivo() {
        // A null channel yields false, because equals is called on the literals.
        String channel = PackageHelper.INSTANCE.getAppHelper().getChannel();
        return "oppo".equals(channel) || "vivo".equals(channel);
    }
}
