// Stands in for the maker's network diagnostics library (cn.cydevex.diagnostics, not in the
// project nor served). The real library sends ICMP pings; this one sends nothing (no test or run
// may reach the hosts the code names) and reports every address as unreachable, with full loss
// and the error "ping unavailable", once, on the main thread.
package cn.cydevex.diagnostics.ping;

import android.os.Handler;
import android.os.Looper;

public class Ping {
    public static final int ERROR_UNAVAILABLE = -1;
    public static final String MESSAGE_UNAVAILABLE = "ping unavailable";

    public interface OnPingListener {
        void onPing(Ping ping);
    }

    public interface OnResultListener {
        void onResult(PingResult result);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The host pinged, and what the last round gave. */
    public final String host;
    public boolean succeeded;
    public int lossRate = 100;
    public int averageMs;
    private boolean stopped;

    private Ping(String host) {
        this.host = host;
    }

    /** A repeating ping of host, read through the Ping itself. */
    public static Ping create(String host) {
        return new Ping(host);
    }

    /** A one-off ping of address, read through a PingResult. */
    public static Request onAddress(String address) {
        return new Request(address);
    }

    public Ping setCount(int count) {
        return this;
    }

    public Ping setTimeoutMs(int timeoutMs) {
        return this;
    }

    public Ping setIntervalMs(int intervalMs) {
        return this;
    }

    public Ping setTtl(int ttl) {
        return this;
    }

    public Ping doPing(final OnPingListener listener) {
        MAIN.post(() -> {
            if (!stopped && listener != null) {
                listener.onPing(this);
            }
        });
        return this;
    }

    public void stop() {
        stopped = true;
    }

    /** Stops for good; the ping is not used again. */
    public void release() {
        stop();
    }

    public static class Request {
        private final String address;

        Request(String address) {
            this.address = address;
        }

        public Request setTimes(int times) {
            return this;
        }

        public Request setTimeOutMillis(int timeOutMillis) {
            return this;
        }

        public Request setDeadline(int deadlineMillis) {
            return this;
        }

        public Request setPacketSize(int packetSize) {
            return this;
        }

        public void doPing(final OnResultListener listener) {
            MAIN.post(() -> {
                if (listener != null) {
                    listener.onResult(new PingResult(address, 0f, 0f, 0f, 100d, false,
                            ERROR_UNAVAILABLE, MESSAGE_UNAVAILABLE));
                }
            });
        }
    }
}
