/*
 * Hosts the classroom whiteboard and shows one courseware item at a time: type 0 as an image in a
 * drawable WhiteBoardImageView, type 1 as a web package through WhiteBoardWebManager. The
 * CourseWareManager given to setWhiteBoardManager drives it through the change and sync callbacks,
 * which pick an index and call loadContent. Local strokes, zoom changes, clears and page turns go
 * back out through sendDrawAction. BaseApp.isServicer() chooses the full teacher toolbar with
 * paging or the reduced view. The constructor must finish inflating and binding views before any
 * other call, and setWhiteBoardManager must run before content, click or sync methods, since they
 * use the manager.
 */
package cn.obvalia.talk.module.classroom.classroom.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.CornerFrameLayout;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.classroom.classroom.report.ClassRoomPhotoReporter;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.manager.CourseWareManager;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.manager.CourseWareSyncManager;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.manager.WebCourseWareLoader;
import cn.obvalia.talk.module.web.RendaVelWebView;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.whiteboard.WhiteBoardImageView;
import com.obvalia.talk.baseui.utils.whiteboard.model.ControlInfo;
import com.obvalia.talk.baseui.utils.whiteboard.model.CourseWareContent;
import com.obvalia.talk.baseui.utils.whiteboard.model.Stroke;
import com.obvalia.talk.baseui.utils.whiteboard.model.WebPackage;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import core.classroom.log.ClassRoomLogger;
import core.classroom.model.CoursePicture;

import de.greenrobot.event.EventBus;

import lib.base.ResourceUtils;
import lib.base.graphics.drawable.DrawableUtils;
import lib.base.image.loader.PhotoLoadListener;
import lib.talk.ui.R;
import lib.talk.ui.stats.event.EventTracker;
import lib.talk.ui.stats.photo.PhotoLoadLogger;
import lib.talk.ui.whiteboard.web.WhiteBoardWebManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * A FrameLayout that is also the click listener for its own buttons, a listener on the course-ware
 * manager, and the listener for the web manager's refresh requests.
 */
