/*
 * Takes push-service broadcasts from two routes, the manifest receiver and a local-broadcast
 * receiver, and sends both into handlePushIntent. That method drops intents whose action id was
 * already seen, updates the shared connected flag, posts a state-change event, then dispatches by
 * action to PushManager or to message handling. Because the id sets and the flag are static, an
 * intent arriving through both routes is processed once. Ids are only ever added, so a repeated id
 * is dropped for the rest of the process.
 */
package cn.obvalia.talk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;

import lib.im.push.action.PushActions;
import lib.im.push.handler.PushMessageHandler;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

public class PushReceiver extends BroadcastReceiver {

    public enum PushEventType {
        kPushConnectStateChange,
    }

    private static boolean pushConnected = false;
    private static final HashSet<Long> handledActionIds = new HashSet<>();
    private static final HashSet<Long> handledMsgIds = new HashSet<>();


    private static void handleDataMessage(long msgId, int dataType, byte[] data) {
        Logger.d("msgId: " + msgId + ", dataType: " + dataType);

        // add returns false for an id already present, so a repeated msgId returns here. Messages
        // lacking "msg_id" all share 0, so only the first of them passes.
        if (!handledMsgIds.add(msgId)) {
            return;
        }

        // Only dataType 2 is decoded, as UTF-8 text. Other types are still recorded as handled and
        // then dropped.
        if (dataType == 2) {
            String text = null;
            try {
                text = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (text == null) {
                return;
            }

            PushMessageHandler.handle(BaseApp.getApplication(), text, msgId);
        }
    }

    public static void handlePushIntent(Intent intent) {
        String action = intent.getAction();
        // A missing "aid" defaults to 0, so intents without it share one id and only the first is
        // processed.
        long actionId = intent.getLongExtra("aid", 0);
        if (!handledActionIds.add(actionId)) {
            return;
        }

        // Client-id, connected and message actions all mark the push as connected; only
        // disconnected clears it, and any other action leaves the flag unchanged.
        if (PushActions.actionClientId().equals(action) || PushActions.actionConnected().equals(action)
                || PushActions.actionMessage().equals(action)) {
            Logger.d("sIsPushConnected = true");
            pushConnected = true;
        }

        if (PushActions.actionDisconnected().equals(action)) {
            Logger.d("sIsPushConnected = false");
            pushConnected = false;
        }

        // Posted for every non-duplicate intent, even when the flag did not change; subscribers
        // read the state through isPushConnected.
        EventMessage message = new EventMessage(PushEventType.kPushConnectStateChange);
        EventBus.getDefault().post(message);

        Logger.d("action: " + action + ", actionId: " + actionId + ", isPushConnected: " + pushConnected);

        if (PushActions.actionClientId().equals(action)) {
            String cid = intent.getStringExtra("client_id");
            PushManager.getInstance().setClientId(cid);
        } else if (PushActions.actionConnected().equals(action)) {
            PushManager.getInstance().onConnected();
        } else if (PushActions.actionMessage().equals(action)) {
            long msgId = intent.getLongExtra("msg_id", 0);
            int dataType = intent.getIntExtra("dt", 0);
            byte[] data = intent.getByteArrayExtra("data");
            handleDataMessage(msgId, dataType, data);
        }
    }

    private static BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("DynamicReceiver action: " + intent.getAction());
            handlePushIntent(intent);
        }
    };

    /**
     * The filter lists the same four actions that handlePushIntent acts on.
     */
    public static void registerDynamicReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushActions.actionClientId());
        intentFilter.addAction(PushActions.actionMessage());
        intentFilter.addAction(PushActions.actionDisconnected());
        intentFilter.addAction(PushActions.actionConnected());
        LocalBroadcastManager.getInstance(context).registerReceiver(dynamicReceiver, intentFilter);
    }

    public static boolean isPushConnected() {
        return pushConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("StaticReceiver action: " + intent.getAction());
        handlePushIntent(intent);
    }
}
