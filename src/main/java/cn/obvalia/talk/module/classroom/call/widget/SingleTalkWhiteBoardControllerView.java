/*
 * Whiteboard overlay for a call: it shows the current course picture, sends the user's strokes and
 * zoom position over the call, and pages through the course's pictures. The constructor inflates
 * the layout and binds the buttons. refresh must run before most other methods, since it loads the
 * current CallSession, its CallCourseRecord and the preferences store, redraws the saved image,
 * position and strokes, and installs the board listeners. Strokes, clears and positions are
 * written to the record only after their send succeeds. In the servicer role, a picture change
 * also saves the index per room, notifies PhotoIndexListener, can report it, and loads the
 * picture's remark.
 */
package cn.obvalia.talk.module.classroom.call.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.classroom.call.request.CallRequestCallback;
import cn.obvalia.talk.module.classroom.call.session.CallSession;
import cn.obvalia.talk.module.course.data.CourseInfo;
import cn.obvalia.talk.module.course.model.PhotoRemark;
import cn.obvalia.talk.module.course.repository.CourseWareRepository;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.whiteboard.WhiteBoardImageView;
import com.obvalia.talk.baseui.utils.whiteboard.model.ControlInfo;
import com.obvalia.talk.baseui.utils.whiteboard.model.Stroke;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;

import lib.talk.core.DrawableRes2;
import lib.talk.core.IdRes;
import lib.talk.core.LayoutRes;
import lib.talk.core.StringRes;
import lib.talk.core.call.board.record.CallCourseRecord;
import lib.talk.core.stat.event.EventTracker;

import app.common.picture.CoursePicture;

import java.util.ArrayList;

public class SingleTalkWhiteBoardControllerView extends FrameLayout implements View.OnClickListener {

    /**
     * The call's course record, holding strokes, image URL, control info, drawing mode and course
     * info; it is set in loadSavedState.
     */
    private CallCourseRecord whiteBoardHelper;
    private WhiteBoardImageView whiteBoardView;
    private View toolsView;
    private ImageView cleanButton;
    private ImageView changePicButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView paintButton;
    private TextView countText;
    private TextView remarkText;
    private ImageView remarkButton;

    private CallSession callSession;
    /**
     * Holds the saved picture index for each room, keyed by the room id as a string; it is set
     * only in loadSavedState.
     */
    private SharedPreferences preferences;

    private ArrayList<CoursePicture> photos = new ArrayList<>();
    /**
     * -1 means no index has been chosen yet, which lets loadSavedState use the saved one.
     */
    private int currentIndex = -1;
    /**
     * Key for the saved index and the room used when reporting; set by loadPhotos.
     */
    private long roomId = 0;

    private PhotoIndexListener photoIndexListener;


    /**
     * Inflation and view binding happen in the three-argument constructor.
     */
    public SingleTalkWhiteBoardControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void getViews() {
        whiteBoardView = findViewById(IdRes.imvWhiteBoard);
        cleanButton = findViewById(IdRes.imvClean);
        changePicButton = findViewById(IdRes.imvChangePic);
        paintButton = findViewById(IdRes.imvPaint);
        prevButton = findViewById(IdRes.imvPrev);
        nextButton = findViewById(IdRes.imvNext);
        countText = findViewById(IdRes.tvCount);
        toolsView = findViewById(IdRes.vgWhiteBoardTools);
        remarkText = findViewById(IdRes.tvRemark);
        remarkButton = findViewById(IdRes.imvRemark);

        // 备注默认隐藏，加载到备注后再显示
        remarkText.setVisibility(GONE);
        remarkButton.setVisibility(GONE);
    }

