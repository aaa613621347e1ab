/*
 * Runs the screen for one voice or video call held by the app's call manager, from the launch
 * checks through ringing, waiting, the connected view and teardown. Static entry points build an
 * Intent and run a one-time audio-permission prompt before starting the activity. A fresh call of
 * type 1 or 6 with a servicer also gets a server call-limit check first. Once created, the
 * activity reads or starts the current Call and listens to it. On each state change it swaps
 * between a waiting fragment and a lazily built VideoCallFragment, keeps a ringtone in step with
 * the state, and drives a one-second tick for the duration text. For course calls it loads course
 * detail from the server and reloads it when the course level changes, either locally or through a
 * server notice.
 */
package cn.obvalia.talk.ui.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.user.MemberInfo;
import cn.cydevex.net.HttpTask;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.LogUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.BitmapUtil;
import cn.weldalor.service.notify.ServerNotify;
import cn.weldalor.service.notify.ServerNotifyManager;
import cn.weldalor.service.notify.ServerNotifyType;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.call.Call;
import cn.obvalia.talk.model.call.CallCourseInfo;
import cn.obvalia.talk.model.call.CallState;
import cn.obvalia.talk.model.course.ClassType;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.course.CourseBuyInfo;
import cn.obvalia.talk.model.course.CourseCategory;
import cn.obvalia.talk.model.course.CourseChannel;
import cn.obvalia.talk.model.course.CourseLevel;
import cn.obvalia.talk.model.course.CourseRecord;
import cn.obvalia.talk.model.course.category.CategoryManager;
import cn.obvalia.talk.model.course.ware.CourseWare;
import cn.obvalia.talk.model.servicer.ServicerProfile;
import cn.obvalia.talk.model.topic.Topic;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.dialog.SelectCourseLevelDialog;
import cn.obvalia.talk.ui.utils.CallUtils;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.StringUtils;
import cn.obvalia.talk.ui.utils.helper.CallLimitHelper;
import cn.obvalia.talk.ui.utils.helper.CourseTaskHelper;
import cn.obvalia.talk.ui.utils.span.SpanUtils;
import cn.obvalia.talk.ui.widget.VideoContainerForCall;
import cn.obvalia.talk.ui.widget.voice.VoicePlayer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通话界面
 */
public class CallNewActivity extends BaseActivity implements View.OnTouchListener, ServerNotifyManager.Listener, Call.CallListener, VideoContainerForCall.RemoteVideoStateListener {

    /**
     * Request code passed to SelectCourseLevelDialog; onActivityResult matches it to apply the
     * chosen level.
     */
    private static final int SELECT_COURSE_LEVEL = 1003;

    /**
     * Read from the intent only to start a new call; initData then replaces it with the current
     * call's servicer.
     */
    private ServicerProfile servicer;
    private MemberInfo user;
    private int callType;
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    private TextView networkQualityView;
    private View callBalanceView;
    private TextView balanceView;
    private TextView lastTimeView;
    private TextView availableTimeView;
    private ImageView backgroundView;
    private VideoCallFragment videoFragment;
    /**
     * Set once the low-minutes prompt has shown, so the once-a-second tick does not show it again
     * for the life of this activity.
     */
    private boolean promptShown;
    /**
     * Comes from the "Course" extra when present, else from the current call; its level id is
     * updated locally after a successful level change.
     */
    private CourseBuyInfo course;
    private Topic topic;
    /**
     * True between onPause and onResume; updateUiForState skips fragment swaps while it is set,
     * and onResume runs updateUiForState again.
     */
    private boolean paused = false;
    /**
     * Limits the audio-permission-denied dialog to once per activity instance.
     */
    private boolean permissionPromptShown;
    /**
     * Set by onRemoteExpanded and cleared by onRemoteShrunk on the servicer side; while set, the
     * right nav button opens the student's level or profile instead of course pictures.
     */
    private boolean courseLevelMode;

