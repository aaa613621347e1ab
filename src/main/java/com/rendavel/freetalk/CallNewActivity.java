/*
 * Runs the call screen for the current call session held by CallManagerImpl and keeps its views in
 * step with that session. The static entry points build an Intent and pass it to launchCall. For
 * call type 6 or 1 with a servicer and no current session, launchCall first checks fee and time
 * through CallOperation. It then may show a one-time consent dialog and asks for microphone and
 * camera permission before the activity opens. Once open, initData binds to an existing session or
 * starts one as caller. Session callbacks then drive the ringtone and swap between
 * StartCallFragment and InCallFragment. While connected, updateCallTimer and balanceCheckTask
 * re-post each other once per second.
 */
package com.rendavel.freetalk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.DependablePushMessageHandler;
import cn.weldalor.im.chat.callbacks.MessageHandler;
import cn.weldalor.im.chat.data.ChatMessageType;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.freetalk.databinding.ActivityCallNewBinding;
import com.rendavel.freetalk.dialog.SelectCourseLevelDialog;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.interfaces.SessionListener;
import com.rendavel.freetalk.model.FreeTalkWhiteBoardManager;
import com.rendavel.freetalk.model.NetworkQuality;
import com.rendavel.freetalk.model.SessionStatus;
import com.rendavel.freetalk.operation.CallOperation;
import com.rendavel.freetalk.session.CallManagerImpl;
import com.rendavel.freetalk.utils.LogUtil;
import com.rendavel.freetalk.utils.RingUtils;
import com.rendavel.freetalk.widgets.OnRemoteVideoStateChanged;
import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.base.Level;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.course.courseware.ShowCoursePictureActivity;
import com.obvalia.course.model.CourseWareRecord;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallNewActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCallNewBinding> implements SessionListener, View.OnTouchListener, OnRemoteVideoStateChanged, MessageHandler {
    /**
     * Only an Activity can host the runtime prompt for microphone and camera. With any other
     * context the call screen starts at once without asking. Denial is only reported, and no call
     * screen is opened.
     */
    private static void requestPermissionsAndStart(Context context, Intent intent) {
        if (context instanceof Activity) {
            PermissionUtil.INSTANCE.requestPermission((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO
                    , Manifest.permission.CAMERA}, null, granted -> {
                if (granted) {
                    // Voice playback is stopped and the ring started before the activity opens, so
                    // the ring is already playing as the call screen appears; updateRingtone later
                    // keeps or stops it according to the session status.
                    VoicePlayer.getInstance().stop();
                    RingUtils.INSTANCE.startRing(context);
                    context.startActivity(intent);
                } else {
                    UMAnalyticsHelper.reportEvent("call", "拒绝呼叫权限获取");
                }
                // The permission callback is a Kotlin function type, so the Java lambda must
                // return Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        } else {
            VoicePlayer.getInstance().stop();
            RingUtils.INSTANCE.startRing(context);
            context.startActivity(intent);
        }
    }

    /**
     * Created lazily the first time updateCallFragment sees kConnected and reused after that;
     * until then it is null, which is why every caller checks it.
     */
    private InCallFragment inCallFragment;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * timer and balance check run on that thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Set in onPause and cleared in onResume; while true, updateCallFragment skips the fragment
     * swap, and onResume calls it again to catch up.
     */
    private boolean inBackground = false;

    /**
     * Read from the session in initData; when it is null, initData returns false.
     */
    private MemberInfo peerInfo;
    private ServicerProfile servicerProfile;
    private CoursePurchase coursePurchase;
    /**
     * Toggled by the remote video callbacks; onNavBarRightViewClick uses it to choose between the
     * level or profile action and the whiteboard or wallet action.
     */
    private boolean studentMode;

    /**
     * Zero means no topic came in the intent; initData then copies the topic id and both titles
     * from the session.
     */
    private long topicId;
    private String topicTitleCn;
    private String topicTitleEn;

    // true if a warning about insufficient balance has been displayed to user
    private boolean balanceWarned;

    /**
     * Each run calls updateCallTimer, which re-posts this task one second later, so the two form a
     * once-per-second loop. The low-balance prompt fires at most once per activity instance
     * because balanceWarned is never reset: with 3 minutes left nothing happens, and at 2 the
     * prompt shows and the flag is set.
     */
    private final Runnable balanceCheckTask = new Runnable() {
        @Override
        public void run() {
            updateCallTimer();

            final Session session = getSession();
            if (session != null && session.callType() != 3 && servicerProfile != null) {
                // FreeTalk leftover minutes
                int leftFreeTalkMinutes = session.getLeftCallMinutes();
                // The threshold is inclusive, so a value of exactly 2 minutes triggers the
                // warning.
                boolean freeTalkLowBalance = leftFreeTalkMinutes <= 2;
                if (!balanceWarned && freeTalkLowBalance) {
                    balanceWarned = true;

                    CallOperation.INSTANCE.showInsufficientBalanceToTopUp(CallNewActivity.this, 2);
                }
            }
        }
    };

    /**
     * With no session this is the plain account balance. During a call it subtracts the cost of
     * the talk time so far at the servicer's per-minute price, clamped at zero.
     */
    private double getRemainingBalance() {
        Session session = getSession();
        ProfileService profileService = (ProfileService) ARouter.getInstance()
                .build("/app_common/service/profile").navigation();
        if (session == null) {
            return profileService.getAccountProfile().getBalance();
        }
        // Example: balance 50, 300 s of talk, price 6 per minute gives 50 - 300 * 6 / 60.0 = 20.0;
        // a result below zero becomes 0.0.
        return Math.max(profileService.getAccountProfile().getBalance()
                - session.getTalkTimeSecs() * servicerProfile.getPrice() / 60.0, 0.0);
    }

    /**
     * The session is not cached: every caller reads the manager's current session, so after the
     * call ends these helpers see null.
     */
    private Session getSession() {
        return CallManagerImpl.getInstance().getCurrentSession();
    }

    /**
     * The Chinese title is used only on a Chinese-language device and only when non-empty;
     * otherwise the English title is returned, which may be null.
     */
    private String getTopicTitle() {
        if (AndroidPlatformUtil.isChinese() && !TextUtils.isEmpty(this.topicTitleCn)) {
            return this.topicTitleCn;
        }
        return this.topicTitleEn;
    }

    /**
     * With a servicer, the right image appears only for call type 3 when the whiteboard has
     * photos. Without a servicer, any call whose whiteboard has photos shows it. Resource 0 clears
     * the image. This runs again after course info loads, because the photos are filled in then.
     */
    private void updateRightImageButton() {
        Session session = getSession();
        if (session == null)
            return;
        FreeTalkWhiteBoardManager mgr = session.getWhiteBoardManager();

        if (servicerProfile != null) {
            if (session.callType() == 3) {
                if (mgr != null && !mgr.getPhotos().isEmpty()) {
                    mBindingView.c.setRightImageResource(R.drawable.d, getString(R.string.call_course_pictures));
                    mBindingView.c.setOnRightImageClick(this::onCallRightImageClick);
                } else {
                    mBindingView.c.setRightImageResource(0);
                }
            } else {
                mBindingView.c.setRightImageResource(0);
            }
        } else {
            if (mgr != null && !mgr.getPhotos().isEmpty()) {
                mBindingView.c.setRightImageResource(R.drawable.d, getString(R.string.call_course_pictures));
                mBindingView.c.setOnRightImageClick(this::onPreviewRightImageClick);
            } else {
                mBindingView.c.setRightImageResource(0);
            }
        }
    }

    /**
     * These click handlers all delegate to onNavBarRightViewClick, which decides what to do from
     * studentMode, the servicer and the call type, not from which handler was attached.
     */
    private void onCallRightImageClick(View v) {
        onNavBarRightViewClick();
    }

    private void onPreviewRightImageClick(View v) {
        onNavBarRightViewClick();
    }

    /**
     * Runs after the level change sent from onActivityResult. Only on success is the new level id
     * stored and the course reloaded with the whiteboard drawing reset; a failure leaves
     * everything unchanged.
     */
    private void onCourseLevelUpdated(Level selectedLevel, HttpTask httpTask) {
        if (httpTask.result.success) {
            coursePurchase.setLevelId(selectedLevel.getId());
            loadCourseInfo(true);
        }
    }

    /**
     * Callback for the leave-call confirmation in onBackNavigationRequested; a declined dialog
     * keeps the activity open.
     */
    private void finishIfConfirmed(boolean confirmed) {
        if (confirmed) {
            finish();
        }
    }

    private void onStudentRightImageClick(View v) {
        onNavBarRightViewClick();
    }

    private void onPreviewRightImageClickAfterLogin(View v) {
        onNavBarRightViewClick();
    }


    /**
     * Expects the response data to hold "ent" with "info" and "buyinfo", and "ext" with "users",
     * "recordinfo" and "coursewareinfos". The parsed course is stored in coursePurchase, then
     * pushed to the session's whiteboard manager as record, courseware list and photos. An
     * unsuccessful result is ignored.
     */
    private void onCourseInfoLoaded(boolean cleanboard, HttpTask httpTask) {
        if (httpTask.result.success) {
            JSONObject ent = httpTask.result.data.optJSONObject("ent");
            JSONObject ext = httpTask.result.data.optJSONObject("ext");
            Course course = new Course().parse(ent.optJSONObject("info"));
            LogEx.d("array = " + ent.optJSONObject("info").optJSONArray("pictures"));
            // The course owner is taken from the first element of the users array.
            course.setOwner(new MemberInfo().parseJson(ext.optJSONArray("users").optJSONObject(0)));
            course.setPurchase(new CoursePurchase().parse(ent.optJSONObject("buyinfo")));
            coursePurchase.setCourse(course);
            Session session = getSession();
            if (session != null) {
                FreeTalkWhiteBoardManager mgr = session.getWhiteBoardManager();
                if (mgr != null) {
                    mgr.setCourseWareRecord(
                            new CourseWareRecord().parse(ext.optJSONObject("recordinfo")));
                    mgr.setCourseWareList(parseCourseWares(ext.optJSONArray("coursewareinfos")));

                    if (coursePurchase.getCourse() != null) {
                        mgr.setPhotos(coursePurchase.getCourse().getPhotos());
                    }
                }
            }

            if (coursePurchase.getCourse() != null)
                mBindingView.c.setTitle(coursePurchase.getCourse().getTitle());
            // Refreshed here because the right image depends on whiteboard photos, which were only
            // just set.
            updateRightImageButton();
            if (inCallFragment != null) {
                inCallFragment.setPhotoIndex(coursePurchase.getCourseId());
                // cleanboard is false for the first load from initViews and true for reloads after
                // a level change or level-update push, so only reloads wipe the drawing.
                if (cleanboard) {
                    inCallFragment.resetWhiteBoardDrawing();
                }
            }
            updatePriceText(course);
        }
    }

    private void trackShareWhiteboardClick() {
        UMAnalyticsHelper.onEvent(this, "call", "点击分享图片白板");
    }

    /**
     * 开启呼叫
     *
     * @param servicerProfile 呼叫对象
     * @param callType        类型
     * @param coursePurchase  课程 (null)
     */
    public static void start(Context context, ServicerProfile servicerProfile, int callType, CoursePurchase coursePurchase) {
        // Each extra is added only when its value is non-null. The course id is passed on as
        // launchCall's topic id, or 0 without a course.
        Intent intent = new Intent(context, CallNewActivity.class);
        if (servicerProfile != null) {
            intent.putExtra("Servicer", servicerProfile);
        }
        if (coursePurchase != null) {
            intent.putExtra("Course", coursePurchase);
        }
        launchCall(context, intent, servicerProfile, callType, coursePurchase != null ? coursePurchase.getCourseId() : 0);
    }

    /**
     * 开启呼叫，带上topic
     *
     * @param servicerProfile 呼叫对象
     * @param topicCn         topic标题
     * @param topicEn         topic英文
     * @param topicId         topicId
     */
    public static void startWithTopic(Context context, ServicerProfile servicerProfile, String topicCn, String topicEn, long topicId) {
        Intent intent = new Intent(context, CallNewActivity.class);
        if (servicerProfile != null) {
            intent.putExtra("Servicer", servicerProfile);
        }
        if (topicCn != null) {
            intent.putExtra("topicTitleCn", topicCn);
        }
        if (topicEn != null) {
            intent.putExtra("topicTitleEn", topicEn);
        }
        intent.putExtra("topicId", topicId);
        // Topic calls always use call type 6, and the topic id goes to the fee and time check.
        launchCall(context, intent, servicerProfile, 6, topicId);
    }

    /**
     * Returns null rather than an empty list for a missing or empty array, so callers of the
     * whiteboard manager must handle null.
     */
    private ArrayList parseCourseWares(JSONArray coursewareinfos) {
        if (coursewareinfos == null || coursewareinfos.length() == 0) {
            return null;
        }

        ArrayList<CourseWare> courseWares = new ArrayList<>();
        for (int i = 0; i < coursewareinfos.length(); i++) {
            courseWares.add(new CourseWare().parseJson(coursewareinfos.optJSONObject(i)));
        }

        return courseWares;
    }

    private void hideBackView() {
        mBindingView.c.setBackViewVisible(false);
    }

    /**
     * Official courses show the level name when a level id is set, then either string J when
     * purchase type is 1 or the minutes left. Other courses show left over total: with 60 total
     * and 20 used, string c gets 40 and string d gets 60, joined by "/".
     */
    private void updatePriceText(Course course) {
        if (course.getCourseType() == CourseType.kOfficial) {
            String officePriceStr = "";
            if (course.getCourseType() == CourseType.kOfficial && coursePurchase.getLevelId() != 0) {
                officePriceStr += course.getLevel(coursePurchase.getLevelId()).getName()
                        + " ";
            }

            if (course.getCourseType() == CourseType.kOfficial && coursePurchase.getPurchaseType() == 1) {
                officePriceStr += getString(R.string.J);
            } else {
                officePriceStr += getString(R.string.c,
                        coursePurchase.getTotalMinutes() - coursePurchase.getDurationMinutes());
            }

            mBindingView.j.setText(officePriceStr);
        } else {
            mBindingView.j.setText(String.format(Locale.getDefault(), "%s/%s",
                    getString(R.string.c,
                            coursePurchase.getTotalMinutes()
                                    - coursePurchase.getDurationMinutes()),
                    getString(R.string.d,
                            coursePurchase.getTotalMinutes())));
        }
    }

    /**
     * The replace runs only when StartCallFragment is not already shown, so repeated status
     * updates while dialing don't recreate it.
     */
    private void showStartCallFragment() {
        Fragment checkFragment = getSupportFragmentManager().findFragmentById(R.id.f);
        if (!(checkFragment instanceof StartCallFragment)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            StartCallFragment startCallFragment = StartCallFragment.newInstance(peerInfo);
            fragmentTransaction.replace(R.id.f, startCallFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Shows view l with the remaining balance to two decimals and the whole minutes it buys;
     * onTouch hides it again.
     */
    private void showWalletInfo() {
        mBindingView.l.setVisibility(View.VISIBLE);
        mBindingView.h.setText(String.format(Locale.getDefault(),
                "￥%.2f", getRemainingBalance()));
        mBindingView.f.setText(getString(R.string.e,
                getAvailableMinutes()));
    }

    /**
     * The cast truncates: balance 20 at price 6 gives 3, not 3.33. A price of zero or less returns
     * 0 instead of dividing.
     */
    private int getAvailableMinutes() {
        if (servicerProfile.getPrice() > 0) {
            return (int) (getRemainingBalance() / servicerProfile.getPrice());
        } else {
            return 0;
        }
    }

    /**
     * Builds the consent dialog text: tip0 and tip1 are joined by a newline. tip0 gets one color,
     * and tip1 gets another color at 14 sp.
     */
    private static void launchCall(Context context, Intent intent, ServicerProfile servicerProfile, int callType, long topicId) {
        String title0 = context.getResources().getString(R.string.x);
        String title1 = context.getResources().getString(R.string.u);
        String tip0 = context.getResources().getString(R.string.v);
        String tip1 = context.getString(R.string.w);

        String allTips = tip0 + "\n" + tip1;
        SpannableString span0 = SpanUtils.setColorSpan(allTips.indexOf(tip0),
                tip0.length(), allTips, context.getResources().getColor(R.color.d));

        CharSequence tipString = SpanUtils.setColorAndSizeSpan(span0.toString().indexOf(tip1),
                tip1.length(), span0, context.getResources().getColor(R.color.e), AndroidPlatformUtil.spToPx(14f, context));

        intent.putExtra("call_type", callType);
        // NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP clears activities above
        // an existing instance in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // && binds tighter than ||, so the fee check is skipped unless the call type is 6 or 1, no
        // session exists, and a servicer is given. open() with a live session, for example, goes
        // straight to this branch.
        if (callType != 6 && callType != 1 || CallManagerImpl.getInstance().getCurrentSession() != null || servicerProfile == null) {
            // Check RECORD_AUDIO permission
            ProfileService profileService = (ProfileService) ARouter.getInstance()
                    .build("/app_common/service/profile").navigation();

            // The dialog appears only outside the parent build, when it has not been shown before,
            // from an Activity, and when the account duration is under 3600 s. The success path
            // below uses <= 3600 and has no parent-build check.
            if (!BaseApp.isParentBuild() && !AppKeyValueStore.getBoolean(KEY_AUDIO_AUTHORITY_DIALOG, false) &&
                    context instanceof Activity && profileService.getAccountProfile().getDuration() < 60 * 60) {
                SDAlertDlg dialog = SDAlertDlg.showDlgWithTitle(title0, tipString, (Activity) context, confirmed -> {
                    // The flag is stored on either answer, so the dialog is shown at most once;
                    // declining also skips the permission request, so no call starts.
                    AppKeyValueStore.putBoolean(KEY_AUDIO_AUTHORITY_DIALOG, true);
                    if (confirmed) {
                        requestPermissionsAndStart(context, intent);
                    }
                });
                // showDlgWithTitle can return null, so styling is applied only to a returned
                // dialog.
                if (dialog != null) {
                    dialog.setCancelable(false).setConfirmText(title1)
                            .setTitleGravity(1).setMessageGravity(1).setConfirmColor(R.color.b);
                }
            } else {
                requestPermissionsAndStart(context, intent);
            }
            return;
        }

        // failed shows the server message, recharge opens the top-up prompt, and success carries
        // the minutes allowed into the intent for initData.
        CallOperation.INSTANCE.checkFeeAndTime(servicerProfile.getId(), callType, topicId, new CallOperation.OnFreeTalkCheck() {
            @Override
            public void failed(String message) {
                UMAnalyticsHelper.reportEvent("call", "获取费用和剩余时长失败");
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
            }

            @Override
            public void recharge() {
                UMAnalyticsHelper.reportEvent("call", "FreeTalk呼叫费用不足");
                CallOperation.INSTANCE.showInsufficientBalanceToTopUp(context, 3);
            }

            @Override
            public void success(int minutes) {
                ProfileService profileService = (ProfileService) ARouter.getInstance()
                        .build("/app_common/service/profile").navigation();

                if (!AppKeyValueStore.getBoolean(KEY_AUDIO_AUTHORITY_DIALOG, false) &&
                        context instanceof Activity && profileService.getAccountProfile().getDuration() <= 60 * 60) {
                    final SDAlertDlg dlg = SDAlertDlg.showDlgWithTitle(title0, tipString, (Activity) context, confirmed -> {
                        // The minutes extra is set only once the dialog is answered, just before
                        // the permission request that may start the activity.
                        intent.putExtra("minutes", minutes);
                        AppKeyValueStore.putBoolean(KEY_AUDIO_AUTHORITY_DIALOG, true);
                        if (confirmed) {
                            requestPermissionsAndStart(context, intent);
                        }
                    });
                    if (dlg != null) {
                        dlg.setCancelable(false).setConfirmText(title1)
                                .setTitleGravity(1).setMessageGravity(1).setConfirmColor(R.color.b);
                    }
                } else {
                    intent.putExtra("minutes", minutes);
                    requestPermissionsAndStart(context, intent);
                }
            }
        });
    }

    /**
     * The hint is normally the elapsed talk time. For call type 3 with a course, once 120 s or
     * less remain it becomes a countdown shown as a warning. For example, with 1800 s and 30
     * minutes of duration and 1700 s talked, 100 s are left, so the hint is 100 s formatted.
     */
    private void updateCallTimer() {
        String hint = "";

        final Session session = getSession();
        if (session != null) {
            hint = FormatUtils.formatDuration(session.getTalkTimeSecs());
        }

        boolean showWarning = false;
        if (session != null && session.callType() == 3 && coursePurchase != null) {
            if (coursePurchase.getDurationSecs() - session.getTalkTimeSecs() <= 2 * 60) {
                hint = FormatUtils.formatDuration(coursePurchase.getDurationMinutes() * 60 - session.getTalkTimeSecs());
                showWarning = true;
            }
        }

        if (inCallFragment != null) {
            inCallFragment.setHintText(hint, showWarning);
        }

        // Removing before posting keeps a single pending run, so repeated calls from
        // onSessionUpdated don't start parallel loops.
        uiHandler.removeCallbacks(balanceCheckTask);
        uiHandler.postDelayed(balanceCheckTask, 1000);
    }

    /**
     * 请求获取当前课程的详情
     */
    private void loadCourseInfo(boolean cleanboard) {
        // Needs a non-null coursePurchase; the request uses its purchase and course ids, and the
        // reply goes to onCourseInfoLoaded.
        CourseOperation.getCourseDetail(this, coursePurchase.getPurchaseId(),
                Channel.kAppLogic,
                coursePurchase.getCourseId(), task -> {
                    onCourseInfoLoaded(cleanboard, task);
                });
    }

    /**
     * Rings while waiting for an answer or on a received call; any other status, or no session,
     * stops the ring.
     */
    private void updateRingtone() {
        final Session session = getSession();
        if (session != null && (SessionStatus.kWaitingCallAnswer == session.getStatus()
                || SessionStatus.kReceivedCall == session.getStatus())) {
            RingUtils.INSTANCE.startRing(this);
        } else {
            RingUtils.INSTANCE.stopRing();
        }
    }

    /**
     * The back view is hidden first and shown again only when connected. Pending statuses show
     * StartCallFragment, and other statuses leave the current fragment in place. The
     * state-loss-tolerant commit lets session callbacks swap fragments after state has been saved.
     */
    private void updateCallFragment() {
        Session session = getSession();
        hideBackView();
        if (session != null) {
            switch (session.getStatus()) {
                case kConnected:
                    mBindingView.c.setBackViewVisible(true);

                    if (inCallFragment == null) {
                        inCallFragment = InCallFragment.newInstance(peerInfo, servicerProfile);
                        inCallFragment.setRemoteVideoStateListener(this);
                    }

                    Fragment checkFragment = getSupportFragmentManager()
                            .findFragmentById(R.id.f);
                    // Skipped while paused; onResume calls this method again and performs the swap
                    // then.
                    if (!(checkFragment instanceof InCallFragment) && !inBackground) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                .beginTransaction();
                        inCallFragment.setPhotoIndex(coursePurchase != null ? coursePurchase.getCourseId() : 0);
                        fragmentTransaction.replace(R.id.f, inCallFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                case kSendingCall:
                case kWaitingCallAnswer:
                case kConnecting:
                case kReconnecting:
                case kReceivedCall:
                    mBindingView.c.setBackViewVisible(false);
                    showStartCallFragment();
                    break;
                default:

            }
            // Entering or staying connected starts or refreshes the once-per-second timer loop.
            if (SessionStatus.kConnected == session.getStatus()) {
                updateCallTimer();
            }
        }
    }

    /**
     * Reopens the screen for whatever call is running: with a null servicer launchCall skips the
     * fee check, and the call type comes from the session, or 1 without one.
     */
    public static void open(Context context) {
        Session session = CallManagerImpl.getInstance().getCurrentSession();
        start(context, null, session == null ? 1 : session.callType(), null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    /**
     * Returns false when no session can be bound or no peer is known. Intent extras are read
     * first. Without a session, one is started as caller from the Servicer extra, and the
     * servicer, peer and, if still missing, course are then read from the session.
     */
    @Override
    protected boolean initData() {
        if (getIntent().hasExtra("Course")) {
            coursePurchase = (CoursePurchase) getIntent().getSerializableExtra("Course");
        } else {
            coursePurchase = null;
        }

        if (getIntent().hasExtra("topicId")) {
            topicId = getIntent().getLongExtra("topicId", 0L);
        }
        if (getIntent().hasExtra("topicTitleCn")) {
            topicTitleCn = getIntent().getStringExtra("topicTitleCn");
        }
        if (getIntent().hasExtra("topicTitleEn")) {
            topicTitleEn = getIntent().getStringExtra("topicTitleEn");
        }

        if (getSession() == null) {
            Serializable serializable = getIntent().getSerializableExtra("Servicer");
            if (serializable instanceof ServicerProfile) {
                servicerProfile = (ServicerProfile) serializable;
            } else {
                // A missing or wrong-typed Servicer extra means no call can be started.
                return false;
            }
            final int callType = getIntent().getIntExtra("call_type", 1);
            CallManagerImpl.getInstance().startCaller(this, servicerProfile,
                    coursePurchase, topicTitleCn, topicTitleEn, topicId, callType, false, getIntent().getIntExtra("minutes", 0));
            // startCaller may fail to create a session, so it is checked again.
            if (getSession() == null) {
                return false;
            }
        }

        // The session's servicer replaces the one read from the intent.
        servicerProfile = getSession().getServicer();
        peerInfo = getSession().getPeerInfo();
        // A course from the intent takes precedence over the session's.
        if (coursePurchase == null) {
            coursePurchase = getSession().getCourse();
        }

        if (topicId == 0) {
            topicId = getSession().getTopicId();
            topicTitleEn = getSession().getTopicTitleEn();
            topicTitleCn = getSession().getTopicTitleCn();
        }
        if (peerInfo == null) {
            return false;
        }

        UMAnalyticsHelper.onEvent(this, "call", "页面进入");
        // Posted so the behavior report runs after initialization instead of inside it.
        uiHandler.post(LogUtil.INSTANCE::reportBehavior);

        return true;
    }

    /**
     * Picks the title: call type 3 with a course loads course info, which sets the title on
     * arrival; type 6 with a topic title uses getTopicTitle; anything else uses the peer's
     * nickname.
     */
    @Override
    protected void initViews() {
        Session session = getSession();
        mBindingView.d.setImageDrawable(BitmapUtil.getDrawable(this, R.drawable.g));
        mBindingView.l.setVisibility(View.GONE);
        updateRightImageButton();
        updateRingtone();

        mBindingView.c.setTitleTextColor(getResources().getColor(R.color.h));
        if (session != null && session.callType() == 3 && coursePurchase != null) {
            loadCourseInfo(false);
            mBindingView.c
                    .setBackViewVisible(true);
        } else if (session != null && session.callType() == 6
                && (!TextUtils.isEmpty(topicTitleCn) || !TextUtils.isEmpty(topicTitleEn))) {
            mBindingView.c.setTitle(getTopicTitle());
        } else {
            mBindingView.c.setTitle(peerInfo.getNick());
        }
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    /**
     * The result goes to the in-call fragment first. Request code 1003 is the level picker opened
     * from onNavBarRightViewClick, and its level is sent with the session's course, user and peer
     * ids.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (inCallFragment != null) {
            inCallFragment.onActivityResult(requestCode, resultCode, intent);
        }
        if (Activity.RESULT_OK == resultCode) {
            Session session = getSession();

            if (session == null) {
                return;
            }

            if (1003 == requestCode && intent != null) {
                CoursePurchase courseOr = session.getCourse();
                Level selectedLevel = (Level) intent.getSerializableExtra("selected_level");
                CallOperation.INSTANCE.updateCoursePurchaseTeacher(this,
                        courseOr.getPurchaseId(),
                        courseOr.getCourseId(),
                        courseOr.getPurchaseType(),
                        courseOr.getCourse().getCourseType(),
                        selectedLevel,
                        AccountImpl.getImpl().getUserId(),
                        session.getPeerInfo().getId(), task -> onCourseLevelUpdated(selectedLevel, task));
            }
        }
    }

    /**
     * Always returns true, so back never finishes directly. It first dismisses a showing dialog,
     * then asks to leave unless a call is being received; with no session, or while ringing in, it
     * does nothing.
     */
    @Override
    protected boolean onBackNavigationRequested() {
        if (SDAlertDlg.dismissIfShowing(this)) {
            return true;
        }

        Session session = getSession();
        if (session != null && SessionStatus.kReceivedCall != session.getStatus()) {
            SDAlertDlg.showDlgWithTitle(getString(R.string.g), getString(R.string.f), this, confirmed -> finishIfConfirmed(confirmed));
        }

        return true;
    }

    /**
     * Undoes registerListeners: both the push handler and the session listener are removed, and
     * the ring is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        DependablePushMessageHandler.getInstance().unregisterHandler(ChatMessageType.kOfficialCourseLevelUpdate, this);

        Session session = getSession();
        if (session != null) {
            session.unregisterSessionListener(this);
        }


        RingUtils.INSTANCE.stopRing();
    }

    @Override
    public void onKeyboardStateChange(boolean open) {
        super.onKeyboardStateChange(open);
        if (inCallFragment != null) {
            // Full screen while the keyboard is open, normal when it closes.
            inCallFragment.setFullScreen(open);
        }
    }

    @Override
    public void onMessage(int type, ChatMessage msg) {
        // A level-update push reloads course info and resets the whiteboard drawing, just as a
        // local level change does.
        if (type == ChatMessageType.kOfficialCourseLevelUpdate.getValue()) {
            loadCourseInfo(true);
        }
    }

    /**
     * In student mode it opens the level picker when the course has levels, else the peer profile.
     * Otherwise, call type 3 with a whiteboard manager opens the course pictures. With a servicer,
     * other call types show the wallet, and without one nothing happens.
     */
    @Override
    protected void onNavBarRightViewClick() {
        Session session = getSession();
        if (studentMode) {
            UMAnalyticsHelper.onEvent(this, "call", "学生信息按钮点击");
            if (session != null && session.getCourse() != null && session.getCourse().getCourse() != null
                    && !session.getCourse().getCourse().getLevels().isEmpty()) {
                SelectCourseLevelDialog.showCourseLevelDialog(session.getPeerInfo(),
                        session.getCourse().getCourse().getLevels(),
                        session.getCourse().getCourse().getLevel(session.getCourse().getLevelId()),
                        this, 1003);
            } else if (session != null) {
                // Display profile dialog
                ProfileService profileService = (ProfileService) ARouter.getInstance()
                        .build("/app_common/service/profile").navigation();
                if (profileService != null) {
                    profileService.openProfile(this, session.getPeerInfo());
                }
            }
        } else {
            if (session != null) {
                FreeTalkWhiteBoardManager mgr = session.getWhiteBoardManager();
                if (servicerProfile == null) {
                    if (session.callType() == 3 && mgr != null) {
                        trackShareWhiteboardClick();
                        ShowCoursePictureActivity.openAtRecord(this, mgr.getPhotos(), mgr.getCourseWareRecord());
                    }
                } else if (session.callType() == 3 && mgr != null) {
                    trackShareWhiteboardClick();
                    ShowCoursePictureActivity.openAtRecord(this, mgr.getPhotos(), mgr.getCourseWareRecord());
                } else {
                    showWalletInfo();
                    UMAnalyticsHelper.onEvent(this, "call", "点击钱包");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with clearing keep-screen-on, this marks the screen as not visible so fragment
        // swaps wait for onResume.
        inBackground = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Catches up on any status change that arrived while paused.
        updateCallFragment();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the visible view l hides it and consumes the event; otherwise the touch
        // passes through.
        if (mBindingView.l.getVisibility() == View.VISIBLE) {
            mBindingView.l.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * The session listener is registered only if a session exists at this point; onDestroy removes
     * the same registrations.
     */
    @Override
    protected void registerListeners() {
        DependablePushMessageHandler.getInstance().registerHandler(ChatMessageType.kOfficialCourseLevelUpdate, this);
        mBindingView.l.setOnTouchListener(this);
        if (getSession() != null) {
            getSession().registerSessionListener(this);
        }
    }

    /**
     * Left empty: the switch to the in-call screen is handled through onSessionUpdated and its
     * status check.
     */
    @Override
    public void onCallConnected() {

    }

    @Override
    public void onSessionError(int errCode, String errMsg, int errCate) {
        LogEx.d("errCode: " + errCode + ", errMsg: " + errMsg + ", errCate: " + errCate);
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(errMsg);
    }


    @Override
    public void onSessionUpdated() {
        final Session session = getSession();

        // A closed session ends the screen at once; ringtone and fragments are not updated after
        // that.
        if (session != null && SessionStatus.kClosed == session.getStatus()) {
            finish();
            return;
        }

        updateRingtone();

        updateCallFragment();

    }

    @Override
    public void onRemoteVideoStarted() {
        // Enabling support for student panel for logged in parent
        if (BaseApp.isParentBuild()) {
            studentMode = true;
            mBindingView.c.setRightImageResource(R.drawable.e, getString(R.string.call_student_info));
            mBindingView.c.setOnRightImageClick(this::onStudentRightImageClick);
        }
    }

    @Override
    public void onRemoteVideoStopped() {
        // Switching to whiteboard for logged in parent in case there is whiteboard photos
        if (BaseApp.isParentBuild()) {
            Session session = getSession();
            if (session != null) {
                FreeTalkWhiteBoardManager mgr = session.getWhiteBoardManager();
                if (mgr != null && !mgr.getPhotos().isEmpty()) {
                    studentMode = false;
                    mBindingView.c.setRightImageResource(R.drawable.d, getString(R.string.call_course_pictures));
                    mBindingView.c.setOnRightImageClick(this::onPreviewRightImageClickAfterLogin);
                } else {
                    mBindingView.c.setRightImageResource(0);
                }
            }
        }
    }

    @Override
    public void onNetworkQualityChanged(NetworkQuality quality) {
        // Poor and every worse quality show a localized warning; any other quality clears it.
        switch (quality) {
            case kQualityPoor:
            case kQualityBad:
            case kQualityVeryBad:
            case kQualityDown:
                String hint = AndroidPlatformUtil.isChinese()
                        ? "您的网络不太稳定，可能会影响通话" : "Your network is unstable";
                mBindingView.k.setText(hint);
                break;
            default:
                mBindingView.k.setText("");
        }
    }

    /**
     * Persisted flag set once the consent dialog in launchCall is answered, so that dialog is not
     * shown again.
     */
    private final static String KEY_AUDIO_AUTHORITY_DIALOG = "audio_authority_dialog";
}
