/*
 * Keeps one long-lived push connection. run loops under a gate: it resolves an install id (stored
 * file, else fetched and saved), gets a route from the dispatch center or a route request, opens a
 * plain or TLS socket wrapped in a PushSocketTask, sends a SYN and starts a main-looper heartbeat
 * timer. readLoop then splits the byte stream into frames, and handleInbound acts on each Talk:
 * SYNACK marks the link ready, BUSSINESS is acked and broadcast once per message id, and REROUTE
 * or ERR close the socket. When the socket closes, the loop retries with a delay that grows with
 * retryCount. pause, shutdown and wakeUp drive the gate from other threads; writes are serialized
 * by writeLock and socket swaps by the synchronized methods.
 */
package cn.weldalor.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.weldalor.im.R;
import cn.weldalor.push.client.PushManager;
import cn.weldalor.push.service.L;
import cn.weldalor.push.service.Util;

import com.obvalia.log.LogManager;
import com.obvalia.log.net.SockerConnectListener;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.data.Route;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.network.util.ThreadPool;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.permission.PermissionHelper;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import pushproto.Push;

public class MessageThread extends Thread {
    /**
     * Static, so the listener from the most recently constructed thread is used for all connect
     * reports.
     */
    private static SockerConnectListener connectListener;
    Context context;
    File msgIdDir;
    /**
     * Appended after every outbound frame by sendTalk.
     */
    static final byte[] nullBytes = {0x0};
    /**
     * Null means run must resolve a route before connecting; it is cleared on REROUTE, on a
     * connect failure and when a connection ends without a SYNACK.
     */
    Route route = null;
    /**
     * Set by a SYNACK and cleared after each connection ends; checkHeartbeat sends nothing while
     * it is false.
     */
    public boolean synAcked;
    public Socket socket;
    InputStream inputStream;
    OutputStream outputStream;
    String clientId;
    private Handler handler;
    private final PushThreadGate gate = new PushThreadGate();
    private final Object writeLock = new Object();
    /**
     * Volatile because readLoop reads it without a lock while closeSocket and installSocketTask
     * replace or close it under the object monitor.
     */
    private volatile PushSocketTask socketTask;
    private String installId;
    /**
     * Incremented before each connection attempt and reset by wakeUp, HEART and BUSSINESS traffic;
     * run uses it to choose the back-off delay.
     */
    private int retryCount;
    /**
     * Both times come from SystemClock.elapsedRealtime in milliseconds; lastSendTime is only
     * updated by checkHeartbeat and lastReceiveTime by readLoop.
     */
    private long lastSendTime;
    private long lastReceiveTime;
    private boolean useCertFile = false;
    public MessageThread(Context context, boolean useCertFile) {
        this.context = context;
        // Each delivered message id leaves an empty marker file here, so redelivered messages can
        // be recognized.
        msgIdDir = new File(AppStoragePaths.internalDataDir() + "msg_id");
        if (!msgIdDir.exists()) {
            msgIdDir.mkdir();
        }
        connectListener = LogManager.getSocketConnectListener();
        this.useCertFile = useCertFile;
    }

    private void clearHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Closing the current task ends the blocking read in readLoop, which returns control to run;
     * the raw socket is closed only when no task was ever installed.
     */
    private synchronized void closeSocket() {
        PushSocketTask currentTask = socketTask;
        if (currentTask != null) {
            currentTask.close();
        } else {
            Util.closeQuietly(socket);
        }
    }

