/*
 * Handles push client broadcasts that arrive either through the manifest receiver or through the
 * local dynamic receiver, sending both into dispatchIntent. Action ids are recorded in a static
 * set, so an intent that arrives through both paths is processed only once. Each new action
 * updates the connection flag, posts a connect-state event on EventBus, and then forwards client
 * ids and keep-alives to PushBinder and payload messages to PushMessageHandler.
 */
package com.rendavel.app.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.weldalor.push.client.PushManager;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.PushReceiverEventType;
import com.obvalia.utils.Event;
import com.obvalia.utils.LogEx;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Holds boxed Long ids, shared by every receiver instance and the static dispatch path.
     */
    private static final HashSet handledActionIds = new HashSet();
    private static final HashSet handledMsgIds = new HashSet();
    private static final BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogEx.d("DynamicReceiver action: " + intent.getAction());
            PushReceiver.dispatchIntent(intent);
        }
    };
    private static boolean isPushConnected;

    private static void handleMessage(
            final long msgId,
            final int dataType,
            final byte[] data
    ) {
        LogEx.d("msgId: " + msgId + ", dataType: " + dataType);
        // A repeated message id is dropped before its payload is read.
        if (!handledMsgIds.add(Long.valueOf(msgId))) {
            return;
        }

        // Only data type 2 is decoded, as UTF-8 text; other types are still marked as handled but
        // not dispatched.
        if (dataType == 2) {
            final String payloadText = new String(data, StandardCharsets.UTF_8);
            PushMessageHandler.handle(BaseApp.getApplication(), payloadText, msgId);
        }
    }

    public static void dispatchIntent(Intent intent) {
        String action = intent.getAction();
        // Intents without "aid" all map to 0, so after the first one any further intent lacking it
        // is dropped.
        final long actionId = intent.getLongExtra("aid", 0);
        if (!handledActionIds.add(actionId)) {
            return;
        }

        // A client id, keep-alive or message action means the connection is up, and only the
        // disconnect action clears the flag.
        if (PushManager.getClientIdAction().equals(action) ||
                PushManager.getAliveAction().equals(action) ||
                PushManager.getMessageAction().equals(action)) {
            LogEx.d("sIsPushConnected = true");
            isPushConnected = true;
        }

        if (PushManager.getDisconnectAction().equals(action)) {
            LogEx.d("sIsPushConnected = false");
            isPushConnected = false;
        }

        // Posted for every action that is not a duplicate, even when the flag did not change.
        Event event = new Event(PushReceiverEventType.kPushConnectStateChange);
        EventBus.getDefault().post(event);

        LogEx.d("action: " + action + ", actionId: " + actionId + ", isPushConnected: " + isPushConnected);
        if (PushManager.getClientIdAction().equals(action)) {
            String clientId = intent.getStringExtra("client_id");
            PushBinder.getInstance().onClientIdReceived(clientId);
        } else if (PushManager.getAliveAction().equals(action)) {
            PushBinder.getInstance().retryBindIfNeeded();
        } else if (PushManager.getMessageAction().equals(action)) {
            final long msgId = intent.getLongExtra("msg_id", 0);
            final int dataType = intent.getIntExtra("dt", 0);
            final byte[] data = intent.getByteArrayExtra("data");
            handleMessage(msgId, dataType, data);
        }
    }

    /**
     * Only broadcasts sent in-process through LocalBroadcastManager reach this receiver.
     */
    public static void registerDynamicReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushManager.getClientIdAction());
        intentFilter.addAction(PushManager.getMessageAction());
        intentFilter.addAction(PushManager.getDisconnectAction());
        intentFilter.addAction(PushManager.getAliveAction());

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(dynamicReceiver, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogEx.d("StaticReceiver action: " + intent.getAction());
        dispatchIntent(intent);
    }
}
