/*
 * Runs one call session on top of an RTC engine, moving it through SessionStatus values and
 * telling registered listeners about updates, errors, video changes and network quality. setStatus
 * is the single place where status changes take effect: each change cancels the one Handler timer,
 * then either starts 30-second room tick reports when connected or arms a timeout check for states
 * that have a timeout. Engine callbacks and push messages set two connection flags, for self and
 * for the peer, and these decide when status becomes kConnected; talk time is counted from the
 * first such moment. A subclass must set mRTCEngine, activity and mRoomInfo before joinRoom, and
 * close() undoes the timer, the phone listener, video and room membership. A phone call state
 * listener restores audio routing after an ordinary phone call ends.
 */
package com.rendavel.freetalk.session

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.view.SurfaceView
import androidx.annotation.CallSuper
import androidx.annotation.RequiresApi
import cn.cydevex.gray.FunctionGray
import com.rendavel.freetalk.interfaces.EventType
import com.rendavel.freetalk.interfaces.Session
import com.rendavel.freetalk.interfaces.SessionEventHandler
import com.rendavel.freetalk.interfaces.SessionListener
import com.rendavel.freetalk.model.FreeTalkWhiteBoardManager
import com.rendavel.freetalk.model.NetworkQuality
import com.rendavel.freetalk.model.RoomInfo
import com.rendavel.freetalk.model.SessionCloseInfo
import com.rendavel.freetalk.model.SessionStatus
import com.rendavel.freetalk.operation.CallOperation
import com.rendavel.freetalk.service.CallService
import com.rendavel.freetalk.utils.LogUtil
import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.rtc.RTCHelper
import com.rendavel.rtc.rtc.model.RtcEngineOptions
import com.rendavel.rtc.rtc.model.VideoProfile
import com.rendavel.rtc.utils.SdkLogUploadHelper
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.course.base.CoursePurchase
import com.obvalia.network.util.ThreadPool
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * maxMinutesLimits and servicerProfile are copied into mutable fields in init, and mPeerInfo.id is
 * what onPeerEnter and remote video control match against.
 */
