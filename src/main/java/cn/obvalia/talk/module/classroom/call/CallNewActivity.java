/*
 * Shows a call with a servicer on top of the single session held by the call manager. The static
 * entry points build an intent. For call types 1, 6 and 7 with a known owner and no running call,
 * they first ask the server through CallService.requestCall. Otherwise they show a one-time
 * authority dialog, or skip it, then request audio and camera permissions before launching. On
 * launch, initData reuses the current session or creates one from the intent extras, and
 * registerListeners subscribes the activity to it. Each state change goes through
 * onCallStateChanged to updateRing and updateCallUi, which switch between the waiting fragment and
 * the call fragment. While connected, a one-second timer refreshes the call time and raises
 * recharge or low-balance dialogs; course calls (type 3) also load course details into the nav bar
 * and the session's course record.
 */
package cn.obvalia.talk.module.classroom.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.call.service.api.CallService;
import cn.obvalia.talk.module.classroom.call.service.api.CallServiceCallback;
import cn.obvalia.talk.module.classroom.call.session.CallSession;
import cn.obvalia.talk.module.classroom.call.widget.VideoContainerForCall;
import cn.obvalia.talk.module.classroom.dialog.RechargeDialog;
import cn.obvalia.talk.module.classroom.dialog.SelectCourseLevelDialog;
import cn.obvalia.talk.module.course.api.CourseApi;
import cn.obvalia.talk.module.course.data.CourseInfo;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.CourseBuyInfo;
import cn.obvalia.talk.module.course.model.CourseCategory;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseLevel;
import cn.obvalia.talk.module.course.model.CourseModel;
import cn.obvalia.talk.module.course.model.CoursePictureRecord;
import cn.obvalia.talk.module.course.model.cache.CourseCache;
import cn.obvalia.talk.module.topic.model.Topic;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.common.PermissionRequester;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;

import com.obvalia.utils.DeviceUtil;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.TimeFormatter;
import com.obvalia.utils.toast.ToastUtil;

import common.base.utils.res.ResourceUtil;
import common.event.bus.core.Event;
import common.event.bus.core.EventManager;
import common.event.bus.core.EventType;
import common.talk.app.ColorRes;
import common.talk.app.DrawableRes;
import common.talk.app.IdRes;
import common.talk.app.LayoutRes;
import common.talk.app.MipmapRes;
import common.talk.app.RawRes;
import common.talk.app.StringRes;
import common.talk.app.module.call.model.CallCourseRecord;
import common.talk.app.module.call.model.CallState;
import common.talk.app.module.course.api.CourseLevelRequest;
import common.talk.app.utils.route.CourseNavigator;
import common.talk.app.utils.stat.EventTracker;

import base.account.profile.MemberInfo;
import base.account.servicer.model.rating.RatingOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods fetch the session again through currentSession() instead of caching it, and return
 * early when it is null, because the session can be gone by the time a callback arrives.
 */
