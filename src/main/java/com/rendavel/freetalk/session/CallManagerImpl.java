/*
 * Holds at most one call session for the app and routes call traffic to it. Push messages with
 * types from 1000 to 2000 arrive through onMessage. Type 1001 starts an incoming call in
 * handleIncomingCall, and other types go to the current session only when their room matches.
 * startCaller creates an outgoing session. closeSession is reached from hang-up, ring-ack failure
 * or a session error; it closes the room on the server, detaches the listener and clears
 * currentSession. Each room close feeds its server result into handleOrderInfo, which may start a
 * rating flow.
 */
package com.rendavel.freetalk.session;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.weldalor.push.distribute.PushMessageHandler;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.freetalk.interfaces.CallManager;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.interfaces.SessionListener;
import com.rendavel.freetalk.model.NetworkQuality;
import com.rendavel.freetalk.model.RoomInfo;
import com.rendavel.freetalk.model.SessionCloseInfo;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.freetalk.operation.CallOperation;
import com.rendavel.freetalk.utils.LogUtil;
import com.rendavel.freetalk.utils.RingUtils;
import com.rendavel.profile.domain.ServicerProfile;
import com.rendavel.profile.domain.ServicerStatus;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEngineDesc;
import com.rendavel.rtc.rtc.RTCEngineFactory;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.ActivityType;
import com.obvalia.baselogic.constants.CallEventType;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.ActivityIntentUtil;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.OpenActivityService;
import com.obvalia.talk.baseservice.service.RatingHandleService;
import com.obvalia.utils.Event;
import com.obvalia.utils.LogEx;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import kotlin.Unit;

import org.json.JSONObject;

public class CallManagerImpl extends CallManager implements SessionListener, Account.OnTokenChangedListener, PushMessageHandler.MessageHandler2 {

    /**
     * This is null when idle. Every path that creates a session checks it first, and closeSession
     * is the only place that clears it.
     */
    Session currentSession;

    /**
     * Holder idiom: class initialization builds the single instance on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final CallManagerImpl INSTANCE = new CallManagerImpl();
        static  CallManagerImpl getInstance() {
            return INSTANCE;
        }
    }

    public static CallManagerImpl getInstance() {
        return CallManagerImpl.SingletonHolder.getInstance();
    }

    private CallManagerImpl() {

    }

    /**
     * The room is closed with the session's room info before the session itself closes. The
     * listener is removed before close() so that callbacks fired during closing no longer reach
     * this manager. With no current session this method does nothing and posts no event.
     */
    private void closeSession(SessionCloseInfo info) {
        if (currentSession != null) {
            if (currentSession.getRoomInfo() != null) {
                closeRoom(currentSession, currentSession.getRoomInfo(), info);
            }
            currentSession.unregisterSessionListener(this);
            currentSession.close();
            currentSession = null;
            postSessionUpdateEvent();
        }
    }

    /**
     * Runs when the server answers a room close. The profile service is reset every time, but the
     * rating flow starts only if the request succeeded and no new session began in the meantime.
     */
    private void handleOrderInfo(Session session, HttpEngine.Result res) {
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (service != null) {
            service.reset();
        }

        if (CallManagerImpl.getInstance().getCurrentSession() != null) {
            LogEx.d("has new session when got order info");
            return;
        }

        if (!res.success) {
            return;
        }
        RatingHandleService ratingService = (RatingHandleService) ARouter.getInstance().build("/rating/service/start").navigation();
        if (ratingService != null) {
            CoursePurchase purchase = session.getCourse();
            long costDuration = 0;
            boolean isValid = (purchase != null);

            if (purchase != null) {
                if (purchase.getCourse() != null) {
                    costDuration = purchase.getCourse().getCourseId();
                }
            }

            // The course type falls back from the purchase's own type to its course's type, then
            // to kOrdinary when neither is set or there is no purchase.
            CourseType orderType = CourseType.kOrdinary;

            if (purchase != null) {
                if (purchase.getCourseType() != null) {
                    orderType = purchase.getCourseType();
                } else if (purchase.getCourse() != null && purchase.getCourse().getCourseType() != null) {
                    orderType = purchase.getCourse().getCourseType();
                }
            }

            String unit = "";
            if (purchase != null && purchase.getCourse() != null) {
                unit = purchase.getCourse().getTitle();
            }

            // Caller sessions start the teacher rating flow and all others the student flow.
            if (session.isCaller()) {
                ratingService.startOrdinaryRatingTeacher(res.data, isValid, costDuration, orderType, unit);
            } else {
                ratingService.startOrdinaryRatingStudent(res.data, isValid, costDuration, orderType, unit);
            }
        }
    }

