package com.rendavel.freetalk.model;

import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The shared white board of one call: the picture both sides see (set by the 1009 push or by this
 * side), the strokes drawn on it and the part of it shown (pushed with 1010). Listeners hear when
 * any of them changes.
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
    private final ArrayList<DrawInfo> drawInfos = new ArrayList<>();
    private DrawPositionControlInfo drawPositionControlInfo;
    private OnWhiteBoardStateListener onWhiteBoardStateListener;

    public interface OnWhiteBoardStateListener {
        void onClearDrawInfo();

        void onNewDrawInfo(DrawInfo drawInfo);

        void onWhiteBoardTransaction(DrawPositionControlInfo transactionInfo);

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

    /** The strokes on the current picture, oldest first; callers may clear it. */
    public ArrayList<DrawInfo> getDrawInfos() {
        return drawInfos;
    }

    public void addDrawInfo(DrawInfo drawInfo) {
        drawInfos.add(drawInfo);
    }

    public DrawPositionControlInfo getDrawPositionControlInfo() {
        return drawPositionControlInfo;
    }

    public void setDrawPositionControlInfo(DrawPositionControlInfo info) {
        drawPositionControlInfo = info;
    }

    public void setOnWhiteBoardStateListener(OnWhiteBoardStateListener listener) {
        onWhiteBoardStateListener = listener;
    }

    /**
     * The peer put a new picture on the board: its strokes and zoom no longer apply.
     */
    public void handleMessageChangeWhiteBoard(String url, long lessonId, long photoId) {
        this.whiteBoardUrl = url;
        this.lessonId = lessonId;
        this.photoId = photoId;
        drawInfos.clear();
        drawPositionControlInfo = null;
        if (onWhiteBoardStateListener != null) {
            onWhiteBoardStateListener.onClearDrawInfo();
            onWhiteBoardStateListener.onNewWhiteBoardImage();
        }
    }

    /**
     * drawInfo is the JSON text the peer sent: a stroke for type 0, the shown part for type 2;
     * type 1 clears the board. Text that is not JSON is dropped.
     */
    public void handleMessageAddWhiteBoardDrawInfo(int drawType, String drawInfo) {
        if (drawType == DRAW_TYPE_CLEAR) {
            drawInfos.clear();
            if (onWhiteBoardStateListener != null) {
                onWhiteBoardStateListener.onClearDrawInfo();
            }
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(drawInfo);
        } catch (JSONException e) {
            return;
        }
        if (drawType == DRAW_TYPE_STROKE) {
            DrawInfo info = new DrawInfo().parse(json);
            drawInfos.add(info);
            if (onWhiteBoardStateListener != null) {
                onWhiteBoardStateListener.onNewDrawInfo(info);
            }
        } else if (drawType == DRAW_TYPE_POSITION) {
            drawPositionControlInfo = new DrawPositionControlInfo().parse(json);
            if (onWhiteBoardStateListener != null) {
                onWhiteBoardStateListener.onWhiteBoardTransaction(drawPositionControlInfo);
            }
        }
    }

    public void close() {
        onWhiteBoardStateListener = null;
    }
}
