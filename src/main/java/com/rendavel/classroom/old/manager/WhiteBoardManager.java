/*
 * Keeps the lesson's ordered list of coursewares and a current position in it, and keeps the
 * whiteboard in step with the server. Moving to another courseware goes through loadCourseWare,
 * which reads the courseware's contents or fetches them. It then starts preloading images and web
 * pages and passes the contents to the photos listener. Local whiteboard changes are queued in
 * drawStateLoop and sent one at a time with the last known version. When a send fails, the
 * server's returned drawstate is rebuilt with the local change and sent again. Server pushes are
 * applied at once only while no send is in flight.
 */
package com.rendavel.classroom.old.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.cydevex.ui.widget.XCProgressHUD;

import com.rendavel.classroom.interfaces.TkLogInterface;
import com.rendavel.classroom.old.model.ClassRoomCourseWareStatus;
import com.rendavel.classroom.old.model.Lesson;
import com.rendavel.classroom.old.operation.ClassroomOperation;
import com.rendavel.classroom.old.operation.CourseWareOperation;
import com.rendavel.classroom.old.whiteboard.CourseWareController;
import com.rendavel.classroom.old.whiteboard.WhiteBoardDrawStateControlLoop;
import com.rendavel.classroom.statistics.RendaVelStatistics;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.image.imageloader.ImageLoader;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.cache.RemoteFileDiskCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports its own progress through logTK, which stays silent until setTKLogTag gives it a
 * non-empty tag.
 */
public class WhiteBoardManager implements TkLogInterface {

    private final Activity activity;

    private Lesson lesson;

    private final WVCoursewareManager wvCoursewareManager;
    private final WhiteBoardDrawStateControlLoop drawStateLoop;

    /**
     * Sent with every setMultiWhiteBoard call; it is 0 until setScale is called.
     */
    private double scale;

    private OnSetWhiteBoardDrawInfo drawInfoListener;
    private OnUpdateClassPhotos photosListener;

    /**
     * Raw list of CourseWare taken from the lesson; its order defines previous and next for
     * courseWareController.
     */
    private ArrayList courseWares;

    private CourseWare courseWare;
    private ClassRoomCourseWareStatus courseWareStatus;

    /**
     * Contents of the courseware last loaded, either from the courseware itself or from a fetch.
     */
    private ArrayList currentContents;

    private String tkLogTag = "";

    /**
     * Resends left after failed sets in the current chain; it is reset to 5 on a success or after
     * the budget runs out.
     */
    private int retryCount = 5;
    /**
     * Set to true once a failure response has arrived in the current send chain; a later success
     * then folds the next queued change into the rebuilt state instead of sending that change
     * alone.
     */
    private boolean sending = false;

    public interface OnUpdateClassPhotos {
        void onUpdatePhotos(ArrayList photos, boolean isNext, boolean isFirstPhoto, boolean keepPhotoIndex);
    }

    public interface OnSetWhiteBoardDrawInfo {
        void onSetContent(InnerContent innerContent, boolean isUseAnimation);

        void onAddDrawInfo(DrawInfo drawInfo);

        void onSetViewArea(DrawPositionControlInfo drawPositionControlInfo);

        void onClearDrawInfos();

        void onChangePhoto(InnerContent content, int index);
    }

    private final CourseWareController courseWareController;

    /**
     * setLesson runs first so that courseWares, courseWare and courseWareStatus are filled before
     * the controller can use them.
     */
    public WhiteBoardManager(Activity activity, Lesson lesson, WVCoursewareManager wvCoursewareManager) {
        this.activity = activity;
        setLesson(lesson);
        drawStateLoop = new WhiteBoardDrawStateControlLoop();

        courseWareController = new CourseWareController() {
            @Override
            public boolean toPrevious() {
                // indexOf returns -1 when the current courseware is not in the list, so this one
                // test covers both the first entry and a missing one.
                if (courseWares.indexOf(courseWare) <= 0) {
                    return false;
                }

                courseWare = (CourseWare) courseWares.get(courseWares.indexOf(courseWare) - 1);
                courseWareStatus.setChapterId(courseWare.getLessonId());

                loadCourseWare(false, true, false);

                return true;
            }

            @Override
            public boolean toNext() {
                // With an empty list both sides are -1, so this returns false. A current
                // courseware missing from a non-empty list gives -1 + 1, which moves to the first
                // entry; with 3 entries and the current at index 2, 2 == 2 stops.
                if (courseWares.indexOf(courseWare) == courseWares.size() - 1) {
                    return false;
                }

                courseWare = (CourseWare) courseWares.get(courseWares.indexOf(courseWare) + 1);
                courseWareStatus.setChapterId(courseWare.getLessonId());

                loadCourseWare(true, true, false);

                return true;
            }
        };
        this.wvCoursewareManager = wvCoursewareManager;
    }


