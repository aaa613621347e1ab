/*
 * Keeps listeners in a static list that any thread may change, and hooks the system's
 * default-network callback only once, when the first listener registers and an app context exists.
 * System events and outside calls both go through notifyChange, which posts one batch to the main
 * thread that calls every current listener in order.
 */
package com.obvalia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.obvalia.log.util.ContextUtil;
import com.obvalia.network.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells registered listeners, on the main thread, when the device's network comes or goes. It
 * starts listening to the system with the first listener, using the app context.
 */
public final class NetworkMonitor {
    /** [networkType] is 1 for Wi-Fi, 0 for cellular, -1 for none; [signalStrength] -1 when unknown. */
    public interface OnNetworkChange {
        void onNetworkChange(boolean isConnected, int networkType, int signalStrength);
    }

    /**
     * A copy-on-write list lets the main-thread loop in notifyChange iterate while other threads
     * register or unregister, with no lock and no concurrent-modification error.
     */
    private static final List<OnNetworkChange> listeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside synchronized startListening; it is set only after a context and
     * a ConnectivityManager are found, so a register that comes before the context exists leaves
     * it false and a later register tries again.
     */
    private static boolean listening;

    private NetworkMonitor() {
    }

    private static Context context() {
        return ContextUtil.INSTANCE.getContext();
    }

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(context());
    }

    public static void register(OnNetworkChange listener) {
        if (listener != null) {
            listeners.add(listener);
            startListening();
        }
    }

    public static void unregister(OnNetworkChange listener) {
        listeners.remove(listener);
    }

    /** Tells every listener; the system callback calls this too. */
    public static void notifyChange(final boolean connected, final int networkType) {
        // Listeners see the list as it is when the posted task runs, not when notifyChange was
        // called; signal strength is always passed as -1.
        main.post(() -> {
            for (OnNetworkChange l : listeners) {
                l.onNetworkChange(connected, networkType, -1);
            }
        });
    }

    private static synchronized void startListening() {
        Context context = context();
        if (listening || context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        listening = true;
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                // Null capabilities, or any transport other than Wi-Fi, is reported as type 0.
                boolean wifi = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                notifyChange(true, wifi ? 1 : 0);
            }

            @Override
            public void onLost(Network network) {
                notifyChange(false, -1);
            }
        });
    }
}