    /**
     * The checks run in order. Each rejection closes the room on the server with its own close
     * code and creates no session.
     */
    private void handleIncomingCall(RoomInfo roomInfo, JSONObject body) {
        JSONObject sdk = body.optJSONObject("sdk");
        if (sdk == null) {
            closeRoom(null, roomInfo, new SessionCloseInfo(SessionCloseInfo.kCodeReceivedCallNoSDKInfo, null, SessionCloseInfo.kCateSession));
            return;
        }

        Param param = new Param();
        param.put("method", "getStatus");
        // Asks another module, by route, for this user's servicer status. If the route fails, the
        // status stays kOnline, so the call is not rejected as offline.
        RouteResult result = RouterConstants.INSTANCE.openUrl(BaseApp.currentActivity, "/teacher_home/service/teacher/status", param);
        ServicerStatus status = ServicerStatus.kOnline;

        if (result.getResult()) {
            JSONObject data = result.getData();
            status = ServicerStatus.fromValue(data.optInt("status"));
        }

        // The offline rejection applies only in parent builds.
        if (BaseApp.isParentBuild() && ServicerStatus.kOffline == status) {
            closeRoom(null, roomInfo, new SessionCloseInfo(SessionCloseInfo.kCodeReceivedCallInOfflineStatus, null, SessionCloseInfo.kCateSession));
            return;
        }

        // when has session
        if (currentSession != null) {
            // incoming call when has session with same room
            if (roomInfo.equals(currentSession.getRoomInfo())) {
                LogUtil.INSTANCE.debug("ignore repeat call from same room");
                return;
            }

            // A different caller gets a busy close. The same caller calling again replaces the old
            // session, which is closed before the new one is built.
            if (roomInfo.caller != currentSession.getPeerInfo().id()) {
                LogUtil.INSTANCE.debug("received call when busy");
                closeRoom(null, roomInfo, new SessionCloseInfo(SessionCloseInfo.kCodeClientBusy, null, SessionCloseInfo.kCateSession));
                return;
            } else {
                LogUtil.INSTANCE.debug("received same peer call, maybe peer session has closed, peerId: " + roomInfo.caller);
                closeSession(new SessionCloseInfo(SessionCloseInfo.kCodeReceivedNewCallBySamePeer, null, SessionCloseInfo.kCateSession));
            }
        }

        JSONObject caller = body.optJSONObject("caller");
        if (caller == null) {
            closeRoom(null, roomInfo, new SessionCloseInfo(SessionCloseInfo.kCodeReceivedCallNoCallerInfo, null, SessionCloseInfo.kCateSession));
            return;
        }

        MemberInfo callerProfile = new MemberInfo().parseJson(caller);

        // The sdk block selects the RTC engine. A null engine means this client cannot handle the
        // call, so it answers not-supported.
        RTCEngineDesc desc = new RTCEngineDesc(sdk);
        RTCEngine engine = RTCEngineFactory.getInstance().getEngineByDesc(desc);

        if (engine == null) {
            closeRoom(null, roomInfo, new SessionCloseInfo(SessionCloseInfo.kCodeClientNotSupport, null, SessionCloseInfo.kCateSession));
            return;
        }
        currentSession = new CalleeTeacher(callerProfile, roomInfo, engine, body);
        currentSession.registerSessionListener(this);
        // The status is set before the ack is sent, so a hang-up while the ack is pending counts
        // as a refusal in hangUp.
        currentSession.setStatus(SessionStatus.kReceivedCall);

        // The ack result arrives through a callback; returning null satisfies the Kotlin
        // Unit-returning function type.
        CallOperation.INSTANCE.sendAckWhenReceivedCall(currentSession, roomInfo, (ackRet, errCode, session) -> {
            onRingAckResult(ackRet, errCode, session);
            return null;
        });
    }

    /**
     * The server's close result is always passed on to handleOrderInfo, together with the session
     * given here.
     */
    public void closeRoom(Session session, RoomInfo info, SessionCloseInfo closeInfo) {
        CallOperation.INSTANCE.closeRoom(session, info, closeInfo, (res1) -> {
            CallManagerImpl.getInstance().handleOrderInfo(session, res1.result);
        });
    }

    /**
     * Only the current session can be hung up, and a stale reference is ignored. Before an
     * incoming call is answered, hanging up is recorded as a refusal rather than a hang-up.
     */
    public void hangUp(Session session) {
        if (session == currentSession) {
            if (SessionStatus.kReceivedCall == currentSession.getStatus()) {
                closeSession(new SessionCloseInfo(SessionCloseInfo.kCodeRefuseByUser, null, SessionCloseInfo.kCateSession));
            } else {
                closeSession(new SessionCloseInfo(SessionCloseInfo.kCodeHungUpByUser, null, SessionCloseInfo.kCateSession));
            }
        }
    }