abstract class CallSessionBase(
    private val maxMinutesLimits: Int,
    private val servicerProfile: ServicerProfile?,
    protected val mPeerInfo: MemberInfo
) : Session, SessionEventHandler {
    protected var activity: Activity? = null
    private var brokenTimes = 0
    /**
     * Zero until status changes to kClosed; once set it freezes getTalkTimeSecs at the close
     * moment.
     */
    private var mClosedTime: Long = 0
    protected var mCoursePurchase: CoursePurchase? = null
    protected var mIsLocalVideoEnabled = false
    /**
     * Set only by onJoinRoom and never cleared here, so after the first join, later peer-enter
     * events alone can complete the connected check.
     */
    private var mIsMeConnected = false
    /**
     * Set only through updateConnectStatus(true), either from push type 1005 or from onPeerEnter.
     */
    private var mIsPeerConnected = false
    protected var mIsRemoteSupportVideo = false
    private var mIsRemoteVideoEnabled = false
    protected var mIsRemoteVideoReceived = false
    protected var mLocalVideoView: SurfaceView? = null
    /**
     * Stamped only on the first change to kConnected, so talk time keeps running across reconnects
     * instead of restarting.
     */
    private var mPeerConnectedTime: Long = 0
    protected var mRTCEngine: RTCEngine? = null
    protected var mRemoteVideoView: SurfaceView? = null
    /**
     * Starts at 0 and grows by one for each tick actually sent to the server; ticks skipped for a
     * missing room do not count.
     */
    private var mReportTickSeq = 0
    protected var mRoomInfo: RoomInfo? = null
    /**
     * Read only by handleStatusTimeout; a positive value turns a connect timeout into an
     * RTC-category error that carries this code and mRtcErrMsg.
     */
    private var mRtcErrCode = 0
    private var mRtcErrMsg: String? = null
    private var mMaxMinutesLimit: Int
    private var mTopicTitleCn: String?
    private var mTopicTitleEn: String?
    private var mTopicId: Long = 0
    private var mServicer: ServicerProfile? = null
    /**
     * Copy-on-write, so a listener may register or unregister from inside a notification loop
     * without breaking the iteration.
     */
    private val mListeners = CopyOnWriteArraySet<SessionListener>()
    /**
     * Fixed when the object is constructed; getDialTimeSecs measures from here, so that figure
     * includes ringing and connecting time.
     */
    private val mSessionStartTime = System.currentTimeMillis()
    override fun getWhiteBoardManager(): FreeTalkWhiteBoardManager {
        return mWhiteBoardManager
    }

    private val mWhiteBoardManager = FreeTalkWhiteBoardManager()
    protected var mStatus = SessionStatus.kClosed
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so every timer callback
     * and delayed upload runs on that thread.
     */
    protected val mHandler = Handler()
    /**
     * While connected, reportRoomTick re-posts this runnable every 30 s. In other states it checks
     * isTimeout once per timeout period and, when that has expired, reports an error and stops
     * rescheduling. A state with a timeout of 0 ends the loop.
     */
    private val mTimerRunnable: Runnable = object : Runnable {
        override fun run() {
            if (SessionStatus.kConnected === mStatus) {
                reportRoomTick()
            } else if (mStatus.timeout > 0) {
                if (mStatus.isTimeout) {
                    handleStatusTimeout()
                    return
                }
                mHandler.postDelayed(this, mStatus.timeout)
            }
        }
    }
    /**
     * Exactly one of the two listener fields below is non-null, chosen in init by SDK level;
     * registration and unregistration branch on the same check.
     */
    private val mTelephoneManager: TelephonyManager
    private val mTelephonyCallback: PalCallStateListener?
    private val mPhoneStateListener: PhoneStateListener?

    @RequiresApi(api = Build.VERSION_CODES.S)
    private inner class PalCallStateListener : TelephonyCallback(), TelephonyCallback.CallStateListener {
        // Only the change to idle matters here; ringing and off-hook are ignored.
        override fun onCallStateChanged(state: Int) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                handlePhoneCallStateIdle()
            }
        }
    }

    /**
     * Picks the close code from the status that timed out. kReceivedCall and kWaitingCallAnswer
     * give kCodeWaitAnswerTimeout. kConnecting with mRtcErrCode 0 gives kCodeConnectTimeout in the
     * session category, and with, say, 12 it reports 12 in the RTC category. kReconnecting always
     * reports the RTC fields, even when the code is 0. Any other status falls back to
     * kCodeOtherTimeout.
     */
    private fun handleStatusTimeout() {
        var code = SessionCloseInfo.kCodeOtherTimeout
        var cate = SessionCloseInfo.kCateSession
        var msg: String? = null
        when (mStatus) {
            SessionStatus.kReceivedCall, SessionStatus.kWaitingCallAnswer -> code =
                SessionCloseInfo.kCodeWaitAnswerTimeout
            SessionStatus.kConnecting -> if (mRtcErrCode > 0) {
                code = mRtcErrCode
                msg = mRtcErrMsg
                cate = SessionCloseInfo.kCateRTC
            } else {
                code = SessionCloseInfo.kCodeConnectTimeout
            }
            SessionStatus.kReconnecting -> {
                code = mRtcErrCode
                msg = mRtcErrMsg
                cate = SessionCloseInfo.kCateRTC
            }
            else -> {
            }
        }
        notifySessionError(code, msg, cate)
    }

    private fun notifySessionUpdate() {
        for (listener in mListeners) {
            listener.onSessionUpdated()
        }
    }

    override fun getTopicTitleCn(): String? {
        return mTopicTitleCn
    }

    override fun getTopicTitleEn(): String? {
        return mTopicTitleEn
    }

    override fun getTopicId(): Long {
        return mTopicId
    }

    protected fun setTopicInfo(topicId: Long, topicTitle: String?, topicTitleEn:String?) {
        mTopicId = topicId
        mTopicTitleCn = topicTitle
        mTopicTitleEn = topicTitleEn
    }

    /**
     * On API 31 and above with no foreground activity, the callback is registered only if
     * READ_PHONE_STATE is already granted. With a foreground activity, permission is requested and
     * the callback is registered on grant. With neither, nothing is registered. Callbacks are
     * delivered on the ThreadPool executor, not the Handler thread.
     */
    private fun registerPhoneStateListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val frontActivity = RendaVelBaseActivity.getFrontActivity()
            if (frontActivity == null &&
                PermissionUtil.checkPermission(BaseApp.getApplication(), Manifest.permission.READ_PHONE_STATE)
            ) {
                mTelephoneManager.registerTelephonyCallback(ThreadPool.getExecutor(), mTelephonyCallback!!)
                return
            }
            frontActivity?.let {
                PermissionUtil.requestPermission(
                    it, Manifest.permission.READ_PHONE_STATE, { granted: Boolean ->
                        if (granted) {
                            mTelephoneManager.registerTelephonyCallback(ThreadPool.getExecutor(), mTelephonyCallback!!)
                        }
                    }, null
                )
            }
        } else {
            // Below API 31 the legacy listener is registered with no permission step here.
            mTelephoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    /**
     * Removing before posting keeps exactly one pending timer. Rescheduling happens before the
     * room check, so ticks keep firing even while mRoomInfo is null. A server reply asking to end
     * produces kCodeCloseByTickResponse.
     */
    private fun reportRoomTick() {
        mHandler.removeCallbacks(mTimerRunnable)
        mHandler.postDelayed(mTimerRunnable, K_REPORT_TICK_INTERVAL.toLong())
        mRoomInfo?.let {
            CallOperation.reportRoomTick(
                it, mReportTickSeq, talkTimeSecs
            ) { shouldEndSession: Boolean ->
                if (shouldEndSession) {
                    notifySessionError(
                        SessionCloseInfo.kCodeCloseByTickResponse, null, SessionCloseInfo.kCateSession
                    )
                }
            }
            mReportTickSeq++
        }
    }

    /**
     * Runs only after a successful engine init. Views are read from the engine and handed back to
     * it; a null view is only logged, and the remote view is bound to the peer's id.
     */
    private fun setUpVideoViews() {
        mLocalVideoView = mRTCEngine?.localSurfaceView
        if (mLocalVideoView == null) {
            LogUtil.debug("setUpVideoViews mLocalVideoView is null")
        }
        mRTCEngine?.setLocalSurfaceView(mLocalVideoView)
        mRemoteVideoView = mRTCEngine?.localSurfaceView
        if (mRemoteVideoView == null) {
            LogUtil.debug("setUpVideoViews mRemoteVideoView is null")
        }
        mRTCEngine?.setRemoteSurfaceView(mRemoteVideoView, mPeerInfo.id)
    }

    /**
     * Example: a call that reached kConnected and lasted 90 s uploads, and one that lasted 150 s
     * does not. A close while still kConnecting uploads only if onJoinRoom never fired. The upload
     * runs 1 s later and reads the log path at that moment.
     */
    private fun tryUploadLog(lastStatus: SessionStatus) {
        // Upload the SDK log when the call never connected or ended within two minutes
        val uploadLog = SessionStatus.kConnecting === lastStatus && !mIsMeConnected || SessionStatus.kConnected === lastStatus && talkTimeSecs < 120
        if (uploadLog) {
            mHandler.postDelayed({ SdkLogUploadHelper.uploadSdkLog(mRTCEngine?.logPath) }, 1000)
        }
    }

    /**
     * Uses the same SDK-level branch as registration, so the object removed matches the one that
     * may have been registered.
     */
    private fun unRegisterPhoneStatueListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mTelephoneManager.unregisterTelephonyCallback(mTelephonyCallback!!)
        } else {
            mTelephoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    override fun getBrokenTimes(): Int {
        return brokenTimes
    }

    /**
     * Whole seconds since construction, truncated: 4,999 ms gives 4.
     */
    override fun getDialTimeSecs(): Long {
        return (System.currentTimeMillis() - mSessionStartTime) / 1000
    }

    /**
     * Called with false from onJoinRoom just to re-check. Because status changes only when both
     * flags are true, the order in which self and peer arrive does not matter.
     */
    private fun updateConnectStatus(isPeerEnter: Boolean) {
        if (isPeerEnter) {
            mIsPeerConnected = true
        }
        if (mIsMeConnected && mIsPeerConnected) {
            status = SessionStatus.kConnected
        }
    }

    override fun answerCall(activity: Activity, localVideoEnable: Boolean) {}
    abstract override fun callType(): Int
    @CallSuper
    override fun close() {
        mHandler.removeCallbacks(mTimerRunnable)
        mWhiteBoardManager.close()
        unRegisterPhoneStatueListener()
        setRemoteVideoStatus(false)
        setLocalVideoEnable(false)
        val lastStatus = mStatus
        status = SessionStatus.kClosed
        if (mRTCEngine != null) {
            tryUploadLog(lastStatus)
            mRTCEngine?.leaveRoom(mRoomInfo!!.id, null)
            mLocalVideoView = null
            mRemoteVideoView = null
        }
    }

    override fun getCourse(): CoursePurchase? {
        return mCoursePurchase
    }

    /**
     * The value is not clamped. With a 30-minute limit and 125 s talked, 125/60 = 2 gives 28;
     * talking past the limit gives a negative result.
     */
    override fun getLeftCallMinutes(): Int {
        return mMaxMinutesLimit - talkTimeSecs / 60
    }

    override fun getPeerInfo(): MemberInfo {
        return mPeerInfo
    }

    override fun getRoomId(): Long {
        return if (mRoomInfo != null) mRoomInfo!!.id else 0
    }

    override fun getRoomInfo(): RoomInfo? {
        return mRoomInfo
    }

    override fun getServicer(): ServicerProfile?{
        return mServicer
    }

    override fun getStatus(): SessionStatus {
        return mStatus
    }

    /**
     * Returns 0 until the first connect. After close it measures up to mClosedTime, otherwise up
     * to now, truncated to whole seconds.
     */
    override fun getTalkTimeSecs(): Int {
        return if (0.toLong() >= mPeerConnectedTime) {
            0
        } else (if (mClosedTime > 0) {
            mClosedTime - mPeerConnectedTime
        } else {
            System.currentTimeMillis() - mPeerConnectedTime
        } / 1000).toInt()
    }

    /**
     * Open so subclasses can add behaviour. When a phone call ends, audio focus is requested again
     * and the speaker is switched back on.
     */
    open fun handlePhoneCallStateIdle() {
        if (mRTCEngine != null) {
            LogUtil.debug("挂断手机电话：设置RTCEngine：setSpeakerOn")
            mRTCEngine?.requestAudioFocus2()
            mRTCEngine?.setSpeakerEnabled(true)
        }
    }

    /**
     * Returns true when the type was handled, so an overriding subclass can treat false as a sign
     * to try its own types. Types 1009 and 1010 return false when data is null. Type 1003 is
     * ignored once closed, and its "prompt" field becomes the error description.
     */
    @CallSuper
    override fun handlePushMessage(
        type: Int,
        data: JSONObject?
    ): Boolean {
        LogUtil.debug("type: $type, data: $data")
        when (type) {
            1005 -> {
                updateConnectStatus(true)
                return true
            }
            1003 -> {
                if (SessionStatus.kClosed !== mStatus) {
                    var payload: String? = null
                    if (data != null) {
                        payload = data.optString("prompt")
                    }
                    notifySessionError(
                        SessionCloseInfo.kCodeCloseByServer, payload, SessionCloseInfo.kCateSession
                    )
                }
                return true
            }
            1006 -> {
                setRemoteVideoStatus(true)
                notifyVideoStatusChanged()
                return true
            }
            1007 -> {
                setRemoteVideoStatus(false)
                notifyVideoStatusChanged()
                return true
            }
            1009 -> {
                if (data == null) {
                    return false
                }
                mWhiteBoardManager.handleMessageChangeWhiteBoard(
                    data.optString("url"), data.optLong("lessonid"), data.optLong("pid")
                )
                return true
            }
            1010 -> {
                if (data == null) {
                    return false
                }
                mWhiteBoardManager.handleMessageAddWhiteBoardDrawInfo(
                    data.optInt("dtype", 0),
                    data.optString("drawinfo")
                )
                return true
            }
        }
        return false
    }

    abstract override fun isCaller(): Boolean
    override fun isLocalVideoEnabled(): Boolean {
        return mIsLocalVideoEnabled
    }

    override fun isRemoteSupportVideo(): Boolean {
        return mIsRemoteSupportVideo
    }

    override fun isRemoteVideoEnabled(): Boolean {
        return mIsRemoteVideoEnabled
    }

    override fun isVideoAnswer(): Boolean {
        return false
    }

    /**
     * mRoomInfo must already be set, because its id is dereferenced before the engine check. The
     * phone listener is registered before that check. If init reports false, nothing further
     * happens: no error is sent and status is unchanged.
     */
    protected fun joinRoom() {
        registerPhoneStateListener()
        LogUtil.debug("joinRoom room id: " + mRoomInfo!!.id)
        if (mRTCEngine == null || activity == null) {
            notifySessionError(
                SessionCloseInfo.kCodeClientInternalError, "mRTCEngine is null when join room", SessionCloseInfo.kCateSession
            )
            return
        }
        val options = RtcEngineOptions.Builder(activity!!, 2)
            .setOrientation(Configuration.ORIENTATION_LANDSCAPE)
            .setUserId(AccountImpl.getImpl().userId)
            .setRoomId(roomId)
            .setUserName(AccountImpl.getImpl().name)
            .setCameraRotated(
                OnlineConfig.getInstance().cameraRotatedModels.contains(Build.MODEL)
            )
            .setUseRendaVelCameraEngine(false)
            .setComputerMode(RTCHelper.isHuaweiFreeformMode(activity) && BaseApp.isParentBuild())
            .setDataCollectedCallback(null)
            .setSuperviseMode(false)
            .resetLocalSurface(FunctionGray.isEnabled("classroom_reset_local_surface", false))
            .build()
        mRTCEngine?.setChannelName(roomInfo!!.key)
        mRTCEngine?.init(options) {
            if (it) {
                mRTCEngine?.setSpeakerEnabled(true)
                // The event handler is added before joining, so onJoinRoom and onPeerEnter for
                // this join reach this session.
                mRTCEngine?.addEventHandler(this@CallSessionBase)
                mRTCEngine?.setCameraEnabled(mIsLocalVideoEnabled)
                setUpVideoViews()
                mRTCEngine!!.setVideoProfile(VideoProfile.VIDEO_PROFILE_360X360)
                mRTCEngine?.joinRoomWithIds(AccountImpl.getImpl().userId, mRoomInfo!!.id, "", mRoomInfo!!.key)
            }
        }
    }

    override fun localVideoView(): SurfaceView? {
        return mLocalVideoView
    }

    override fun registerSessionListener(listener: SessionListener) {
        mListeners.add(listener)
    }

    override fun remoteVideoView(): SurfaceView? {
        return mRemoteVideoView
    }

    /**
     * Only informs listeners; nothing in this class closes the session in response.
     */
    fun notifySessionError(
        code: Int,
        desc: String?,
        cate: Int
    ) {
        for (listener in mListeners) {
            listener.onSessionError(code, desc, cate)
        }
    }

    fun notifyVideoStatusChanged() {
        for (listener in mListeners) {
            listener.onCallConnected()
        }
    }

    /**
     * Only errCode -1 does anything beyond logging: it posts kStartCallWhenOnTelephone on the
     * default EventBus. No error code is stored here.
     */
    override fun onError(isAgoraError: Boolean, errCode: Int, errMsg: String?) {
        LogUtil.error("errCode: $errCode, errMsg: $errMsg")
        if (-1 == errCode) {
            EventBus.getDefault().post(Event(EventType.kStartCallWhenOnTelephone))
        }
    }

    /**
     * After a reconnect, joining alone restores kConnected. On a first join the peer flag is also
     * required. peerIn is reported on every join, including rejoins.
     */
    override fun onJoinRoom() {
        mIsMeConnected = true
        if (SessionStatus.kReconnecting === mStatus) {
            status = SessionStatus.kConnected
        } else {
            updateConnectStatus(false)
        }
        CallOperation.peerIn(roomId)
    }

    /**
     * The null check makes repeated leave callbacks harmless. Clearing mRTCEngine also makes later
     * engine calls here no-ops.
     */
    override fun onLeaveRoom() {
        if (mRTCEngine == null) {
            return
        }
        mRTCEngine?.removeEventHandler(this)
        mRTCEngine = null
    }

    /**
     * The larger of the upstream and downstream values is mapped to a NetworkQuality. It is
     * recomputed for each listener, with the same result every time.
     */
    override fun onNetworkQuality(uid: Long, roomId: Long, upStreamQuality: Int, downStreamQuality: Int) {
        for (listener in mListeners) {
            val quality = NetworkQuality.fromValue(
                Math.max(
                    upStreamQuality,
                    downStreamQuality
                )
            )
            listener.onNetworkQualityChanged(quality)
        }
    }

    abstract override fun onRemoteVideoStarted(peerId: Long, width: Int, height: Int)
    /**
     * The mask logs the id as an unsigned 32-bit value. While kConnecting or kWaitingCallAnswer, a
     * matching peer moves status straight to kConnected without waiting for the own-join flag. In
     * other states it goes through the two-flag check.
     */
    override fun onPeerEnter(peerId: Long) {
        LogUtil.debug("peerId : " + (0xFFFFFFFFL and peerId) + ", mStatus: " + mStatus)
        if (mPeerInfo.id != peerId) {
            LogUtil.debug("maybe is the record peer , ignore it")
            return
        }
        if (SessionStatus.kConnecting === mStatus || SessionStatus.kWaitingCallAnswer === mStatus) {
            if (SessionStatus.kWaitingCallAnswer === mStatus) {
                LogUtil.debug("peer enter before received call answer")
            }
            status = SessionStatus.kConnected
            return
        }
        updateConnectStatus(true)
    }

    abstract override fun onVideoSizeChanged(peerId: Long, width: Int, height: Int)
    abstract override fun setLocalVideoEnable(enable: Boolean)
    /**
     * The engine is called only on a real change, so repeated 1006 or 1007 pushes do not reach it
     * again.
     */
    protected fun setRemoteVideoStatus(enable: Boolean) {
        LogUtil.debug("mIsRemoteVideoEnabled: $mIsRemoteVideoEnabled, enable: $enable")
        if (mIsRemoteVideoEnabled != enable) {
            mIsRemoteVideoEnabled = enable
            mRTCEngine?.enableRemoteVideo(mPeerInfo.id, enable)
        }
    }

    @CallSuper
    override fun setStatus(status: SessionStatus?) {
        if (status == null) {
            return
        }
        if (mStatus !== status) {
            mHandler.removeCallbacks(mTimerRunnable)
            mStatus = status
            mStatus.setStartTime()
            notifySessionUpdate()
            if (SessionStatus.kConnected === status) {
                reportRoomTick()
                activity?.let {
                    if (BaseApp.isParentBuild()) {
                        it.startService(Intent(it, CallService::class.java))
                    }
                }
                if (0.toLong() == mPeerConnectedTime) {
                    mPeerConnectedTime = System.currentTimeMillis()
                }
            } else {
                activity?.let {
                    if (BaseApp.isParentBuild()) {
                        it.stopService(Intent(it, CallService::class.java))
                    }
                }
                if (mStatus.timeout > 0) {
                    mHandler.postDelayed(mTimerRunnable, mStatus.timeout)
                }
            }
            // Runs only on an actual change to kClosed, so a repeated close keeps the first close
            // time.
            if (SessionStatus.kClosed === status) {
                mClosedTime = System.currentTimeMillis()
            }
        }
    }

    override fun startCall(activity: Activity, localVideoEnable: Boolean) {}
    override fun switchCamera() {
        mRTCEngine?.switchCamera()
    }

    override fun unregisterSessionListener(listener: SessionListener) {
        mListeners.remove(listener)
    }

    companion object {
        const val CALL_TYPE = "calltype"
        /**
         * Milliseconds between room tick reports while connected: 30,000 ms, or 30 s.
         */
        const val K_REPORT_TICK_INTERVAL = 30000
        const val OPEN_VIDEO = "openvideo"
        const val PAY_LOAD = "payload"
        const val PEER_VIDEO = "peer_video"
        const val TITLECN = "titlecn"
        const val TITLEEN = "titleen"
        const val TOPICID = "topicid"
    }

    /**
     * This block runs after all property initializers, since it comes last in the class body. It
     * chooses the telephony API by SDK level, creating PalCallStateListener on API 31 and above
     * and the legacy PhoneStateListener below.
     */
    init {
        mMaxMinutesLimit = maxMinutesLimits
        mTopicTitleCn = topicTitleCn
        mTopicTitleEn = topicTitleEn
        mTopicId = topicId
        mServicer = servicerProfile
        mTelephoneManager = BaseApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mTelephonyCallback = PalCallStateListener()
            mPhoneStateListener = null
        } else {
            mTelephonyCallback = null
            mPhoneStateListener = object : PhoneStateListener() {
                override fun onCallStateChanged(
                    state: Int,
                    incomingNumber: String
                ) {
                    // Calls the base implementation first, then handles only the change to idle,
                    // matching PalCallStateListener.
                    super.onCallStateChanged(state, incomingNumber)
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        handlePhoneCallStateIdle()
                    }
                }
            }
        }
    }
}
