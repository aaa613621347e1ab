package com.rendavel.freetalk.model;

/**
 * The shared white board of one call: the picture both sides see (set by the 1009 push or by this
 * side) and the drawing state pushed with 1010. Listeners hear when either changes.
 */
public class FreeTalkWhiteBoardManager {

    /** 1010 draw types: one stroke, clear the board, zoom and pan of the picture. */
    public static final int DRAW_TYPE_STROKE = 0;
    public static final int DRAW_TYPE_CLEAR = 1;
    public static final int DRAW_TYPE_POSITION = 2;

    private String whiteBoardUrl;
    private long lessonId;
    private long photoId;
    private boolean canWhiteBoardPaint;
    private OnWhiteBoardStateListener onWhiteBoardStateListener;

    public interface OnWhiteBoardStateListener {
        void onClearDrawInfo();

        void onNewWhiteBoardImage();
    }

    public String getWhiteBoardUrl() {
        return whiteBoardUrl;
    }

    public void setWhiteBoardUrl(String url) {
        whiteBoardUrl = url;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getPhotoId() {
        return photoId;
    }

    public boolean canWhiteBoardPaint() {
        return canWhiteBoardPaint;
    }

    public void setCanWhiteBoardPaint(boolean canPaint) {
        canWhiteBoardPaint = canPaint;
    }

    public void setOnWhiteBoardStateListener(OnWhiteBoardStateListener listener) {
        onWhiteBoardStateListener = listener;
    }

    /**
     * The peer put a new picture on the board: its strokes no longer apply.
     */
    public void handleMessageChangeWhiteBoard(String url, long lessonId, long photoId) {
        this.whiteBoardUrl = url;
        this.lessonId = lessonId;
        this.photoId = photoId;
        if (onWhiteBoardStateListener != null) {
            onWhiteBoardStateListener.onClearDrawInfo();
            onWhiteBoardStateListener.onNewWhiteBoardImage();
        }
    }

    public void handleMessageAddWhiteBoardDrawInfo(int drawType, String drawInfo) {
        if (drawType == DRAW_TYPE_CLEAR && onWhiteBoardStateListener != null) {
            onWhiteBoardStateListener.onClearDrawInfo();
        }
    }

    public void close() {
        onWhiteBoardStateListener = null;
    }
}
