/*
 * Hosts a landscape picture-book classroom in which a web page loaded into the web view drives
 * native user tiles through bridge callbacks. The flow starts with initData, which reads the
 * intent extras. registerListeners then connects the bridge and loads the page, whose URL getUrl
 * builds. The page installs user views into mUserViews, joinRoom starts the RTC engine, and
 * onRtcEngineInitResult binds a render view to each tile before entering the room. mUserViews is
 * the shared map that every per-user setter reads, keyed by user id. destroyResource leaves the
 * room, stops probes and listeners, and may open a selected book afterwards.
 */
package com.rendavel.classroom.newroom;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.cydevex.diagnostics.ping.Ping;
import cn.cydevex.gray.FunctionGray;
import cn.cydevex.offlinepackage.OPEmergencyListener;
import cn.cydevex.offlinepackage.OfflinePkgManager;
import cn.cydevex.ui.ViewUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.bridge.callback.InitUserVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback;
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams;
import com.rendavel.classroom.base.bridge.callback.PictureBookCallback;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.classroom.helper.HttpInterceptor;
import com.rendavel.classroom.newroom.calback.ClassRoomCallback;
import com.rendavel.classroom.newroom.helper.SendStarHelper;
import com.rendavel.classroom.performance.AbnormalityMonitor;
import com.rendavel.classroom.performance.PingHelper;
import com.rendavel.classroom.userview.base.ClassRoomUserViewBase;
import com.rendavel.classroom.userview.base.ClassroomUserViewAnimationUtil;
import com.rendavel.classroom.widgets.PictureBookUserView;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEngineFactory;
import com.rendavel.rtc.rtc.model.JoinRoomOptions;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.model.VideoProfile;
import com.rendavel.web.callback.Callback;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.classroom.INTENSIVETYPE;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.LogEx;
import cn.cydevex.ui.widget.SDAlertDlg;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图画书
 */
