/*
 * Shows the call screen before a call connects: the peer's avatar and name, a status line, and
 * answer, hang-up and cancel buttons whose visibility follows the current Session's status.
 * onCreateView binds the views. onViewCreated then reads the peer from the arguments and the
 * session from CallManagerImpl, fills the views, and registers as session listener and EventBus
 * subscriber; onDestroyView undoes both registrations. Every session update redraws the views.
 * Clicks answer the call or hang up through CallManagerImpl, in some states only after a
 * confirmation dialog. The tip line comes from a server request, and which request is sent depends
 * on whether this is the parent build.
 */
package com.rendavel.freetalk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.cydevex.ResourcesUtils;
import cn.weldalor.im.util.NotificationBuilder;

import com.rendavel.freetalk.interfaces.EventType;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.interfaces.SessionListener;
import com.rendavel.freetalk.model.NetworkQuality;
import com.rendavel.freetalk.model.SessionCloseInfo;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.freetalk.session.CallManagerImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

public class StartCallFragment extends Fragment implements View.OnClickListener, SessionListener {
    /**
     * Read back from the "peer_info" argument in readArguments, so it is null until onViewCreated
     * runs.
     */
    private MemberInfo peerInfo;
    private TextView nameView;
    private ImageView avatarView;
    private TextView statusView;
    private TextView hangUpButton;
    private TextView cancelButton;
    private TextView tipView;
    private TextView answerButton;
    /**
     * Taken from CallManagerImpl's current session, not from the arguments; every status check and
     * hang-up in this class goes through it.
     */
    private Session session;
    /**
     * Holds the most recent confirmation dialog so that onSessionUpdated can dismiss it when the
     * status moves on.
     */
    private SDAlertDlg alertDialog;
    private View voiceAnswerButton;
    private TextView newerTalkTipView;

    /**
     * The peer is stored under "peer_info", the same key readArguments reads, so the two must
     * change together.
     */
    public static StartCallFragment newInstance(MemberInfo peerInfo) {
        StartCallFragment fragment = new StartCallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.getArguments().putSerializable("peer_info", peerInfo);
        return fragment;
    }

