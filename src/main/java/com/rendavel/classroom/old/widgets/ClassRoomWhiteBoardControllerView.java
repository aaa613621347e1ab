/*
 * A white-board view that stacks the board image under two corner buttons, mirrors the room
 * through a WhiteBoardManager and sends local stroke changes back to it. A stroke drawn on the
 * image is offered to the manager at once. Undo and redo move strokes between the image and
 * redoStack, then send the new state. Pages arrive through the manager callbacks and go through
 * showContent, the only place currentContent changes; every sent state carries that page.
 * setWhiteBoardManager opens the link both ways and release ends the incoming half, so the two are
 * called as a pair.
 */
package com.rendavel.classroom.old.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.whiteboard.WhiteBoardImageView;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.TKLog;
import com.rendavel.classroom.old.manager.WhiteBoardManager;
import com.rendavel.classroom.old.whiteboard.WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType;

import java.util.ArrayList;

/**
 * The older classroom's white board: the course-ware page (a picture) with the strokes drawn on
 * it, kept in step with the room through the white board manager. It draws, erases, undoes and
 * redoes strokes, picks the paint colour, and offers the teacher the course-ware picker and a
 * photo's audio.
 */
public class ClassRoomWhiteBoardControllerView extends FrameLayout
        implements WhiteBoardManager.OnSetWhiteBoardDrawInfo, WhiteBoardManager.OnUpdateClassPhotos {

    /** Told the shown page's hint (empty when it has none). */
    public interface OnPhotoTagAction {
        void updateTgHint(String tgHint);
    }

    /** Told when the teacher asks for another course-ware page. */
    public interface OnClickChangePhoto {
        void onSelectCourseWare();
    }

    /** Told when a photo's audio is to start or pause, or every audio to stop. */
    public interface OnPhotoAudioAction {
        void onChangePhoto(InnerPhoto photo);

        void stopAllAudio();
    }

    /** Told of the drawing tools' state. */
    public interface OnCourseWareChangeListener {
        void setRedoIcon(boolean available);

        void setDrawModeIcon(boolean isDrawingEnabled);

        void setDrawModeButtonVisible(boolean show);

        void setColorList(ArrayList list);

        void onPaintColorSelected(int color, boolean syncToRoom);

        void onResetFloatingVideos();
    }

    /**
     * Holds and paints the strokes; its list is the one undo, redo and sendDrawState read.
     */
    private final WhiteBoardImageView imageView;
    private final TextView selectButton;
    private final TextView audioButton;
    /**
     * Strokes taken back by undo, newest last, so redo returns the most recent first; a freshly
     * drawn stroke empties it.
     */
    private final ArrayList<DrawInfo> redoStack = new ArrayList<>();
    private WhiteBoardManager whiteBoardManager;
    private OnPhotoTagAction photoTagAction;
    private OnClickChangePhoto clickChangePhoto;
    private OnPhotoAudioAction photoAudioAction;
    private OnCourseWareChangeListener courseWareChangeListener;
    /**
     * Starts as an empty InnerContent so sendDrawState has a page to send before any is shown;
     * only showContent replaces it, so showPhoto and showImage leave it on the last page the
     * manager gave.
     */
    private InnerContent currentContent = new InnerContent();
    /**
     * The page whose audio the audio button plays; null means the button is hidden.
     */
    private InnerPhoto audioPhoto;
    /**
     * The event name selectColor reports under.
     */
    private String umengEvent = "";
    /**
     * Empty by default, and log writes nothing until setTKLogTag gives a non-empty tag.
     */
    private String tkLogTag = "";
    private long roomId;
    /**
     * The caller's permission to draw; drawing is enabled only while this is true and eraser is
     * false.
     */
    private boolean canDrawLines = true;
    /**
     * Local mode flipped by toggleEraser; while true it stops drawing even when canDrawLines
     * allows it.
     */
    private boolean eraser;
    private int paintColor;

    public ClassRoomWhiteBoardControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new WhiteBoardImageView(context, null);
        // Added first so it lies under the buttons, since a FrameLayout draws later children on
        // top.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnNewLineCreated(new WhiteBoardImageView.OnNewDrawInfo() {
            @Override
            public void onNewDrawInfo(DrawInfo info) {
                // A new stroke ends the undo history, and the redo icon goes off before the stroke
                // is sent.
                redoStack.clear();
                notifyRedo();
                sendDrawState(info, DrawStateChangeType.kAddDrawInfo);
            }

            @Override
            public void onDrawInfosChanged(ArrayList<DrawInfo> drawInfos, DrawPositionControlInfo controlInfo) {
            }
        });
        selectButton = new TextView(context);
        selectButton.setText("☰");
        // Hidden until setShowControlButtonsForTeacher(true).
        selectButton.setVisibility(GONE);
        selectButton.setOnClickListener(v -> {
            if (clickChangePhoto != null) {
                clickChangePhoto.onSelectCourseWare();
            }
        });
        addView(selectButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        audioButton = new TextView(context);
        audioButton.setText("♪");
        // Hidden until showPhoto gets a non-empty audio URL that builds an InnerPhoto.
        audioButton.setVisibility(GONE);
        audioButton.setOnClickListener(v -> {
            // Does nothing without a listener or when the current page has no audio.
            if (photoAudioAction != null && audioPhoto != null) {
                photoAudioAction.onChangePhoto(audioPhoto);
            }
        });
        addView(audioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public void setUmengEvent(String event) {
        this.umengEvent = event;
    }

    public void setTKLogTag(String tag) {
        this.tkLogTag = tag;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setOnPhotoTagAction(OnPhotoTagAction action) {
        this.photoTagAction = action;
    }

    public void setOnClickChangePhoto(OnClickChangePhoto action) {
        this.clickChangePhoto = action;
    }

    public void setOnPhotoAudioAction(OnPhotoAudioAction action) {
        this.photoAudioAction = action;
    }

    public void setOnCourseWareChangeListener(OnCourseWareChangeListener listener) {
        this.courseWareChangeListener = listener;
    }

    /** The teacher's buttons: the course-ware picker and the draw-mode button. */
    public void setShowControlButtonsForTeacher(boolean show) {
        selectButton.setVisibility(show ? VISIBLE : GONE);
        // The draw-mode button is handled by the listener, so it changes only if the listener was
        // set before this call.
        if (courseWareChangeListener != null) {
            courseWareChangeListener.setDrawModeButtonVisible(show);
        }
    }

    /** Follows the manager's pages and draw states from now on. */
    public void setWhiteBoardManager(WhiteBoardManager manager) {
        this.whiteBoardManager = manager;
        // Both listeners point here until release clears them.
        manager.setDrawInfoListener(this);
        manager.setPhotosListener(this);
        // A raw list cast to InnerContent; only its first entry is shown now, and an empty list
        // leaves the board as it is.
        ArrayList contents = manager.getCurrentContents();
        if (!contents.isEmpty()) {
            showContent((InnerContent) contents.get(0));
        }
    }

    public void setNeedCorner(boolean needCorner) {
        setClipToOutline(needCorner);
    }

    public void setCanDrawLines(boolean canDrawLines) {
        this.canDrawLines = canDrawLines;
        // Example: allowed but with the eraser on gives false; not allowed gives false whatever
        // the eraser.
        imageView.setCanDrawLines(canDrawLines && !eraser);
    }

    /** The colour strokes are drawn in; told on to the screen, which sends it only when asked. */
    public void updatePaintColor(int color, boolean syncToRoom) {
        this.paintColor = color;
        if (courseWareChangeListener != null) {
            courseWareChangeListener.onPaintColorSelected(color, syncToRoom);
        }
    }

    /** A colour picked from the list: used here and sent to the room. */
    public void selectColor(int color) {
        // Reports the pick with a fixed label before applying it.
        UMAnalyticsHelper.reportEvent(getContext(), umengEvent, "画笔颜色选择");
        updatePaintColor(color, true);
    }

    public void setColorList(ArrayList list) {
        if (courseWareChangeListener != null) {
            courseWareChangeListener.setColorList(list);
        }
    }

    /** Shows a picture page; with an audio the audio button shows too. */
    public void showPhoto(String url, String audioUrl) {
        // A null or empty audioUrl gives no audio photo, and so does a JSON error while building
        // one.
        audioPhoto = TextUtils.isEmpty(audioUrl) ? null : photoWithAudio(url, audioUrl);
        audioButton.setVisibility(audioPhoto == null ? GONE : VISIBLE);
        // Empty hint, so the hint listener learns this page has none.
        showImage(url, "");
    }

    private static InnerPhoto photoWithAudio(String url, String audioUrl) {
        try {
            // Passes url and audio as JSON keys to InnerPhoto.parseJson and returns its result.
            return new InnerPhoto().parseJson(new org.json.JSONObject().put("url", url).put("audio", audioUrl));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** Loads a picture onto the board; hint is the page's hint. */
    public void showImage(String url, String hint) {
        log("show image : " + url);
        if (photoTagAction != null) {
            // The hint is passed on before the picture loads, so it changes even when loading
            // fails.
            photoTagAction.updateTgHint(hint);
        }
        ImageLoadUtil.INSTANCE.getInstance().loadImage(url, (success, bitmap, loaded) -> {
            // The bitmap goes on the board only when the load succeeded and the loader reports the
            // URL this call asked for; otherwise the old picture stays.
            if (success && bitmap != null && TextUtils.equals(loaded, url)) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private void showContent(InnerContent content) {
        currentContent = content;
        showImage(content.getUrl(), "");
    }

    public InnerContent getCurrentContent() {
        return currentContent;
    }

    /** The floating videos' width as a share of the board's; 0 leaves the default. */
    public double getCurrentFloatingVideoRatio() {
        return 0;
    }

    public void showPhotoAudioPlaying() {
        // The selected state marks the audio as playing; showPhotoAudioStopped clears it.
        audioButton.setSelected(true);
    }

    public void showPhotoAudioStopped() {
        audioButton.setSelected(false);
    }

    /** Takes back this user's last stroke. */
    public void undo() {
        ArrayList<DrawInfo> infos = imageView.getDrawInfos();
        long uid = AccountImpl.getImpl().getUserId();
        // Scans from the newest stroke back and stops at the first one the signed-in user drew, so
        // strokes by others stay. Example: with [mine A, other B, mine C], C goes; a second undo
        // takes A; with none of mine nothing changes and nothing is sent.
        for (int i = infos.size() - 1; i >= 0; i--) {
            if (infos.get(i).getUid() == uid) {
                redoStack.add(infos.remove(i));
                // Rebuilds the image from what is left so the removed stroke disappears.
                redraw(infos);
                notifyRedo();
                // Sends no single stroke, only the whole remaining list that sendDrawState copies.
                sendDrawState(null, DrawStateChangeType.kChangeUrl);
                return;
            }
        }
    }

    /** Puts back the last stroke taken back. */
    public void redo() {
        // With nothing taken back there is nothing to restore and no state is sent.
        if (redoStack.isEmpty()) {
            return;
        }
        // Last in, first out: the stroke undone most recently comes back first.
        DrawInfo info = redoStack.remove(redoStack.size() - 1);
        imageView.addDrawInfo(info);
        notifyRedo();
        sendDrawState(info, DrawStateChangeType.kAddDrawInfo);
    }

    /** Switches between drawing and moving the page. */
    public void toggleEraser() {
        eraser = !eraser;
        imageView.setCanDrawLines(canDrawLines && !eraser);
        if (courseWareChangeListener != null) {
            // The icon shows drawing while the eraser is off.
            courseWareChangeListener.setDrawModeIcon(!eraser);
        }
    }

    public void pause() {
        if (photoAudioAction != null) {
            photoAudioAction.stopAllAudio();
        }
    }

    public void resume() {
        imageView.invalidate();
    }

    public void release() {
        // Stops the manager's callbacks from reaching this view; whiteBoardManager itself stays
        // set.
        if (whiteBoardManager != null) {
            whiteBoardManager.setDrawInfoListener(null);
            whiteBoardManager.setPhotosListener(null);
        }
    }

    private void redraw(ArrayList<DrawInfo> infos) {
        // Copied first so the loop still has every stroke even if the list passed in is the one
        // clearDrawInfos empties.
        ArrayList<DrawInfo> kept = new ArrayList<>(infos);
        imageView.clearDrawInfos();
        for (DrawInfo info : kept) {
            imageView.addDrawInfo(info);
        }
    }

    private void notifyRedo() {
        if (courseWareChangeListener != null) {
            // The icon is on exactly while something can be redone.
            courseWareChangeListener.setRedoIcon(!redoStack.isEmpty());
        }
    }

    private void sendDrawState(DrawInfo info, DrawStateChangeType type) {
        // Without a manager or a course-ware the change stays local.
        if (whiteBoardManager == null || whiteBoardManager.getCourseWare() == null) {
            return;
        }
        // Sends a copy of the whole stroke list with the view area, the current page and the
        // lesson id, so later edits to the image's list don't change what was sent.
        whiteBoardManager.addDrawState(true, info, new ArrayList<>(imageView.getDrawInfos()),
                imageView.getControlInfo(), currentContent, whiteBoardManager.getCourseWare().getLessonId(), type);
    }

    private void log(String message) {
        // Example: roomId 42 with the message "show image : u" logs "room 42: show image : u"
        // under the tag.
        if (!TextUtils.isEmpty(tkLogTag)) {
            TKLog.log(tkLogTag, "room " + roomId + ": " + message);
        }
    }

    @Override
    public void onSetContent(InnerContent innerContent, boolean isUseAnimation) {
        showContent(innerContent);
    }

    @Override
    public void onAddDrawInfo(DrawInfo drawInfo) {
        // Strokes from the room are added without being sent back and without touching redoStack.
        imageView.addDrawInfo(drawInfo);
    }

    @Override
    public void onSetViewArea(DrawPositionControlInfo drawPositionControlInfo) {
        imageView.setControlInfo(drawPositionControlInfo, true);
    }

    @Override
    public void onClearDrawInfos() {
        imageView.clearDrawInfos();
    }

    @Override
    public void onChangePhoto(InnerContent content, int index) {
        if (courseWareChangeListener != null) {
            // The floating videos are reset before the new page shows.
            courseWareChangeListener.onResetFloatingVideos();
        }
        showContent(content);
    }

    @Override
    public void onUpdatePhotos(ArrayList photos, boolean isNext, boolean isFirstPhoto, boolean keepPhotoIndex) {
        if (photos != null && !photos.isEmpty()) {
            // Picks the first photo when moving forward or at the first photo, otherwise the last;
            // with five photos and both flags false, index 4 is shown. A null or empty list is
            // ignored.
            showContent((InnerContent) photos.get(isNext || isFirstPhoto ? 0 : photos.size() - 1));
        }
    }
}
