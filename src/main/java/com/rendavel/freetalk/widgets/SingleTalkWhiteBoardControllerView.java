/*
 * Runs a shared whiteboard on top of a paged set of course photos during a call. refresh() loads
 * the current session and its whiteboard manager, reloads the image, the position and the strokes
 * kept in the manager, and then sets the drawing and zoom listeners. New strokes, clears and
 * position changes are sent to the room first, and the manager stores them only after the server
 * accepts them. Paging goes through switchToPage, which saves the index per courseware id,
 * notifies the listener, records history and loads a remark, all only in parent builds. refresh
 * must run before any call that uses the session or the manager.
 */
package com.rendavel.freetalk.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavel.freetalk.R;
import com.rendavel.freetalk.interfaces.Session;
import com.rendavel.freetalk.model.CourseWareRemark;
import com.rendavel.freetalk.model.FreeTalkWhiteBoardManager;
import com.rendavel.freetalk.operation.CourseWareOperation;
import com.rendavel.freetalk.operation.WhiteBoardOperation;
import com.rendavel.freetalk.session.CallManagerImpl;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.whiteboard.WhiteBoardImageView;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;

public class SingleTalkWhiteBoardControllerView extends FrameLayout implements View.OnClickListener {
    private Session session;
    private FreeTalkWhiteBoardManager whiteBoardManager;
    private WhiteBoardImageView whiteBoardImageView;
    private ImageView clearButton;
    private ImageView photoListButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView paintToggleButton;
    private View controlLayout;
    private TextView pageIndexText;

    private TextView remarkText;
    private ImageView remarkToggleButton;
    /**
     * Raw list of InnerPhoto items, as every read casts them; getPhotos returns this same list
     * object.
     */
    private ArrayList photos = new ArrayList();
    /**
     * -1 means no page has been chosen yet, which lets loadSession restore a saved index;
     * setCourseWare and page switches overwrite it.
     */
    private int currentIndex = -1;
    /**
     * Key for the saved page index, stored as its decimal string.
     */
    private long coursewareId = 0;
    private OnPhotoIndexChanged photoIndexListener;

    public SingleTalkWhiteBoardControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this frame, looks up the children and registers this view as their
     * click listener; session and whiteBoardManager stay null until refresh.
     */
    public SingleTalkWhiteBoardControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        getViews();
        setClickListeners();
    }

    private void getViews() {
        whiteBoardImageView = findViewById(R.id.x);
        clearButton = findViewById(R.id.j);
        photoListButton = findViewById(R.id.i);

        paintToggleButton = findViewById(R.id.q);

        nextButton = findViewById(R.id.p);
        prevButton = findViewById(R.id.s);
        pageIndexText = findViewById(R.id.R);

        controlLayout = findViewById(R.id.p0);

        remarkText = findViewById(R.id.b0);
        remarkToggleButton = findViewById(R.id.t);
        // The remark views start gone and appear only after switchToPage fetches a non-empty
        // remark; later hides use INVISIBLE, which keeps their space in the layout.
        remarkText.setVisibility(GONE);
        remarkToggleButton.setVisibility(GONE);
    }

    private void initWhiteBoard() {
        // Drawing starts enabled or disabled from the flag the manager holds, so the paint toggle
        // keeps its state across a refresh.
        whiteBoardImageView.configureDrawing(whiteBoardManager.canWhiteBoardPaint(), true);
        updatePaintButton();

        whiteBoardImageView.setOnNewLineCreated(new WhiteBoardImageView.OnNewDrawInfo() {
            @Override
            public void onNewDrawInfo(final DrawInfo info) {
                // Each finished stroke is sent to the room with code 0, and the manager keeps it
                // only after success, so refresh replays only accepted strokes; a failure shows
                // the server message as a toast.
                WhiteBoardOperation.INSTANCE.setWhitBoardPoint(getContext(), session.getRoomId(), 0, info, new WhiteBoardOperation.OnSetWhiteBoardPoint() {
                    @Override
                    public void onSetWhiteBoardPointFailed(String errmsg) {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(errmsg);
                    }

                    @Override
                    public void onSetWhiteBoardPointSuccess() {
                        whiteBoardManager.addDrawInfo(info);
                    }
                });
            }

            @Override
            public void onDrawInfosChanged(ArrayList drawInfos, DrawPositionControlInfo controlInfo) {
            }
        });

        whiteBoardImageView.setOnNewDrawPositionControlInfo(info -> onDrawPositionChanged(info));

        // Only parent builds react to zoom, by moving the control bar below the zoomed image.
        if (BaseApp.isParentBuild()) {
            whiteBoardImageView.setOnImageZoomListener(new WhiteBoardImageView.OnImageZoomListener() {
                @Override
                public void onZoomStarted() {
                    controlLayout.setVisibility(GONE);
                }

                @Override
                public void onPositionChanged(int position) {
                    // Negative positions clamp to 0, then 10dp is added: position -40 gives 10dp,
                    // and position 120 gives 120 px plus 10dp in pixels.
                    int margin = Math.max(position, 0) + AndroidPlatformUtil.dpToPx(10.0F, getContext());
                    // The cast assumes controlLayout sits in a RelativeLayout; if it has no
                    // params, a 35dp-tall bar aligned right with a 15dp right margin is built.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AndroidPlatformUtil.dpToPx(35.0F, getContext()));
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.setMargins(0, margin, AndroidPlatformUtil.dpToPx(15.0F, getContext()), 0);
                    } else {
                        params.topMargin = margin;
                    }
                    controlLayout.setLayoutParams(params);
                    // Shows the bar again after onZoomStarted hid it.
                    controlLayout.setVisibility(VISIBLE);
                }
            });
        }

    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.f, this);
    }

    private void loadSession() {
        // Replaces the session and the manager on every call, so each refresh uses the current
        // call.
        session = CallManagerImpl.getInstance().getCurrentSession();

        whiteBoardManager = session.getWhiteBoardManager();
        // Restores the saved index only when none is set; it defaults to page 0 when nothing is
        // stored for this courseware id.
        if (currentIndex < 0) {
            currentIndex = AppKeyValueStore.getInt(Long.toString(coursewareId), 0);
        }
    }

    private void onDrawPositionChanged(final DrawPositionControlInfo drawPositionControlInfo) {
        // Non-parent builds never send position changes to the room.
        if (!BaseApp.isParentBuild()) {
            return;
        }

        // Sent with code 2; the manager and the analytics event are updated only after the server
        // accepts the change.
        WhiteBoardOperation.INSTANCE.setWhitBoardDrawPositionInfo(getContext(), session.getRoomId(), 2, drawPositionControlInfo, new WhiteBoardOperation.OnSetWhiteBoardPoint() {
            @Override
            public void onSetWhiteBoardPointFailed(String errmsg) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(errmsg);
            }

            @Override
            public void onSetWhiteBoardPointSuccess() {
                whiteBoardManager.setDrawPositionControlInfo(drawPositionControlInfo);
                UMAnalyticsHelper.onEvent(getContext(), "call", "缩放功能使用");
            }
        });
    }

    private void restoreDrawPosition() {
        whiteBoardImageView.setControlInfo(whiteBoardManager.getDrawPositionControlInfo(), true);
    }

    private void setClickListeners() {
        clearButton.setOnClickListener(this);
        photoListButton.setOnClickListener(this);

        paintToggleButton.setOnClickListener(this);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        remarkToggleButton.setOnClickListener(this);

    }

    private void updatePaintButton() {
        if (whiteBoardImageView.isDrawingEnabled()) {
            paintToggleButton.setImageResource(R.drawable.p);
        } else {
            paintToggleButton.setImageResource(R.drawable.o);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ArrayList<InnerPhoto> getPhotos() {
        return photos;
    }

    public void showDrawInfo(DrawInfo info) {
        whiteBoardImageView.addDrawInfo(info);
    }

    /**
     * Clears both the canvas and the manager's list, so a later refresh does not replay the
     * strokes.
     */
    public void clearDrawings() {
        whiteBoardImageView.clearDrawInfos();
        whiteBoardManager.getDrawInfos().clear();
    }

    public void refresh() {
        // Must run first, because every step below reads the manager that loadSession sets.
        loadSession();

        setWhiteBoardImageUrl(whiteBoardManager.getWhiteBoardUrl());
        if (whiteBoardManager.getDrawPositionControlInfo() != null) {
            // Posted, so the saved pan and zoom are applied later on the UI thread rather than
            // inside this call, after the image load has been requested.
            whiteBoardImageView.post(() -> restoreDrawPosition());
        }

        // Replays the strokes held in the manager onto the canvas.
        for (DrawInfo info : whiteBoardManager.getDrawInfos()) {
            whiteBoardImageView.addDrawInfo(info);
        }
        // Runs on every refresh, applying the drawing flag and setting the listeners again.
        initWhiteBoard();
    }

    public void switchToPageIndex(boolean saveHistory, int pageIndex) {
        switchToPage(saveHistory, pageIndex, null);
    }

    /**
     * The index must lie within photos, because photos.get has no range check; the page label is
     * not updated here, updateControls does that.
     */
    public void switchToPage(boolean saveHistory, int pageIndex, CourseWare courseWare) {
        // A courseware from another lesson, found by comparing its lesson id with the manager
        // record's chapter id, is handed to the manager with the target page, and currentIndex
        // stays unchanged.
        if (null != courseWare && courseWare.getLessonId() != whiteBoardManager.getCourseWareRecord().getChapterId()) {
            whiteBoardManager.turnToCourseWare((Activity) getContext(), courseWare, pageIndex);
            return;
        }

        // A negative pageIndex keeps the current index.
        if (pageIndex >= 0) {
            currentIndex = pageIndex;
        }
        // With no photos the new index is kept, but nothing is saved, reported or fetched.
        if (photos.isEmpty()) {
            return;
        }
        if (BaseApp.isParentBuild()) {
            // Saved under the courseware id, so loadSession can resume on this page.
            AppKeyValueStore.putInt(Long.toString(coursewareId), currentIndex);
            if (null != photoIndexListener) {
                // The listener receives the photo URL, the current chapter id and the photo id.
                photoIndexListener.onPhotoChanged(((InnerPhoto) photos.get(currentIndex)).getUrl(), whiteBoardManager.getCourseWareRecord().getChapterId(), ((InnerPhoto) photos.get(currentIndex)).getPhotoId());
            }

            // History is recorded only on request; every caller in this class passes true.
            if (saveHistory) {
                CourseWareOperation.updateCourseWarePage(getContext(), coursewareId, ((InnerPhoto) photos.get(currentIndex)).getUrl(), whiteBoardManager.getCourseWareRecord().getChapterId(), ((InnerPhoto) photos.get(currentIndex)).getPhotoId(), currentIndex);
            }
            // Fetches the remark for each page: a failure or an empty remark hides both remark
            // views and clears the text, and a non-empty one shows both.
            CourseWareOperation.getCourseWareRemark(getContext(), ((InnerPhoto) photos.get(currentIndex)).getPhotoId(), new CourseWareOperation.OnGetCourseWareRemark() {
                @Override
                public void onGetCourseWareRemarkFailed(String errmsg) {
                    remarkToggleButton.setVisibility(INVISIBLE);
                    remarkText.setVisibility(INVISIBLE);
                    remarkText.setText("");
                }

                @Override
                public void onGetCourseWareRemarkSuccess(CourseWareRemark courseWareRemark) {
                    if (null != courseWareRemark && !TextUtils.isEmpty(courseWareRemark.getRemark())) {
                        remarkToggleButton.setVisibility(VISIBLE);
                        remarkText.setVisibility(VISIBLE);
                        remarkText.setText(courseWareRemark.getRemark());
                    } else {
                        remarkToggleButton.setVisibility(INVISIBLE);
                        remarkText.setVisibility(INVISIBLE);
                        remarkText.setText("");
                    }
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids match those looked up in getViews for the photo list, clear, previous, next,
        // paint toggle and remark toggle buttons.
        if (R.id.i == id) {
            if (null != photoIndexListener) {
                photoIndexListener.onPhotoListClicked();
            }
        } else if (R.id.j == id) {
            // The clear is sent to the room with code 1 and no stroke; the local strokes and the
            // manager's list are cleared only when it succeeds.
            WhiteBoardOperation.INSTANCE.setWhitBoardPoint(getContext(), session.getRoomId(), 1, null, new WhiteBoardOperation.OnSetWhiteBoardPoint() {
                @Override
                public void onSetWhiteBoardPointFailed(String errmsg) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(errmsg);
                }

                @Override
                public void onSetWhiteBoardPointSuccess() {
                    whiteBoardManager.getDrawInfos().clear();
                    clearDrawings();
                }
            });
        } else if (R.id.s == id) {
            // The pre-decrement updates currentIndex before the call; at page 0 the manager is
            // asked for the previous courseware, and a toast shows when it returns false.
            if (currentIndex > 0) {
                switchToPageIndex(true, --currentIndex);
            } else {
                if (!whiteBoardManager.turnPreCourseWare((Activity) getContext())) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.Q);
                }
            }
        } else if (R.id.p == id) {
            // With 5 photos, index 3 moves to 4, while index 4 hands over to the next courseware;
            // an empty list also goes there, since size minus 1 is -1.
            if (currentIndex < photos.size() - 1) {
                switchToPageIndex(true, ++currentIndex);
            } else {
                if (!whiteBoardManager.turnNextCourseWare((Activity) getContext())) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.R);
                }

            }
        } else if (R.id.q == id) {
            UMAnalyticsHelper.onEvent(getContext(), "call", "画笔按钮点击");
            // Flips drawing, copies the new state into the manager so initWhiteBoard restores it
            // on the next refresh, and updates the icon.
            whiteBoardImageView.setCanDrawLines(!whiteBoardImageView.isDrawingEnabled());
            whiteBoardManager.setCanWhiteBoardPaint(whiteBoardImageView.isDrawingEnabled());
            updatePaintButton();
        } else if (R.id.t == id) {
            // Toggles only the text; the toggle button's own visibility is set by switchToPage.
            if (remarkText.getVisibility() == VISIBLE) {
                remarkText.setVisibility(INVISIBLE);
            } else {
                remarkText.setVisibility(VISIBLE);
            }
        }
    }

    public boolean isShowingPhotos() {
        // False before refresh has loaded a session; after that it needs call type 3 and at least
        // one photo.
        return null != session && session.callType() == 3 && !photos.isEmpty();
    }

    /**
     * Applies the position to the view and stores it in the manager for refresh, without sending
     * it to the room as onDrawPositionChanged does.
     */
    public void setDrawPositionControlInfo(DrawPositionControlInfo info) {
        whiteBoardImageView.setControlInfo(info, true);
        whiteBoardManager.setDrawPositionControlInfo(info);
    }

    public void setOnPhotoIndexChanged(OnPhotoIndexChanged listener) {
        this.photoIndexListener = listener;
    }

    public void setWhiteBoardImageUrl(String url) {
        ImageLoadUtil.INSTANCE.getInstance().displayImage(url, whiteBoardImageView);
    }

    public void updateControls() {
        // Non-parent builds hide the whole control bar and the paging views.
        if (!BaseApp.isParentBuild()) {
            controlLayout.setVisibility(INVISIBLE);
            prevButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            pageIndexText.setVisibility(INVISIBLE);
            return;
        }
        if (isShowingPhotos()) {
            controlLayout.setVisibility(VISIBLE);
            prevButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            pageIndexText.setVisibility(VISIBLE);
            // Java adds 1 to the index before it joins the strings: index 2 with 5 photos shows
            // 3/5.
            pageIndexText.setText(currentIndex + 1 + "/" + photos.size());
        } else {
            // Without photos the bar stays visible for the other buttons, but the paging views are
            // hidden.
            controlLayout.setVisibility(VISIBLE);
            prevButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            pageIndexText.setVisibility(INVISIBLE);
        }
    }

    public void showFirstPhoto() {
        switchToPageIndex(true, 0);
    }

    public void setPhotosAndShow(ArrayList photos, int indexToShow) {
        // Keeps the caller's list object itself, unlike setCourseWare, which copies the elements
        // into its own list.
        this.photos = photos;
        switchToPageIndex(true, indexToShow);
    }

    public void setCourseWare(ArrayList photos, long coursewareId, String firstShow) {
        this.coursewareId = coursewareId;
        // Resets to page 0 and only records state; nothing is shown until a page switch, and a
        // null photos argument keeps the current list.
        currentIndex = 0;
        if (null != photos) {
            this.photos.clear();
            this.photos.addAll(photos);
        }

        // The first photo whose URL equals firstShow becomes the current page; with no match the
        // index stays 0.
        if (!TextUtils.isEmpty(firstShow)) {
            for (Object obj : this.photos) {
                InnerPhoto photo = (InnerPhoto) obj;
                if (photo.getUrl().equals(firstShow)) {
                    currentIndex = this.photos.indexOf(photo);
                    break;
                }
            }
        }
    }

    /**
     * Callbacks to the host view; onPhotoChanged receives the photo's id as its third argument.
     */
    public interface OnPhotoIndexChanged {
        void onPhotoChanged(String photoUrl, long chapterId, long sequence);

        void onPhotoListClicked();
    }

}