    /**
     * Reads the whole certificate as text, keeping line breaks; on a read error it logs and
     * returns an empty string.
     */
    private String readCertificate() {
        try (InputStream inputStream = openCertStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            StringBuilder certificateString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                certificateString.append(line).append("\n");
            }
            reader.close();
            return certificateString.toString();
        } catch (IOException e) {
            L.i(PushLogSanitizer.describeError("certificate_read", e));
            return "";
        }
    }

    /**
     * Uses the platform default trust managers; the socket is returned unconnected and is
     * connected later through PushSocketTask.
     */
    private Socket createCustomTlsSocket() throws NoSuchAlgorithmException, KeyManagementException, IOException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket();
        // The endpoint identification setter exists from API 24 on.
        if (AndroidPlatformUtil.isSdkVersionAtLeast(24)) {
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
        }
        return sslSocket;
    }

    /**
     * Trusts only the one certificate from openCertStream, stored under the alias from
     * AppKeyValueStore ("weldalor" by default).
     */
    private Socket createCertSocket() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String certFileAlias = AppKeyValueStore.getString("tls_cert_file_alias", "weldalor");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null arguments creates an empty key store, so the parsed certificate
        // becomes its only entry.
        keyStore.load(null, null);
        String certificateString = this.readCertificate();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream caInput = new ByteArrayInputStream(certificateString.getBytes());
        Certificate ca = cf.generateCertificate(caInput);
        keyStore.setCertificateEntry(certFileAlias, ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Chooses the socket type from the route: a TLS socket trusting only the configured
     * certificate when useCertFile is set, a default-trust TLS socket otherwise, or a plain socket
     * when the route is not TLS.
     */
    private Socket createSocket2() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        L.i("useTLS: " + route.isTls());
        if (route.isTls()) {
            if (useCertFile) {
                return createCertSocket();
            }
            return createCustomTlsSocket();
        }
        return new Socket();
    }

    /**
     * The stored hash uses a fixed salt prefix, so validateInstallId can recompute it from the id
     * alone.
     */
    private String computeInstallIdHash(String installId) {
        return Util.hash("<install_id_salt>" + installId);
    }

    /**
     * A non-empty tls_cert_file_url setting makes the certificate be fetched through HttpEngine;
     * otherwise the copy bundled as a raw resource is used.
     */
    private InputStream openCertStream() {
        String customCertFileUrl = AppKeyValueStore.getString("tls_cert_file_url", "");
        if (TextUtils.isEmpty(customCertFileUrl)) {
            return ContextUtil.getContext().getResources().openRawResource(R.raw.tls_cert);
        }
        return HttpEngine.getInstance(ContextUtil.getContext()).openStream(customCertFileUrl);
    }

    /**
     * Resolves in three steps: the cached field, then the stored files, then a network fetch that
     * is saved when non-empty. An empty fetch result is cached as empty, so the next call tries
     * again instead of reusing it.
     */
    private String getInstallId() throws JSONException {
        if (!TextUtils.isEmpty(installId)) {
            return installId;
        }

        String storedInstallId = loadStoredInstallId(context);
        if (TextUtils.isEmpty(storedInstallId)) {
            String fetchedInstallId = fetchInstallId();
            if (!TextUtils.isEmpty(fetchedInstallId)) {
                saveInstallId(fetchedInstallId);
                L.i(PushLogSanitizer.sanitizeInstallId(fetchedInstallId, "network"));
            }
            storedInstallId = fetchedInstallId;
        }

        installId = storedInstallId;
        return installId;
    }

    /**
     * The file holds a JSON object whose key 0 is the salted hash and whose key 1 is the id; a
     * missing file, bad JSON or a hash mismatch all give null.
     */
    private String readInstallIdFile(File file) {
        JSONObject jsonObject = Util.readJson(file);
        if (jsonObject != null) {
            String saltHash = jsonObject.optString("0");
            String originalInstallId = jsonObject.optString("1");
            if (validateInstallId(saltHash, originalInstallId)) {
                return originalInstallId;
            }
        }
        return null;
    }

    /**
     * Synchronous request, so it must run on this worker thread; any failure or a missing field
     * yields an empty string.
     */
    private String fetchInstallId() {
        HttpEngine.Result result = HttpEngine.getInstance(ContextUtil.getContext())
                .requestSync("/route/installid/:" + ContextUtil.getContext().getPackageName(), null);
        if (result != null) {
            try {
                return new JSONObject(result.responseText).optString("installid");
            } catch (Exception e) {
                L.i(PushLogSanitizer.describeError("install_id_response", e));
            }
        }
        return "";
    }

    /**
     * Polls every 200 ms by recursion until the dispatch center has a route. Traced from 0, calls
     * 0 through 51 each sleep once before 51 fails the retryCount <= 50 test, so the wait is at
     * most 52 sleeps, about 10.4 seconds. An interrupt ends the wait early.
     */
    private void waitForDispatch(int retryCount) {
        if (DispatchCenter.peekRoute() == null) {
            try {
                Thread.sleep(200);
                if (DispatchCenter.peekRoute() == null && retryCount <= 50) {
                    waitForDispatch(retryCount + 1);
                }
            } catch (InterruptedException e) {
                L.i(PushLogSanitizer.describeError("route_wait", e));
            }
        }
    }

    /**
     * The internal copy wins; the persistent copy is read only when it is missing or invalid and
     * storage permission is granted.
     */
    private String loadStoredInstallId(Context context) {
        File localInstallIdFile = new File(AppStoragePaths.internalDataDir() + PushManager.appName + ".install_id_new");
        String localInstallId = readInstallIdFile(localInstallIdFile);
        if (!TextUtils.isEmpty(localInstallId)) {
            L.i(sanitizeForStorage(localInstallId));
            return localInstallId;
        }

        if (PermissionHelper.getInstance().hasStoragePermission(context)) {
            File persistentInstallIdFile = new File(AppStoragePaths.persistentRootDir() + PushManager.appName + ".install_id_new");
            String persistentInstallId = readInstallIdFile(persistentInstallIdFile);
            if (!TextUtils.isEmpty(persistentInstallId)) {
                L.i(sanitizeForStorage(persistentInstallId));
                return persistentInstallId;
            }
        }
        return null;
    }

    /**
     * Both values must be non-empty and the file hash must equal the salted hash of the id.
     */
    private boolean validateInstallId(String fileHash, String installId) {
        if (!TextUtils.isEmpty(fileHash) && !TextUtils.isEmpty(installId)) {
            String expectedHash = computeInstallIdHash(installId);
            if (fileHash.equals(expectedHash)) {
                return true;
            }
        }
        L.i("install_id_invalid,source=storage");
        return false;
    }

    /**
     * Reads until end of stream; on an IOException it logs and returns the bytes gathered so far.
     */
    public static byte[] readFully(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream byos = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            L.i(PushLogSanitizer.describeError("compressed_payload_read", e));
        }
        return byos.toByteArray();
    }

    /**
     * Synchronized with closeSocket so a swap and a close cannot interleave. If the gate is paused
     * or shut down, the new task is closed and null is returned so run skips the attempt.
     * Otherwise the previous task is closed only after the new one is published.
     */
    private synchronized PushSocketTask installSocketTask(Socket socket) {
        PushSocketTask task = new PushSocketTask(socket);
        if (!gate.isActive() || gate.isShutdown()) {
            task.close();
            return null;
        }
        PushSocketTask previous = socketTask;
        this.socket = socket;
        socketTask = task;
        if (previous != null) {
            previous.close();
        }
        return task;
    }

    /**
     * Writes the same hash and id pair to the internal file and, with storage permission, to a
     * persistent copy that loadStoredInstallId falls back to.
     */
    private void saveInstallId(String id) throws JSONException {
        String hash = computeInstallIdHash(id);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("0", hash);
        jsonObject.put("1", id);

        File localFile = new File(AppStoragePaths.internalDataDir() + PushManager.appName + ".install_id_new");
        Util.writeJson(jsonObject, localFile);

        if (PermissionHelper.getInstance().hasStoragePermission(context)) {
            File externalFile = new File(AppStoragePaths.persistentRootDir() + PushManager.appName + ".install_id_new");
            Util.writeJson(jsonObject, externalFile);
        }
    }

    private void broadcastHeartbeatReply() {
        LocalBroadcastManager.getInstance(PushManager.appContext)
                .d(new Intent(PushManager.getHeartbeatAction()).putExtra("aid", PushManager.getAid()));
    }

    /**
     * Socket writes block, so a heartbeat requested on the main looper is sent from the thread
     * pool instead.
     */
    private void sendHeartbeat() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    sendTalk(Push.Talk.newBuilder().setType(Push.Talk.ProType.HEART).build());
                }
            });
        } else {
            sendTalk(Push.Talk.newBuilder().setType(Push.Talk.ProType.HEART).build());
        }
    }

    /**
     * Resetting retryCount makes the next attempt skip the back-off; the interrupt, sent only when
     * gate.resume returns true, breaks a back-off sleep already in progress.
     */
    public void wakeUp() {
        retryCount = 0;
        if (gate.resume()) {
            interrupt();
        }
    }

    /**
     * The gate is marked shut down first, so the interrupted loop sees it and exits instead of
     * retrying; closing the socket unblocks a pending read.
     */
    public void shutdown() {
        gate.shutdown();
        clearHandlerCallbacks();
        closeSocket();
        interrupt();
    }

    /**
     * Each frame is the length header from Util.intToBytes, the serialized Talk and one trailing
     * zero byte. It returns false when there is nothing to send, no stream is open yet or the
     * write fails, and a failed write closes the socket so readLoop ends and run reconnects.
     */
    public boolean sendTalk(Push.Talk obj) {
        synchronized (writeLock) {
            if (obj == null || outputStream == null) {
                return false;
            }

            L.i(PushLogSanitizer.describeTalk("outbound", obj));

            try {
                byte[] talkData = obj.toByteArray();
                byte[] header = Util.intToBytes(talkData.length);
                byte[] dataToSend = Util.concat(header, talkData);
                dataToSend = Util.concat(dataToSend, nullBytes);

                outputStream.write(dataToSend);
                outputStream.flush();
                L.i(PushLogSanitizer.describeBytes("outbound", dataToSend));
            } catch (IOException ex) {
                L.i(PushLogSanitizer.describeError("push_write", ex));
                closeSocket();
                return false;
            }
            return true;
        }
    }

    /**
     * If the last heartbeat is newer than the last received Talk and more than 60000 ms old, the
     * connection counts as dead and is closed. Otherwise a heartbeat is sent once the link is
     * SYNACKed and either forced is set or 0.6 of heartbeatInterval has passed since the last
     * send; with an interval of 100000 that is 60000 ms.
     */
    public void checkHeartbeat(boolean forced) {
        long now = SystemClock.elapsedRealtime();
        L.i("MessageThread.checkHeartbeat, sendRealtime: " + lastSendTime + ", recvRealtime: " + lastReceiveTime + ", curRealtime: " + now);

        if (lastSendTime > lastReceiveTime) {
            if (now - lastSendTime > 60_000) {
                L.i("MessageThread.checkHeartbeat, time=%d, kHeartbeatRespTimeout=%d", now - lastSendTime, 60_000L);
                closeSocket();
                return;
            }
        }

        // Reads as: not acked, or (not forced and the 60 percent point not yet reached).
        if (!synAcked || !forced && !(lastSendTime + 0.6 * route.heartbeatInterval <= now)) {
            return;
        }
        L.i("MessageThread.checkHeartbeat, send heartbeat");
        lastSendTime = now;
        sendHeartbeat();
    }

    /**
     * Same teardown as shutdown, except the gate is only paused, so run waits in awaitRunnable
     * until wakeUp resumes it.
     */
    public void pause() {
        gate.pause();
        clearHandlerCallbacks();
        closeSocket();
        interrupt();
    }

    void handleInbound(Push.Talk request) throws IOException {
        Intent intent;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PushManager.appContext);

        switch (request.getType()) {
            // The client id from the server is broadcast with the connected action; synAcked now
            // allows heartbeats.
            case SYNACK:
                synAcked = true;
                clientId = request.getClientId();
                L.i(PushLogSanitizer.sanitizeClientId(clientId));
                intent = new Intent(PushManager.getConnectedAction());
                intent.putExtra("aid", PushManager.getAid());
                intent.putExtra("client_id", clientId);
                broadcastManager.d(intent);
                break;
            // Clearing the route forces a fresh route lookup, and closing the socket ends readLoop
            // so run reconnects.
            case REROUTE:
                route = null;
                L.i("MessageThread send begin. GOT RE_ROUTE");
                closeSocket();
                break;
            // The ack is sent before the duplicate check, so a redelivered message is acknowledged
            // again even when it is not rebroadcast.
            case BUSSINESS:
                retryCount = 0;
                long msgId = request.getMsgId();

                Push.Talk.Builder ackReq = Push.Talk.newBuilder();
                ackReq.setType(Push.Talk.ProType.ACK);
                ackReq.setMsgId(msgId);
                ackReq.setDt(request.getDt());
                sendTalk(ackReq.build());

                String msgIdStr = Long.toString(msgId);
                File msgIdFile = new File(msgIdDir, msgIdStr);
                // The marker file's existence tells the policy whether this message id was already
                // delivered.
                if (PushDuplicatePolicy.shouldDeliver(msgIdFile.exists())) {
                    int size = request.getCompress();
                    byte[] data = request.getData().toByteArray();
                    // A compress value of 1 marks a gzip body; it is inflated before being
                    // broadcast.
                    if (size == 1) {
                        data = readFully(new GZIPInputStream(new ByteArrayInputStream(data)));
                    }

                    intent = new Intent(PushManager.getMessageAction());
                    intent.putExtra("aid", PushManager.getAid());
                    intent.putExtra("data", data);
                    intent.putExtra("dt", request.getDt());
                    intent.putExtra("msg_id", request.getMsgId());
                    broadcastManager.d(intent);

                    try {
                        // The marker is written after the broadcast; trimFiles then keeps the
                        // directory to about 50 entries.
                        msgIdFile.createNewFile();
                    } catch (IOException ignored) {
                    }

                    Util.trimFiles(msgIdDir, 50);
                }
                break;
            case ERR:
                L.i("push_response_error,type=ERR");
                closeSocket();
                break;
            case HEART:
                retryCount = 0;
                broadcastHeartbeatReply();
                break;
        }
    }

    String sanitizeForStorage(String value) {
        return PushLogSanitizer.sanitizeInstallId(value, "storage");
    }

    /**
     * Each pass is one connection: back off, resolve the route, connect, SYN, read until the
     * socket closes, then reset and broadcast a disconnect. Errors inside a pass are logged and
     * lead to the next pass.
     */
    @Override
    public void run() {
        boolean keepRunning = true;
        while (keepRunning) {
            try {
                // Blocks while paused; false means the gate was shut down.
                if (!gate.awaitRunnable()) {
                    break;
                }
                if (retryCount > 0) {
                    long pauseTime = PushRetryPolicy.delayMillis(retryCount);
                    L.i("MessageThread sleep begin:%s", pauseTime);
                    try {
                        Thread.sleep(pauseTime);
                    } catch (InterruptedException e) {
                        L.i("MessageThread sleep interrupted");
                        // An interrupt that is not a shutdown, such as one from wakeUp, ends the
                        // sleep and goes straight to the next attempt.
                        if (gate.isShutdown()) {
                            keepRunning = false;
                            continue;
                        }
                    }
                }

                // A pause during the back-off sends the loop back to wait at the gate.
                if (!isActive()) {
                    continue;
                }

                // Counted before the attempt, so a failure raises the next delay; only later
                // traffic resets it.
                retryCount++;

                // Stops the previous connection's heartbeat timer before a new one may be
                // scheduled.
                clearHandlerCallbacks();
                try {
                    Route currentRoute;
                    if (route == null) {
                        String currentInstallId = getInstallId();
                        if (TextUtils.isEmpty(currentInstallId)) {
                            // Without an install id there is nothing to register; the loop retries
                            // with a longer delay.
                            continue;
                        }
                        L.i("MessageThread begin get route");
                        String routeUrl = PushManager.routeBaseUrl + "?";
                        routeUrl += "installid=" + currentInstallId;
                        routeUrl += "&tls=true";
                        routeUrl += "&bare=true";
                        routeUrl += "&app=" + PushManager.appName;
                        // The timestamp makes each route request URL unique.
                        routeUrl += "&ts=" + System.currentTimeMillis();
                        L.i(PushLogSanitizer.sanitizeRouteUrl(routeUrl));
                        waitForDispatch(0);
                        // A route from the dispatch center is preferred; the route request URL is
                        // only used when none appeared during the wait.
                        if ((currentRoute = DispatchCenter.peekRoute()) == null) {
                            try {
                                currentRoute = new Route(Util.requestRoute(context, routeUrl));
                                route = currentRoute;
                            } catch (Exception e) {
                                L.i(PushLogSanitizer.describeError("route_parse", e));
                            }
                            if (currentRoute == null) {
                                // The route request failed, so this pass ends and the loop backs
                                // off.
                                continue;
                            }
                        }
                        route = currentRoute;
                    }
                    L.i("route_ready,tls=%s", route.isTls());
                    // A socket left connected from an earlier pass is closed before a new one
                    // replaces it.
                    if (socket != null && socket.isConnected()) {
                        L.i("MessageThread origin mSocket connected,force close");
                        closeSocket();
                    }

                    PushSocketTask currentSocketTask = installSocketTask(createSocket2());
                    if (currentSocketTask == null) {
                        // Null means pause or shutdown arrived while the socket was being created.
                        continue;
                    }
                    // The cast applies before the multiply, so an interval of 30000 gives a 60000
                    // ms read timeout, twice the heartbeat interval.
                    currentSocketTask.setReadTimeout((int) route.heartbeatInterval * 2);
                    try {
                        // Connect gives up after 20 seconds.
                        currentSocketTask.connect(new InetSocketAddress(route.host, route.port), 20000);
                        if (connectListener != null) {
                            connectListener.onConnectSuccess(route.name, route.host, "");
                        }
                    } catch (Exception ex) {
                        // The route is reported failed and cleared, so the next pass looks up a
                        // different one.
                        DispatchCenter.markRouteFailed(route);
                        if (connectListener != null) {
                            connectListener.onConnectFailed(route.name, route.host, "", ex.getMessage());
                        }
                        L.i(PushLogSanitizer.describeError("socket_connect", ex));
                        route = null;
                        continue;
                    }

                    inputStream = currentSocketTask.getInputStream();
                    outputStream = currentSocketTask.getOutputStream();

                    // Checked again because the SYN cannot be built without it.
                    String currentInstallId = getInstallId();
                    if (TextUtils.isEmpty(currentInstallId)) {
                        continue;
                    }

                    Push.Talk.Builder syn = Push.Talk.newBuilder();
                    syn.setType(Push.Talk.ProType.SYN);
                    syn.setDeviceId(Util.getDeviceId(context));
                    syn.setInstallId(currentInstallId);
                    syn.setApp(PushManager.appName);
                    syn.setAppVersion(PushManager.appVersion);
                    syn.setPlatform("android");
                    sendTalk(syn.build());

                    // The timer fires at half the heartbeat interval, earlier than the 0.6
                    // threshold in checkHeartbeat.
                    scheduleHeartbeat((long) (route.heartbeatInterval * 0.5));
                    // Blocks until the socket closes or a read fails.
                    readLoop();
                } catch (Exception e) {
                    L.i(PushLogSanitizer.describeError("push_loop", e));
                }

                // A connection that never got a SYNACK makes the next pass look up a fresh route.
                if (!synAcked) {
                    route = null;
                }
                synAcked = false;

                // After shutdown no disconnect broadcast is sent and the loop ends.
                if (gate.isShutdown()) {
                    keepRunning = false;
                } else {
                    try {
                        Intent intent = new Intent(PushManager.getDisconnectedAction());
                        intent.putExtra("aid", PushManager.getAid());
                        LocalBroadcastManager.getInstance(PushManager.appContext).d(intent);
                        L.i("MessageThread end read data");
                    } catch (RuntimeException e) {
                        L.i(PushLogSanitizer.describeError("broken_broadcast", e));
                    }
                }
            } catch (InterruptedException unused) {
                if (gate.isShutdown()) {
                    break;
                }
            }
        }

        // Final cleanup after shutdown: the heartbeat timer is stopped and any socket is closed.
        clearHandlerCallbacks();

        closeSocket();
    }

    public boolean isActive() {
        return gate.isActive();
    }

    /**
     * Runs on the main looper using the handler that clearHandlerCallbacks empties, so pause,
     * shutdown and each new connection cancel it. Each tick clears the handler queue, broadcasts
     * the heartbeat intent and reposts itself, so only one tick is ever pending.
     */
    private void scheduleHeartbeat(final long repeatTime) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MessageThread.heartbeat", "heartbeat running");
                handler.removeCallbacksAndMessages(null);
                LocalBroadcastManager.getInstance(context).d(new Intent("cn.telnevia.push.heartbeat"));
                handler.postDelayed(this, repeatTime);
            }
        }, repeatTime);
    }


    /**
     * Reads 1024-byte chunks into the growing buffer temp and cuts off every complete frame it
     * holds; a partial frame stays in temp until more bytes arrive.
     */
    void readLoop() throws IOException {

        byte[] temp = new byte[0];
        int bufferLen = 1024;
        byte[] buffer = new byte[bufferLen];
        int count;

        Push.Talk rsp;
        while (isActive()) {
            PushSocketTask currentTask = socketTask;
            if (currentTask == null) {
                break;
            }
            L.i("MessageThread.readData read:%s", count = currentTask.read(buffer));
            // A negative count means the peer closed the stream.
            if (count < 0) {
                L.i("MessageThread.readData very break,count < 0");
                break;
            }
            temp = Util.append(temp, buffer, count);
            L.i("push_read_buffered,length=%d,chunk_capacity=%d", temp.length, bufferLen);

            // One chunk may hold several frames, so parsing repeats until the buffer is empty or
            // incomplete.
            while (temp.length > 0) {
                PushFrameParser.Result parsed = PushFrameParser.parse(temp);
                if (parsed.status == PushFrameParser.Status.NEED_MORE) {
                    L.i("MessageThread.readData frame_status=need_more,buffer_length=%d", temp.length);
                    break;
                }
                // An unparseable frame leaves the stream out of step, so the connection is
                // dropped.
                if (parsed.status == PushFrameParser.Status.INVALID) {
                    L.i("MessageThread.readData frame_status=invalid");
                    closeSocket();
                    return;
                }

                byte[] bodyTalk = Arrays.copyOfRange(temp, parsed.bodyOffset, parsed.bodyOffset + parsed.bodyLength);

                rsp = Push.Talk.parseFrom(bodyTalk);
                L.i(PushLogSanitizer.describeTalk("inbound", rsp));
                if (rsp != null) {
                    // Any parsed Talk updates lastReceiveTime, which checkHeartbeat compares with
                    // lastSendTime.
                    lastReceiveTime = SystemClock.elapsedRealtime();
                    try {
                        handleInbound(rsp);
                    } catch (Throwable e) {
                        L.i(PushLogSanitizer.describeError("push_handle", e));
                    }
                }
                // frameLength covers the header, body and trailer, so the next frame starts at the
                // front of temp.
                temp = Arrays.copyOfRange(temp, parsed.frameLength, temp.length);
                L.i("push_frame_consumed,total_length=%d,remaining_length=%d", parsed.frameLength, temp.length);
            }
        }
        // Also reached when the gate stops being active or no task is installed; closing ends this
        // connection so run can start the next pass.
        closeSocket();
    }
}