public class CallNewActivity extends BaseActivity implements CallSession.CallSessionListener,
        View.OnTouchListener,
        VideoContainerForCall.RemoteVideoStateListener,
        EventManager.EventListener {

    /**
     * The other party of the call. It is taken from the "Servicer" extra only when initData
     * creates a session, then replaced by the session's value. Several branches treat null as a
     * separate case: the nav icon, the timer warnings and the right-button click.
     */
    private RatingOwner servicer;
    /**
     * Taken from the session in initData, which fails when it is null; it is handed to both the
     * waiting fragment and the call fragment.
     */
    private MemberInfo memberInfo;

    /**
     * Built on the thread that constructs the activity, so the timeUpdater ticks run on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * True between onPause and onResume. updateCallUi does not swap in the call fragment while
     * this is set, and onResume runs updateCallUi again so the swap happens on return.
     */
    private boolean paused = false;
    /**
     * Created on the first kConnected update and reused afterwards. Activity results and keyboard
     * changes are also forwarded to it.
     */
    private CallFragment callFragment;
    /**
     * playRing builds a player only while this is null, so repeated state updates never stack
     * players; stopRing releases it and clears the field.
     */
    private MediaPlayer ringPlayer;
    private TextView networkQualityText;

    private TextView lastTimeText;
    private View balanceView;
    private TextView balanceText;
    private TextView availableTimeText;
    /**
     * Recomputed in initData as call type 7. It selects the recharge dialog instead of the limit
     * dialog in timeUpdater, and decides whether the waiting fragment gets the intent's minutes.
     */
    private boolean freeTalk = true;
    /**
     * One-shot flag so the free-talk recharge dialog appears at most once per activity instance.
     */
    private boolean rechargeShown = false;
    private ImageView backgroundView;

    //是否提示用户开启录音权限
    private boolean permissionPromptShown;

    /**
     * Comes from the "topic" extra, or from the session when the intent has none; it supplies the
     * title for type 6 calls.
     */
    private Topic topic;

    // 是否已经提示用户余额不足
    private boolean lowBalanceWarned;

    /**
     * Vibration is started only inside playRing after the player exists, so tying the vibration
     * stop to the player covers both.
     */
    private void stopRing() {
        if (ringPlayer != null) {
            DeviceUtil.stopVibrate(this);
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * For an Activity context, asks for RECORD_AUDIO and CAMERA and launches only when granted; a
     * denial launches nothing. A non-Activity context cannot host the request, so it launches
     * directly, relying on the NEW_TASK flag set in showCallPrompt. Both paths stop the shared
     * voice player before starting the call.
     */
    private static void checkPermissionAndStart(final Context context, final Intent intent) {
        if (context instanceof Activity) {
            PermissionRequester.Companion.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            }, granted -> {
                if (granted) {
                    VoicePlayer.getInstance().stop();
                    context.startActivity(intent);
                }

                // The callback is a Kotlin lambda reached through the Companion, so Java must
                // return a value, and null stands in for Unit.
                return null;
            }, null);
        } else {
            VoicePlayer.getInstance().stop();
            context.startActivity(intent);
        }
    }

    private CallSession currentSession() {
        return AppInstances.getCallManager().getCurrentSession();
    }

    /**
     * Deducts what the running call has cost so far from the wallet: duration in seconds times
     * price per minute over 60. Example: balance 10.00, price 2, 90 s elapsed gives 10 - 90*2/60 =
     * 7.00. The result is floored at 0. With no session the wallet balance is returned unchanged.
     */
    private double balance() {
        CallSession session = currentSession();
        if (session == null) {
            return AppInstances.getWallet().getBalance();
        } else {
            return Math.max(AppInstances.getWallet().getBalance() -
                    session.getDuration() * servicer.getPrice() / 60.0, 0.0);
        }
    }

    /**
     * Whole minutes left at the current price, truncated by the int cast: 7.00 / 2 = 3.5 becomes
     * 3. A price of zero or less yields 0 instead of dividing.
     */
    private int availableMinutes() {
        if (servicer.getPrice() > 0) {
            return (int) (balance() / servicer.getPrice());
        } else {
            return 0;
        }
    }

    /**
     * Shows the course-picture icon when the course record has pictures and either there is no
     * servicer or the call type is 3; every other case clears the icon with 0. With no session the
     * icon is left as it is.
     */
    private void updateRightIcon() {
        CallSession session = currentSession();
        if (session == null) return;
        CallCourseRecord record = session.getCourseRecord();
        if (servicer != null) {
            if (session.getCallType() == 3) {
                if (null != record && !record.getPictures().isEmpty()) {
                    if (getMNavBar() != null) {
                        getMNavBar().setRightImageResource(MipmapRes.course_image);
                    }
                } else {
                    if (getMNavBar() != null) {
                        getMNavBar().setRightImageResource(0);
                    }
                }
            } else {
                if (getMNavBar() != null) {
                    getMNavBar().setRightImageResource(0);
                }
            }
        } else {
            if (null != record && !record.getPictures().isEmpty()) {
                if (getMNavBar() != null) {
                    getMNavBar().setRightImageResource(MipmapRes.course_image);
                }
            } else {
                if (getMNavBar() != null) {
                    getMNavBar().setRightImageResource(0);
                }
            }
        }
    }

    /**
     * Records the tap on the shared picture whiteboard under the "call" statistics category.
     */
    private void trackShareClick() {
        EventTracker.track(this, "call",
                "点击分享图片白板");
    }

    /**
     * Reopens the screen for the running call. The owner is null, so showCallPrompt never contacts
     * the server. When no session exists, the type falls back to 1 and initData then fails for
     * lack of a "Servicer" extra.
     */
    public static void start(final Context context) {
        CallSession session = AppInstances.getCallManager().getCurrentSession();
        startCall(context, null, session == null ? 1 : session.getCallType(), null);
    }

    /**
     * The "Servicer" and "Course" extras are read back in initData. The request id sent to the
     * server is the course id, or 0 without buy info.
     */
    public static void startCall(final Context context, RatingOwner owner, int type,
                                 CourseBuyInfo courseBuyInfo) {
        Intent intent = new Intent(context, CallNewActivity.class);

        if (null != owner) {
            intent.putExtra("Servicer", owner);
        }
        if (null != courseBuyInfo) {
            intent.putExtra("Course", courseBuyInfo);
        }

        showCallPrompt(context, intent, owner, type, courseBuyInfo != null ?
                courseBuyInfo.getCourseId() : 0);
    }

    /**
     * Topic calls are always type 6, and the topic id serves as the request id, or 0 without a
     * topic.
     */
    public static void startTopicCall(final Context context, RatingOwner owner, Topic topic) {
        Intent intent = new Intent(context, CallNewActivity.class);

        if (null != owner) {
            intent.putExtra("Servicer", owner);
        }
        if (null != topic) {
            intent.putExtra("topic", topic);
        }

        showCallPrompt(context, intent, owner, 6, topic != null ?
                topic.getId() : 0);
    }

    /**
     * Returns null rather than an empty list for a null or empty array. Otherwise it parses one
     * CourseInfo per element, in array order.
     */
    private ArrayList<CourseInfo> parseCourseInfos(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }

        ArrayList<CourseInfo> ret = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CourseInfo info = new CourseInfo();
            info.parse(array.optJSONObject(i));
            ret.add(info);
        }

        return ret;
    }

    private void hideBackButton() {
        if (getMNavBar() != null) {
            getMNavBar().setBackViewVisible(false);
        }
    }

    /**
     * For official courses the text is an optional level-name prefix followed by either the trial
     * label (buy type 1) or the learned count. Other courses show "learned/total". Example: total
     * 10 and left 4 give learned 6 and total 10. It reads the buyInfo field, so it must be
     * non-null.
     */
    private void updateLastTime(CourseModel infoModel) {
        if (infoModel.getCategory() == CourseCategory.kOfficial) {
            String courseName = "";
            if (infoModel.getCategory() == CourseCategory.kOfficial && buyInfo.getLevelId() != 0) {
                courseName = infoModel.getLevel(buyInfo.getLevelId()).getName() + " ";
            }

            String text;
            if (infoModel.getCategory() == CourseCategory.kOfficial && buyInfo.getType() == 1) {
                text = courseName + getString(StringRes.official_course_trail);
            } else {
                text = courseName +
                        getString(StringRes.buy_course_learned,
                                buyInfo.getTotalCount() - buyInfo.getLeftCount());
            }

            lastTimeText.setText(text);
        } else {
            lastTimeText.setText(String.format(Locale.getDefault(), "%s/%s",
                    getString(StringRes.buy_course_learned, buyInfo.getTotalCount() - buyInfo.getLeftCount()),
                    getString(StringRes.buy_course_total, buyInfo.getTotalCount())));
        }
    }

    /**
     * Replaces the container only when it does not already hold a WaitingFragment, so repeated
     * pre-connection state updates don't rebuild it.
     */
    private void showWaitingFragment() {
        Fragment fragment = getSupportFragmentManager().W(IdRes
                .flFragmentContainer);
        if (!(fragment instanceof WaitingFragment)) {
            FragmentTransaction transaction = getSupportFragmentManager().i();

            // Free-talk calls pass the minutes granted by the server's onSuccess; every other call
            // passes -1.
            int minutes = freeTalk ? getIntent().getIntExtra("minutes", 0) : -1;

            transaction.o(IdRes.flFragmentContainer,
                    WaitingFragment.newInstance(memberInfo, minutes));
            transaction.i();
        }
    }

    /**
     * Shows the remaining balance with two decimals behind a yuan sign, and the available whole
     * minutes. onTouch hides the panel again.
     */
    private void showBalance() {
        balanceView.setVisibility(View.VISIBLE);
        balanceText.setText(String.format(Locale.getDefault(),"￥%.2f", balance()));
        availableTimeText.setText(getString(
                StringRes.call_activity_available_time_format,
                availableMinutes()));
    }

    /**
     * Builds a two-part message: the authority text colored yellow, then the tip in grey at 14 dp.
     * The rest of the method decides whether the server must approve the call before the dialog or
     * permission step.
     */
    private static void showCallPrompt(final Context context, final Intent intent,
                                       RatingOwner owner, final int type, long id) {
        final String title = context.getResources().getString(StringRes.call_start_prompt_title);
        final String confirmText = context.getResources()
                .getString(StringRes.call_start_pormpt_confirm);

        String value = context.getResources().getString(StringRes
                .call_start_pormpt_content_authority);
        String value2 = context.getString(StringRes.call_start_pormpt_content_tip);
        String text = value + "\n" + value2;
        // The span start comes from indexOf on the joined text, so the authority part starts at 0
        // and the tip starts after the newline.
        SpannableString content = SpanStyler.colorSpan(text.indexOf(value), value.length(),
                text, context.getResources().getColor(ColorRes.main_yellow));
        final CharSequence msg = SpanStyler.colorSizeSpan(
                content.toString().indexOf(value2), value2.length(),
                content, context.getResources().getColor(ColorRes.text_color_92),
                DeviceUtil.dpToPx(14.0F, context));

        // initData reads "call_type" with default 1. NEW_TASK lets a non-Activity context start
        // the screen, and CLEAR_TOP removes activities stacked above an existing instance.
        intent.putExtra("call_type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Because && binds tighter than ||, the local path is taken unless the type is 6, 1 or 7
        // with no running session and a non-null owner. Only that combination asks the server
        // first.
        if (type != 6 && type != 1 && type != 7 ||
                AppInstances.getCallManager().getCurrentSession() != null ||
                owner == null) {
            // The authority dialog is skipped in the servicer app, once it has been answered
            // before, for non-Activity contexts (the dialog needs an Activity), or once the
            // wallet's call seconds reach 3600, one hour.
            if (BaseApp.isServicer() ||
                    AppInstances.getPreferences().getBoolean("audio_authority_dialog", false) ||
                    !(context instanceof Activity) ||
                    AppInstances.getWallet().getCallSeconds() >= 3600) {
                checkPermissionAndStart(context, intent);
            } else {
                AlertDialogUtil util = AlertDialogUtil.show(title, msg, (Activity) context, isPositiveBtn -> {
                    // The flag is saved whichever button is pressed, so the dialog is shown at
                    // most once; only the positive button goes on to the permission request.
                    AppInstances.getPreferences().edit().putBoolean("audio_authority_dialog", true).apply();
                    if (isPositiveBtn) {
                        checkPermissionAndStart(context, intent);
                    }
                });

                if (util != null) {
                    util.setCancelable(false);
                    util.setDismissOnTouchOutside(false);
                    util.setConfirmText(confirmText);
                    util.setTitleGravity(1);
                    util.setMessageGravity(1);
                    util.setConfirmColor(ColorRes.main_green);
                }
            }
        } else {
            // Asks the server whether this owner can be called for the given type and course or
            // topic id. Only onSuccess continues toward launching.
            CallService.requestCall(owner.getId(), type, id, new CallServiceCallback() {
                @Override
                public void onError(@NonNull String errmsg) {
                    ToastUtil.show(errmsg);
                }

                @Override
                public void onSuccess(int minutes) {
                    if (AppInstances.getPreferences().getBoolean("audio_authority_dialog", false) ||
                            !(context instanceof Activity) ||
                            AppInstances.getWallet().getCallSeconds() >= 3600) {
                        // The granted minutes travel in the intent and are read by createSession
                        // in initData and by showWaitingFragment.
                        intent.putExtra("minutes", minutes);
                        checkPermissionAndStart(context, intent);
                    } else {
                        AlertDialogUtil dialog = AlertDialogUtil.show(title, msg, (Activity) context,
                                isPositiveBtn -> {
                                    // The minutes are stored before the button check, but the
                                    // launch still happens only on the positive button.
                                    intent.putExtra("minutes", minutes);
                                    AppInstances.getPreferences().edit()
                                            .putBoolean("audio_authority_dialog", true).apply();
                                    if (isPositiveBtn) {
                                        checkPermissionAndStart(context, intent);
                                    }
                                });

                        if (dialog != null) {
                            dialog.setCancelable(false);
                            dialog.setDismissOnTouchOutside(false);
                            dialog.setConfirmText(confirmText);
                            dialog.setTitleGravity(1);
                            dialog.setMessageGravity(1);
                            dialog.setConfirmColor(ColorRes.main_green);
                        }
                    }
                }

                @Override
                public void onRejected() {
                    // A rejection shows the limit dialog instead of launching the call.
                    CallService.showLimitDialog(context, 3);
                }
            });
        }
    }

    /**
     * Loops the raw ring resource on the ring stream. Vibration is added only for an incoming call
     * (kReceivedCall), so an outgoing wait only rings. Failures are caught and sent to the tracker
     * with the exception class and message. Because ringPlayer is already assigned by then, later
     * calls do not retry until stopRing clears it.
     */
    private void playRing() {
        if (ringPlayer == null) {
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(RawRes.ring_1);

            if (fileDescriptor == null) {
                return;
            }

            ringPlayer = new MediaPlayer();
            ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringPlayer.setLooping(true);

            try {
                ringPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                // The descriptor can be closed once setDataSource has returned, which is why it is
                // closed before prepare.
                fileDescriptor.close();

                ringPlayer.prepare();
                ringPlayer.start();

                CallSession session = currentSession();
                if (session != null &&
                        CallState.kReceivedCall == session.getState()) {
                    DeviceUtil.vibrate(new long[]{800, 800}, 0, this);
                }

                EventTracker.track(this, "call", "响铃成功");
            } catch (Exception e) {
                e.printStackTrace();
                EventTracker.track(this, "call",
                        "响铃失败" + e.getClass().getSimpleName() + e.getMessage());
            }
        }
    }

    /**
     * updateTimer runs first and reschedules the next tick, so the timer keeps running even when
     * the checks below return early. Warnings apply only to non-course calls with a servicer. Free
     * talk shows the recharge dialog once at 1 remaining minute or less; paid calls show the limit
     * dialog once at 2 or less.
     */
    private Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            updateTimer();

            CallSession session = currentSession();
            if (session == null) {
                return;
            }
            if (session.getCallType() == 3 ||
                    servicer == null) {
                return;
            }

            if (freeTalk) {
                boolean needShowRechargeDlg = session.getRemainingMinutes() <= 1;
                if (!rechargeShown && needShowRechargeDlg) {
                    rechargeShown = true;
                    EventTracker.track(CallNewActivity.this,
                            "new_free_talk_event", "通话页面_活动-通话页面充值弹窗");
                    RechargeDialog.show(CallNewActivity.this);
                }
            } else {
                boolean needRecharge = session.getRemainingMinutes() <= 2;
                if (!lowBalanceWarned && needRecharge) {
                    lowBalanceWarned = true;
                    CallService.showLimitDialog(CallNewActivity.this, 2);
                }
            }
        }
    };

    /**
     * Normally shows the elapsed duration. For type 3 calls it switches to a countdown once 120
     * seconds or less of the purchased duration remain, shown as leftCount*60 - duration. Example:
     * 1500 s purchased, 1400 s elapsed, 25 left gives 100 ≤ 120, so 1500 - 1400 = 100 s is shown.
     */
    private void updateTimer() {
        CallSession session = currentSession();

        String callTimeString = session == null ? "" : TimeFormatter.formatDuration(session.getDuration());
        boolean isCourseSession = false;
        if (session != null &&
                session.getCallType() == 3) {
            if (buyInfo != null) {
                if (buyInfo.getDurationSeconds() - session.getDuration() <= 120) {
                    isCourseSession = true;
                    callTimeString = TimeFormatter.formatDuration(
                            buyInfo.getLeftCount() * 60 - session.getDuration());
                }
            }
        }

        if (callFragment != null) {
            callFragment.updateCallTime(callTimeString, isCourseSession);
        }

        // Removing before posting keeps a single pending tick, even though both updateCallUi and
        // the runnable itself call this.
        handler.removeCallbacks(timeUpdater);
        handler.postDelayed(timeUpdater, 1000);
    }

    /**
     * On success, it parses ent.info into a course model with the first of ext.users as owner,
     * caches the category, and attaches the parsed buy info. It then fills the session's course
     * record with picture record, coursewares and course type, and updates the title, icon and
     * fragment course id. A failed result changes nothing. The fragment is refreshed only when
     * needAttachMessageId is true, which the level-change paths pass.
     */
    private void loadCourseInfo(final boolean needAttachMessageId) {
        CourseApi.requestCourseInfo(this, buyInfo.getCourseId(),
                CourseChannel.kAppLogic,
                buyInfo.getOwnerId(),
                task -> {
                    if (task.result.success) {
                        JSONObject entJson = task.result.data.optJSONObject("ent");
                        JSONObject extJson = task.result.data.optJSONObject("ext");

                        CourseModel infoModel = new CourseModel();
                        //课程详情
                        infoModel.parse(entJson.optJSONObject("info"));
                        Logger.d("array = " +
                                entJson.optJSONObject("info").optJSONArray("pictures"));
                        //用户信息
                        MemberInfo memberInfo = new MemberInfo();
                        memberInfo.parse(extJson.optJSONArray("users").optJSONObject(0));
                        infoModel.setOwner(memberInfo);

                        CourseCache.getInstance().addCategory(
                                new CategoryParser().parse(entJson.optJSONObject("category")));

                        infoModel.setBuyInfo(new CourseBuyInfo().parse(entJson.optJSONObject("buyinfo")));
                        // Must come before the record update, because the course-type check below
                        // reads buyInfo.getCourse().
                        buyInfo.setCourse(infoModel);

                        //录课信息
                        CallCourseRecord record;

                        CallSession session = currentSession();
                        if (session != null) {
                            record = session.getCourseRecord();
                            if (record != null) {
                                record.setPictureRecord(new CoursePictureRecord().parse
                                        (extJson.optJSONObject("recordinfo")));

                                record.setCoursewares(parseCourseInfos(
                                        extJson.optJSONArray("coursewareinfos")));

                                if (buyInfo.getCourse() != null) {
                                    record.setCourseType(buyInfo.getCourse().getCourseType());
                                }
                            }
                        }

                        if (buyInfo.getCourse() != null && getMNavBar() != null) {
                            getMNavBar().setLeftText(buyInfo.getCourse().getTitle());
                        }

                        updateRightIcon();
                        if (callFragment != null) {
                            callFragment.setCourseId(buyInfo.getCourseId());
                            if (needAttachMessageId) {
                                callFragment.refresh();
                            }
                        }

                        // Runs last because it needs the freshly parsed category and levels in
                        // infoModel.
                        updateLastTime(infoModel);
                    }
                });
    }

    /**
     * From the "Course" extra, or from the session when the intent has none. It stays null for
     * calls without a course, and loadCourseInfo and updateLastTime dereference it.
     */
    private CourseBuyInfo buyInfo;

    /**
     * Rings while an outgoing call awaits an answer or an incoming call is pending; any other
     * state, or no session, stops the ring.
     */
    private void updateRing() {
        CallSession session = currentSession();
        if (session != null &&
                (CallState.kWaitingCallAnswer == session.getState() ||
                        CallState.kReceivedCall == session.getState())) {
            playRing();
        } else {
            stopRing();
        }
    }

    /**
     * The intent's type with default 1. It feeds freeTalk and createSession; later branches read
     * the session's type instead.
     */
    private int callType;
    /**
     * Set when remote video appears in the servicer app. It turns the right nav button into the
     * student-profile entry.
     */
    private boolean showCustomerProfile;

    /**
     * Every state except kConnected hides the back button and shows the waiting fragment. On
     * kConnected the call fragment is created lazily and swapped in, and the timer is started.
     * States without a case leave the screen unchanged.
     */
    private void updateCallUi() {
        CallSession session = currentSession();
        hideBackButton();
        if (session == null) {
            return;
        }
        switch (session.getState()) {
            case kConnecting:
                if (getMNavBar() != null) {
                    getMNavBar().setBackViewVisible(false);
                }
                showWaitingFragment();
                break;
            case kWaitingCallAnswer:
                if (getMNavBar() != null) {
                    getMNavBar().setBackViewVisible(false);
                }
                showWaitingFragment();
                break;
            case kSendingCall:
                if (getMNavBar() != null) {
                    getMNavBar().setBackViewVisible(false);
                }
                showWaitingFragment();
                break;
            case kReconnecting:
                if (getMNavBar() != null) {
                    getMNavBar().setBackViewVisible(false);
                }
                showWaitingFragment();
                break;
            case kConnected: {
                if (getMNavBar() != null) {
                    getMNavBar().setBackViewVisible(true);
                }
                if (callFragment == null) {
                    callFragment = CallFragment.newInstance(memberInfo, servicer);
                    callFragment.setVideoStateListener(this);
                }

                Fragment fragment = getSupportFragmentManager()
                        .W(IdRes.flFragmentContainer);
                // The swap waits while paused; onResume calls this method again, so the call
                // fragment appears on return.
                if (!(fragment instanceof CallFragment) && !paused) {
                    FragmentTransaction transaction = getSupportFragmentManager().i();

                    // Course id 0 is passed when the call has no buy info.
                    callFragment.setCourseId(buyInfo != null ? buyInfo.getCourseId() : 0);
                    transaction.o(IdRes.flFragmentContainer, callFragment);
                    transaction.h();
                }
            }
            break;
            case kReceivedCall:
                if (getMNavBar() != null) {
                    getMNavBar().setBackViewVisible(false);
                }
                showWaitingFragment();
                break;
        }

        if (CallState.kConnected == session.getState()) {
            // Each connected update restarts the one-second timer; updateTimer clears any pending
            // tick first.
            updateTimer();
        }
    }

    /**
     * Intentionally empty: this screen redraws on onCallStateChanged instead.
     */
    @Override
    public void onSessionUpdated() {
    }

    /**
     * Poor or worse quality shows a warning in Chinese or English depending on the device
     * language; any better quality clears the text.
     */
    @Override
    public void onNetworkQualityChanged(CallSession.NetworkQuality quality) {
        switch (quality) {
            case kQualityPoor:
            case kQualityBad:
            case kQualityVeryBad:
            case kQualityDown:
                String tip = DeviceUtil.isChinese() ?
                        "您的网络不太稳定，可能会影响通话" :
                        "Your network is unstable";
                networkQualityText.setText(tip);
                break;
            default:
                networkQualityText.setText("");
                break;
        }
    }

    /**
     * Errors are only logged and shown as a long toast; the call screen stays open.
     */
    @Override
    public void onError(int errCode, String errMsg, int errCate) {
        Logger.d("errCode: " + errCode + ", errMsg: " + errMsg +
                ", errCate: " + errCate);
        ToastUtil.showLong(errMsg);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_call_new;
    }

    /**
     * Caches the views that the later UI updates write to.
     */
    @Override
    protected void getViews() {
        networkQualityText = (TextView) findViewById(IdRes.tvNetworkQuality);
        balanceView = findViewById(IdRes.vgCallBalance);
        balanceText = (TextView) findViewById(IdRes.tvBalance);
        lastTimeText = (TextView) findViewById(IdRes.tvLastTime);
        availableTimeText = (TextView) findViewById(IdRes.tvAvailableTime);
        backgroundView = (ImageView) findViewById(IdRes.pvBackground);
    }

    /**
     * Returns false when no session can be formed or the member info is missing. Example: start()
     * with no running call carries no "Servicer" extra, so this returns false.
     */
    @Override
    protected boolean initData() {
        callType = getIntent().getIntExtra("call_type", 1);
        // Only type 7 counts as free talk.
        freeTalk = callType == 7;
        permissionPromptShown = false;
        if (getIntent().hasExtra("Course")) {
            buyInfo = (CourseBuyInfo) getIntent().getSerializableExtra("Course");
        } else {
            buyInfo = null;
        }
        if (getIntent().hasExtra("topic")) {
            topic = (Topic) getIntent().getSerializableExtra("topic");
        } else {
            topic = null;
        }

        //没有会话时创建会话
        if (currentSession() == null) {
            Serializable serializable = getIntent().getSerializableExtra("Servicer");
            if (serializable instanceof RatingOwner) {
                servicer = (RatingOwner) serializable;
            } else {
                return false;
            }

            // The trailing minutes are the ones granted by the server in showCallPrompt, or 0 when
            // the server was not asked.
            AppInstances.getCallManager().createSession(servicer, buyInfo, topic, callType,
                    false, getIntent().getIntExtra("minutes", 0));

            // createSession may still leave no session, so the check repeats before the session is
            // dereferenced below.
            if (currentSession() == null) {
                return false;
            }
        }

        // The session's servicer replaces the intent's, so a reopened screen always matches the
        // running call.
        servicer = currentSession().getServicer();
        memberInfo = currentSession().getMemberInfo();
        if (buyInfo == null) {
            buyInfo = currentSession().getBuyInfo();
        }
        if (topic == null) {
            topic = currentSession().getTopic();
        }

        if (memberInfo == null) {
            return false;
        }

        EventTracker.track(this, "call", "页面进入");
        return true;
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    /**
     * Sets the static background, hides the balance panel, sets the icon and starts or stops the
     * ring. For type 3 with buy info it loads course details, which later set the title, and shows
     * the back button. Type 6 with a topic uses the topic title; otherwise the member's name is
     * the title.
     */
    @Override
    protected void initViews() {
        CallSession session = currentSession();

        backgroundView.setImageDrawable(
                ResourceUtil.getDrawable(this,
                        MipmapRes.direct_broadcasting_player_bg));
        balanceView.setVisibility(View.GONE);
        updateRightIcon();

        updateRing();

        if (getMNavBar() != null) {
            getMNavBar().setLeftTextColor(getResources().getColor(ColorRes.white));
        }
        if (null != session && session.getCallType()
                == 3 && null != buyInfo) {
            loadCourseInfo(false);
            if (getMNavBar() != null) {
                getMNavBar().setBackViewVisible(true);
            }
        } else if (null != session && session.getCallType()
                == 6 && null != topic) {
            if (getMNavBar() != null) {
                getMNavBar().setLeftText(topic.getTitle());
            }
        } else if (getMNavBar() != null) {
            getMNavBar().setLeftText(memberInfo.getName());
        }
    }

    /**
     * Results go to the call fragment first. Request 1003 is the level picker opened from
     * onNavBarRightViewClick. On an OK result with data, it sends the chosen level; on success it
     * stores the level id on this activity's buyInfo and reloads the course with a fragment
     * refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callFragment != null) {
            callFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (RESULT_OK == resultCode) {
            CallSession session = currentSession();
            if (session == null) {
                return;
            }

            //选择班级
            if (1003 == requestCode && null != data) {
                // This local shadows the buyInfo field, which is why the success callback names
                // the field through CallNewActivity.this.
                final CourseBuyInfo buyInfo = session.getBuyInfo();
                final CourseLevel courseLevel =
                        (CourseLevel) data.getSerializableExtra("selected_level");

                CourseLevelRequest.updateLevel(buyInfo.getOwnerId(), buyInfo.getCourseId(),
                        buyInfo.getType(), buyInfo.getCourse().getCategory(), courseLevel,
                        AppInstances.getAccount().getUserId(), session.getMemberInfo().getId(),
                        task -> {
                            if (task.result.success) {
                                CallNewActivity.this.buyInfo.setLevelId(courseLevel.getId());
                                loadCourseInfo(true);
                            }
                        });
            }
        }
    }

    /**
     * Back is ignored with no session or while a call is ringing in. Otherwise it asks for
     * confirmation, and only the positive button performs the default back action.
     */
    @Override
    public void onBackPressed() {
        final CallSession session = currentSession();
        if (session == null || CallState.kReceivedCall == session.getState()) {
            return;
        }
        AlertDialogUtil.show(
                getString(StringRes.call_activity_backward_title),
                getString(StringRes.call_activity_backward_tip),
                this, isPositiveBtn -> {
                    if (isPositiveBtn) {
                        CallNewActivity.super.onBackPressed();
                    }
                });
    }

    /**
     * Detaching from the session and cancelling the timer and ring keep session callbacks and
     * ticks from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(EventType.kOfficialCourseLevelUpdate, this);
        CallSession session = currentSession();
        if (session != null) {
            session.removeListener(this);
            session.detachViews();
            session.onActivityDestroyed();
        }

        handler.removeCallbacks(timeUpdater);
        stopRing();
    }

    /**
     * Warns about denied audio recording at most once per activity, and only during the first 60
     * seconds of the call. The dialog's button does nothing beyond closing it.
     */
    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);

        CallSession session = currentSession();
        if (event.getType() == CallSession.CallEvent.kAudioRecordPermissionDenied &&
                !permissionPromptShown && null != session) {
            //在通话时长小于60秒时提示开启录音权限
            if (session.getDuration() < 60) {
                permissionPromptShown = true;
                final AlertDialogUtil util = AlertDialogUtil.show(
                        getString(StringRes.call_audio_permission_prompt_title),
                        getString(StringRes.call_audio_permission_prompt),
                        this, isPositiveBtn -> {
                        });

                if (util != null) {
                    util.setCancelable(false);
                    util.setDismissOnTouchOutside(false);
                    util.setConfirmText(getString(StringRes.dialog_button_i_see));
                    util.setConfirmColor(ColorRes.main_green);
                }
            }
        }
    }

    /**
     * Forwarded so the call fragment can relayout around the keyboard.
     */
    @Override
    public void onKeyboardStateChange(boolean show) {
        super.onKeyboardStateChange(show);
        if (callFragment != null) {
            callFragment.onKeyboardChanged(show);
        }
    }

    /**
     * In profile mode, opens the level picker with request 1003 when the course has levels, or
     * else the member's course page. Otherwise, a type 3 call with a course record opens the
     * picture viewer. A call with a servicer that is not type 3 with a record shows the balance
     * panel. Without a servicer, only a type 3 call acts.
     */
    @Override
    protected void onNavBarRightViewClick() {
        CallSession session = currentSession();
        if (showCustomerProfile) {
            EventTracker.track(this, "call", "学生信息按钮点击");
            if (session != null && session.getBuyInfo() != null && session.getBuyInfo().getCourse() != null &&
                    !session.getBuyInfo().getCourse().getLevels().isEmpty()) {
                SelectCourseLevelDialog.open(session.getMemberInfo(),
                        session.getBuyInfo().getCourse().getLevels(),
                        session.getBuyInfo().getCourse().getLevel(session.getBuyInfo().getLevelId()), this, 1003);
            } else if (session != null) {
                CourseNavigator.open(this, session.getMemberInfo());
            }
        } else if (session != null) {
            CallCourseRecord record = session.getCourseRecord();
            if (servicer == null) {
                if (session.getCallType() == 3) {
                    //课程内通话中，分享按钮
                    if (null != record) {
                        trackShareClick();
                        ShowCoursePictureActivity.launch(this, record.getPictures(), record.getPosition());
                    }
                }
            } else {
                if (session.getCallType() == 3 && null != record) {
                    // 录课中显示图片
                    trackShareClick();
                    ShowCoursePictureActivity.launch(this, record.getPictures(), record.getPosition());
                } else {
                    showBalance();
                    EventTracker.track(this, "call", "点击钱包");
                }
            }
        }
    }

    /**
     * Dropping the keep-screen-on flag lets the device sleep while the call runs in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateCallUi();
    }

    /**
     * Consumes the first touch on a visible balance panel to hide it; other touches pass through.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (balanceView.getVisibility() == View.VISIBLE) {
            balanceView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Only the servicer app switches the right button to the customer profile.
     */
    @Override
    public void onRemoteVideoShown() {
        if (BaseApp.isServicer()) {
            showCustomerProfile = true;
            if (getMNavBar() != null) {
                getMNavBar().setRightImageResource(DrawableRes.customer_profile_small);
            }
        }
    }

    /**
     * The session listener is added only when a session exists; onDestroy removes it.
     */
    @Override
    protected void registerListeners() {
        EventManager.getInstance().register(EventType.kOfficialCourseLevelUpdate, this);
        balanceView.setOnTouchListener(this);
        if (currentSession() != null) {
            currentSession().addListener(this);
        }
    }

    /**
     * A closed session ends the screen; every other state redraws the ring and the fragments.
     */
    @Override
    public void onCallStateChanged() {
        CallSession session = currentSession();
        if (session != null && CallState.kClosed == session.getState()) {
            finish();
        } else {
            updateRing();
            updateCallUi();
        }
    }

    /**
     * In the servicer app, restores the course-picture icon and leaves profile mode when the
     * record has pictures; otherwise it clears the icon.
     */
    @Override
    public void onRemoteVideoHidden() {
        if (BaseApp.isServicer()) {
            CallSession session = currentSession();
            if (session == null) {
                return;
            }
            CallCourseRecord record = session.getCourseRecord();
            if (null != record && !record.getPictures().isEmpty()) {
                showCustomerProfile = false;
                if (getMNavBar() != null) {
                    getMNavBar().setRightImageResource(MipmapRes.course_image);
                }
            } else {
                if (getMNavBar() != null) {
                    getMNavBar().setRightImageResource(0);
                }
            }
        }
    }

    /**
     * A level update posted elsewhere reloads the course and refreshes the call fragment.
     */
    @Override
    public void onEvent(int type, Event event) {
        if (type == EventType.kOfficialCourseLevelUpdate.getValue()) {
            loadCourseInfo(true);
        }
    }
}
