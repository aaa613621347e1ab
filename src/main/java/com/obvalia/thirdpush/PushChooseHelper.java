/*
 * Stores one persistent flag and switches the in-app notification handlers between two push
 * setups. The flag is kept in AppKeyValueStore under "key_forbid_rendavel_push". setPushMode turns
 * the Rendavel handlers down in one of two ways, and enableRendavelPush undoes either one. Callers
 * must keep the flag and the handler state in step themselves.
 */
package com.obvalia.thirdpush;

import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.DependablePushMessageHandler;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.obvalia.utils.storage.AppKeyValueStore;

public class PushChooseHelper {


    private PushChooseHelper() {

    }


    public static PushChooseHelper getInstance() {
        return HOLDER.instance;
    }

    /**
     * Holder idiom: the instance is built when HOLDER is first loaded, which is the first
     * getInstance call. JVM class initialization makes that happen once.
     */
    private static final class HOLDER {
        public static PushChooseHelper instance = new PushChooseHelper();
    }


    /**
     * Returns false when the key has never been written.
     */
    public boolean isRendavelPushForbidden() {
        return AppKeyValueStore.getBoolean("key_forbid_rendavel_push", false);
    }

    /**
     * Only modes 0 and 1 do anything; any other value leaves all three handlers as they are. Mode
     * 0 switches notifications off entirely. Mode 1 keeps the dependable handler enabled but
     * paused, and allows messages through when third-party push is unsupported.
     */
    public void setPushMode(int thirdPushMode) {
        if (thirdPushMode == 0) { // 非 OPPO/VIVO 渠道
            ChatManager.instance().setShowMessageNotification(false);
            PushMessageHandler.setShowMessageNotification(false);
            DependablePushMessageHandler.getInstance().setEnabled(false);
        } else if (thirdPushMode == 1) { // OPPO/VIVO 渠道
            ChatManager.instance().setShowMessageIfNotSupportThird(true);
            PushMessageHandler.setShowMessageIfNotSupportThird(true);
            DependablePushMessageHandler.getInstance().setPaused(true);
        }

    }

    /**
     * Persists the value as given, so true marks the push as forbidden. initPush reads the value
     * back on the next start.
     */
    public void setRendavelPushForbidden(boolean isEnable) {
        AppKeyValueStore.putBoolean("key_forbid_rendavel_push", isEnable);
    }

    /**
     * Resets every handler setting that either setPushMode branch can change: notifications and
     * the dependable handler go back on, the not-supported fallback goes off, and the pause is
     * lifted.
     */
    public void enableRendavelPush() {
        ChatManager.instance().setShowMessageNotification(true);
        PushMessageHandler.setShowMessageNotification(true);
        DependablePushMessageHandler.getInstance().setEnabled(true);
        ChatManager.instance().setShowMessageIfNotSupportThird(false);
        PushMessageHandler.setShowMessageIfNotSupportThird(false);
        DependablePushMessageHandler.getInstance().setPaused(false);
    }


}