public class ClassRoomWhiteBoardControllerView extends FrameLayout implements View.OnClickListener,
        CourseWareManager.ContentChangeListener, CourseWareManager.ContentSyncListener, WhiteBoardWebManager.Listener {

    /**
     * Set only in teacher mode; when null, paging past either end of the list does nothing.
     */
    private PageLimitListener pageLimitListener;
    private CourseWareManager courseWareManager;
    private WebCourseWareLoader webLoader;
    private WhiteBoardImageView whiteBoard;
    private ImageView cleanView;
    private ImageView prevView;
    private ImageView nextView;
    private ImageView voicePlayView;
    private TextView countView;
    /**
     * Starts empty, then refers to whatever list the manager last passed to onContentsChanged. The
     * assignment does not copy the list.
     */
    private ArrayList<CourseWareContent> contents = new ArrayList<>();
    /**
     * Holds the image URL for type 0, or the package key built from the package id for type 1.
     * loadContent and loadUrl compare against it to skip reloading the same item.
     */
    private String currentUrl = "";
    /**
     * Tag of the shown item; a non-empty tag is what makes the photo-audio control appear.
     */
    private String currentTag = "";
    private long roomId;

    private ControlButtonListener controlButtonListener;
    private PhotoAudioListener photoAudioListener;
    private PhotoTagListener photoTagListener;
    private CourseWareChangeListener courseWareChangeListener;
    private WhiteBoardWebManager webManager;
    private ImageView changePicView;
    private View divider;
    private ImageView paintView;
    private LinearLayout colorsLayout;
    /**
     * Position in contents of the shown item; page buttons, clean, audio and stroke sending all
     * index with it.
     */
    private int currentIndex = 0;
    private String umengEvent = "";
    /**
     * In teacher mode, decides whether the in-view toolbar and audio button are shown or whether
     * those controls are exposed through ControlButtonListener instead.
     */
    private boolean showControlButtons = true;
    private String tkLogTag = "";
    /**
     * Last mode passed to updateControls: 0 after an image load, 1 after a web-package load. It is
     * kept so setShowControlButtonsForTeacher can redo the layout for the same mode.
     */
    private int controlState;

    private void bindClickListeners() {
        cleanView.setOnClickListener(this);
        changePicView.setOnClickListener(this);
        paintView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        voicePlayView.setOnClickListener(this);
    }

    /**
     * Shows the item at index and tells the manager it was selected. The bounds guard tests the
     * index held before the switch, then adopts the passed index. A null content leaves both state
     * and display unchanged.
     */
    private void switchContent(CourseWareContent content, int index) {

        if (content == null) {
            return;
        }

        if (contents.size() > currentIndex && currentIndex >= 0) {
            currentIndex = index;
            setWhiteBoard(contents.get(currentIndex));
            updateVideoRatio(contents.get(currentIndex).getCoursePicture());
        }

        if (currentIndex < contents.size()) {
            // Selection is reported to the manager separately from loading, so the manager hears
            // it even when the guard above skipped the load.
            courseWareManager.selectContent(contents.get(currentIndex), currentIndex);
        }
    }

    /**
     * Stores the picture's ratio and pushes the effective value to the manager, so an unset ratio
     * reaches it as the default from getCurrentFloatingVideoRatio.
     */
    private void updateVideoRatio(CoursePicture picture) {
        floatingVideoRatio = picture.getVideoRatio();
        courseWareManager.updateFloatingVideoRatio(getCurrentFloatingVideoRatio());
    }

    /**
     * Binds every child view from the inflated layout. It also creates the web manager here, so
     * the web view and refresh view are wired before any content loads. Its log tag is still empty
     * at this point, which is why setTKLogTag forwards later tags.
     */
    private void getViews() {
        whiteBoard = (WhiteBoardImageView) findViewById(R.id.imvWhiteBoard);
        RendaVelWebView wb = findViewById(R.id.wvWhiteboard);
        View srl = findViewById(R.id.refresh);
        cleanView = (ImageView) findViewById(R.id.imvClean);
        divider = findViewById(R.id.divider2);
        changePicView = (ImageView) findViewById(R.id.imvChangePic);
        paintView = (ImageView) findViewById(R.id.imvPaint);
        prevView = (ImageView) findViewById(R.id.imvPrev);
        nextView = (ImageView) findViewById(R.id.imvNext);
        voicePlayView = (ImageView) findViewById(R.id.viewVoicePlay);
        countView = (TextView) findViewById(R.id.tvCount);
        toolsLayout = findViewById(R.id.vgWhiteBoardTools);
        cornerLayout = findViewById(R.id.whiteBoardContainer);

        voicePlayView.setVisibility(GONE);
        webManager = new WhiteBoardWebManager();
        webManager.init(wb, srl, this);
        webManager.setTkLogTag(tkLogTag);

        colorsLayout = (LinearLayout) findViewById(R.id.ll_white_board_colors);
    }

    /**
     * Runs from setWhiteBoardManager, because the callbacks it installs use courseWareManager.
     * Drawing is enabled for every role; size and zoom listeners are added only in teacher mode.
     */
    private void initWhiteBoardListeners() {

        setCanDrawLines(true);
        whiteBoard.setOnNewLineCreated(new WhiteBoardImageView.OnLineCreatedListener() {
            @Override
            public void onLineFinished(Stroke stroke) {
                trackEvent("画笔功能使用");
                // Strokes are sent only while currentIndex points into contents. Each send carries
                // the new stroke plus the full stroke list and control info, so a receiver can
                // rebuild the board state.
                if (currentIndex < contents.size()) {
                    courseWareManager.sendDrawAction(false, stroke, whiteBoard.getDrawInfos(),
                            whiteBoard.getControlInfo(), CourseWareContent.create(currentUrl, currentUrl),
                            courseWareManager.getCurrentState().getUserId(),
                            CourseWareSyncManager.Operation.OperationType.kAddDrawInfo);
                }
            }

            @Override
            public void onLinesUpdated(ArrayList<Stroke> strokes, ControlInfo controlInfo) {

            }
        });

        if (BaseApp.isServicer()) {
            // Every pan or zoom of the image is broadcast as a size-change operation with no new
            // stroke.
            whiteBoard.setOnNewDrawPositionControlInfo(controlInfo -> {
                if (currentIndex < contents.size()) {
                    courseWareManager.sendDrawAction(false, null, whiteBoard.getDrawInfos(),
                            controlInfo, CourseWareContent.create(currentUrl, currentUrl),
                            courseWareManager.getCurrentState().getUserId(),
                            CourseWareSyncManager.Operation.OperationType.kChangSize);
                }
            });

            whiteBoard.setOnImageZoomListener(new WhiteBoardImageView.OnImageZoomListener() {
                @Override
                public void onMultiPointer() {
                    // A multi-finger gesture hides the toolbar. It comes back only on the next
                    // scale change.
                    toolsLayout.setVisibility(View.GONE);
                }

                @Override
                public void onScaleChanged(int dem) {
                    trackEvent("放大功能使用");
                    // Keeps the toolbar 10dp below the scaled image's top edge. For example, dem
                    // 50 gives 50px plus 10dp, and a negative dem is clamped to 0, giving just
                    // 10dp.
                    int topMargin = Math.max(dem, 0) + AndroidVersion.dp2px(10.0F, getContext());
                    // The cast assumes the toolbar's parent is a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolsLayout.getLayoutParams();
                    if (null == layoutParams) {
                        // With no params yet, it builds the same placement the toolbar would need:
                        // wrap width, 35dp height, right-aligned, with a 15dp right margin.
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                                , AndroidVersion.dp2px(35.0F, getContext()));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.setMargins(0, topMargin, AndroidVersion.dp2px(15.0F, getContext()), 0);
                    } else {
                        layoutParams.topMargin = topMargin;
                    }
                    toolsLayout.setLayoutParams(layoutParams);
                    if (showControlButtons) {
                        toolsLayout.setVisibility(View.VISIBLE);
                    } else {
                        toolsLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * One instance per color swatch built in setColorList. Each remembers its color and applies it
     * on tap.
     */
    private class ColorClickListener implements OnClickListener {
        private int color;

        ColorClickListener(int color) {
            this.color = color;
        }

        @AutoClick
        @Override
        public void onClick(View v) {
            ClickTracker.track(v);
            onColorSelected(color);
        }
    }

    private CornerFrameLayout cornerLayout;

    /**
     * Switches the display to image mode for url. It first drops the loading dialog, strokes,
     * control info and any web content, and notifies the change listener. The cast requires the
     * view's context to be an Activity.
     */
    private void setImvWhiteBoard(String url) {
        LoadingDialogUtil.dismissLoading((Activity) getContext());
        whiteBoard.clearDrawInfos();
        whiteBoard.resetControlInfo();
        whiteBoard.setVisibility(VISIBLE);
        webManager.clear();
        if (this.courseWareChangeListener != null) {
            this.courseWareChangeListener.onCourseWareReset();
        }
        // The start time is taken before the load begins, so the logged cost covers the whole
        // load, including a cache hit.
        final long start = System.currentTimeMillis();

        // The cache check is made before loading, so the success and failure logs reflect the
        // state before this load. Only non-cached loads are recorded by PhotoLoadLogger.
        final boolean cached = new File(AppInstances.getPhotoLoader().getCachedPath(url)).exists();
        if (cached) {
            log("load cached photo : photo2.0 url = " + url);
        } else {
            log("load non-cached photo : photo2.0 url = " + url);
        }

        // Failures are reported for the room from three places: an explicit failure, a cancel, and
        // an unsuccessful finish.
        AppInstances.getPhotoLoader().loadPhoto(url, whiteBoard,
                new PhotoLoadListener() {
                    @Override
                    public void onLoadFailed(String url, String errmsg) {
                        log("load photo2.0 failed : url = " + url + "; " + errmsg);
                        ClassRoomPhotoReporter.reportLoadError(roomId);
                    }

                    @Override
                    public void onLoadStart(String url) {
                        log("start load photo : photo2.0 url = " + url);

                    }

                    @Override
                    public void onLoadCanceled(String url) {
                        log("load photo2.0 canceled : url = " + url);
                        ClassRoomPhotoReporter.reportLoadError(roomId);
                    }

                    @Override
                    public void onLoadFinished(boolean success, Bitmap bitmap, String loadedUrl) {
                        int cost = (int) (System.currentTimeMillis() - start);
                        if (success) {
                            log("load photo2.0 success : " + url);
                            if (!cached) {
                                PhotoLoadLogger.logLoad(3,
                                        cost, null);
                            }
                        } else {
                            log("load photo2.0 failed : " + url);
                            if (!cached) {
                                PhotoLoadLogger.logLoad(4,
                                        cost, null);
                            }
                            ClassRoomPhotoReporter.reportLoadError(roomId);
                        }
                    }
                });
        // Mode 0 restores the pen, divider and clean icon that web mode hides.
        updateControls(0);
    }

    /**
     * Decides where the photo-audio control appears. With the in-view toolbar shown, the in-view
     * button appears when the tag is non-empty, and the external control is disabled. Otherwise
     * the in-view button is hidden, and the external control is enabled exactly when the tag is
     * non-empty. force additionally notifies PhotoAudioListener.
     */
    private void setPhotoAudioVisibility(boolean force) {
        // Below API level 16 the audio control is hidden in both places, and the method returns
        // before the listener is notified.
        if (!AndroidVersion.isVersionAtLeast(16)) {
            voicePlayView.setVisibility(GONE);
            if (controlButtonListener != null) {
                controlButtonListener.setPhotoAudioEnabled(false);
            }
            return;
        }

        if (photoAudioListener != null && force) {
            photoAudioListener.onPhotoAudioShown();
        }

        if (showControlButtons) {
            if (TextUtils.isEmpty(currentTag)) {
                voicePlayView.setVisibility(GONE);
            } else {
                voicePlayView.setVisibility(VISIBLE);
            }
            if (controlButtonListener != null) {
                controlButtonListener.setPhotoAudioEnabled(false);
            }
        } else {
            voicePlayView.setVisibility(GONE);
            if (controlButtonListener != null) {
                controlButtonListener.setPhotoAudioEnabled(!TextUtils.isEmpty(currentTag));
            }
        }
    }

    /**
     * Makes containsContentUrl scan the list at most once for this view; every later call returns
     * true.
     */
    private boolean syncChecked = false;

    /**
     * Switches to web-package mode and hides the image view. An already-downloaded package is
     * shown at once. Otherwise the web view is cleared, a loading dialog appears, and both the web
     * manager and the loader start fetching.
     */
    private void setWvWhiteBoard(WebPackage webPackage) {

        if (this.courseWareChangeListener != null) {
            this.courseWareChangeListener.onCourseWareReset();
        }
        if (WebCourseWareLoader.isDownloaded(webPackage)) {
            log("load exists photo : photo3.0 package = " + webPackage.getPackageName());
            whiteBoard.setVisibility(GONE);
            webManager.showPackage(webPackage);
        } else {
            log("load non-exists photo : photo3.0 package = " + webPackage.getPackageName());
            this.whiteBoard.setVisibility(GONE);
            webManager.clear();
            LoadingDialogUtil.showLoading((Activity) getContext());
            webManager.loadPackage(webPackage);
            // Completion of this download comes back through EventBus to onEventMainThread, which
            // passes the package to the web manager.
            webLoader.loadPackage(webPackage);
        }
        // Mode 1 hides the pen and colors and turns the clean button into a refresh button;
        // onCleanClick reloads the package in this mode.
        updateControls(1);
    }

    // Checked only once per view: whether the url belongs to the loaded contents.
    private boolean containsContentUrl(String url) {
        // Returns true without scanning when not in teacher mode, when the list is empty or null,
        // when url is empty, or once a scan has already run. Only the first remaining call
        // compares url against each content URL.
        if (!BaseApp.isServicer() || (null == contents) || contents.isEmpty() || TextUtils.isEmpty(url) || syncChecked) {
            return true;
        }
        syncChecked = true;
        for (CourseWareContent content : contents) {
            if (content.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflation errors are printed rather than thrown, so the constructor goes on to getViews.
     */
    private void inflateView(Context context) {
        try {
            LayoutInflater.from(context).inflate(R.layout.view_class_room_white_board_controller, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Type of the shown item: 0 for image, 1 for web package. onCleanClick uses it to choose
     * between reloading and clearing strokes.
     */
    private int contentType;

    /**
     * Lets a host take over the toolbar's actions when the in-view buttons are hidden, and keeps
     * it informed of pen color, color options, playing state and which controls are enabled.
     */
    public interface ControlButtonListener {
        void onChangePhotoClick();

        void onPenColorChanged(int color, boolean show);

        void setColorOptions(ArrayList<Integer> colors);

        void setPlayingState(boolean isPlaying);

        void setCleanEnabled(boolean enabled);

        void setPhotoAudioEnabled(boolean enabled);
    }

    /**
     * onPhotoAudioShown fires when audio visibility is recomputed with force set; playAudio
     * receives the shown item's picture.
     */
    public interface PhotoAudioListener {
        void onPhotoAudioShown();

        void playAudio(CoursePicture coursePicture);
    }

    /**
     * Called from teacher-mode updateControls with the photo tag of the shown item.
     */
    public interface PhotoTagListener {
        void onPhotoTagSelected(String tag);
    }

    /**
     * Called before each image or web-package load replaces the board content.
     */
    public interface CourseWareChangeListener {
        void onCourseWareReset();
    }

    /**
     * Asked only when a page button is pressed at the start or end of the local list, to decide
     * whether to show the boundary toast.
     */
    public interface PageLimitListener {
        boolean isLastPage();

        boolean isFirstPage();
    }

    /**
     * Zero until a picture supplies a ratio; values below 0.001 are replaced by a default when
     * read.
     */
    private double floatingVideoRatio;

    private View toolsLayout;

    public ClassRoomWhiteBoardControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: views must exist before updateControls(0) sets their visibility and
     * before click listeners are bound.
     */
    public ClassRoomWhiteBoardControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
        getViews();
        updateControls(0);
        bindClickListeners();
    }

    /**
     * Does nothing until setUmengEvent supplies a non-empty event name. Each call is recorded
     * under that name with event as the detail.
     */
    public void trackEvent(String event) {
        if (!TextUtils.isEmpty(umengEvent) && getContext() != null) {
            EventTracker.trackEvent(getContext(), umengEvent, event);
        }
    }

    /**
     * Lays out the toolbar for the given mode and role. Teacher mode shows page buttons with a
     * counter and refreshes tag and audio state. Other roles hide paging: web mode hides the whole
     * toolbar, and image mode leaves only the pen.
     */
    public void updateControls(int controlState) {
        this.controlState = controlState;
        if (BaseApp.isServicer()) {
            if (showControlButtons) {
                toolsLayout.setVisibility(View.VISIBLE);
            } else {
                toolsLayout.setVisibility(View.GONE);
            }

            if (controlState == 1) {
                this.colorsLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                paintView.setVisibility(GONE);
                cleanView.setImageResource(R.drawable.refresh_web_courseware);
                if (controlButtonListener != null) {
                    controlButtonListener.setCleanEnabled(false);
                }
            } else {
                divider.setVisibility(View.VISIBLE);
                paintView.setVisibility(VISIBLE);
                cleanView.setImageResource(R.drawable.white_board_clean);
                if (controlButtonListener != null) {
                    controlButtonListener.setCleanEnabled(true);
                }
            }
            nextView.setVisibility(VISIBLE);
            prevView.setVisibility(VISIBLE);
            countView.setVisibility(VISIBLE);
            // Shows a 1-based position: index 2 of 5 items reads "3/5". An empty list reads "1/0".
            countView.setText(String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, contents.size()));

            // The tag listener is told only when currentIndex is inside the list.
            if (currentIndex > -1
                    && currentIndex < contents.size()
                    && photoTagListener != null) {
                photoTagListener.onPhotoTagSelected(contents.get(currentIndex)
                        .getCoursePicture().getPhotoTag());
            }
            // Passing true means each teacher-mode layout pass also fires onPhotoAudioShown when a
            // listener is set.
            setPhotoAudioVisibility(true);
        } else {

            if (controlState == 1) {
                colorsLayout.setVisibility(GONE);
                toolsLayout.setVisibility(GONE);
            } else {
                toolsLayout.setVisibility(View.VISIBLE);
                cleanView.setVisibility(GONE);
                divider.setVisibility(View.GONE);
                changePicView.setVisibility(GONE);
                findViewById(R.id.divider1).setVisibility(GONE);
                paintView.setVisibility(VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the paging buttons' space in the layout.
            nextView.setVisibility(INVISIBLE);
            prevView.setVisibility(INVISIBLE);
            countView.setVisibility(INVISIBLE);
            voicePlayView.setVisibility(View.GONE);
            if (controlButtonListener != null) {
                controlButtonListener.setPhotoAudioEnabled(false);
            }
        }
    }

    /**
     * Shows the play icon and tells the host that audio is not playing; showPauseIcon is the
     * reverse.
     */
    public void showPlayIcon() {
        voicePlayView.setImageResource(R.drawable.photo_audio_play);
        if (controlButtonListener != null) {
            controlButtonListener.setPlayingState(false);
        }
    }

    /**
     * Called by the web manager when the refresh view asks for a reload. It re-runs the full web
     * load path, which also notifies the change listener.
     */
    @Override
    public void onRefreshWebPackage(WebPackage webPackage) {
        log("refresh photo3.0 web package = " + webPackage.getPackageName());
        trackEvent("刷新按钮使用");
        setWvWhiteBoard(webPackage);
    }

    public void showPauseIcon() {
        voicePlayView.setImageResource(R.drawable.photo_audio_pause);
        if (controlButtonListener != null) {
            controlButtonListener.setPlayingState(true);
        }
    }

    /**
     * Tints the pen icon with the chosen color and reports it. showNotify is passed through for
     * the host to use.
     */
    public void setPenColor(int color, boolean showNotify) {
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables from the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.white_board_pen);
        // Tint with the color made fully opaque.
        paintView.setImageDrawable(DrawableUtils.tint(drawable.mutate(), 0xff000000 | color));
        if (null != controlButtonListener) {
            controlButtonListener.onPenColorChanged(color, showNotify);
        }
    }

    /**
     * Loads the item if it differs from the shown one. The key compared is the URL for images and
     * the package key for web packages. Repeating the same key returns early, except that a web
     * package reloads when forceReload is set. For example, a second call with the same image URL
     * and forceReload true still returns.
     */
    public void loadContent(CourseWareContent content, boolean forceReload) {
        contentType = content.getType();

        log("start load image to view: type =" + contentType);
        String tempUrl;
        // contentType is updated before the duplicate check, so it changes even when the load is
        // skipped.
        if (content.getType() == 1) {

            tempUrl = WebCourseWareLoader.packageKey(content.getWebPackage().getPackageId());
        } else {

            tempUrl = content.getUrl();
        }

        if (!TextUtils.isEmpty(currentUrl)
                && !TextUtils.isEmpty(tempUrl)
                && currentUrl.equals(tempUrl)) {

            if (!forceReload || contentType == 0) {

                return;
            }
        }

        // Types other than 0 and 1 only update the stored URL and tag; nothing is displayed.
        currentUrl = tempUrl;
        currentTag = content.getTag();

        if (content.getType() == 0) {

            setImvWhiteBoard(currentUrl);
        } else if (content.getType() == 1) {

            setWvWhiteBoard(content.getWebPackage());
        }
    }

    /**
     * Loads a bare image URL outside the content list and sets image mode. The same non-empty URL
     * is ignored even if it is reloaded. onContentsChanged calls it with empty strings to reset
     * the board.
     */
    public void loadUrl(String url, String tag) {
        if (!TextUtils.isEmpty(currentUrl)
                && !TextUtils.isEmpty(url)
                && currentUrl.equals(url)) {

            return;
        }

        currentUrl = url;
        contentType = 0;
        currentTag = tag;
        whiteBoard.clearDrawInfos();
        whiteBoard.resetControlInfo();
        setImvWhiteBoard(url);
    }

    /**
     * Closes the color panel before applying the color. The audio visibility is then recomputed
     * without notifying PhotoAudioListener.
     */
    public void onColorSelected(int color) {
        colorsLayout.setVisibility(GONE);
        trackEvent("画笔切换颜色");
        setPenColor(color, true);
        setPhotoAudioVisibility(false);
    }

    /**
     * Manager callback when an item is selected. The index comes from the manager and is applied
     * through switchContent.
     */
    @Override
    public void onContentSelected(CourseWareContent content, int index) {

        if (null != content.getWebPackage()) {
            log("select photo3.0 url = " + content.getUrl() + "web package = "
                    + content.getWebPackage().getPackageName());
        } else {

            log("select photo2.0 url = " + content.getUrl());
        }
        switchContent(content, index);
    }

    /**
     * Applies a sync from the server. A URL that passes containsContentUrl is loaded, with its
     * ratio applied first. A URL that fails makes the view fall back to the first local item and
     * broadcast it.
     */
    @Override
    public void onContentSynced(CourseWareContent content, boolean forceReload) {
        if (containsContentUrl(content.getUrl())) {
            updateVideoRatio(content.getCoursePicture());

            if (null != content.getWebPackage()) {
                log("sync from server : photo3.0 url = " + content.getUrl() + ";web package = "
                        + content.getWebPackage().getPackageName());
            } else {

                log("sync from server : photo2.0 url = " + content.getUrl());
            }

            loadContent(content, forceReload);
        } else {
            // This branch runs only after a real scan found no match, which needs a non-empty
            // list, so item 0 exists.
            currentIndex = 0;
            contentType = contents.get(currentIndex).getType();
            showContent(currentIndex, true);
        }
    }

    /**
     * Applies a remote stroke, control change or clear to the local board without sending anything
     * back.
     */
    @Override
    public void onDrawInfoAdded(Stroke stroke) {
        whiteBoard.addDrawInfo(stroke);
    }

    @Override
    public void onControlInfoChanged(ControlInfo controlInfo) {
        whiteBoard.setControlInfo(controlInfo, true);
    }

    @Override
    public void onClearDrawInfos() {
        whiteBoard.clearDrawInfos();
    }

    /**
     * Receives a new content list and picks the index to show. A full sync takes the manager's
     * index when it is inside the list. Otherwise forceLoadFirst picks 0 and its absence picks the
     * last item; for example, 5 items without forceLoadFirst give index 4. An empty list or a
     * missing state resets to a blank image.
     */
    @Override
    public void onContentsChanged(ArrayList<CourseWareContent> contents,
                                  boolean forceLoadFirst, boolean forceLoad, boolean doFullSync) {

        this.contents = contents;
        if ((null == courseWareManager.getCurrentState()) || contents.isEmpty()) {
            contentType = 0;
            loadUrl("", "");
        } else if (containsContentUrl(currentUrl)) {
            // Only this branch honors the caller's forceLoad for broadcasting; when the current
            // URL is not in the new list, the item is always shown and broadcast.
            if (doFullSync && courseWareManager.getCurrentState().getIndex() < contents.size()) {
                currentIndex = courseWareManager.getCurrentState().getIndex();
            } else {
                if (forceLoadFirst) {
                    currentIndex = 0;
                } else {
                    currentIndex = contents.size() - 1;
                }
            }

            contentType = this.contents.get(currentIndex).getType();
            showContent(currentIndex, forceLoad);
        } else {
            if (forceLoadFirst) {
                currentIndex = 0;
            } else {
                currentIndex = contents.size() - 1;
            }

            contentType = this.contents.get(currentIndex).getType();
            showContent(currentIndex, true);
        }
    }

    /**
     * Requires a non-empty list with currentIndex inside it.
     */
    public CourseWareContent getCurrentContent() {
        return this.contents.get(currentIndex);
    }

    /**
     * Returns the picture's ratio, or 276/1152 (about 0.2396) when the ratio is zero or below
     * 0.001.
     */
    public double getCurrentFloatingVideoRatio() {
        return (this.floatingVideoRatio < 0.001) ? (276.0 / 1152.0) : this.floatingVideoRatio;
    }

    public void onUploadPhotoClick() {
        trackEvent("上传图片按钮点击");
        if (null != controlButtonListener) {
            controlButtonListener.onChangePhotoClick();
        }
    }

    /**
     * Registration for EventBus is tied to the window, so download events arrive only while the
     * view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Routes each toolbar button by view id. Color swatches use their own ColorClickListener
     * instead.
     */
    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        final int viewId = v.getId();
        if (viewId == R.id.imvChangePic) {
            onUploadPhotoClick();
        } else if (viewId == R.id.imvClean) {
            onCleanClick();
        } else if (viewId == R.id.imvPaint) {
            // The color panel opens only when more than one color exists. Opening it hides the
            // audio button; closing it recomputes audio visibility.
            if (colorsLayout.getChildCount() > 1) {
                if (colorsLayout.getVisibility() == VISIBLE) {
                    colorsLayout.setVisibility(GONE);
                    setPhotoAudioVisibility(false);
                } else {
                    colorsLayout.setVisibility(VISIBLE);
                    voicePlayView.setVisibility(GONE);
                }
            }
        } else if (viewId == R.id.imvPrev) {
            // Any loading dialog from a pending web download is dismissed before paging away.
            LoadingDialogUtil.dismissLoading((Activity) getContext());
            // Moving within the list shows the new item and broadcasts it. At the first item, the
            // toast appears only when the listener reports that this is not the first page.
            if (currentIndex > 0) {
                currentIndex--;

                log("click prev : index = " + currentIndex);
                showContent(currentIndex, true);
            } else if (null != pageLimitListener) {
                if (!pageLimitListener.isFirstPage()) {
                    ToastUtil.showToast(R.string.white_board_first_photo);
                }
            }
        } else if (viewId == R.id.imvNext) {
            LoadingDialogUtil.dismissLoading((Activity) getContext());
            // At the last item, the toast appears only when the listener reports that this is not
            // the last page. Without a listener, as outside teacher mode, nothing happens.
            if (currentIndex < contents.size() - 1) {
                currentIndex++;

                log("click next : index = " + currentIndex);
                showContent(currentIndex, true);
            } else if (null != pageLimitListener) {
                if (!pageLimitListener.isLastPage()) {
                    ToastUtil.showToast(R.string.white_board_last_photo);
                }
            }
        } else if (viewId == R.id.viewVoicePlay) {
            onPlayAudio();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Follows greenrobot EventBus naming, so it runs on the main thread. Only finished web-package
     * downloads are handled; other event types are ignored.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage.getType() == WebCourseWareLoader.LoadEvent.kFinishDownloadTask) {
            WebPackage webPackage = (WebPackage) eventMessage.getData();
            webManager.onDownloadFinished(webPackage);
        }
    }

    /**
     * Clears the current page. In web mode it force-reloads the package; in image mode it clears
     * local strokes. Either way it then broadcasts a clear with the current control info. Nothing
     * happens when currentIndex is outside the list.
     */
    public void onCleanClick() {
        trackEvent("刷子按钮使用");

        if (currentIndex >= 0 && currentIndex < contents.size()) {

            CourseWareContent content;

            if (contentType == 1) {

                content = contents.get(currentIndex);
                loadContent(content, true);
            } else {
                // For images, the broadcast content is a wrapper around currentUrl, which matches
                // the content built when strokes are sent.
                content = CourseWareContent.create(currentUrl, currentUrl);
                whiteBoard.clearDrawInfos();
            }

            courseWareManager.sendDrawAction(false, null, null, whiteBoard.getControlInfo(),
                    content, courseWareManager.getCurrentState().getUserId(),
                    CourseWareSyncManager.Operation.OperationType.kClearDrawInfo);
        }
    }

    public void onRefreshWeb() {
        webManager.refresh();
    }

    /**
     * Requires currentIndex to be inside the list whenever an audio listener is set.
     */
    public void onPlayAudio() {
        trackEvent("录音播放使用");

        if (photoAudioListener != null) {
            photoAudioListener.playAudio(contents.get(currentIndex).getCoursePicture());
        }
    }

    /**
     * The second flag passes the teacher role through to the image view along with the drawing
     * switch.
     */
    public void setCanDrawLines(boolean can) {
        whiteBoard.setDrawingMode(can, BaseApp.isServicer());
    }

    /**
     * Always forwards the colors to the host, but builds the swatches only once: the layout is
     * left alone once it has children, and null or empty lists add nothing.
     */
    public void setColorList(ArrayList<Integer> colors) {
        if (null != this.controlButtonListener) {
            this.controlButtonListener.setColorOptions(colors);
        }

        if (colorsLayout.getChildCount() > 0) {
            return;
        }
        if (colors == null || colors.isEmpty()) {
            return;
        }

        colorsLayout.removeAllViews();
        for (int color : colors) {
            ImageView colorView = new ImageView(getContext());
            colorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) ResourceUtils.getDimension(getContext(), R.dimen.space_5);
            colorView.setPadding(padding, 0, padding, 0);
            colorView.setScaleType(ImageView.ScaleType.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.classroom_color_selector);
            // The alpha byte is forced to full, so 0x00FF0000 is drawn as 0xFFFF0000.
            colorView.setImageDrawable(DrawableUtils.tint(drawable.mutate(), 0xff000000 | color));
            colorView.setOnClickListener(new ColorClickListener(color));

            colorsLayout.addView(colorView);
        }
    }

    public void setOnCourseWareChangeListener(CourseWareChangeListener listener) {
        this.courseWareChangeListener = listener;
    }

    public void setWhiteBoard(CourseWareContent content) {
        loadContent(content, false);
    }

    /**
     * Must be called before content, click or sync methods. It loads the manager's current list as
     * a full sync that starts at the first item and is not broadcast. Only after that does it
     * register for further callbacks and install the board listeners.
     */
    public void setWhiteBoardManager(CourseWareManager whiteBoardManager) {
        this.courseWareManager = whiteBoardManager;
        this.webLoader = courseWareManager.getWebCourseWareLoader();

        if (BaseApp.isServicer()) {
            this.pageLimitListener = this.courseWareManager.getPageLimitListener();
        }
        // courseWareManager must already be assigned, since onContentsChanged reads its current
        // state.
        onContentsChanged(this.courseWareManager.getContents(), true, false, true);
        this.courseWareManager.addSyncListener(this);
        this.courseWareManager.addChangeListener(this);
        initWhiteBoardListeners();
    }

    /**
     * Shows the item at index. In teacher mode it goes through switchContent and, when
     * forceShowOnLocal is set, broadcasts a URL change. Other roles load directly and require
     * currentIndex inside the list.
     */
    public void showContent(int index, boolean forceShowOnLocal) {
        if (BaseApp.isServicer()) {

            // A negative index keeps the current one.
            if (index >= 0) {
                currentIndex = index;
            }

            if (contents.isEmpty()) {
                log("photo list empty");
                return;
            }
            switchContent(contents.get(currentIndex), currentIndex);
            // The true first argument marks this draw action differently from the stroke, size and
            // clear actions, which all pass false.
            if (currentIndex < contents.size() && forceShowOnLocal) {
                courseWareManager.sendDrawAction(true, null, null, null, contents.get(currentIndex),
                        courseWareManager.getCurrentState().getUserId(),
                        CourseWareSyncManager.Operation.OperationType.kChangeUrl);
            }
        } else {
            setWhiteBoard(contents.get(currentIndex));
            updateVideoRatio(contents.get(currentIndex).getCoursePicture());
        }
    }

    /**
     * Writes only when a log tag has been set and the message is non-empty.
     */
    public void log(@NotNull String msg) {
        if (!TextUtils.isEmpty(tkLogTag) && !TextUtils.isEmpty(msg)) {
            ClassRoomLogger.log(tkLogTag, msg);
        }
    }

    /**
     * Passes resume and pause through to the web manager; they have no effect on the image view.
     */
    public void onResume() {
        webManager.resume();
    }

    public void onPause() {
        webManager.pause();
    }

    /**
     * Switches the container between square corners with a transparent background and 10-unit
     * rounded corners with the white rounded background.
     */
    public void setNeedCorner(boolean needCorner) {
        if (!needCorner) {
            cornerLayout.setCornerSize(0);
            cornerLayout.setBackgroundResource(R.color.transparent);
        } else {
            cornerLayout.setCornerSize(10);
            cornerLayout.setBackgroundResource(R.drawable.bg_corner_white20_20);
        }
    }

    /**
     * Sets the host that mirrors toolbar state; its setters are called from updateControls,
     * setPhotoAudioVisibility, setPenColor and setColorList.
     */
    public void setOnClickChangePhoto(ControlButtonListener listener) {
        this.controlButtonListener = listener;
    }

    public void setOnPhotoAudioAction(PhotoAudioListener listener) {
        this.photoAudioListener = listener;
    }

    public void setOnPhotoTagAction(PhotoTagListener photoTagListener) {
        this.photoTagListener = photoTagListener;
    }

    public void setUmengEvent(String event) {
        this.umengEvent = event;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Re-applies the layout for the last mode so the toolbar and audio placement follow the new
     * setting at once.
     */
    public void setShowControlButtonsForTeacher(boolean showControlButtons) {
        this.showControlButtons = showControlButtons;
        updateControls(this.controlState);
    }

    /**
     * Also forwards the tag to the web manager, which was given the empty default when it was
     * created in getViews.
     */
    public void setTKLogTag(@NotNull String tag) {
        this.tkLogTag = tag;
        if (null != this.webManager) {
            this.webManager.setTkLogTag(tag);
        }
    }
}
