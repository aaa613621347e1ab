/*
 * Defines one call between this user and a peer: its status, room and timing values, topic and
 * course details, local and remote video views, and the start, answer and close actions.
 * Registered listeners receive error, connection, update and network-quality callbacks. The call
 * manager uses these to close the session or to post update events.
 */
package com.rendavel.freetalk.interfaces;

import android.app.Activity;
import android.view.SurfaceView;

import com.rendavel.freetalk.model.FreeTalkWhiteBoardManager;
import com.rendavel.freetalk.model.RoomInfo;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.base.CoursePurchase;

import org.json.JSONObject;

public interface Session {

    int callType();

    // peer profile info
    MemberInfo getPeerInfo();

    void setStatus(SessionStatus status);

    // get session status
    SessionStatus getStatus();

    // local video view
    SurfaceView localVideoView();

    // remote video view
    SurfaceView remoteVideoView();

    void switchCamera();

    // white board
    FreeTalkWhiteBoardManager getWhiteBoardManager();

    /**
     * The call manager forwards a push here only when its room equals getRoomInfo and ignores the
     * returned boolean.
     */
    boolean handlePushMessage(int msgType, JSONObject data);
    RoomInfo getRoomInfo();

    long getRoomId();
    long getDialTimeSecs();
    int getTalkTimeSecs();
    int getBrokenTimes();
    boolean isRemoteSupportVideo();

    boolean isCaller();

    boolean isVideoAnswer();
    int getLeftCallMinutes();
    long getTopicId();
    String getTopicTitleCn();
    String getTopicTitleEn();

    CoursePurchase getCourse();
    ServicerProfile getServicer();

    /**
     * The call manager calls startCall for outgoing calls, passing its isVideoAnswer flag as
     * enableVideo.
     */
    void startCall (Activity activity, boolean enableVideo);
    void answerCall(Activity activity, boolean enableVideo);

    void setLocalVideoEnable(boolean enable);
    boolean isLocalVideoEnabled();
    boolean isRemoteVideoEnabled();

    void close();

    void registerSessionListener(SessionListener listener);
    void unregisterSessionListener(SessionListener listener);
}