    private void setupWhiteBoard() {
        // The drawing mode comes from the course record, so a refreshed view starts in the
        // record's mode.
        whiteBoardView.setDrawingMode(whiteBoardHelper.getDrawingMode(), true);
        updatePaintIcon();
        whiteBoardView.setOnNewLineCreated(new WhiteBoardImageView.OnLineCreatedListener() {
            @Override
            public void onLinesFinished(ArrayList<Stroke> arrayList, ControlInfo controlInfo) {

            }

            @Override
            public void onLineFinished(final Stroke points) {
                // The stroke joins the record only after the send succeeds, so the record holds
                // only strokes that were sent; a failure just shows an error toast.
                CallRequestCallback.instance.sendLineCommand(callSession.getSessionId(), 0, points, new CallRequestCallback.ResultListener() {
                    @Override
                    public void onFailed(String errorMessage) {
                        ToastUtil.showError(errorMessage);
                    }

                    @Override
                    public void onSuccess() {
                        whiteBoardHelper.addLine(points);
                    }
                });
            }
        });

        whiteBoardView.setOnNewDrawPositionControlInfo(new WhiteBoardImageView.OnDrawPositionListener() {
            @Override
            public void onDrawPositionChanged(final ControlInfo controlInfo) {
                // Only the servicer sends its zoom and pan position.
                if (!BaseApp.isServicer()) {
                    return;
                }
                CallRequestCallback.instance.sendControlCommand(callSession.getSessionId(), 2, controlInfo, new CallRequestCallback.ResultListener() {
                    @Override
                    public void onFailed(String errorMessage) {
                        ToastUtil.showError(errorMessage);
                    }

                    @Override
                    public void onSuccess() {
                        whiteBoardHelper.setControlInfo(controlInfo);
                        EventTracker.onEvent(getContext(), "call", "缩放功能使用");
                    }
                });
            }
        });

        if (BaseApp.isServicer()) {
            //老师屏幕操作手势
            whiteBoardView.setOnImageZoomListener(new WhiteBoardImageView.OnImageZoomListener() {
                @Override
                public void onMultiPointer() {
                    // A multi-finger gesture hides the tool bar until the next scale change shows
                    // it again.
                    toolsView.setVisibility(GONE);
                }

                @Override
                public void onScaleChanged(int rate) {
                    // The tool bar's top margin is the scale value plus 10dp. For example, rate 40
                    // on a screen where 10dp is 20 px gives 60 px. Negative rates count as 0.
                    rate = Math.max(rate, 0);

                    int top = rate + AndroidVersion.dpToPx(10, getContext());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toolsView.getLayoutParams();
                    // Without existing params the bar gets a 35dp height, right alignment and a
                    // 15dp right margin.
                    if (null == params) {
                        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                AndroidVersion.dpToPx(35, getContext()));
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.setMargins(0, top, AndroidVersion.dpToPx(15, getContext()), 0);
                    } else {
                        params.topMargin = top;
                    }
                    toolsView.setLayoutParams(params);
                    toolsView.setVisibility(VISIBLE);
                }
            });
        }
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.view_single_talk_white_board_controller, this);
    }

    private void loadSavedState() {
        callSession = AppInstances.getCallManager().getCurrentSession();
        whiteBoardHelper = callSession.getCourseRecord();
        // preferences is first set here, so changePhoto in the servicer role needs refresh to have
        // run.
        preferences = getContext().getSharedPreferences("white_photo_index", Context.MODE_PRIVATE);

        // The saved index, default 0, is used only when nothing else has set one; after loadPhotos
        // the index is already 0 or higher and is kept.
        if (currentIndex < 0) {
            currentIndex = preferences.getInt(Long.toString(roomId), 0);
        }
    }

    private void setClickListeners() {
        cleanButton.setOnClickListener(this);
        changePicButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
    }

    private void updatePaintIcon() {
        // The icon shows the mode a tap switches to: zoom while drawing is on, pen while it is
        // off.
        if (whiteBoardView.isCanDrawLines()) {
            paintButton.setImageResource(DrawableRes2.white_board_zoom);
        } else {
            paintButton.setImageResource(DrawableRes2.white_board_pen);
        }
    }

    public void addDrawLine(Stroke line) {
        whiteBoardView.addDrawInfo(line);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ArrayList<CoursePicture> getPhotos() {
        return photos;
    }

    public void clearBoard() {
        // Clears both the view and the record, so a later refresh does not redraw the old strokes.
        whiteBoardView.clearDrawInfos();
        whiteBoardHelper.getLines().clear();
    }

    public void refresh() {
        this.loadSavedState();

        // Restores the image first, then the deferred control info, then the strokes, and
        // reinstalls the listeners last.
        this.setWhiteBoardImageUrl(whiteBoardHelper.getImageUrl());

        if (whiteBoardHelper.getControlInfo() != null) {
            // post applies the zoom position later, when the view's UI-thread queue runs it,
            // rather than during this call.
            whiteBoardView.post(new Runnable() {
                @Override
                public void run() {
                    whiteBoardView.setControlInfo(whiteBoardHelper.getControlInfo(), true);
                }
            });
        }

        for (Stroke line : whiteBoardHelper.getLines()) {
            whiteBoardView.addDrawInfo(line);
        }
        setupWhiteBoard();
    }

    /**
     * 设置课件索引
     * @param report 是否需要上报课件索引
     * @param index 索引
     */
    public void setPhotoIndex(boolean report, int index) {
        changePhoto(report, index, null);
    }

    public void changePhoto(boolean report, int index, CourseInfo info) {
        // A different course is handed to the record's switchCourse and the method returns without
        // applying the index; null info skips this check.
        if (null != info && info.getCourseId() != whiteBoardHelper.getCourseInfo().getCourseId()) {
            whiteBoardHelper.switchCourse((Activity) getContext(), info, index);
            return;
        }

        // A negative index keeps the current one, which is then saved and reported again.
        if (index >= 0) {
            currentIndex = index;
        }

        // Nothing more happens without photos; in the non-servicer role only currentIndex changes.
        if (photos.isEmpty()) {
            return;
        }

        if (BaseApp.isServicer()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(Long.toString(roomId), currentIndex);
            // commit writes synchronously, before the listener and report run.
            editor.commit();

            if (photoIndexListener != null) {
                // The index is not range-checked here, so callers must pass a value from 0 to
                // photos.size() - 1.
                photoIndexListener.onPhotoSelected(photos.get(currentIndex).getPictureId(),
                        whiteBoardHelper.getCourseInfo().getCourseId(), photos.get(currentIndex).getPhotoId());
            }
            if (report) {
                CourseWareRepository.reportPhotoIndex(roomId, photos.get(currentIndex).getPictureId(),
                        whiteBoardHelper.getCourseInfo().getCourseId(), photos.get(currentIndex).getPhotoId(), currentIndex);
            }

            // The remark arrives asynchronously. An error and an empty text both hide the remark
            // and clear it, and INVISIBLE keeps their layout space, unlike the GONE start state.
            CourseWareRepository.getRemark(photos.get(currentIndex).getPhotoId(), new CourseWareRepository.RemarkListener() {
                @Override
                public void onError(String error) {
                    remarkButton.setVisibility(INVISIBLE);
                    remarkText.setVisibility(INVISIBLE);
                    remarkText.setText("");
                }

                @Override
                public void onRemark(PhotoRemark remark) {
                    if (remark != null && !TextUtils.isEmpty(remark.getText())) {
                        remarkButton.setVisibility(VISIBLE);
                        remarkText.setVisibility(VISIBLE);
                        remarkText.setText(remark.getText());
                    } else {
                        remarkButton.setVisibility(INVISIBLE);
                        remarkText.setVisibility(INVISIBLE);
                        remarkText.setText("");
                    }
                }
            });
        }
    }

    public boolean isPhotoShowing() {
        // Needs a session whose status equals 3 and a non-empty picture list.
        return callSession != null && callSession.getStatus()
                == 3
                && !photos.isEmpty();
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int viewId = v.getId();
        if (IdRes.imvChangePic == viewId) {
            if (photoIndexListener != null) {
                photoIndexListener.onChangePicRequested();
            }
        } else if (IdRes.imvClean == viewId) {
            // The clear is sent first, and the record and view are cleared only when it succeeds.
            CallRequestCallback.instance.sendLineCommand(callSession.getSessionId(), 1, null, new CallRequestCallback.ResultListener() {
                @Override
                public void onFailed(String errorMessage) {
                    ToastUtil.showError(errorMessage);
                }

                @Override
                public void onSuccess() {
                    whiteBoardHelper.getLines().clear();
                    SingleTalkWhiteBoardControllerView.this.clearBoard();
                }
            });
        } else if (IdRes.imvPrev == viewId) {
            if (currentIndex > 0) {
                // The pre-decrement changes currentIndex before the call, so from 2 it shows
                // picture 1. At 0 it tries the previous course and shows a toast when there is
                // none.
                setPhotoIndex(true, --currentIndex);
            } else if (!whiteBoardHelper.toPreviousCourse((Activity) getContext())) {
                ToastUtil.showRes(StringRes.white_board_first_photo);
            }
        } else if (IdRes.imvNext == viewId) {
            if (currentIndex < photos.size() - 1) {
                // Mirrors the prev button: with 5 photos, index 3 moves to 4, and at 4 it tries
                // the next course.
                setPhotoIndex(true, ++currentIndex);
            } else if (!whiteBoardHelper.toNextCourse((Activity) getContext())) {
                ToastUtil.showRes(StringRes.white_board_last_photo);
            }
        } else if (IdRes.imvPaint == viewId) {
            EventTracker.onEvent(getContext(), "call", "画笔按钮点击");
            // The toggled state is copied into the record as well as the view.
            whiteBoardView.setCanDrawLines(!whiteBoardView.isCanDrawLines());
            whiteBoardHelper.setCanDrawLines(whiteBoardView.isCanDrawLines());
            updatePaintIcon();
        } else if (IdRes.imvRemark == viewId) {
            // Only the remark text toggles; the button stays as the remark request left it.
            if (remarkText.getVisibility() == VISIBLE) {
                remarkText.setVisibility(INVISIBLE);
            } else {
                remarkText.setVisibility(VISIBLE);
            }
        }
    }

    public void updateControls() {
        // Non-servicers see no tools, paging buttons or counter.
        if (!BaseApp.isServicer()) {
            toolsView.setVisibility(INVISIBLE);
            prevButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            countText.setVisibility(INVISIBLE);
        } else {
            if (isPhotoShowing()) {
                toolsView.setVisibility(VISIBLE);
                prevButton.setVisibility(VISIBLE);
                nextButton.setVisibility(VISIBLE);
                countText.setVisibility(VISIBLE);
                // The counter is 1-based: index 0 of 5 photos shows "1/5".
                countText.setText((currentIndex + 1) + "/" + photos.size());
            } else {
                // Servicers keep the tools even when no picture is showing.
                toolsView.setVisibility(VISIBLE);
                prevButton.setVisibility(INVISIBLE);
                nextButton.setVisibility(INVISIBLE);
                countText.setVisibility(INVISIBLE);
            }
        }
    }

    public void showFirstPhoto() {
        // Jumps to the first picture and reports it.
        setPhotoIndex(true, 0);
    }

    public void setDrawPositionControlInfo(ControlInfo info) {
        // Applies a position to both the view and the record without sending it.
        whiteBoardView.setControlInfo(info, true);
        whiteBoardHelper.setControlInfo(info);
    }

    public void setOnPhotoIndexChanged(PhotoIndexListener listener) {
        photoIndexListener = listener;
    }

    public void setWhiteBoardImageUrl(final String url) {
        AppInstances.getImageLoader().displayImage(url, whiteBoardView);
    }

    public void setPhotosAndIndex(ArrayList<CoursePicture> photos, int index) {
        // Keeps the caller's list object itself, unlike loadPhotos, which copies into this view's
        // own list.
        this.photos = photos;
        setPhotoIndex(true, index);
    }

    public void loadPhotos(ArrayList<CoursePicture> photos, long roomId, String pictureId) {
        this.roomId = roomId;
        // The index resets to 0, and nothing is saved, reported or shown here; a later
        // setPhotoIndex or changePhoto applies it.
        this.currentIndex = 0;
        if (photos != null) {
            this.photos.clear();
            this.photos.addAll(photos);
        }

        // An empty id keeps index 0, and so does an id that is not in the list.
        if (TextUtils.isEmpty(pictureId)) {
            return;
        }
        for (CoursePicture photo : this.photos) {
            if (photo.getPictureId().equals(pictureId)) {
                this.currentIndex = this.photos.indexOf(photo);
                break;
            }
        }
    }

    public interface PhotoIndexListener {
        /**
         * Called from changePhoto in the servicer role with the ids of the newly chosen picture.
         */
        void onPhotoSelected(String pictureId, long courseId, long photoId);

        /**
         * Called when the change-picture button is tapped.
         */
        void onChangePicRequested();
    }

    public SingleTalkWhiteBoardControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated before getViews can find its children, and the listeners
        // need the bound views.
        inflateLayout(context);
        getViews();
        setClickListeners();
    }
}
