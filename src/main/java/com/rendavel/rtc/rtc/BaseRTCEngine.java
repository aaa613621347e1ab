/*
 * Room lifecycle shared by RTC engine subclasses. joinRoom and leaveRoom check audio focus and
 * roomState, ask the subclass for a task, and run it on a lazily started MessageThread, tagging
 * messages 1 for join and 2 for leave. The subclass reports back through notifyJoinRoom,
 * notifyLeaveRoom or notifyError. Each one fans the event out to the registered handlers, then
 * posts through ThreadHelper to settle joinCallback and roomState via onJoinRoomResult or
 * onLeaveRoomResult. A leave success or leave error 7004 also calls destroy, which stops external
 * audio, quits the thread and clears the callback maps, the options and main-handler posts.
 */
package com.rendavel.rtc.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rendavel.audiosource.AudioSourceConfig;
import com.rendavel.audiosource.AudioSourceSink;
import com.rendavel.audiosource.RendavelAudioSource;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.model.JoinRoomOptions;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.utils.ThreadHelper;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.MessageThread;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseRTCEngine implements RTCEngine {
    protected RTCEngineDesc desc;
    protected String channelName;
    /**
     * Pending join or leave callback. handleRoomTimeout and the notify paths consume it and set it
     * to null, so each callback fires at most once.
     */
    protected RtcCallback joinCallback;
    private Handler mainHandler;
    private RTCEventHandlerInternal eventHandlerInternal;
    private MessageThread messageThread;
    /**
     * Callbacks keyed by effect name, removed by invokeEffectCallback when a result arrives.
     * Created lazily; use getPendingCallbacks rather than the field.
     */
    private Map pendingCallbacks;
    private Map effectCallbacks = new HashMap();
    public RtcEngineOptions options;
    private RendavelAudioSource audioSource;
    /**
     * Starts as null. joinRoom treats null like IDLE, but leaveRoom rejects it because only JOINED
     * may leave.
     */
    private JoinRoomState roomState;
    protected Context context;
    protected boolean frontCamera = true;
    /**
     * Written by the message thread around each task and read by checkRunnableBlocked. A start
     * time of 0 means no task is running.
     */
    private int currentMessageWhat;
    private long runningStartTime;
    /**
     * One listener instance is kept so that abandonAudioFocus2 releases the same registration that
     * requestAudioFocus2 made.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> onAudioFocusChange(focusChange);


    public BaseRTCEngine(Context context) {
        this.context = context;
    }

    public Map getPendingCallbacks() {
        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap();
        }
        return pendingCallbacks;
    }

    public void reportSuccess(RtcCallback callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void reportError(RtcCallback callback, String message, int code) {
        if (callback != null) {
            callback.onFailure("classroom", message, code);
        }
    }

    @Override
    public void setChannelName(String name) {
        this.channelName = name;
    }

    @Override
    public RTCPlayer getPlayer(long userId) {
        return null;
    }

    @Override
    public int setCaptureVolume(int volume) {
        return 0;
    }

    @Override
    public int setPlaybackVolume(int volume) {
        return 0;
    }

    @Override
    public int switchCamera() {
        // The base class only flips the flag and returns -1; subclasses that really switch the
        // camera override this.
        this.frontCamera = !frontCamera;
        return -1;
    }

    @Override
    public int switchCamera(boolean front) {
        // Switches only when the wanted side differs from frontCamera; switchCamera(true) while
        // already front returns 0 without any call.
        if (frontCamera != front) {
            return switchCamera();
        }
        return 0;
    }

    /**
     * Handlers hear the error at once. The posted step settles joinCallback only for the error
     * codes handleRoomTimeout matches; any other code, such as -1 from a failed focus request,
     * leaves it untouched.
     */
    public void notifyError(boolean fatal, int error, String message) {
        //从主线程发出回调。
        getEventHandler().onError(fatal, error, message);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                handleRoomTimeout(error);
            }
        });

    }

    /**
     * Handlers are told first, then the posted step marks the room JOINED and answers joinCallback
     * with success.
     */
    public void notifyJoinRoom() {
        getEventHandler().onJoinRoom();
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                notifyJoinSuccess();
            }
        });
    }

    public void notifyLeaveRoom() {
        getEventHandler().onLeaveRoom();
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                notifyLeaveSuccess();
            }
        });
    }

    /**
     * Codes 70002 and 7004 go through the result methods, so roomState changes. Codes 70000 and
     * 70001 only fail the callback, with a message prefixed by the current engine type, and leave
     * roomState as it is.
     */
    private void handleRoomTimeout(int error) {
        if (error == 70002) {
            onJoinRoomResult(error, joinCallback);
            joinCallback = null;
        } else if (error == 7004) {
            onLeaveRoomResult(error, joinCallback);
            destroy();
        } else if (error == 70000) {
            if (joinCallback != null) {
                joinCallback.onFailure("rtc", String.format(Locale.getDefault(), "vendor %d: %s", RTCEngineFactory.getInstance().getEngineType(), "Join room timeout."), error);
                joinCallback = null;
            } else {
                TKLog.log("rtc", "join room: callback is null");
            }

        } else if (error == 70001) {
            if (joinCallback != null) {
                joinCallback.onFailure("rtc", String.format(Locale.getDefault(), "vendor %d: %s", RTCEngineFactory.getInstance().getEngineType(), "Leave room timeout."), error);
                joinCallback = null;
            } else {
                TKLog.log("rtc", "join room: callback is null");
            }
        }
    }

    private void notifyJoinSuccess() {
        onJoinRoomResult(0, joinCallback);
        joinCallback = null;
    }

    /**
     * joinCallback is passed to the leave result, so a subclass must hold the leave callback
     * there. destroy then ends the session.
     */
    private void notifyLeaveSuccess() {
        onLeaveRoomResult(0, joinCallback);
        destroy();
    }

    @Override
    public void startRecord(RtcCallback callback, long durationMs) {
        TKLog.log("rtc", "start record, timeout: " + durationMs);
        // Clears every pending post on the main handler, including an earlier record timeout. The
        // callback is never invoked here.
        getMainHandler().removeCallbacksAndMessages(null);
        getMainHandler().postDelayed(() -> onStartRecordTimeout(), durationMs);
    }

    @Override
    public void stopRecord(RtcCallback callback) {
        TKLog.log("rtc", "stop record, timeout: " + (callback == null));
        getMainHandler().removeCallbacksAndMessages(null);
    }

    /**
     * When durationMs passes without stopRecord, recording is stopped with no callback.
     */
    private void onStartRecordTimeout() {

        stopRecord(null);
    }

    @Override
    public void addEventHandler(RTCEventHandler eventHandler) {
        getEventHandler().addHandler(eventHandler);
    }

    @Override
    public void removeEventHandler(RTCEventHandler eventHandler) {
        getEventHandler().removeHandler(eventHandler);
    }

    @Override
    public void restoreCamera() {
        if (!this.frontCamera) {
            switchCamera();
        }
    }

    public RTCEventHandlerInternal getEventHandler() {
        if (eventHandlerInternal == null) {
            eventHandlerInternal = new RTCEventHandlerInternal();
        }
        return eventHandlerInternal;
    }

    @Override
    public void reset() {
    }

    @Override
    public JoinRoomState getRoomState() {
        return this.roomState;
    }

    /**
     * Returns <filesDir>/audio/audio_record.aac. A failed mkdirs is only logged and the path is
     * still returned.
     */
    protected String getAudioRecordPath(boolean clear) {
        File audioDir = new File(context.getFilesDir(), "audio");
        if (!audioDir.exists()) {
            if (!audioDir.mkdirs()) {
                Log.w(this.getClass().getSimpleName(), "mkdirs failure");
            }
        }
        File audioRecordFile = new File(audioDir, "audio_record.aac");
        if (clear) {
            clearFile(audioRecordFile);
        }
        return audioRecordFile.getAbsolutePath();
    }

    /**
     * Opening a FileWriter without append truncates the file to zero bytes. Empty or missing files
     * are skipped, and any error is printed and swallowed.
     */
    private void clearFile(File file) {
        try {
            if (file != null && file.exists() && file.length() > 0) {
                FileWriter writer = new FileWriter(file);
                writer.write("");
                writer.flush();
                writer.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Tasks sent as Message.obj run one at a time on this thread. Only Runnable payloads are run;
     * others are dropped.
     */
    private MessageThread getMessageThread() {
        if (messageThread == null) {
            messageThread = new MessageThread() {
                @Override
                protected void handleMessage(Message msg) {
                    if (msg.obj instanceof Runnable) {
                        // Records which task type (1 join, 2 leave) is running and since when, for
                        // checkRunnableBlocked.
                        currentMessageWhat = msg.what;
                        runningStartTime = System.currentTimeMillis();
                        ((Runnable) msg.obj).run();
                        runningStartTime = 0;
                    }
                }
            };
            messageThread.start();
        } else if (options != null && options.isCheckRunnable()) {
            checkRunnableBlocked();
        }
        return messageThread;
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void onSoundCaptured(String data, int length) {
        if (options != null && options.getSoundCaptureCallback() != null) {
            options.getSoundCaptureCallback().onSoundCaptured(data, length);
        }
    }

    /**
     * Falls back to 400 when no options or capture callback is set, for example after destroy has
     * cleared options.
     */
    public int getSoundCaptureBufferSize() {
        if (options != null && options.getSoundCaptureCallback() != null) {
            return options.getSoundCaptureCallback().getSoundCaptureBufferSize();
        }
        return 400;
    }

    /**
     * Safe to call more than once: each step checks for null or clears a collection. After this,
     * isExternalAudioCaptureEnabled returns false until new options are set.
     */
    public void destroy() {
        stopExternalAudio();
        audioSource = null;
        if (messageThread != null) {
            messageThread.quit();
            messageThread = null;
        }
        getPendingCallbacks().clear();
        getEffectCallbacks().clear();
        if (options != null) {
            options.destroy();
            options = null;
        }
        getMainHandler().removeCallbacksAndMessages(null);

    }

    public Map getEffectCallbacks() {
        if (effectCallbacks == null) {
            effectCallbacks = new HashMap();
        }
        return effectCallbacks;
    }

    /**
     * Return null to make joinRoom fail at once and reset roomState to IDLE.
     */
    public abstract Runnable createJoinRoomTask(JoinRoomOptions options, RtcCallback callback);

    public abstract Runnable createLeaveRoomTask(long classId, RtcCallback callback);

    @Override
    public boolean requestAudioFocus2() {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Requests focus on the voice-call stream for an indefinite gain. Only
        // AUDIOFOCUS_REQUEST_GRANTED counts as success.
        int result = mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void onAudioFocusChange(int forceChange) {
        LogEx.log("forceChange = " + forceChange);
        // Only a full loss releases focus and only a full gain reaches the hook; transient losses
        // and ducking are ignored.
        if (AudioManager.AUDIOFOCUS_LOSS == forceChange) {
            abandonAudioFocus2();
        } else if (AudioManager.AUDIOFOCUS_GAIN == forceChange) {
            onAudioFocusGained();
        }
    }

    protected void onAudioFocusGained() {

    }

    private void abandonAudioFocus2() {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * The result is delivered on the ThreadHelper thread. Each effect's callback is removed and
     * answered once; a result with no callback waiting is ignored.
     */
    public void postEffectCallback(String effect, boolean result) {
        ThreadHelper.post(() -> invokeEffectCallback(effect, result));
    }

    private void invokeEffectCallback(String effect, boolean result) {
        if (effect != null) {
            RtcCallback rtcCallback = (RtcCallback) getPendingCallbacks().remove(effect);
            if (rtcCallback != null) {
                if (result) {
                    rtcCallback.onSuccess(null);
                } else {
                    rtcCallback.onFailure("classroom", "play effect error", -1);
                }
            }
        }
    }

    protected Param buildParam(String path, boolean saveFile) {
        Param param = new Param();
        param.put("path", path);
        param.put("backup", saveFile);
        return param;
    }

    /**
     * Returns false without creating a source when options are absent or disable external capture.
     * The source is reused across starts until destroy drops it.
     */
    protected boolean startExternalAudio(AudioSourceSink sink) {
        if (!isExternalAudioCaptureEnabled()) {
            return false;
        }
        if (audioSource == null) {
            audioSource = new RendavelAudioSource();
        }
        return audioSource.start(new AudioSourceConfig(), sink);
    }

    protected boolean isExternalAudioCaptureEnabled() {
        return options != null && options.isExternalAudioCaptureEnabled();
    }

    protected boolean isExternalAudioStarted() {
        return audioSource != null && audioSource.isStarted();
    }

    protected void stopExternalAudio() {
        if (audioSource != null) {
            audioSource.stop();
        }
    }

    @Override
    public void joinRoom(JoinRoomOptions options, RtcCallback callback) {
        // Focus is requested before the state check, so a repeated join while JOINED still
        // requests focus.
        if (checkAudioFocus(options.isIgnoredFocus(), callback)) {
            return;
        }
        // Null and IDLE proceed. LEAVING is logged and dropped without answering the callback.
        // JOINING and JOINED are treated as duplicates.
        if (this.roomState != JoinRoomState.JOINED && this.roomState != JoinRoomState.JOINING) {
            if (this.roomState == JoinRoomState.LEAVING) {
                TKLog.log("rtc", "called join room when leaving room");
                return;
            }
            // JOINING is set before the task is built, so a second join racing in is rejected as a
            // duplicate.
            this.roomState = JoinRoomState.JOINING;
            Runnable task = createJoinRoomTask(options, callback);
            if (task != null) {
                Message msg = Message.obtain();
                // 1: 加入房间任务
                msg.what = 1;
                msg.obj = task;
                getMessageThread().sendMessage(msg);
            } else {
                this.roomState = JoinRoomState.IDLE;
                if (callback != null) {
                    callback.onFailure("rtc", "join room task is null", -1);
                }
                LogEx.log("getJoinRoomTask is null");
            }
        } else {
            TKLog.log("rtc", "join room already called: " + options);
        }
    }

    @Override
    public void joinRoomWithIds(long dbUserId, long vendorUid, String vendorId,String utcToken) {
        // Builds options with preview off and no callback, so the result reaches only the event
        // handlers.
        JoinRoomOptions options = new JoinRoomOptions.Builder()
                .setUserId(dbUserId)
                .setRoomId(vendorUid)
                .setStreamId(vendorId)
                .setRoomKey(utcToken)
                .setPreview(false)
                .build();
        joinRoom(options,null);
    }

    /**
     * Returns true when joining must stop. Focus is still requested when it is ignored; the
     * request result is just not enforced.
     */
    private boolean checkAudioFocus(boolean isIgnoredFocus, RtcCallback rtcCallback) {
        boolean requestResult = requestAudioFocus2();
        TKLog.log("rtc", "ignore audio focus: " + isIgnoredFocus + ", audio focused: " + requestResult);
        if (isIgnoredFocus || requestResult) {
            return false;
        } else {
            if (rtcCallback != null) {
                rtcCallback.onFailure("rtc", "request audio focus failed", -1);
            }
            //声音焦点抢占失败
            notifyError(false, -1, "request audio focus failed");
            return true;
        }
    }

    /**
     * Result 0 marks the room JOINED; any other value marks it IDLE and is reported as the
     * callback's error code after a cast to int.
     */
    public void onJoinRoomResult(long result, RtcCallback callback) {
        if (result == 0) {
            this.roomState = JoinRoomState.JOINED;
        } else {
            this.roomState = JoinRoomState.IDLE;
        }
        dispatchResult("Fail to join room.", result, callback);
    }

    /**
     * The reverse of joining: 0 moves to IDLE, while a failure keeps the room JOINED so a later
     * leave can be retried.
     */
    public void onLeaveRoomResult(long leaveResult, RtcCallback callback) {
        if (leaveResult == 0) {
            this.roomState = JoinRoomState.IDLE;
        } else {
            this.roomState = JoinRoomState.JOINED;
        }
        dispatchResult("Fail to exit room.", leaveResult, callback);
    }

    @Override
    public void leaveRoom(long classId, RtcCallback callback) {
        if (this.roomState == JoinRoomState.JOINED) {
            this.roomState = JoinRoomState.LEAVING;
            // Focus is released before the leave task runs. If no task can be built, the focus is
            // requested again and the state goes back to JOINED.
            abandonAudioFocus2();
            Runnable task = createLeaveRoomTask(classId, callback);
            if (task != null) {
                Message msg = Message.obtain();
                // 2: 退出房间任务
                msg.what = 2;
                msg.obj = new DestroyTask(task);
                getMessageThread().sendMessage(msg);
                // Twenty seconds later, reports a blocked thread if some task has then been
                // running for more than 10 s.
                ThreadHelper.postDelayed(() -> checkRunnableBlocked(), 20 * 1000);

            } else {
                this.roomState = JoinRoomState.JOINED;
                requestAudioFocus2();
                if (callback != null) {
                    callback.onFailure("rtc", "leave room task is null", -1);
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure("rtc", "leave room at wrong state", -1);
            }
        }
    }

    /**
     * Example: a task started at t=1000 and checked at t=12000 gives 1000+10000 < 12000, so a
     * fatal error 1500 is sent with "time: 11000".
     */
    private void checkRunnableBlocked() {
        LogEx.d("mRunningRunnableStartTime: " + runningStartTime);
        //如果操作过了10s还没有结束，则上报错误
        if (runningStartTime > 0
                && runningStartTime + 10 * 1000 < System.currentTimeMillis()) {
            notifyError(true, 1500,"agora blocked, type: " + currentMessageWhat + ", time: " + (System.currentTimeMillis() - runningStartTime));
        }
    }

    /**
     * Callbacks always run on the ThreadHelper thread, after the roomState update made by the
     * caller.
     */
    private void dispatchResult(String message, long result, RtcCallback callback) {
        ThreadHelper.post(() -> {
                    if (callback == null) {
                        return;
                    }
                    if (0 == result) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure("rtc", message, (int) result);
                    }
                }
        );
    }


    /**
     * Wraps the leave task before it is queued as message 2. A null task is skipped.
     */
    private static final class DestroyTask implements Runnable {
        private final Runnable task;

        DestroyTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null) {
                task.run();
            }
        }
    }
}