    private void openCallActivity() {
        Intent intent = ActivityIntentUtil.INSTANCE.getIntent(ActivityType.kCallActivity, null);
        OpenActivityService service = (OpenActivityService) ARouter.getInstance().build("/app_common/service/open/activity").navigation();
        if (service != null) {
            service.handleIntent(BaseApp.currentActivity, intent);
        }
    }

    /**
     * The result is dropped if the session changed while the ack was pending. A positive ack opens
     * the call screen and posts a received-call event; a failed ack closes the session with
     * kCodeRingAckFail.
     */
    private Unit onRingAckResult(Boolean ackRet, Integer errCode, Session session) {
        if (session == currentSession) {
            if (ackRet) {
                openCallActivity();
                postReceivedCallEvent();
            } else {
                if (errCode < 0) {
                    closeSession(new SessionCloseInfo(SessionCloseInfo.kCodeRingAckFail, null, SessionCloseInfo.kCateSession));
                } else {
                    closeSession(new SessionCloseInfo(SessionCloseInfo.kCodeRingAckFail, null, SessionCloseInfo.kCateSession));
                }
            }
        }
        return null;
    }

    private void postReceivedCallEvent() {
        Event event = new Event(CallEventType.kReceivedCall);

        EventBus.getDefault().post(event);
    }

    private void postSessionUpdateEvent() {
        Event event = new Event(CallEventType.kSessionUpdate);

        EventBus.getDefault().post(event);
    }

    // session listener override
    @Override
    public void onSessionError(int errorCode, String errorMsg, int errCategory) {
        LogUtil.INSTANCE.error("errCode: " + errorCode + ", errMsg: " + errorMsg + ", errCate: " + errCategory);
        // Ringing is stopped before closing, and the error's code, message and category become the
        // close info.
        RingUtils.INSTANCE.stopRing();
        closeSession(new SessionCloseInfo(errorCode, errorMsg, errCategory));
    }

    @Override
    public void onCallConnected() {

    }

    @Override
    public void onSessionUpdated() {
        postSessionUpdateEvent();
    }

    @Override
    public void onNetworkQualityChanged(NetworkQuality quality) {

    }

    @Override
    public void onTokenChanged() {
        // Client support is reported only when a non-empty token exists, not when the token has
        // been cleared.
        if (!TextUtils.isEmpty(AccountImpl.getInstance().getToken())) {
            CallOperation.INSTANCE.reportClientSupport();
        }
    }

    @Override
    public void onMessage(int msgType, JSONObject body) {
        // Types outside 1000 to 2000 are ignored here, and so is a message without a room object.
        // For example, 1001 opens an incoming call, while 1005 for the current room goes to
        // handlePushMessage.
        if (msgType < 1000 || msgType > 2000) {
            return;
        }

        JSONObject room = body.optJSONObject("room");
        if (room == null) {
            return;
        }
        RoomInfo roomInfo = new RoomInfo(room);

        // incoming call
        if (1001 == msgType) {
            handleIncomingCall(roomInfo, body);
            return;
        }

        // Other message types need an existing session with an equal room; otherwise they are only
        // logged.
        if (currentSession == null) {
            LogUtil.INSTANCE.error(String.format(Locale.getDefault(), "recv msg: %d, room: %d when no session", msgType, roomInfo.id));
            return;
        }

        if (roomInfo.equals(currentSession.getRoomInfo())) {
            currentSession.handlePushMessage(msgType, body);
        } else {
            LogUtil.INSTANCE.error(String.format(Locale.getDefault(), "recv msg: %d, room: %d when has session with different room", msgType, roomInfo.id));
        }
   }

    public Session getCurrentSession() {
        return currentSession;
    }



    /**
     * Until this runs, no token changes or push messages reach this object.
     */
    public void register() {
        AccountImpl account = (AccountImpl) AccountImpl.getInstance();
        account.addTokenChangedListener(this);

        PushMessageHandler.registerHandler(this, this);
    }

    public void startCaller(Activity activity, ServicerProfile servicer, CoursePurchase purchase,
                            String topicTitleCn, String topicTitleEn, long topicId,
                            int callType, boolean isVideoAnswer, int leftCallMinutes) {

        // An outgoing call is refused while any session exists, including one that is still
        // ringing.
        if (currentSession != null) {
            LogUtil.INSTANCE.debug("start call when has session");
            return;
        }

        currentSession = new CallerStudent(servicer, purchase,
                topicTitleCn, topicTitleEn, topicId,
                callType, leftCallMinutes);
        // The listener is registered before startCall, so errors raised while starting already
        // reach onSessionError and closeSession.
        currentSession.registerSessionListener(this);
        currentSession.startCall(activity, isVideoAnswer);
    }
}