@Route(path = "/onlineclass/classroom/pic")
public class ClassRoomPicBookActivity extends ClassRoomBaseActivity
        implements PictureBookCallback, InitUserViewCallback, InitUserVideoCallback {
    /**
     * 用户界面UI Map
     */
    private final Map<Long, PictureBookUserView> mUserViews = new HashMap<>();
    /**
     * Built once in the constructor, so getUrl registers this same instance on every call, while
     * destroyResource clears all emergency listeners at once.
     */
    private final OPEmergencyListener mEmergencyListener;
    /**
     * 课程信息
     */
    private long mCourseId;
    /**
     * Unit id from the kid extra, also copied into NewClassRoomHelper.kid and sent as the kid
     * parameter of the page URL and the re-entry route.
     */
    private long mUnitId;
    /**
     * web地址
     */
    private String mWebViewUrl;
    /**
     * Mode read from the intensiveType extra, defaulting to CLASS, and compared with REVIEW,
     * PREVIEW and REPLAY to choose the page role.
     */
    private int mIntensiveType;

    /**
     * Network probes started in onCreate only outside replay mode; destroyResource stops each one
     * and sets it to null.
     */
    private Ping baiduPing;
    private Ping googlePing;

    /**
     * The lambda drops the listener's argument meaning and just forwards it to
     * onOfflinePackageEmergency, which reopens the classroom.
     */
    public ClassRoomPicBookActivity() {
        mEmergencyListener = (facility) -> onOfflinePackageEmergency(facility);
    }

    /**
     * Builds the page URL and, as side effects, sets roomName to that URL, sets classroomName to
     * the package name, and outside replay registers the offline-package emergency listener for
     * that package.
     */
    private String getUrl() {
        String projectPath = getIntent().getStringExtra("project_path");
        String projectName = getIntent().getStringExtra("project_name");
        boolean isReview = mIntensiveType == INTENSIVETYPE.REVIEW.getVAULE();
        boolean isPreview =
                mIntensiveType == INTENSIVETYPE.PREVIEW.getVAULE() || getIntent().getLongExtra("start_time", 0) > 0;
        long startTime = getIntent().getLongExtra("start_time", 0);
        String urlFrontPart;
        if (projectPath.startsWith("http") || projectPath.startsWith("file")) {
            urlFrontPart = projectPath;
        } else {
            urlFrontPart = Uri.fromFile(new File(projectPath)).toString();
        }

        final String PORTRAIT_FORMAT =
                "%s?cid=%d&ctype=2&kid=%d&lessonid=%d&roomid=%d&width=%d&height=%d#/%s";
        final String PORTRAIT_FORMAT_PREVIEW =
                "%s?cid=%d&ctype=2&kid=%d&starttime=%d&roomid=%d&width=%d&height=%d#/%s";

        // Role precedence is replay, then review, then preview, then student; only the preview
        // branch switches to the starttime query format.
        String role;
        String format = PORTRAIT_FORMAT;
        if (isPlayingMusic) {
            role = "replay";
        } else if (isReview) {
            role = "review";
        } else if (isPreview) {
            role = "preview";
            format = PORTRAIT_FORMAT_PREVIEW;
        } else {
            role = "student";
        }
        // Example: cid 5, kid 7, channelId 9, userId 11, a 1920x1080 screen and role student give
        // base?cid=5&ctype=2&kid=7&lessonid=9&roomid=11&width=1920&height=1080#/student. isPreview
        // still selects startTime as the fourth value even when replay or review wins the role,
        // and in that case it fills the lessonid slot.
        roomName = String.format(Locale.US, format,
                urlFrontPart,
                mCourseId,
                mUnitId,
                isPreview ? startTime : channelId,
                userId,
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels,
                role);

        // Replay mode skips the emergency listener, so an offline-package emergency does not
        // trigger a re-entry during replay.
        if (!isPlayingMusic) {
            OfflinePkgManager.addEmergencyListener(projectName, mEmergencyListener);
        }
        classroomName = projectName;
        return roomName;
    }

    /**
     * Registers the view in mUserViews under the member id before filling in the user, so later
     * setters can find it by uid; a duplicate id replaces the earlier map entry.
     */
    private PictureBookUserView createUserView(MemberInfo info) {
        PictureBookUserView userView = PictureBookUserView.create(this, container, null);
        mUserViews.put(info.getId(), userView);
        userView.setUser(info);
        return userView;
    }

    /**
     * Builds one tile per array entry and returns -1 only for a null or empty array, otherwise 0
     * even when every entry was skipped.
     */
    private int initUserViews(JSONArray jsonArray) {
        // An entry that is not an object, or lacks either the user or the location object, is
        // skipped without error.
        if (jsonArray == null || jsonArray.length() < 1) {
            LogEx.warn("json array is null or empty");
            return -1;
        }

        int userCount = jsonArray.length();
        for (int i = 0; i < userCount; ++i) {
            JSONObject userObject = jsonArray.optJSONObject(i);
            if (userObject == null) {
                continue;
            }

            JSONObject userInfoObj = userObject.optJSONObject("user");
            JSONObject viewInfoObj = userObject.optJSONObject("location");
            if (userInfoObj == null || viewInfoObj == null) {
                continue;
            }

            // When the entry is the current account, its streamID becomes sessionId, which
            // onRtcEngineInitResult later passes to joinRoom; this means the views must be set up
            // before the engine finishes initialising.
            MemberInfo member = new MemberInfo().parseJson(userInfoObj);
            if (member.getId() == accountId) {
                sessionId = userObject.optString("streamID");
            }

            String nickName = userObject.optString("nickName");
            boolean showName = userObject.optBoolean("showName");
            // Defaults to -1 when absent, and only a positive id links the tile to the media
            // player's video manager.
            long playerId = userObject.optLong("playerId", -1);
            boolean showView = userObject.optBoolean("showUserView");
            int userViewWidth = viewInfoObj.optInt("width");
            int userViewHeight = viewInfoObj.optInt("height");
            int userViewLeft = viewInfoObj.optInt("left");
            int userViewTop = viewInfoObj.optInt("top");

            TKLog.info("classroom", String.format(Locale.getDefault(),
                    "setInitViewInfo uid: %d, location: %s", member.getId(), viewInfoObj));
            // Tiny sizes or near-zero offsets are only logged; the view is still created with
            // those values, so a missing location key yields a 0x0 tile at the origin.
            if (userViewWidth < 10 || userViewHeight < 10 || (userViewLeft < 0.1 || userViewTop < 0.1)) {
                TKLog.warn("classroom", String.format(Locale.getDefault(),
                        "setInitViewInfo invalid view uid: %d, location: %s", member.getId(), viewInfoObj));
            }

            PictureBookUserView userView = createUserView(member);
            FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(userViewWidth, userViewHeight);
            frameLayout.leftMargin = userViewLeft;
            frameLayout.topMargin = userViewTop;
            userView.setLayoutParams(frameLayout);
            userView.setUserNameVisibility(showName);
            userView.setUserNickName(nickName);
            ViewUtil.setVisible(showView, userView);
            userView.setUpClickListener((uid, isTouchDown) -> {
                dispatchUserViewClick(uid, isTouchDown);
            });

            // The video manager is keyed by playerId here, whereas installUserView keys it by the
            // user id.
            if (playerId > 0) {
                classroomMediaPlayer.addVideoManager(playerId, userView);
            }
            container.addView(userView);
        }
        return 0;
    }

    public void reportPageStay(long uid, String pageName, double duration) {

    }

    @Override
    public int getClassRoomType() {
        return 2;
    }

    public void setAudioIconVisible(long uid, boolean visible) {
        PictureBookUserView userView = mUserViews.get(uid);
        if (userView != null) {
            userView.setAudioIconVisible(visible);
        }
    }

    @Override
    public void setBookPageTurn(long uid, boolean isPre) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.turnPage(isPre);
            }
        }
    }

    /**
     * Returns updateVideoState's result, while the tile's video view visibility is changed locally
     * whether or not that call succeeds and whether or not the tile exists.
     */
    public int switchVideo(long uid, boolean visible) {
        int result = updateVideoState(uid, visible, false);
        PictureBookUserView userView = mUserViews.get(uid);
        if (userView != null) {
            userView.setVideoViewVisible(visible);
        }
        return result;
    }

    public void setErrorMessage(long uid, String message) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setErrorMessage(message);
            }
        }
    }

    /**
     * Bottom mode hides every tile and leaving it shows them all again, regardless of any per-user
     * visibility set earlier.
     */
    public void onBottomModeChanged(boolean bottomMode) {
        for (Map.Entry<Long, PictureBookUserView> entry : mUserViews.entrySet()) {
            ViewUtil.setVisible(!bottomMode, entry.getValue());
        }
    }

    /**
     * Mutes the user's audio when audio is false, then applies the video flag the same way
     * switchVideo does.
     */
    public int updateUserStream(long uid, boolean video, boolean audio) {
        muteUserAudio(uid, !audio);
        int result = updateVideoState(uid, video, false);
        PictureBookUserView userView = mUserViews.get(uid);
        if (userView != null) {
            userView.setVideoViewVisible(video);
        }
        return result;
    }

    public void setVideoIconVisible(long uid, boolean visible) {
        PictureBookUserView userView = mUserViews.get(uid);
        if (userView != null) {
            userView.setVideoIconVisible(visible);
        }
    }

    @Override
    public void setUserViewVisible(long uid, boolean visible) {
        if (mUserViews != null) {
            ViewUtil.setVisible(visible, mUserViews.get(uid));
        }
    }

    @Override
    public void setUserViewStyle(long uid, UserViewStyle userViewStyle) {
        ClassRoomUserViewBase userView = mUserViews.get(uid);
        if (userView != null) {
            userView.setUserViewStyle(userViewStyle);
        }
    }

    @Override
    public void setBookAutoPlay(long uid, boolean isAutoPlay) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setAutoPlay(isAutoPlay);
            }
        }
    }

    @Override
    public void setBookText(long uid, String text) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setCenterTips(text);
            }
        }
    }

    /**
     * The square flag changes the tile's shape, and requestLayout makes the new shape take effect
     * in the next layout pass.
     */
    @Override
    public void setUserViewAudio(long uid, boolean square) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setUserViewSquare(square);
                userView.requestLayout();
            }
        }
    }

    @Override
    public void setBookVisible(long uid, boolean visible) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setBookVisible(visible);
            }
        }
    }

    public void setShowBottomBar(long uid, boolean visible) {
        PictureBookUserView userView = mUserViews.get(uid);
        if (userView != null) {
            userView.setShowBottomBar(visible);
        }
    }

    @Override
    protected boolean needShareAndOffline() {
        return true;
    }

    /**
     * Teardown order: the superclass runs first, then the room is left, then any selected book is
     * opened, then probes are stopped, logs flushed, emergency listeners removed and the HTTP
     * interceptor that onCreate enabled is turned off.
     */
    @Override
    public void destroyResource() {
        super.destroyResource();
        exitRoom(null);

        // mWebViewUrl comes only from onBookSelected; it is cleared after navigation so a second
        // destroy does not open the book twice.
        if (!TextUtils.isEmpty(mWebViewUrl)) {
            ARouter.getInstance().build("/webview/web/webview").withString("url", mWebViewUrl).navigation();
            mWebViewUrl = null;
        }
        if (baiduPing != null) {
            baiduPing.stop();
            baiduPing = null;
        }
        if (googlePing != null) {
            googlePing.stop();
            googlePing = null;
        }
        TKLog.flush();
        OfflinePkgManager.removeEmergencyListeners();
        HttpInterceptor.getInstance().setEnabled(false);
    }

    @Override
    protected boolean allowBackgroundPlayback() {
        return false;
    }

    /**
     * Leaves through the engine only if joinRoom created it, and removes this activity as event
     * handler so no engine events arrive after leaving; the final argument true marks the callback
     * as the leave path, unlike false in joinRoom.
     */
    @Override
    public void exitRoom(Callback callback) {
        if (rtcEngine != null) {
            rtcEngine.leaveRoom(userId, new ClassRoomCallback(this,
                    accountId, userId, rtcEngine.getLogPath(), true, getClassRoomType(), callback));
            rtcEngine.removeEventHandler(this);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_classroom_pic_book;
    }

    @Override
    protected boolean hideStatusBar() {
        return true;
    }

    /**
     * Stores the chosen book address, which is opened in a web view only when the classroom is
     * destroyed.
     */
    @Override
    public void onBookSelected(String name) {
        mWebViewUrl = name;
    }

    /**
     * userId is read from the roomId extra and channelId from lessonId; both default to 0 and are
     * published to NewClassRoomHelper before the page URL is built from them.
     */
    @Override
    public boolean initData() {
        userId = getIntent().getLongExtra("roomId", 0);
        channelId = getIntent().getLongExtra("lessonId", 0);
        mCourseId = getIntent().getLongExtra("cid", 0);
        mUnitId = getIntent().getLongExtra("kid", 0);
        mIntensiveType = getIntent().getIntExtra("intensiveType", INTENSIVETYPE.CLASS.getVAULE());
        // isPlayingMusic is true only in REPLAY mode and gates the probes, the emergency listener,
        // the URL role and the sound channel in sendFunctionList.
        isPlayingMusic = mIntensiveType == INTENSIVETYPE.REPLAY.getVAULE();
        NewClassRoomHelper.kid = mUnitId;
        NewClassRoomHelper.setLessonAndRoomId(channelId, userId);
        return true;
    }

    /**
     * Creates a single tile from a bridge object; a null object returns -1, and an absent uid
     * reads as 0.
     */
    @Override
    public int installUserView(JSONObject jsonObject) {
        if (jsonObject == null) {
            return -1;
        }

        long uid = jsonObject.optLong("uid");
        // Source is 0 for other users; for the current account it is 2 in a parent build and 1
        // otherwise, and the account's streamID becomes sessionId.
        int accountSource = 0;    // 其他
        if (uid == accountId) {   // 自己
            sessionId = jsonObject.optString("streamID");
            accountSource = BaseApp.isParentBuild() ? 2 : 1;
        }
        MemberInfo member = new MemberInfo(uid, accountSource);
        PictureBookUserView userView = PictureBookUserView.createForUser(container, member, jsonObject);
        mUserViews.put(uid, userView);
        classroomMediaPlayer.addVideoManager(uid, userView);
        return 0;
    }

    /**
     * Delegates to initUserViews with the userView array; a missing array gives -1.
     */
    @Override
    public int installVideoView(JSONObject jsonObject) {
        return initUserViews(jsonObject.optJSONArray("userView"));
    }

    /**
     * Selects the engine type for the vendor before reading the current engine, so rtcEngine
     * refers to the engine of that vendor.
     */
    @Override
    public void joinRoom(JoinRoomParams joinRoomParams, Callback callback) {
        RTCEngineFactory.getInstance().setEngineType(joinRoomParams.getVendor());
        rtcEngine = RTCEngineFactory.getInstance().getCurrentEngine();
        rtcEngine.setChannelName(joinRoomParams.getKey());
        // Camera rotation is enabled only when the device model appears in the online config list;
        // the room id passed in is the value read from the roomId extra.
        RtcEngineOptions engineOptions = new RtcEngineOptions.Builder(this, joinRoomParams.getVendor())
                .setBitrate(joinRoomParams.getBitrate())
                .setDataCollectedCallback(this)
                .setOrientation(1)
                .setCameraRotated(OnlineConfig.getInstance().getCameraRotatedModels().contains(Build.MODEL))
                .setUseRendaVelCameraEngine(false)
                .setUserId(AccountImpl.getImpl().getUserId())
                .setRoomId(userId)
                .setUserName(AccountImpl.getImpl().getName())
                .setVendorKey(joinRoomParams.getKey())
                .setCheckRunnable(BaseApp.isParentBuild())
                .build();
        // Initialisation completes asynchronously, and both success and failure are handled in
        // onRtcEngineInitResult with the same options and callback.
        rtcEngine.init(engineOptions, (success)
                -> onRtcEngineInitResult(engineOptions, joinRoomParams, callback, success));
    }

    public void setShowAvatarView(long uid, boolean visible) {
        if (mUserViews != null) {
            ClassRoomUserViewBase userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setShowAvatarView(visible);
            }
        }
    }

    /**
     * An open alert dialog consumes the back press first; otherwise the web bridge decides, and
     * without a bridge the press is not handled here.
     */
    @Override
    protected boolean onBackNavigationRequested() {
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }
        if (webBridgeRegister != null) {
            return webBridgeRegister.onBackPressed();
        }
        return false;
    }

    /**
     * ARouter injection runs before super.onCreate so routed fields are filled before base setup
     * uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        // Outside replay, two fixed hosts are probed twice each and HTTP interception is enabled;
        // both are undone in destroyResource.
        if (!isPlayingMusic) {
            baiduPing = PingHelper.Companion.ping("www.baidu.com", 2, webBridgeRegister);
            googlePing = PingHelper.Companion.ping("www.google.com", 2, webBridgeRegister);
            HttpInterceptor.getInstance().setEnabled(true);
        }
        AbnormalityMonitor.Companion.recordInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation is forced back to sensor landscape on every resume, not only when the
        // activity is created.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    }

    @Override
    public void setUserViewPinned(long uid, boolean visible) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setShowInfoView(visible);
            }
        }
    }

    @Override
    public void setBookLocked(long uid, boolean isLocked) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setBookLocked(isLocked);
            }
        }
    }

    public void setStarCount(long uid, int starCount) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setStarCount(starCount);
            }
        }
    }

    /**
     * Long clicks are disabled and file URL access is allowed before loading, so a page loaded
     * from a file URI can read its neighbouring package files.
     */
    protected void loadPictureBook() {
        webView.disableLongClick();
        webView.setAllowFileAccessFromFileURLs(true);

        String webUrl;
        // A test_url extra replaces the built URL, in which case getUrl is not called, so
        // roomName, classroomName and the emergency listener are not set.
        if (getIntent().hasExtra("test_url")) {
            webUrl = getIntent().getStringExtra("test_url");
        } else {
            webUrl = getUrl();
        }

        webView.loadUrl(webUrl);
        webView.setBackgroundColor(getResources().getColor(R.color.picture_book_background));
    }

    @Override
    public void setUserViewSpeaking(long uid, boolean visible) {
        if (mUserViews != null) {
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setVideoViewVisible(visible);
            }
        }
    }

    /**
     * Ignores unknown users and payloads without a location object; missing size or offset keys
     * read as 0.
     */
    @Override
    public void updateUserViewLocation(long uid, JSONObject viewInfo) {
        PictureBookUserView userView = mUserViews.get(uid);
        if (userView == null || viewInfo == null) {
            return;
        }
        JSONObject paramViewInfoObj = viewInfo.optJSONObject("location");
        if (paramViewInfoObj == null) {
            return;
        }
        JSONObject animationObj = viewInfo.optJSONObject("animation");

        int userViewWidth = paramViewInfoObj.optInt("width");
        int userViewHeight = paramViewInfoObj.optInt("height");
        int userViewLeft = paramViewInfoObj.optInt("left");
        int userViewTop = paramViewInfoObj.optInt("top");

        // With an animation object, the animation utility moves the tile using the location;
        // without one, the new size and margins apply at once.
        if (animationObj != null) {
            ClassroomUserViewAnimationUtil.INSTANCE.startAnimator(userView, paramViewInfoObj, animationObj);
        } else {
            FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(userViewWidth, userViewHeight);
            frameLayout.leftMargin = userViewLeft;
            frameLayout.topMargin = userViewTop;
            userView.setLayoutParams(frameLayout);
        }
    }

    /**
     * Closes this screen and, 2000 ms later on the main looper, reopens the classroom through the
     * direct-enter route from whichever activity is then in front.
     */
    @Override
    public void reenterClassRoom() {
        finish();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            openAiClassDirectRoute();
        }, 2000);
    }

    /**
     * The bridge callbacks are set before the page is loaded so that the page's calls reach this
     * activity; without a bridge the page still loads.
     */
    @Override
    protected void registerListeners() {
        super.registerListeners();
        if (webBridgeRegister != null) {
            webBridgeRegister.setPictureBookCallback(this);
            webBridgeRegister.setInitUserViewCallback(this);
            webBridgeRegister.setInitUserVideoCallback(this);
        }
        loadPictureBook();
    }

    @Override
    public void setUserAvatar(long uid, String avatarUrl) {
        if (mUserViews != null) {
            ClassRoomUserViewBase userView = mUserViews.get(uid);
            if (userView != null) {
                userView.setUserAvatar(avatarUrl);
            }
        }
    }

    @Override
    protected boolean showBlackStatusBar() {
        return false;
    }

    @Override
    public void updateVideoView(JSONObject jsonObject) {
        if (jsonObject != null) {
            long uid = jsonObject.optLong("uid");
            PictureBookUserView userView = mUserViews.get(uid);
            if (userView == null) {
                return;
            }
            userView.updateFromJson(jsonObject);
        }
    }

    /**
     * In replay mode the star sound plays on the background-music channel, otherwise as an audio
     * effect, and then the stars are animated toward the listed users' tiles.
     */
    @Override
    public void sendFunctionList(JSONArray owardedUserIds, RtcCallback callback) {
        if (isPlayingMusic) {
            playBackgroundMusic("/assets/interactive_send_star.mp3", callback);
        } else {
            playAudioEffect("/assets/interactive_send_star.mp3", callback);
        }
        SendStarHelper.sendStarsDelayed(mainHandler, mUserViews, cachedItems, container, owardedUserIds, callback);
    }

    /**
     * A target of exactly (0, 0) restores the tile's saved layout; any other target overwrites its
     * margins.
     */
    @Override
    public void moveUserView(long uid, double left, double top) {
        PictureBookUserView userView = mUserViews.get(uid);
        if (userView != null) {
            boolean b = 0 == left && 0 == top;
            if (b) {
                userView.restoreLayoutParams();
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) userView.getLayoutParams();
                // Fractions are truncated toward zero, so 12.7 becomes a margin of 12.
                layoutParams.leftMargin = (int) left;
                layoutParams.topMargin = (int) top;
                userView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * On success this enables audio, attaches handlers and face rendering, and binds render views
     * to the tiles that exist at that moment. It then sets a 240x240 video profile and resets
     * volumes before joining.
     */
    private void onRtcEngineInitResult(RtcEngineOptions options, JoinRoomParams joinRoomParams, Callback callback, boolean success) {
        if (success) {
            rtcEngine.setAudioEnabled(true);
            rtcEngine.addEventHandler(this);
            rtcEngine.setFaceRender(createFaceRender(options.useRendaVelCameraEngine()));
            bindUserViewsToEngine(rtcEngine, options);

            /* 视频配置 */
            VideoProfile videoProfile = VideoProfile.Companion.getVIDEO_PROFILE_240X240();
            rtcEngine.setVideoProfile(videoProfile);
            resetVolumes();

            // ignored_focus 仅受灰度控制
            JoinRoomOptions enterLiveRoomOptions = new JoinRoomOptions.Builder()
                    .setUserId(accountId)
                    .setRoomId(userId)
                    .setStreamId(sessionId)
                    .setRoomKey(joinRoomParams.getKey())
                    .setPreview(joinRoomParams.getPreview())
                    .setIgnoredFocus(FunctionGray.isEnabled("ignore_audio_focus", false))
                    .build();
            // Joins with sessionId as the stream id, so a tile for the current account must have
            // been installed first for it to be set.
            rtcEngine.joinRoom(enterLiveRoomOptions,
                    new ClassRoomCallback(this,
                            accountId,
                            userId,
                            rtcEngine.getLogPath(),
                            false,
                            getClassRoomType(),
                            callback)
            );
        } else {
            // On failure, the vendor is attached as extra data when possible and the callback
            // receives an rtc error with code -1; a null callback means the failure is not
            // reported.
            if (callback != null) {
                JSONObject errorExtra = new JSONObject();
                try {
                    errorExtra.put("vendor", joinRoomParams.getVendor());
                } catch (Throwable throwable) {
                    // ignore
                }
                callback.onError(new com.rendavel.web.bridge.Error("rtc",
                        "Fail to init sdk.", Param.fromJson(errorExtra), -1));
            }
        }
    }

    /**
     * Forwards a tile's touch to the page with zero coordinates; without a bridge the touch is
     * dropped.
     */
    private void dispatchUserViewClick(long uid, boolean isTouchDown) {
        if (webBridgeRegister != null) {
            webBridgeRegister.onUserViewClick(uid, isTouchDown, 0, 0);
        }
    }

    /**
     * Any emergency reason triggers the same re-entry; the reason itself is not used.
     */
    private void onOfflinePackageEmergency(String reason) {
        reenterClassRoom();
    }

    /**
     * Passes lesson, room, course and unit ids so the reopened classroom targets the same lesson.
     */
    private void openAiClassDirectRoute() {
        Param param = new Param();
        param.put("lessonid", channelId);
        param.put("roomid", userId);
        param.put("cid", mCourseId);
        param.put("kid", mUnitId);
        RouterConstants.INSTANCE.openUrl(RendaVelBaseActivity.Companion.getFrontActivity(),
                "/classroom/aiclass/direct/enter", param);
    }

    /**
     * Creates one hidden render view per tile, cross-links view and tile through setUpVideoView
     * and the view tag, and records the view in renderViewMap under the uid.
     */
    private void bindUserViewsToEngine(RTCEngine rtcEngine, RtcEngineOptions options) {
        if (renderViewMap == null || rtcEngine == null || mUserViews == null) {
            TKLog.info("classroom", "rtcEngine or mUserViews invalid");
            return;
        }

        for (Map.Entry<Long, PictureBookUserView> entry : mUserViews.entrySet()) {
            long uid = entry.getKey();
            PictureBookUserView userView = entry.getValue();
            View videoView = rtcEngine.createRenderView(options.useRendaVelCameraEngine(), NewClassRoomHelper.isNewVideoSystemEnabled());
            ViewUtil.setVisible(false, videoView);
            userView.setUpVideoView(videoView);
            videoView.setTag(userView);
            renderViewMap.put(uid, videoView);
        }

        // The current account's render view becomes the local preview, and every other
        // renderViewMap entry becomes a remote view for its uid.
        final View meView = renderViewMap.get(accountId);
        rtcEngine.setLocalView(meView);
        for (final Map.Entry<Long, View> otherUserView : renderViewMap.entrySet()) {
            if (accountId != otherUserView.getKey()) {
                rtcEngine.setRemoteView(otherUserView.getValue(), otherUserView.getKey());
            }
        }
    }
}
