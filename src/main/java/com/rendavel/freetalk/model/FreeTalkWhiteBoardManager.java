package com.rendavel.freetalk.model;

import android.app.Activity;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.course.model.CourseWareRecord;
import com.obvalia.course.operation.CourseWareOperation;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The shared white board of one call: the picture both sides see (set by the 1009 push or by this
 * side), the strokes drawn on it and the part of it shown (pushed with 1010). Listeners hear when
 * any of them changes. A course call also holds the course's photos, its coursewares and the
 * record of the courseware last shown; turning to another courseware loads its pages as the photos.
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
    private ArrayList<InnerPhoto> photos = new ArrayList<>();
    private ArrayList<CourseWare> courseWareList = new ArrayList<>();
    private CourseWareRecord courseWareRecord = new CourseWareRecord();
    private OnCourseWareChangeListener onCourseWareChangeListener;

    public interface OnCourseWareChangeListener {
        /** The pages of the courseware turned to, and the page to show. */
        void onCourseWareChanged(ArrayList photos, int position);
    }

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

    /** The photos shown page by page; never null. */
    public ArrayList<InnerPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<InnerPhoto> photos) {
        this.photos = photos == null ? new ArrayList<>() : photos;
    }

    public ArrayList<CourseWare> getCourseWareList() {
        return courseWareList;
    }

    public void setCourseWareList(ArrayList<CourseWare> courseWareList) {
        this.courseWareList = courseWareList == null ? new ArrayList<>() : courseWareList;
    }

    /** Never null: an empty record has chapter 0. */
    public CourseWareRecord getCourseWareRecord() {
        return courseWareRecord;
    }

    public void setCourseWareRecord(CourseWareRecord record) {
        courseWareRecord = record == null ? new CourseWareRecord() : record;
    }

    public int getCourseCount() {
        return courseWareList.size();
    }

    /** The courseware of the record's chapter, or null when none of the list is. */
    public CourseWare getCurrentCourseWare() {
        int index = currentCourseWareIndex();
        return index < 0 ? null : courseWareList.get(index);
    }

    private int currentCourseWareIndex() {
        for (int i = 0; i < courseWareList.size(); i++) {
            if (courseWareList.get(i).getLessonId() == courseWareRecord.getChapterId()) {
                return i;
            }
        }
        return -1;
    }

    public void setOnCourseWareChangeListener(OnCourseWareChangeListener listener) {
        onCourseWareChangeListener = listener;
    }

    /** False when the current courseware is the first (or none is current). */
    public boolean turnPreCourseWare(Activity activity) {
        int index = currentCourseWareIndex();
        if (index <= 0) {
            return false;
        }
        turnToCourseWare(activity, courseWareList.get(index - 1), 0);
        return true;
    }

    /** False when the current courseware is the last one. */
    public boolean turnNextCourseWare(Activity activity) {
        int index = currentCourseWareIndex();
        if (index < 0 || index >= courseWareList.size() - 1) {
            return false;
        }
        turnToCourseWare(activity, courseWareList.get(index + 1), 0);
        return true;
    }

    /**
     * Shows the courseware's pages from pageIndex (0 when negative): the pages it holds, or those
     * the server gives for its lesson when it holds none.
     */
    public void turnToCourseWare(Activity activity, CourseWare courseWare, int pageIndex) {
        if (courseWare == null) {
            return;
        }
        int position = Math.max(pageIndex, 0);
        if (courseWare.getCourseWares() != null && !courseWare.getCourseWares().isEmpty()) {
            showCourseWare(courseWare, position);
            return;
        }
        CourseWareOperation.getOfficialCourseWare(activity, courseWare.getKid(), courseWare.getClassId(),
                courseWare.getSectionId(), new CourseWareOperation.OnGetOfficialCourseWare() {
                    @Override
                    public void onGetOfficialCourseSuccess(ArrayList<InnerContent> innerContents, boolean copyright) {
                        courseWare.setCourseWares(innerContents);
                        showCourseWare(courseWare, position);
                    }

                    @Override
                    public void onGetOfficialCourseFailed(String message) {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
                    }
                });
    }

    private void showCourseWare(CourseWare courseWare, int position) {
        ArrayList<InnerPhoto> pages = new ArrayList<>();
        for (InnerContent content : courseWare.getCourseWares()) {
            pages.add(content.getInnerPhoto());
        }
        if (pages.isEmpty()) {
            return;
        }
        photos = pages;
        JSONObject record = new JSONObject();
        try {
            record.put("lessonid", courseWare.getLessonId());
            record.put("url", pages.get(Math.min(position, pages.size() - 1)).getUrl());
        } catch (JSONException ignore) {
        }
        courseWareRecord = new CourseWareRecord().parse(record);
        if (onCourseWareChangeListener != null) {
            onCourseWareChangeListener.onCourseWareChanged(photos, Math.min(position, pages.size() - 1));
        }
    }

    public void close() {
        onWhiteBoardStateListener = null;
        onCourseWareChangeListener = null;
    }
}
