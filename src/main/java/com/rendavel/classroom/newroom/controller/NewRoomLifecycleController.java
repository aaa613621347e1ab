/*
 * Static lifecycle steps for the classroom screen. loadClassRoomPage sets up interception and the
 * camera rotation override before the web page loads. Teardown is split into destroyRoom and
 * releaseResources. The presenter, handler and ping holders let these static methods read and null
 * out fields that the caller owns. onEnterRoom and onLeaveRoom set a shared background flag and
 * record monitoring info.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import cn.cydevex.diagnostics.ping.Ping;
import cn.cydevex.gray.FunctionGray;
import cn.cydevex.offlinepackage.OfflinePkgManager;

import com.rendavel.classroom.base.bridge.ClassRoomActionRegister;
import com.rendavel.classroom.base.helper.MediaHelper;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.helper.NewClassRoomLargeHelper;
import com.rendavel.classroom.helper.HttpInterceptor;
import com.rendavel.classroom.model.VirtualBackground;
import com.rendavel.classroom.newroom.operation.ClassRoomHelpOperation;
import com.rendavel.classroom.performance.AbnormalityMonitor;
import com.rendavel.classroom.presenter.ClassroomPresenter;
import com.rendavel.classroom.userview.base.ClassroomUserViewAnimationUtil;
import com.rendavel.rtc.constants.RotationDevice;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.log.TKLog;
import com.obvalia.utils.ContextUtil;
import com.obvalia.web.RendaVelWebView;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class NewRoomLifecycleController {

    /**
     * The caller's exit callback. It runs last in destroyRoom but midway through releaseResources,
     * before the presenter is released.
     */
    public interface ExitRoomAction {
        void run();
    }

    public interface PresenterState {
        void setPresenter(ClassroomPresenter presenter);

        ClassroomPresenter get();
    }

    public interface HandlerState {
        void setHandler(Handler handler);

        Handler get();
    }

    public interface PingState {
        void setPing(Ping ping);

        Ping get();
    }

    /**
     * Like the other Mutable holders, it reads through the supplier and writes through the
     * consumer, so setting null clears the caller's field.
     */
    public static final class MutablePresenterState implements PresenterState {
        private final Supplier<ClassroomPresenter> supplier;
        private final Consumer<ClassroomPresenter> consumer;

        public MutablePresenterState(
                Supplier<ClassroomPresenter> supplier,
                Consumer<ClassroomPresenter> consumer
        ) {
            this.supplier = supplier;
            this.consumer = consumer;
        }

        @Override
        public void setPresenter(ClassroomPresenter presenter) {
            consumer.accept(presenter);
        }

        @Override
        public ClassroomPresenter get() {
            return supplier.get();
        }
    }

    public static final class MutableHandlerState implements HandlerState {
        private final Supplier<Handler> supplier;
        private final Consumer<Handler> consumer;

        public MutableHandlerState(Supplier<Handler> supplier, Consumer<Handler> consumer) {
            this.supplier = supplier;
            this.consumer = consumer;
        }

        @Override
        public void setHandler(Handler handler) {
            consumer.accept(handler);
        }

        @Override
        public Handler get() {
            return supplier.get();
        }
    }

    public static final class MutablePingState implements PingState {
        private final Supplier<Ping> supplier;
        private final Consumer<Ping> consumer;

        public MutablePingState(Supplier<Ping> supplier, Consumer<Ping> consumer) {
            this.supplier = supplier;
            this.consumer = consumer;
        }

        @Override
        public void setPing(Ping ping) {
            consumer.accept(ping);
        }

        @Override
        public Ping get() {
            return supplier.get();
        }
    }

    /**
     * The two ping holders are released and then set to null.
     */
    public static final class DestroyParams {
        public final HandlerState handlerState;
        public final PingState pingStateA;
        public final PingState pingStateB;
        public final ExitRoomAction exitAction;

        public DestroyParams(HandlerState handlerState, PingState pingStateA, PingState pingStateB, ExitRoomAction exitAction) {
            this.handlerState = handlerState;
            this.pingStateA = pingStateA;
            this.pingStateB = pingStateB;
            this.exitAction = exitAction;
        }
    }

    /**
     * Unlike in DestroyParams, these pings are passed directly, so they are only stopped and not
     * released or cleared.
     */
    public static final class DestroyResourceParams {
        public final boolean resetHttp;
        public final String offlinePkgId;
        public final PresenterState presenterState;
        public final Map<?, ?> cacheMapA;
        public final Map<?, ?> cacheMapB;
        public final Ping pingA;
        public final Ping pingB;
        public final ExitRoomAction exitAction;

        public DestroyResourceParams(
                boolean resetHttp,
                String offlinePkgId,
                PresenterState presenterState,
                Map<?, ?> cacheMapA,
                Map<?, ?> cacheMapB,
                Ping pingA,
                Ping pingB,
                ExitRoomAction exitAction
        ) {
            this.resetHttp = resetHttp;
            this.offlinePkgId = offlinePkgId;
            this.presenterState = presenterState;
            this.cacheMapA = cacheMapA;
            this.cacheMapB = cacheMapB;
            this.pingA = pingA;
            this.pingB = pingB;
            this.exitAction = exitAction;
        }
    }

    /**
     * The HTTP interceptor is enabled only when resetHttp is false, and releaseResources disables
     * it under the same condition. The rotation override matches by substring, so any config
     * string containing this device's model sets rotations 90 and 270. The URL is loaded last,
     * after the override is in place. The returned value is the voice-level feature flag, which
     * defaults to false.
     */
    public static boolean loadClassRoomPage(
            Activity activity,
            boolean resetHttp,
            RendaVelWebView webView,
            String url
    ) {
        if (!resetHttp) {
            HttpInterceptor.getInstance().setEnabled(true);
        }
        boolean displayVoice = FunctionGray.isEnabled("open_classroom_voice_level", false);
        AbnormalityMonitor.Companion.recordInfo();
        TKLog.log("device_config",
                String.valueOf(activity.getResources().getConfiguration())
        );
        String device_90_degree = OnlineConfig.getInstance().getConfig().optString("camera_device_rotation_90_degree");
        String model = Build.MODEL;
        if (device_90_degree.contains(model)) {
            RotationDevice.INSTANCE.setDevice(model, 90, 270);
        }
        webView.loadUrl(url);
        return displayVoice;
    }

    /**
     * Animators are cancelled first. The handler's pending work is dropped and the handler
     * cleared, so no queued callback runs after teardown. Both ping holders are released, then the
     * helper modules, and the exit action runs last.
     */
    public static void destroyRoom(DestroyParams params) {
        ClassroomUserViewAnimationUtil.INSTANCE.cancelAllAnimators();
        Handler handler = params.handlerState.get();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            params.handlerState.setHandler(null);
        }
        releasePing(params.pingStateA);
        releasePing(params.pingStateB);
        ClassRoomHelpOperation.Companion.release();
        OfflinePkgManager.release();
        MediaHelper.release();
        params.exitAction.run();
    }

    /**
     * The interceptor is disabled and the log flushed before the offline package is marked as
     * exited. The package is updated with the large-class path, or an empty string for other
     * classes. The exit action runs before the presenter is released, the maps cleared, the pings
     * stopped and the virtual background recycled.
     */
    public static void releaseResources(DestroyResourceParams params) {
        if (!params.resetHttp) {
            HttpInterceptor.getInstance().setEnabled(false);
        }
        TKLog.flush();
        OfflinePkgManager.setClassroomExited(true);
        String absPath = NewClassRoomLargeHelper.isLargeClass(ContextUtil.getContext())
                ? NewClassRoomLargeHelper.getLargeClassPath(ContextUtil.getContext()) : "";
        OfflinePkgManager.updateAfterExit(params.offlinePkgId, absPath);
        params.exitAction.run();
        releasePresenter(params.presenterState);
        clearMap(params.cacheMapA);
        clearMap(params.cacheMapB);
        stopPing(params.pingA);
        stopPing(params.pingB);
        VirtualBackground.Companion.recycleCurrent();
    }

    public static void stopClassRoomActions(ClassRoomActionRegister classRoomActionRegister) {
        if (classRoomActionRegister != null) {
            classRoomActionRegister.stopActions();
        }
    }

    private static void stopPing(Ping ping) {
        if (ping != null) {
            ping.stop();
        }
    }

    private static void clearMap(Map<?, ?> map) {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * The holder is set to null even when it held no ping.
     */
    private static void releasePing(PingState pingState) {
        Ping ping = pingState.get();
        if (ping != null) {
            ping.release();
        }
        pingState.setPing(null);
    }

    public static void onEnterRoom() {
        NewClassRoomHelper.background = true;
        AbnormalityMonitor.Companion.recordInfo();
    }

    public static void onLeaveRoom() {
        NewClassRoomHelper.background = false;
        AbnormalityMonitor.Companion.recordInfo();
    }

    /**
     * The holder is cleared only when it actually held a presenter.
     */
    private static void releasePresenter(PresenterState presenterState) {
        ClassroomPresenter presenter = presenterState.get();
        if (presenter != null) {
            presenter.release();
            presenterState.setPresenter(null);
        }
    }
}