    /**
     * Scheduled by updateCountdown, which reposts it one second later, so the two form a
     * once-a-second loop until onDestroy removes the callback.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            // 剩余可通话时长不足时提示
            Call call = currentCall();
            // Calls of type 3 are skipped. Example: when getLeftMinutes() is 2 or less, the first
            // tick shows the limit prompt with argument 2 and sets promptShown, and later ticks
            // skip it.
            if (call != null && call.getCallType() != 3 && servicer != null) {
                boolean shouldPrompt = call.getLeftMinutes() <= 2;
                if (!promptShown && shouldPrompt) {
                    promptShown = true;
                    CallLimitHelper.showLimitPrompt(CallNewActivity.this, 2);
                }
            }
        }
    };

    /**
     * Reopens the screen for the call already in progress, keeping its call type, or type 1 when
     * there is none; with no servicer, checkPermissionAndStart skips the limit check.
     */
    public static void start(Context context) {
        Call call = AppContext.callManager().currentCall();
        int callType = 1;
        if (call != null) {
            callType = call.getCallType();
        }

        startWithCourse(context, null, callType, null);
    }

    /**
     * Topic calls use call type 6 and pass the topic id as the item id for the limit check, or 0
     * when there is no topic.
     */
    public static void startWithTopic(Context context, ServicerProfile servicer, Topic topic) {
        Intent intent = new Intent(context, CallNewActivity.class);
        if (null != servicer) {
            intent.putExtra("Servicer", servicer);
        }
        if (null != topic) {
            intent.putExtra("topic", topic);
        }

        checkPermissionAndStart(context, intent, servicer, 6, topic != null ? topic.getId() : 0L);
    }

    /**
     * The course id of buyInfo, or 0 without one, becomes the item id for the limit check.
     */
    public static void startWithCourse(Context context,
                                       ServicerProfile servicer, int callType, CourseBuyInfo buyInfo) {
        Intent intent = new Intent(context, CallNewActivity.class);
        if (null != servicer) {
            intent.putExtra("Servicer", servicer);
        }

        if (null != buyInfo) {
            intent.putExtra("Course", buyInfo);
        }
        checkPermissionAndStart(context, intent, servicer, callType, buyInfo != null ? buyInfo.getCourseId() : 0L);
    }