    /**
     * Every content adds its photo, and type 1 contents also add their web page; photos go to a
     * sequential image chain and web pages go to wvCoursewareManager.
     */
    private void preloadResources(ArrayList contents) {
        if (contents == null) {
            return;
        }

        ArrayList photos = new ArrayList();
        ArrayList webs = new ArrayList();

        for (int i = 0; i < contents.size(); i++) {
            InnerContent content = (InnerContent) contents.get(i);
            photos.add(content.getInnerPhoto());
            if (content.getType() == 1) {
                webs.add(content.getInnerWeb());
            }
        }


        //预下载图片
        preloadPhotos(photos);

        //预下载网页课件
        preloadWebs(webs);
    }

    /**
     * Takes the head photo and starts its download. onLoadComplete removes that photo and calls
     * this method again, so the downloads run one after another and the list passed in is
     * consumed. The chain advances only from onLoadComplete.
     */
    private void preloadPhotos(final ArrayList photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }

        InnerPhoto photo = (InnerPhoto) photos.get(0);

        // Parent builds also put the photo's origin URL into the remote file disk cache.
        if (BaseApp.isParentBuild()) {
            RemoteFileDiskCache.cacheUrl(photo.getOrigin());

        }

        try {
            final long startTime = System.currentTimeMillis();
            logTK("pre download : " + photo.getUrl());
            ImageLoadUtil.INSTANCE.getInstance().loadImage(photo.getUrl(), new ImageLoader.OnLoadProcess() {
                @Override
                public void onLoadStart(String s) {
                    logTK("pre download start : " + s);
                }

                @Override
                public void onLoadCancel(String s) {
                    logTK("pre download canceled : url = " + s);
                }

                @Override
                public void onLoadFailed(String s, String s1) {
                    logTK("pre download failed : url = " + s + "; " + s1);
                }

                @Override
                public void onLoadComplete(boolean b, Bitmap bitmap, String s) {
                    // Milliseconds since this photo's request began; the statistics event code
                    // differs between success and failure.
                    int duration = (int) (System.currentTimeMillis() - startTime);
                    if (b) {
                        logTK("pre download success : " + s);
                        RendaVelStatistics.recordEvent(3, duration, null);
                    } else {
                        logTK("pre download failed : " + s);
                        RendaVelStatistics.recordEvent(4, duration, null);
                    }
                    photos.remove(0);
                    preloadPhotos(photos);
                }
            });
        } catch (StackOverflowError o) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(o.getMessage());
        }
    }

    private void preloadWebs(ArrayList webs) {
        wvCoursewareManager.preload(webs);
    }

    /**
     * A courseware with another lesson id switches to the matching entry in courseWares and
     * records its chapter and photo index. It then reloads with keepPhotoIndex and returns without
     * queuing a draw state. If no entry matches, nothing happens. The draw state is built from the
     * photo at photoIndex in the courseware passed in, so that index must be in range.
     */
    public void showContent(CourseWare courseWare, InnerContent content, int photoIndex) {
        if (courseWare.getLessonId() != this.courseWare.getLessonId()) {
            for (CourseWare ware : (ArrayList<CourseWare>) courseWares) {
                if (ware.getLessonId() == courseWare.getLessonId()) {
                    this.courseWare = ware;

                    courseWareStatus.setChapterId(ware.getLessonId());
                    courseWareStatus.setPhotoIndex(photoIndex);

                    loadCourseWare(false, true, true);
                    break;
                }
            }

            return;
        }

        if (drawInfoListener != null) {
            drawInfoListener.onChangePhoto(content, photoIndex);
        }

        InnerContent photo = courseWare.getCourseWares().get(photoIndex);
        addDrawState(true, null, null, null, photo, courseWare.getLessonId(), WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kChangeUrl);
    }

    /**
     * Reports the current photo and index to the server; both result callbacks are empty, so a
     * failure is not surfaced.
     */
    public void updatePhotoIndex(InnerContent content, int index) {
        CourseWareOperation.setOfficialCourseWare(
                activity,
                courseWareStatus.getClassId(),
                courseWareStatus.getChapterId(),
                lesson.getLessonId(),
                content.getPhotoId(),
                index,
                new CourseWareOperation.OnSetOfficialCourseWare() {
                    @Override
                    public void onSetFailed(String response) {
                    }

                    @Override
                    public void onSetSuccess() {
                    }
                });
    }

    /**
     * Replaces the list, current courseware and status with the lesson's own objects; nothing is
     * reloaded until loadCourseWare is called.
     */
    public void setLesson(Lesson lesson) {
        this.lesson = lesson;

        courseWares = lesson.getCourseWares();
        this.courseWare = this.lesson.getOriginCourseWare();

        this.courseWareStatus = this.lesson.getCourseWareStatus();
    }

    public void setDrawInfoListener(OnSetWhiteBoardDrawInfo drawInfoListener) {
        this.drawInfoListener = drawInfoListener;
    }

    public void setPhotosListener(OnUpdateClassPhotos photosListener) {
        this.photosListener = photosListener;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * A null courseware does nothing. Contents already present are used at once. Otherwise they
     * are fetched behind a progress HUD. On a failed fetch the HUD is dismissed, the listener is
     * not called and currentContents keeps its old value.
     */
    public void loadCourseWare(final boolean isNext, final boolean isFirstPhoto, final boolean keepPhotoIndex) {
        if (courseWare != null) {
            if (!courseWare.getCourseWares().isEmpty()) {
                currentContents = courseWare.getCourseWares();

                preloadResources(new ArrayList(currentContents));

                if (photosListener != null) {
                    photosListener.onUpdatePhotos(currentContents, isNext, isFirstPhoto, keepPhotoIndex);
                }
            } else {
                XCProgressHUD.show(activity);
                CourseWareOperation.getOfficialCourseWare(activity, courseWare.getKid(), courseWare.getClassId(), courseWare.getLessonId(),
                        new CourseWareOperation.OnGetOfficialCourseWare() {
                            @Override
                            public void onGetOfficialCourseFailed(String reason) {
                                XCProgressHUD.dismiss(activity);
                            }

                            @Override
                            public void onGetOfficialCourseSuccess(ArrayList contents, boolean isFromCache) {
                                XCProgressHUD.dismiss(activity);
                                currentContents = contents;

                                preloadResources(new ArrayList(currentContents));

                                if (photosListener != null) {
                                    photosListener.onUpdatePhotos(currentContents, isNext, isFirstPhoto, keepPhotoIndex);
                                }
                            }
                        });
            }
        }
    }


    @Override
    public void logTK(String log) {
        if (!TextUtils.isEmpty(tkLogTag) && !TextUtils.isEmpty(log)) {
            TKLog.log(tkLogTag, log);
        }
    }

    /**
     * Every change is queued first, and a send starts only when none is in flight. The head of the
     * queue is then sent, which may be an earlier change rather than this one. On non-parent
     * builds the analytics event fires only for kAddDrawInfo and only when this call starts a
     * send.
     */
    public void addDrawState(boolean isFromLocal, DrawInfo currentDrawInfo, ArrayList allDrawInfo,
                             DrawPositionControlInfo viewarea, InnerContent content, long contentId, final WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType type) {
        drawStateLoop.offer(new WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend(isFromLocal, allDrawInfo, currentDrawInfo, viewarea, content, contentId, type));

        if (!drawStateLoop.isSending()) {
            sendDrawState(drawStateLoop.pollDrawState());
            drawStateLoop.setSending(true);

            if (!BaseApp.isParentBuild() && type == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kAddDrawInfo) {
                UMAnalyticsHelper.reportEvent(activity, "Mini_Classroom", "学生画笔使用");
            }
        }
    }

    /**
     * Local changes show a progress HUD. Each send carries the full draw list, view area, content,
     * scale, content id and the version last stored in drawStateLoop.
     */
    private void sendDrawState(final WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend drawState) {
        if (drawState.isFromLocal()) {
            XCProgressHUD.show(activity);
        }

        ClassroomOperation.setMultiWhiteBoard(lesson.getRoomId(),
                drawState.getAllDrawInfo(),
                drawState.getViewArea(),
                drawState.getContent(),
                scale,
                drawState.getContentId(),
                drawStateLoop.getVersion(),
                new ClassroomOperation.OnSetMultiWhiteBoard() {
                    @Override
                    public void onSetWhiteBoardSuccess(String response) {
                        XCProgressHUD.dismiss(activity);
                        retryCount = 5;

                        try {
                            // The returned version is stored so the next send carries it; optInt
                            // yields 0 when the key is absent.
                            int version = new JSONObject(response).optInt("version");
                            drawStateLoop.setVersion(version);

                            WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend ds = drawStateLoop.pollDrawState();

                            // An empty queue ends the chain: both flags are cleared first, so
                            // onServiceDrawState applies the server's drawstate at once.
                            if (ds == null) {
                                drawStateLoop.setSending(false);
                                sending = false;
                                onServiceDrawState(version, new JSONObject(response).optString("drawstate"));
                                return;
                            }

                            // After a failure-rebuilt send has succeeded, the next queued change
                            // is merged into that rebuilt state and the whole state is sent again.
                            // For example, two stored paths plus a queued kAddDrawInfo are sent as
                            // three paths.
                            if (sending) {
                                mergeDrawState(ds, drawState);

                                sendDrawState(drawState);
                                return;
                            }

                            sendDrawState(ds);
                        } catch (JSONException e) {
                            drawStateLoop.setSending(false);
                            sending = false;
                        }
                    }

                    @Override
                    public void onSetWhiteBoardError(String response) {
                        XCProgressHUD.dismiss(activity);
                        drawStateLoop.setSending(false);
                    }

                    @Override
                    public void onSetWhiteBoardFailed(String response) {
                        sending = true;
                        try {
                            drawStateLoop.setVersion(new JSONObject(response).optInt("version"));

                            JSONObject body = new JSONObject(new JSONObject(response).optString("drawstate"));

                            DrawPositionControlInfo viewarea = drawState.getViewArea();
                            long contentid = drawState.getContentId();
                            InnerContent content = drawState.getContent();

                            JSONArray paths = null;

                            if (body.has("paths")) {
                                paths = new JSONArray(body.optString("paths"));
                            }

                            // Non-parent builds take view area, content id and content from the
                            // server body; parent builds keep the local ones. imageurl is copied
                            // under url before InnerContent.parse reads the body.
                            if (!BaseApp.isParentBuild()) {
                                viewarea = body.has("viewarea") ? new DrawPositionControlInfo().parse(body.optJSONObject("viewarea")) : null;
                                contentid = body.optLong("coursewareid");

                                body.put("url", body.optString("imageurl"));
                                content = InnerContent.parse(body);
                            }

                            // Worked example: with 3 server paths, kAddDrawInfo gives 4 entries
                            // and kClearDrawInfo gives none. kChangeUrl and kChangSize keep the 3
                            // server paths, since their view area or content is already in ds.
                            ArrayList allDrawInfo = new ArrayList();
                            if (paths != null && paths.length() > 0) {
                                DrawInfo info;
                                for (int i = 0; i < paths.length(); i++) {
                                    info = new DrawInfo().parse(new JSONObject(paths.getString(i)));
                                    allDrawInfo.add(info);
                                }
                            }

                            if (drawState.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kAddDrawInfo) {
                                allDrawInfo.add(drawState.getCurrentDrawInfo());
                            } else if (drawState.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kClearDrawInfo) {
                                allDrawInfo.clear();
                            } else if (drawState.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kChangeUrl) {

                            } else if (drawState.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kChangSize) {

                            }

                            WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend ds = new WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend(
                                    drawState.isFromLocal(),
                                    allDrawInfo,
                                    drawState.getCurrentDrawInfo(),
                                    viewarea,
                                    content,
                                    contentid,
                                    drawState.getChangeType()
                            );

                            // Starting from 5, the first send plus five resends are allowed; a
                            // sixth failure in a row falls through to the code below.
                            if (retryCount > 0) {
                                retryCount--;

                                sendDrawState(ds);

                                return;
                            }

                            XCProgressHUD.dismiss(activity);

                            //更换为服务器保存数据，抛弃本地数据
                            retryCount = 5;

                            WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend ds2 = drawStateLoop.pollDrawState();

                            if (ds2 == null) {
                                drawStateLoop.setSending(false);
                                sending = false;
                                applyServiceDrawState(false);
                                return;
                            }
                            mergeDrawState(ds2, ds);

                            sendDrawState(ds);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            XCProgressHUD.dismiss(activity);
                            drawStateLoop.setSending(false);
                            sending = false;
                        }
                    }
                }
        );
    }

    /**
     * The state is always stored in drawStateLoop, but it is applied now only when no send is in
     * flight; otherwise a send chain applies it later. Animation is used only when the offer
     * returns true on a non-parent build.
     */
    public void onServiceDrawState(final int version, final String drawState) {
        boolean isFromService = drawStateLoop.offerServiceDrawState(new WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateFromService(version, drawState));
        if (!drawStateLoop.isSending()) {
            applyServiceDrawState(isFromService && !BaseApp.isParentBuild());
        }
    }

    /**
     * The version is updated before anything else. If coursewareid names another courseware in the
     * list, that entry becomes current and gets a new status object rather than the lesson's. The
     * listener then receives the content, a clear, each path in order and the view area when
     * present.
     */
    private void applyServiceDrawState(boolean isUseAnimation) {

        WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateFromService drawState = drawStateLoop.getServiceDrawState();
        if (drawState != null) {
            try {
                drawStateLoop.setVersion(drawState.getVersion());

                JSONObject body = new JSONObject(drawState.getDrawState());

                long contentid = body.optLong("coursewareid");

                body.put("url", body.optString("imageurl"));
                InnerContent content = InnerContent.parse(body);

                // If no courseware in the list has this id, the current one is kept.
                if (courseWare.getLessonId() != contentid) {
                    for (CourseWare ware : (ArrayList<CourseWare>) courseWares) {
                        if (ware.getLessonId() == contentid) {
                            courseWare = ware;
                            courseWareStatus = new ClassRoomCourseWareStatus(lesson.getClassId(), courseWare.getLessonId());
                            break;
                        }
                    }
                }

                if (drawInfoListener != null) {
                    drawInfoListener.onSetContent(content, isUseAnimation);

                    String path = body.optString("paths");
                    JSONArray paths = null;
                    if (!TextUtils.isEmpty(path)) {
                        paths = new JSONArray(path);
                    }

                    // Clearing before adding leaves the whiteboard with exactly the server's
                    // paths.
                    drawInfoListener.onClearDrawInfos();

                    if (paths != null && paths.length() > 0) {
                        DrawInfo info;
                        for (int i = 0; i < paths.length(); i++) {
                            info = new DrawInfo().parse(new JSONObject(paths.getString(i)));
                            drawInfoListener.onAddDrawInfo(info);
                        }
                    }

                    if (body.has("viewarea")) {
                        DrawPositionControlInfo vp = new DrawPositionControlInfo().parse(body.optJSONObject("viewarea"));
                        drawInfoListener.onSetViewArea(vp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies fromDs's single change to toDs: add appends and becomes the current draw info, clear
     * empties the list, kChangeUrl replaces content and id, and kChangSize replaces the view area.
     * For example, a toDs holding 2 draws plus an add from fromDs ends with 3.
     */
    private void mergeDrawState(WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend fromDs, WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend toDs) {
        if (fromDs.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kAddDrawInfo) {
            toDs.getAllDrawInfo().add(fromDs.getCurrentDrawInfo());

            toDs.setCurrentDrawInfo(fromDs.getCurrentDrawInfo());
        } else if (fromDs.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kClearDrawInfo) {
            toDs.getAllDrawInfo().clear();
        } else if (fromDs.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kChangeUrl) {
            toDs.setContent(fromDs.getContent(), fromDs.getContentId());
        } else if (fromDs.getChangeType() == WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kChangSize) {
            toDs.setViewArea(fromDs.getViewArea());
        }

        // Taking fromDs's type means a later failure rebuild replays the most recent change kind.
        toDs.setChangeType(fromDs.getChangeType());
    }

    @Override
    public void setTKLogTag(String tag) {
        this.tkLogTag = tag;
    }

    public CourseWareController getCourseWareController() {
        return courseWareController;
    }

    public ClassRoomCourseWareStatus getCourseWareStatus() {
        return courseWareStatus;
    }

    /**
     * Never returns null; before any load it returns a new empty list.
     */
    public ArrayList getCurrentContents() {
        if (currentContents == null) {
            return new ArrayList<>();
        }
        return currentContents;
    }

    public CourseWare getCourseWare() {
        return courseWare;
    }

    public WVCoursewareManager getWvCoursewareManager() {
        return wvCoursewareManager;
    }
}
