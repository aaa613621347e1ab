/*
 * Handles touches on classroom views, first resolving a touched surface, image or render view to
 * the view stored in its tag. For a ClassRoomUserView, movement past the touch slop starts
 * dragging its video view, and a release close to the press point goes to the click listener. For
 * a ClassRoomDragView, movement past the slop while collapsed calls finishDrag; while expanded,
 * the view is moved by changing its layout margins, clamped either to the drag area or to the
 * parent's bounds. On release a drag view is told whether it ended inside the drag area. lastRawX
 * and lastRawY carry the reference point from event to event.
 */
package com.rendavel.classroom.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendavel.classroom.base.model.DragAreaInfo;
import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.widgets.ClassRoomDragView;
import com.rendavel.videosource.render.FISORenderView;
import com.obvalia.baselogic.base.BaseApp;

/**
 * 拖动课堂内容
 */
public class ViewTouchListener implements View.OnTouchListener {
    private float lastRawX, lastRawY;// 点击的位置
    private boolean moved;

    /**
     * Platform minimum distance, in pixels scaled for the screen density, before a move counts as
     * a drag.
     */
    private int touchSlop;

    /**
     * Must be set through setDragArea before an expanded drag view is moved while dragging, or
     * before any drag view is released, since both paths read it without a null check.
     */
    private DragAreaInfo dragArea;

    private View.OnClickListener clickListener;

    public ViewTouchListener(Context context, View.OnClickListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        clickListener = listener;
    }

    /**
     * True when the view's reported position lies inside the rectangle, edges included; e.g. left
     * 100 and width 200 accept x from 100 to 300.
     */
    private boolean isInDragArea(ClassRoomDragView view) {
        int positionX = view.getPositionX();
        int positionY = view.getPositionY();

        return positionX >= dragArea.left && positionX <= dragArea.left + dragArea.width
                && positionY >= dragArea.top && positionY <= dragArea.top + dragArea.height;
    }

    private boolean isDragEnabled() {
        return BaseApp.isParentBuild();
    }