    private static void checkPermissionAndStart(final Context context,
                                                final Intent intent, final ServicerProfile servicer, final int callType, long itemId) {
        final String title = context.getResources().getString(R.string.call_start_prompt_title);
        final String confirm = context.getResources().getString(R.string.call_start_pormpt_confirm);

        final String authority = context.getResources().getString(R.string.call_start_pormpt_content_authority);
        final String tip = context.getString(R.string.call_start_pormpt_content_tip);
        // Builds a two-line message: the authority text is coloured main_yellow, and the tip is
        // coloured text_color_92 and sized 14dp.
        final String strTemp = authority + "\n" + tip;
        SpannableString spannable = SpanUtils.setColor(strTemp.indexOf(authority), authority.length(), strTemp, context.getResources().getColor(R.color.main_yellow));
        final CharSequence message = SpanUtils.setColorAndSize(spannable.toString().indexOf(tip), tip.length(), spannable, context.getResources().getColor(R.color.text_color_92), LocaleUtil.dpToPx(14.0f, context));

        // NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP brings back an existing
        // instance of this activity instead of stacking a second one.
        intent.putExtra("call_type", callType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The limit check runs only for a fresh call (none in progress) of type 1 or 6 with a
        // known servicer; every other case goes straight to the prompt or the launch.
        if ((callType != 6 && callType != 1) || AppContext.callManager().currentCall() != null || servicer == null) {
            // Here the authority prompt shows only for non-servicer users with under an hour of
            // total call time, when the context is an Activity and the flag is not yet stored.
            if (!AppConfig.isServicer() && !AppContext.preferences().getBoolean("audio_authority_dialog", false)
                    && context instanceof Activity && AppContext.profile().getCallSeconds() < (60 * 60)) {
                SDAlertDlg.show(title, message, (Activity) context, new SDAlertDlg.OnAlertDlgClickListener() {
                    @Override
                    public void onClick(boolean confirm) {
                        // The flag is stored whichever button is pressed, so declining also
                        // suppresses future prompts; only confirm goes on to the launch.
                        AppContext.preferences().edit().putBoolean("audio_authority_dialog", true).apply();
                        if (confirm) {
                            if (context instanceof BaseActivity) {
                                BaseActivity baseActivity = (BaseActivity) context;
                                // With a BaseActivity context the launch waits on checkPermission
                                // returning true; other contexts launch directly.
                                if (baseActivity.checkPermission(new BaseActivity.PermissionCallback() {
                                })) {
                                    launch(context, intent);
                                }
                            } else {
                                launch(context, intent);
                            }
                        }
                    }
                }).setCancelable(false).setCanceledOnTouchOutside(false).setConfirmText(confirm).setTitleGravity(1).setMessageGravity(1).setConfirmColor(R.color.main_green);
            } else if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                if (baseActivity.checkPermission(new BaseActivity.PermissionCallback() {
                })) {
                    launch(context, intent);
                }
            } else {
                launch(context, intent);
            }
        } else {
            // Asks the server whether this call may go ahead; onAllowed reports the granted
            // minutes, which travel in the "minutes" extra to startCall.
            CallLimitHelper.checkCallLimit(servicer.getId(), callType, itemId, new CallLimitHelper.Callback() {
                @Override
                public void onAllowed(final int minutes) {
                    // Same one-time prompt as above, but without the servicer-app test, and it
                    // also accepts exactly one hour of call time.
                    if (!AppContext.preferences().getBoolean("audio_authority_dialog", false) && context instanceof Activity
                            && AppContext.profile().getCallSeconds() <= (60 * 60)) {
                        SDAlertDlg.show(title, message, (Activity) context, new SDAlertDlg.OnAlertDlgClickListener() {
                            @Override
                            public void onClick(boolean confirm) {
                                // The minutes are attached before the confirm test, though they
                                // only take effect if the launch happens.
                                intent.putExtra("minutes", minutes);
                                AppContext.preferences().edit().putBoolean("audio_authority_dialog", true).apply();
                                if (confirm) {
                                    if (context instanceof BaseActivity) {
                                        BaseActivity baseActivity = (BaseActivity) context;
                                        if (baseActivity.checkPermission(new BaseActivity.PermissionCallback() {
                                        })) {
                                            launch(context, intent);
                                        }
                                    } else {
                                        launch(context, intent);
                                    }
                                }
                            }
                        }).setCancelable(false).setCanceledOnTouchOutside(false).setConfirmText(confirm).setTitleGravity(1).setMessageGravity(1).setConfirmColor(R.color.main_green);
                    } else {
                        intent.putExtra("minutes", minutes);
                        if (context instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) context;
                            if (baseActivity.checkPermission(new BaseActivity.PermissionCallback() {
                            })) {
                                launch(context, intent);
                            }
                        } else {
                            launch(context, intent);
                        }
                    }
                }

                @Override
                public void onLimited() {
                    // Shows the limit prompt with argument 3, while the in-call low-minutes prompt
                    // uses 2.
                    CallLimitHelper.showLimitPrompt(context, 3);
                }

                @Override
                public void onError(String error) {
                    ToastUtil.showLong(error);
                }
            });
        }
    }

    /**
     * Stops any VoicePlayer playback before starting the activity, so it does not overlap the call
     * audio.
     */
    private static void launch(Context context, Intent intent) {
        VoicePlayer.instance().stop();
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_call_new;
    }

    /**
     * Returns false when no call can be set up: no current call and no ServicerProfile extra,
     * startCall leaving no current call, or the call having no member.
     */
    @Override
    protected boolean initData() {
        callType = getIntent().getIntExtra("call_type", 1);
        permissionPromptShown = false;

        // Extras take priority over the call's own course and topic; the call's values fill in
        // only the fields still null below.
        if (getIntent().hasExtra("Course")) {
            course = (CourseBuyInfo) getIntent().getSerializableExtra("Course");
        } else {
            course = null;
        }
        if (getIntent().hasExtra("topic")) {
            topic = (Topic) getIntent().getSerializableExtra("topic");
        } else {
            topic = null;
        }

        // This screen starts a call only when none is in progress, passing the granted minutes (0
        // without the extra); reopening during an existing call reuses it.
        if (currentCall() == null) {
            Serializable servicerSerializable = getIntent().getSerializableExtra("Servicer");
            if (!(servicerSerializable instanceof ServicerProfile)) {
                return false;
            }
            servicer = (ServicerProfile) servicerSerializable;
            AppContext.callManager().startCall(servicer, course, topic, callType, false, getIntent().getIntExtra("minutes", 0));
            if (null == currentCall()) {
                return false;
            }
        }

        // From here on, the call rather than the intent supplies the servicer and the user.
        servicer = currentCall().getServicer();
        user = currentCall().getMember();
        if (course == null) {
            course = currentCall().getCourseBuyInfo();
        }
        if (topic == null) {
            topic = currentCall().getTopic();
        }
        if (null != user) {
            EventTracker.onEvent(this, "call", "");
            return true;
        }
        return false;
    }

    private Call currentCall() {
        return AppContext.callManager().currentCall();
    }

    @Override
    protected void getViews() {
        networkQualityView = (TextView) findViewById(R.id.tvNetworkQuality);
        callBalanceView = findViewById(R.id.vgCallBalance);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        lastTimeView = (TextView) findViewById(R.id.tvLastTime);
        availableTimeView = (TextView) findViewById(R.id.tvAvailableTime);
        backgroundView = (ImageView) findViewById(R.id.pvBackground);
    }

    /**
     * Shows the course-picture icon only when the call's course info has pictures and either there
     * is no servicer or the call is type 3; resource 0 clears the icon.
     */
    private void updateRightNavIcon() {
        Call call = currentCall();
        if (call == null) {
            return;
        }

        CallCourseInfo info = call.getCourseInfo();
        if (servicer != null) {
            if (call.getCallType() == 3) {
                if (info != null && !info.getPictures().isEmpty()) {
                    getMNavBar().setRightImageResource(R.mipmap.course_image);
                } else {
                    getMNavBar().setRightImageResource(0);
                }
            } else {
                getMNavBar().setRightImageResource(0);
            }
        } else {
            if (info != null && !info.getPictures().isEmpty()) {
                getMNavBar().setRightImageResource(R.mipmap.course_image);
            } else {
                getMNavBar().setRightImageResource(0);
            }
        }
    }

    /**
     * Sets up the static view, then the title. A type 3 call with a course gets its title later
     * from loadCourseDetail, a type 6 call with a topic shows the topic title, and otherwise the
     * member's name is shown.
     */
    @Override
    protected void initViews() {
        Call call = currentCall();

        backgroundView.setImageDrawable(BitmapUtil.loadDrawable(this, R.mipmap.direct_broadcasting_player_bg));
        callBalanceView.setVisibility(View.GONE);
        updateRightNavIcon();
        // Starts or stops the ringtone to match the state the call is in when the screen opens.
        refreshRingtone();
        getMNavBar().setLeftTextColor(getResources().getColor(R.color.white));

        if (call != null && call.getCallType() == 3 && course != null) {
            loadCourseDetail(false);
            getMNavBar().setBackViewVisible(true);
        } else if (call != null && call.getCallType() == 6 && topic != null) {
            getMNavBar().setLeftText(topic.getTitle());
        } else {
            getMNavBar().setLeftText(user.getName());
        }
    }

    /**
     * Fetches course detail for the current course and, on success, stores it on the course and
     * the call. notifyFragment is false for the first load from initViews and true for reloads
     * after a level change, where the video fragment is told to refresh its course info.
     */
    private void loadCourseDetail(final boolean notifyFragment) {
        CourseTaskHelper.queryCourseDetail(this, course.getCourseId(), CourseChannel.kAppLogic, course.getOwnerId(), new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask taskInfo) {
                if (taskInfo.result.success) {
                    JSONObject courseContent = taskInfo.result.data.optJSONObject("");
                    JSONObject courseExtra = taskInfo.result.data.optJSONObject("");
                    Course detail = new Course().parse(courseContent.optJSONObject("info"));
                    LogUtil.log("array = " + courseContent.optJSONObject("info").optJSONArray("pictures"));
                    // The owner is parsed from the first entry of the users array.
                    detail.setOwner(new MemberInfo().parse(courseExtra.optJSONArray("users").optJSONObject(0)));
                    CategoryManager.instance().add(new CourseCategory().parse(courseContent.optJSONObject("category")));
                    detail.setBuyInfo(new CourseBuyInfo().parse(courseContent.optJSONObject("buyinfo")));

                    course.setCourse(detail);
                    Call call = currentCall();
                    // Record, coursewares and course extra are stored on the call's CallCourseInfo
                    // only when the call has one.
                    if (call != null && call.getCourseInfo() != null) {
                        CallCourseInfo callInfo = call.getCourseInfo();
                        callInfo.setRecord(new CourseRecord().parse(courseExtra.optJSONObject("recordinfo")));
                        callInfo.setCoursewares(parseCoursewares(courseExtra.optJSONArray("coursewareinfos")));
                        if (course.getCourse() != null) {
                            callInfo.setCourseExtra(course.getCourse().getExtra());
                        }
                    }

                    if (course.getCourse() != null) {
                        getMNavBar().setLeftText(course.getCourse().getTitle());
                    }

                    // The nav icon is re-evaluated after the call's course info has been updated.
                    updateRightNavIcon();

                    if (videoFragment != null) {
                        videoFragment.setCourseId(course.getCourseId());
                        if (notifyFragment) {
                            videoFragment.refreshCourseInfo();
                        }
                    }

                    updateLearnedText(detail);
                }
            }
        });
    }

    /**
     * Returns null, not an empty list, for a null or empty array; each element becomes one
     * CourseWare, in order.
     */
    private ArrayList<CourseWare> parseCoursewares(JSONArray waresArray) {
        if (null == waresArray || 0 == waresArray.length()) {
            return null;
        }
        ArrayList<CourseWare> wares = new ArrayList<>();
        for (int i = 0; i < waresArray.length(); ++i) {
            JSONObject ware = waresArray.optJSONObject(i);
            wares.add(new CourseWare().parse(ware));
        }
        return wares;
    }

    /**
     * Builds the progress line. Official classes get a level-name prefix when the level id is
     * non-zero, then the trial label when the buy type is 1, else the learned count. Example: a
     * total of 10 with 3 left gives 7 learned. Other classes show learned over total, here 7 and
     * 10.
     */
    private void updateLearnedText(Course course) {
        if (course.getClassType() == ClassType.kOfficial) {
            String learnedStr = "";
            if (course.getClassType() == ClassType.kOfficial && this.course.getLevelId() != 0) {
                learnedStr = course.getLevel(this.course.getLevelId()).getName() + " ";
            }
            if (course.getClassType() == ClassType.kOfficial && this.course.getBuyType() == 1) {
                learnedStr += getString(R.string.official_course_trail);
            } else {
                learnedStr += getString(R.string.buy_course_learned, this.course.getTotalCount() - this.course.getLeftCount());
            }
            lastTimeView.setText(learnedStr);
        } else {
            lastTimeView.setText(getString(R.string.buy_course_learned, this.course.getTotalCount() - this.course.getLeftCount()) + "/" + getString(R.string.buy_course_total, this.course.getTotalCount()));
        }
    }

    @Override
    protected void registerListeners() {
        // Both registrations here are undone in onDestroy; the call listener is added only if a
        // call exists now.
        ServerNotifyManager.instance().register(ServerNotifyType.kOfficialCourseLevelUpdate, this);
        callBalanceView.setOnTouchListener(this);
        if (currentCall() != null) {
            currentCall().addCallListener(this);
        }
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The screen is kept on only while the activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Catches up on state changes missed while paused, including a fragment swap that was held
        // back.
        updateUiForState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Teardown order: stop server notices, detach from the call and notify it, release the
     * ringtone and vibration, then cancel the pending tick so it does not run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServerNotifyManager.instance().unregister(ServerNotifyType.kOfficialCourseLevelUpdate, this);
        Call call = currentCall();
        if (call != null) {
            call.removeCallListener(this);
            call.onActivityDestroyed();
            call.releaseIfEnded();
        }
        stopRingtone();
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onBackPressed() {
        Call call = currentCall();
        // Back does nothing without a call or while an incoming call is ringing; otherwise leaving
        // needs confirmation in a dialog.
        if (call == null || CallState.kReceivedCall == call.getState()) return;

        SDAlertDlg.show(getString(R.string.call_activity_backward_title),
                getString(R.string.call_activity_backward_tip), this, new SDAlertDlg.OnAlertDlgClickListener() {
                    @Override
                    public void onClick(boolean confirm) {
                        if (confirm) {
                            CallNewActivity.super.onBackPressed();
                        }
                    }
                });
    }

    /**
     * Creates the looping ring-stream player only if none exists, so repeated refreshes neither
     * restart nor stack the sound.
     */
    private void startRingtone() {
        if (null == mediaPlayer) {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.ring_1);
            if (null != afd) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mediaPlayer.setLooping(true);
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();

                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    Call call = currentCall();
                    // Vibration goes with the ring only for an incoming call, not while waiting
                    // for the other side to answer.
                    if (null != call && CallState.kReceivedCall == call.getState()) {
                        LocaleUtil.vibrate(new long[]{}, 0, this);
                    }
                    EventTracker.onEvent(this, "call", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    EventTracker.onEvent(this, "call", e.getClass().getSimpleName() + e.getMessage());
                }
            }
        }
    }

    /**
     * Nulling the field lets startRingtone build a fresh player next time.
     */
    private void stopRingtone() {
        if (mediaPlayer != null) {
            LocaleUtil.cancelVibrate(this);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Rings only in the two unanswered states: waiting for the other side to answer, or an
     * incoming call not yet taken.
     */
    private void refreshRingtone() {
        Call call = currentCall();
        if (call != null && (CallState.kWaitingCallAnswer == call.getState()
                || CallState.kReceivedCall == call.getState())) {
            startRingtone();
        } else {
            stopRingtone();
        }
    }

    private void hideBackButton() {
        getMNavBar().setBackViewVisible(false);
    }

    /**
     * Puts a WaitingFragment for the user into the container unless one is already there, so
     * repeated state callbacks do not rebuild it.
     */
    private void showWaitingFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        if (!(fragment instanceof WaitingFragment)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.b(R.id.flFragmentContainer, WaitingFragment.newInstance(user));
            transaction.b();
        }
    }

    /**
     * Maps the call state to the back button and the fragment. Back is hidden first as the
     * default; the sending, waiting, connecting, reconnecting and connected states show it, while
     * a received call keeps it hidden. Any other state leaves the current fragment as it is.
     */
    private void updateUiForState() {
        Call call = currentCall();
        hideBackButton();

        if (call != null) {
            switch (call.getState()) {
                case kSendingCall:
                case kWaitingCallAnswer: {
                    getMNavBar().setBackViewVisible(true);
                    showWaitingFragment();
                    break;
                }
                case kConnecting:
                case kReconnecting: {
                    getMNavBar().setBackViewVisible(true);
                    break;
                }
                case kReceivedCall: {
                    getMNavBar().setBackViewVisible(false);
                    showWaitingFragment();
                    break;
                }
                case kConnected: {
                    // The video fragment is created once per activity and reused each time the
                    // call is back in the connected state.
                    if (videoFragment == null) {
                        videoFragment = VideoCallFragment.newInstance(user, servicer);
                        videoFragment.setRemoteVideoStateListener(this);
                    }
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
                    // The swap is skipped while paused; onResume calls this method again to carry
                    // it out.
                    if (!(fragment instanceof VideoCallFragment) && !paused) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        videoFragment.setCourseId(course != null ? course.getCourseId() : 0L);
                        transaction.b(R.id.flFragmentContainer, videoFragment);
                        transaction.b();
                    }
                    getMNavBar().setBackViewVisible(true);
                    break;
                }
                default:
                    break;
            }
            // Entering the connected state starts the one-second tick; updateCountdown keeps it
            // going.
            if (CallState.kConnected == call.getState()) {
                updateCountdown();
            }
        }
    }

    /**
     * The text defaults to elapsed call time, or is empty with no call. For type 3 course calls it
     * flags a countdown once the lesson has two minutes or less left. Example: 1500 lesson seconds
     * with 1400 elapsed leaves 100, so the flag is set and the text replaced.
     */
    private void updateCountdown() {
        Call call = currentCall();
        String str = call == null ? "" : StringUtils.formatDuration(call.getDurationSeconds());
        boolean officalCountDown = false;

        if (call != null && call.getCallType() == 3 && course != null) {
            int officalLeftSeconds = course.getLessonSeconds() - call.getDurationSeconds();
            if (officalLeftSeconds <= 2 * 60) {
                officalCountDown = true;
                str = StringUtils.formatDuration(course.getLeftCount() * 60 - call.getDurationSeconds());
            }
        }

        if (videoFragment != null) {
            videoFragment.setTimeText(str, officalCountDown);
        }
        // Removing before posting keeps a single pending tick, even though both updateUiForState
        // and the tick itself call this method.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * Shows the balance panel; the "##0.00" pattern gives two decimals, so 7 becomes "7.00".
     */
    private void showAvailableTime() {
        callBalanceView.setVisibility(View.VISIBLE);
        DecimalFormat df = new DecimalFormat("##0.00");
        balanceView.setText("" + df.format(calculateBalance()));
        availableTimeView.setText(getString(R.string.call_activity_available_time_format, calculateAvailableMinutes()));
    }

    /**
     * Estimates the remaining balance as the profile balance minus whole elapsed minutes times the
     * servicer's price, floored at 0. Example: a balance of 10.0 with 150 s elapsed counts 2
     * minutes, and at a price of 1.5 this leaves 7.0. Without a call the raw balance is returned.
     */
    private double calculateBalance() {
        Call call = currentCall();

        if (call != null) {
            return Math.max(AppContext.profile().getBalance() - (call.getDurationSeconds() / 60) * servicer.getPrice(), 0.0);
        } else {
            return AppContext.profile().getBalance();
        }
    }

    /**
     * Whole minutes the balance can buy: 7.0 / 1.5 truncates to 4; the result is 0 when the price
     * is zero or less.
     */
    private int calculateAvailableMinutes() {
        return servicer.getPrice() > 0.0 ? (int) (calculateBalance() / servicer.getPrice()) : 0;
    }

    @Override
    public void onCallStateChanged() {
        Call call = currentCall();
        // A closed call finishes the screen; any other change resyncs the ringtone and the UI.
        if (null != call && CallState.kClosed == call.getState()) {
            finish();
        } else {
            refreshRingtone();
            updateUiForState();
        }
    }

    @Override
    public void onCallError(int errCode, String errMsg, int errCate) {
        // All three error fields are logged, but the user sees only the message.
        LogUtil.log("errCode: " + errCode + ", errMsg: " + errMsg + ", errCate: " + errCate);
        ToastUtil.show(errMsg);
    }

    @Override
    public void onCallEnded() {

    }

    @Override
    public void onNetworkQualityChanged(Call.NetworkQuality quality) {
        // Down, Poor, Bad and VeryBad show an unstable-network warning in Chinese or English by
        // locale; every other value clears the text.
        switch (quality) {
            case kQualityDown:
            case kQualityPoor:
            case kQualityBad:
            case kQualityVeryBad: {
                networkQualityView.setText(LocaleUtil.isChinese() ? "您的网络不太稳定，可能会影响通话" : "Your network is unstable");
                break;
            }
            case kQualityGood:
            case kQualityExcellent: {
                networkQualityView.setText("");
                break;
            }
            default: {
                networkQualityView.setText("");
                break;
            }
        }
    }

    /**
     * In courseLevelMode the button opens the level dialog with the current level preselected when
     * the course has levels, else the member's profile. Otherwise a type 3 call with course info
     * opens the picture viewer at the current index. A non-type-3 call with a servicer opens the
     * balance panel.
     */
    @Override
    protected void onNavBarRightViewClick() {
        Call call = currentCall();
        if (courseLevelMode) {
            EventTracker.onEvent(this, "call", "学生信息按钮点击");
            if (null != call && call.getCourseBuyInfo() != null && call.getCourseBuyInfo().getCourse() != null && !call.getCourseBuyInfo().getCourse().getLevels().isEmpty()) {
                SelectCourseLevelDialog.show(call.getMember(), call.getCourseBuyInfo().getCourse().getLevels(),
                        call.getCourseBuyInfo().getCourse().getLevel(call.getCourseBuyInfo().getLevelId()), this, SELECT_COURSE_LEVEL, null);
            } else if (call != null) {
                CallUtils.showMemberProfile(this, call.getMember());
            }
            return;
        }

        if (call != null) {
            CallCourseInfo info = call.getCourseInfo();
            if (servicer == null) {
                if (call.getCallType() == 3 && info != null) {
                    trackCoursePictureClick();
                    ShowCoursePictureActivity.open(this, info.getPictures(), info.getCurrentIndex());
                }
            } else if (call.getCallType() == 3 && info != null) {
                trackCoursePictureClick();
                ShowCoursePictureActivity.open(this, info.getPictures(), info.getCurrentIndex());
            } else {
                showAvailableTime();
                EventTracker.onEvent(this, "call", "");
            }
        }
    }

    private void trackCoursePictureClick() {
        EventTracker.onEvent(this, "call", "");
    }

    /**
     * A server notice of an official course level change reloads the course detail and refreshes
     * the fragment.
     */
    @Override
    public void onServerEvent(int event, ServerNotify responseCpp) {
        if (event == ServerNotifyType.kOfficialCourseLevelUpdate.value()) {
            loadCourseDetail(true);
        }
    }

    @Override
    public void onEventMainThread(EventMessage message) {
        super.onEventMainThread(message);
        Call call = currentCall();
        // The notice shows at most once, and only when the denial is reported within the first 60
        // seconds of the call.
        if (message.getType() == Call.Event.kAudioRecordPermissionDenied
                && !permissionPromptShown && call != null && call.getDurationSeconds() < 60) {
            permissionPromptShown = true;
            SDAlertDlg.show(getString(R.string.call_audio_permission_prompt_title),
                    getString(R.string.call_audio_permission_prompt),
                    this, new SDAlertDlg.OnAlertDlgClickListener() {
                        @Override
                        public void onClick(boolean confirm) {
                        }
                    }).setCancelable(false).setCanceledOnTouchOutside(false).setConfirmText(getString(R.string.dialog_button_i_see)).setConfirmColor(R.color.main_green);
        }
    }

    /**
     * Every result goes to the video fragment first. A confirmed level pick is then sent to the
     * server, and only after the server accepts it is the local level id updated and the detail
     * reloaded with a fragment refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (videoFragment != null) {
            videoFragment.handleActivityResult(requestCode, resultCode, data);
        }

        if (Activity.RESULT_OK == resultCode) {
            Call call = currentCall();
            if (null != call && SELECT_COURSE_LEVEL == requestCode && null != data) {
                final CourseBuyInfo buyInfo = call.getCourseBuyInfo();
                final CourseLevel level = (CourseLevel) data.getSerializableExtra("selected_level");
                CourseTaskHelper.updateCourseLevel(buyInfo.getOwnerId(), buyInfo.getCourseId(), buyInfo.getBuyType(), buyInfo.getCourse().getClassType(), level, AppContext.account().getUserId(), call.getMember().getId()
                        , new HttpTask.Listener() {
                            @Override
                            public void onTaskFinish(HttpTask taskInfo) {
                                if (taskInfo.result.success) {
                                    course.setLevelId(level.getId());
                                    loadCourseDetail(true);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onKeyboardStateChange(boolean show) {
        if (videoFragment != null) {
            videoFragment.onKeyboardStateChange(show);
        }
    }

    /**
     * A touch on the balance panel hides it and consumes the event; once the panel is hidden,
     * touches pass through.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (callBalanceView.getVisibility() == View.VISIBLE) {
            callBalanceView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Servicer side only: when the remote view shrinks, the course-picture button comes back and
     * level mode ends if the call has pictures; without pictures the icon is just cleared.
     */
    @Override
    public void onRemoteShrunk() {
        if (AppConfig.isServicer()) {
            Call call = currentCall();
            if (null == call) {
                return;
            }

            CallCourseInfo info = call.getCourseInfo();
            if (info == null || info.getPictures().isEmpty()) {
                getMNavBar().setRightImageResource(0);
                return;
            }

            courseLevelMode = false;
            getMNavBar().setRightImageResource(R.mipmap.course_image);
        }
    }

    /**
     * Servicer side only: the expanded remote view turns the right button into the student-profile
     * button handled by onNavBarRightViewClick.
     */
    @Override
    public void onRemoteExpanded() {
        if (AppConfig.isServicer()) {
            courseLevelMode = true;
            getMNavBar().setRightImageResource(R.drawable.customer_profile_small);
        }
    }
}