    /**
     * Gives updateCallViews a blank state to build on, so no button from an earlier status stays
     * visible. statusView's own visibility and voiceAnswerButton are left untouched here.
     */
    private void resetCallViews() {
        statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        statusView.setText("");
        tipView.setVisibility(View.GONE);
        hangUpButton.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);
        answerButton.setVisibility(View.GONE);
    }

    /**
     * Example: kWaitingCallAnswer shows the waiting text, the tip and the cancel button.
     * kReceivedCall with a video answer shows the status text with an icon, plus hang-up, answer
     * and the extra voice-answer button.
     */
    private void updateCallViews() {
        resetCallViews();
        switch (session.getStatus()) {
            case kSendingCall:
            case kWaitingCallAnswer:
                statusView.setText(getString(R.string.r));
                tipView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case kReceivedCall: {
                // A video call offered to this side gets a second button that answers with voice
                // only.
                if (session.isVideoAnswer()) {
                    statusView.setText(getString(R.string.p));
                    statusView.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(getContext(), R.drawable.i),
                            null, null, null);
                    voiceAnswerButton.setVisibility(View.VISIBLE);
                    voiceAnswerButton.setOnClickListener(this);
                } else {
                    statusView.setText(getString(R.string.o));
                    statusView.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(getContext(), R.drawable.h),
                            null, null, null);
                    voiceAnswerButton.setVisibility(View.GONE);
                }

                hangUpButton.setVisibility(View.VISIBLE);
                answerButton.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }

        // kReconnecting and kConnecting fall into the switch default, so they are handled here;
        // both force statusView visible and offer only cancel.
        if (SessionStatus.kReconnecting == session.getStatus()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(getString(R.string.q));
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (SessionStatus.kConnecting == session.getStatus()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(getString(R.string.l));
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs peerInfo and session to be set, so it must run after readArguments.
     */
    private void initViews() {
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(peerInfo.getAvatarUrl(), avatarView, R.mipmap.a);
        nameView.setText(peerInfo.showName());
        // The parent build clears the tip and asks whether this is a newer talk; other builds
        // fetch the tip text from the server.
        if (BaseApp.isParentBuild()) {
            tipView.setText("");
            checkNewerTalk();
        } else {
            loadTipsText();
        }
        updateCallViews();
    }

    /**
     * The session listener and the EventBus subscription are removed again in onDestroyView. The
     * isRegistered check stops a repeated call from subscribing twice.
     */
    private void registerListeners() {
        hangUpButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);

        this.session.registerSessionListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Clears the two call notifications by fixed id. Called on answering, on a confirmed hang-up
     * and when the server closes the session.
     */
    private void cancelCallNotifications() {
        NotificationBuilder.Companion.cancelNotification(BaseApp.getApplication(), 1001);
        NotificationBuilder.Companion.cancelNotification(BaseApp.getApplication(), 1470016305);
    }

    @Override
    public void onSessionError(int i, String s, int i1) {
        // Only a close by the server clears notifications; other error codes are ignored here.
        if (i == SessionCloseInfo.kCodeCloseByServer) {
            cancelCallNotifications();
        }
    }

    @Override
    public void onCallConnected() {
    }

    @Override
    public void onSessionUpdated() {
        // A closed session is not redrawn, so the views keep their last state.
        if (SessionStatus.kClosed == session.getStatus()) {
            return;
        }

        // Any open dialog is dismissed on every update whose status is not kWaitingCallAnswer,
        // including the hang-up dialog shown for kReceivedCall.
        if (SessionStatus.kWaitingCallAnswer != session.getStatus()) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }

        updateCallViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An incoming call asks for confirmation before hanging up; in any other status the
        // hang-up is immediate.
        if (R.id.T == id) {
            if (SessionStatus.kReceivedCall == session.getStatus()) {
                alertDialog = SDAlertDlg.showWithTitle(getString(R.string.h), getString(R.string.j),
                        getActivity(), this::onHangUpConfirmed).setCancelText(getString(R.string.A))
                        .setConfirmText(getString(R.string.i)).setCancelable(false);

                UMAnalyticsHelper.onEvent(getActivity(), "call", "老师挂断alert弹出");
            } else {
                CallManagerImpl.getInstance().hangUp(session);
            }
        } else if (R.id.V == id) {
            // Cancelling is immediate unless the call is still waiting and has been dialling for
            // at most 10 seconds. For example, waiting at 8 seconds shows the dialog, while at 11
            // seconds the call hangs up at once.
            if (SessionStatus.kWaitingCallAnswer != session.getStatus() || session.getDialTimeSecs() > 10) {
                CallManagerImpl.getInstance().hangUp(session);
                return;
            }
            alertDialog = SDAlertDlg.showWithTitle(getString(R.string.k), OnlineConfig.getInstance().getHangUpTip(), getActivity()
                    , this::onCancelConfirmed).setCancelText(getString(R.string.m))
                    .setConfirmText(getString(R.string.n)).setCancelable(false);
            UMAnalyticsHelper.onEvent(getActivity(), "call", "学生挂断alert弹出");
        } else if (R.id.L == id) {
            voiceAnswerButton.setVisibility(View.GONE);
            session.answerCall(getActivity(), session.isVideoAnswer());
            cancelCallNotifications();
        } else if (R.id.j0 == id) {
            UMAnalyticsHelper.onEvent(getActivity(), "call", "点击语音接听");
            voiceAnswerButton.setVisibility(View.GONE);
            session.answerCall(getActivity(), false);
            cancelCallNotifications();
        } else if (R.id.u == id) {
            session.switchCamera();
            UMAnalyticsHelper.onEvent(getActivity(), "call", "点击“切换摄像头”");
        }
    }

    /**
     * A false result hangs up and logs one event; true only logs that the caller chose to keep
     * waiting.
     */
    private void onCancelConfirmed(final boolean cancel) {
        if (!cancel) {
            CallManagerImpl.getInstance().hangUp(session);
            UMAnalyticsHelper.onEvent(getActivity(), "call", "点击\"不等了\"");
        } else {
            UMAnalyticsHelper.onEvent(getActivity(), "call", "点击\"坚持一下\"");
        }
    }

    private void onHangUpConfirmed(final boolean hangUp) {
        // Only a true result acts: notifications are cleared before hanging up.
        if (hangUp) {
            cancelCallNotifications();
            CallManagerImpl.getInstance().hangUp(session);
            UMAnalyticsHelper.onEvent(getActivity(), "call", "老师点击\"确认挂断\"");
        }
    }

    /**
     * The request is tied to the activity's lifecycle; its result fills the tip via showTipsText.
     */
    private void loadTipsText() {
        new HttpTaskBuilder("/share/loctext")
                .setLifecycleOwner(getActivity())
                .addParam("key", "TALK_TIPS_SHOW")
                .setListener(this::showTipsText)
                .execute();
    }

    private void showTipsText(HttpTask task) {
        // On failure the tip is cleared rather than left with old text.
        if (task.result.success) {
            tipView.setText(task.result.data.optString("text"));
        } else {
            tipView.setText("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the views and listeners both use peerInfo and session, which
        // readArguments sets.
        readArguments();
        initViews();
        registerListeners();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        peerInfo = (MemberInfo) bundle.getSerializable("peer_info");
        // Assumes CallManagerImpl already holds a current session when this fragment is shown.
        session = CallManagerImpl.getInstance().getCurrentSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; they are filled in onViewCreated once the session is known.
        View rootView = inflater.inflate(R.layout.c, container, false);
        avatarView = rootView.findViewById(R.id.E);
        nameView = rootView.findViewById(R.id.Y);
        statusView = rootView.findViewById(R.id.Q);
        hangUpButton = rootView.findViewById(R.id.T);
        cancelButton = rootView.findViewById(R.id.V);
        tipView = rootView.findViewById(R.id.a0);
        voiceAnswerButton = rootView.findViewById(R.id.j0);
        answerButton = rootView.findViewById(R.id.L);
        newerTalkTipView = rootView.findViewById(R.id.S);
        return rootView;
    }

    /**
     * Reads the room id from the manager's current session, which is the same one readArguments
     * stored unless it has since changed.
     */
    private void checkNewerTalk() {
        new HttpTaskBuilder("/kidapi/talk/isnewer")
                .addParam("roomid", CallManagerImpl.getInstance().getCurrentSession().getRoomId())
                .setListener(this::showNewerTalkTip).execute();
    }

    private void showNewerTalkTip(HttpTask task) {
        // The tip is shown only when the request succeeded and "ent" reports is_newer_talk true;
        // otherwise it is hidden.
        if (task.result.success && task.result.data.optJSONObject("ent").optBoolean("is_newer_talk")) {
            newerTalkTipView.setText(R.string.F);
            newerTalkTipView.setVisibility(View.VISIBLE);
        } else {
            newerTalkTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when readArguments never assigned it, so unregistering is skipped.
        if (session != null) {
            session.unregisterSessionListener(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onNetworkQualityChanged(NetworkQuality nerworkQuality) {
    }

    /**
     * EventBus calls this on the main thread by its method name. Only kStartCallWhenOnTelephone is
     * handled, and its dialog cannot be dismissed without pressing confirm.
     */
    public void onEventMainThread(Event event) {
        if (event.getType() == EventType.kStartCallWhenOnTelephone) {
            int textId = BaseApp.isParentBuild() ? R.string.z : R.string.y;
            SDAlertDlg.show(getString(textId), getActivity(), this::onTelephoneConfirmed)
                    .setCancelable(false).setCancelVisible(false).setConfirmText(getString(R.string.C))
                    .setConfirmColor(R.color.b);
        }
    }

    /**
     * Hangs up whatever the flag is, since the dialog offers only one button.
     */
    private void onTelephoneConfirmed(final boolean hangUp) {
        CallManagerImpl.getInstance().hangUp(session);
    }
}