    public void setDragArea(DragAreaInfo dragArea) {
        this.dragArea = dragArea;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The switch below acts on the owner held in the tag; a null or other tag fails every type
        // check, and the event is only consumed.
        v = (v instanceof SurfaceView ||
                v instanceof ImageView ||
                v instanceof FISORenderView)
                ? (View) v.getTag()
                : v;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Records the press point that later moves and the release measure from.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                moved = false;

                break;
            case MotionEvent.ACTION_MOVE:
                if (v instanceof ClassRoomUserView) {
                    ClassRoomUserView userView = (ClassRoomUserView) v;
                    // Already dragging, so the motion is left to the user view itself.
                    if (userView.isDragMode()) {
                        break;
                    }
                    float xLenth = event.getRawX() - lastRawX;
                    float yLenth = event.getRawY() - lastRawY;

                    // Either axis beyond the slop starts the drag; lastRaw is not advanced here,
                    // so the offset is always measured from the press point.
                    if (Math.abs(xLenth) > touchSlop || Math.abs(yLenth) > touchSlop) {
                        userView.startDragVideoView();
                    }
                } else if (v instanceof ClassRoomDragView) {
                    ClassRoomDragView dragView = (ClassRoomDragView) v;

                    // A collapsed drag view is not moved; a move past the slop ends its drag
                    // instead.
                    if (!dragView.isExpanded()) {
                        float xLenth = event.getRawX() - lastRawX;
                        float yLenth = event.getRawY() - lastRawY;

                        if (Math.abs(xLenth) > touchSlop || Math.abs(yLenth) > touchSlop) {
                            dragView.finishDrag();
                        }
                    } else {
                        // This is the change since the previous event, because lastRaw is advanced
                        // after every applied move below.
                        float targetX = event.getRawX() - lastRawX;
                        float targetY = event.getRawY() - lastRawY;

                        // The drag view must sit in a FrameLayout so its params carry margins;
                        // other params would throw ClassCastException.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragView.getLayoutParams();

                        // The int cast drops the fraction on every step, so sub-pixel motion is
                        // not accumulated.
                        layoutParams.leftMargin = (int) (layoutParams.leftMargin + targetX);
                        layoutParams.topMargin = (int) (layoutParams.topMargin + targetY);

                        // While dragging, the view may hang outside the area by up to half its
                        // width; e.g. area left 0 and width 1000 with a 200-wide view give
                        // leftMargin -100 to 900.
                        if (dragView.isDragging()) {
                            int boundMarginSpace = dragView.getWidth() / 2;
                            int maxLeft = dragArea.left + dragArea.width - boundMarginSpace;
                            int minLeft = dragArea.left - boundMarginSpace;
                            // 不能拖动到安全区外
                            if (layoutParams.leftMargin <= minLeft) {
                                layoutParams.leftMargin = minLeft;
                            }
                            // 不能拖动到安全区外
                            if (layoutParams.leftMargin >= maxLeft) {
                                layoutParams.leftMargin = maxLeft;
                            }

                            // Vertical limits use the height minus half the width; e.g. area top 0
                            // and height 600 with a 200x300 view give topMargin -200 to 400.
                            int minTop = dragArea.top - (dragView.getHeight() - boundMarginSpace);
                            int maxTop = dragArea.top + dragArea.height - (dragView.getHeight() - boundMarginSpace);
                            // 不能拖动到安全区外
                            if (layoutParams.topMargin <= minTop) {
                                layoutParams.topMargin = minTop;
                            }
                            // 不能拖动到安全区外
                            if (layoutParams.topMargin >= maxTop) {
                                layoutParams.topMargin = maxTop;
                            }
                        } else {
                            //  左不能划出边框
                            if (layoutParams.leftMargin <= 0) {
                                layoutParams.leftMargin = 0;
                            }
                            // 上不能划出边框
                            if (layoutParams.topMargin <= 0) {
                                layoutParams.topMargin = 0;
                            }
                            // The upper limits are applied after the zero floors, so a view larger
                            // than its parent ends with a negative margin; with a 1080-wide parent
                            // and a 300-wide view, leftMargin stays within 0 to 780.
                            int parentWidth = ((ViewGroup) dragView.getParent()).getWidth();
                            int parentHeight = ((ViewGroup) dragView.getParent()).getHeight();

                            int maxTop = parentHeight - dragView.getHeight();
                            int maxLeft = parentWidth - dragView.getWidth();
                            // 右不能划出边框
                            if (layoutParams.leftMargin >= maxLeft) {
                                layoutParams.leftMargin = maxLeft;
                            }
                            // 下不能划出边框
                            if (layoutParams.topMargin >= maxTop) {
                                layoutParams.topMargin = maxTop;
                            }
                        }

                        // Setting the params lays the view out at the new margins; lastRaw then
                        // advances so the next move adds only new motion.
                        dragView.setLayoutParams(layoutParams);
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (v instanceof ClassRoomUserView) {
                    float xLenth = event.getRawX() - lastRawX;
                    float yLenth = event.getRawY() - lastRawY;
                    // A straight-line release offset of 20 px or less, or any release outside the
                    // parent build, counts as a tap; e.g. an offset of 12,16 is exactly 20 and
                    // still clicks.
                    if (isDragEnabled() && Math.sqrt(xLenth * xLenth + yLenth * yLenth) > 20) {
                        moved = true;
                    } else {
                        moved = false;
                        clickListener.onClick(v);
                    }
                } else if (v instanceof ClassRoomDragView) {
                    ClassRoomDragView dragView = (ClassRoomDragView) v;
                    // Tells the drag view whether it was released inside the drag area.
                    dragView.updateDragging(isInDragArea(dragView), true);
                }
                break;

            default:
                break;
        }

        // Every event is consumed, so the view's own touch handling never runs; taps reach
        // clickListener only through the user view branch above.
        return true;
    }
}
