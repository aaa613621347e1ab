/*
 * Draws freehand strokes over a zoomable image and keeps the image and the strokes aligned with a
 * shared visible region of the picture. Touch events become Stroke objects in drawInfos, and
 * onDraw renders each stroke as a chain of quadratic curves. Before drawing, the image's on-screen
 * offset and scaled size are recomputed into drawPosition and pushed to every stroke. A
 * ControlInfo holds the visible part of the image as fractions from 0 to 1. setControlInfo can fit
 * the image matrix to that region, and in the servicer role pinch gestures turn the image rect
 * back into a ControlInfo that listeners receive after a 500 ms debounce. setDrawingMode decides
 * whether this view, the saved zoom listener or nothing handles touches.
 */
package com.obvalia.talk.baseui.utils.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.whiteboard.model.ControlInfo;
import com.obvalia.talk.baseui.utils.whiteboard.model.DrawPosition;
import com.obvalia.talk.baseui.utils.whiteboard.model.Stroke;
import com.obvalia.talk.baseui.utils.whiteboard.model.StrokePoint;

import java.util.ArrayList;

import app.core.account.AccountManagerProvider;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class WhiteBoardImageView extends PhotoView implements View.OnTouchListener {
    /**
     * One Paint is reused for every stroke: 5 px wide, outline style and round joins, and onDraw
     * sets its colour per stroke.
     */
    private Paint paint;

    //用以存放所有画笔所画的线
    private ArrayList<Stroke> drawInfos;

    // 是否允许手势操作画笔
    private boolean drawLines;
    // 是否允许非画笔模式下手势操作
    private boolean touchEnabled = true;
    // 是否正处于多指操作中
    private boolean multiPointer = false;


    //记录画笔当前所画的线
    private Stroke currentStroke = null;
    // 初始化原有的Touch Listener
    private View.OnTouchListener originalTouchListener;

    /**
     * Fractions of the image shown in the view. When it is null, getDrawablePosition reads the
     * live image matrix instead of deriving a fitted one.
     */
    private ControlInfo controlInfo;
    /**
     * Screen offset and scaled size of the image, handed to each stroke. It stays null until
     * getDrawablePosition finds a drawable.
     */
    private DrawPosition drawPosition;

    /**
     * @interface 事件回调
     * 1️⃣ {@link OnLineCreatedListener} 连线成功
     * 2️⃣ {@link OnDrawPositionListener} 绘制区域更改
     */
    private OnLineCreatedListener lineListener;
    private OnDrawPositionListener drawPositionListener;
    /**
     * Receives the integer part of drawPosition's scale, and a call when a multi-pointer gesture
     * starts.
     */
    private OnImageZoomListener zoomListener;

    /**
     * onLineFinished gets the stroke when a finger lifts. onLinesUpdated gets the whole list and
     * the current ControlInfo after a stroke ends and after a debounced matrix change.
     */
    public interface OnLineCreatedListener {
        void onLineFinished(Stroke stroke);

        void onLinesUpdated(ArrayList<Stroke> drawInfos, ControlInfo controlInfo);
    }

    public interface OnDrawPositionListener {
        void onDrawPositionChanged(ControlInfo controlInfo);
    }

    public interface OnImageZoomListener {
        void onScaleChanged(int newScale);

        void onMultiPointer();
    }


    public WhiteBoardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Created with the view and used only to debounce the matrix-change notification.
     */
    private Handler handler = new Handler();

    public WhiteBoardImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        drawInfos = new ArrayList<>();
        setScaleType(ScaleType.FIT_CENTER);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setTextSize(60f);
        // Drawing and plain touch both start off, which overrides the field's initial true.
        // Gestures do nothing until setDrawingMode or setCanDrawLines is called.
        drawLines = false;
        touchEnabled = false;
        setMaximumScale(5f);

        // Keeps the listener getZoomListener returns at this point, so setCanDrawLines can put it
        // back after drawing is switched off.
        originalTouchListener = getZoomListener();

        // Replaces double-tap handling with callbacks that do nothing and report every event
        // unhandled.
        this.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        // Only in the servicer role are matrix changes turned into ControlInfo updates. Other
        // roles never install these two listeners.
        if (BaseApp.isServicer()) {
            setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                // Runs once, 500 ms after the last reported change. It sends the region and the
                // lines, ends the multi-pointer phase, then reports the scale.
                private Runnable notifyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (drawPositionListener != null) {
                            drawPositionListener.onDrawPositionChanged(controlInfo);
                        }
                        if (lineListener != null) {
                            lineListener.onLinesUpdated(drawInfos, controlInfo);
                        }
                        multiPointer = false;
                        if (zoomListener != null) {
                            zoomListener.onScaleChanged((int) (drawPosition.getScale()));
                        }
                    }
                };

                @Override
                public void onMatrixChanged(RectF rect) {
                    // Matrix changes outside a multi-pointer gesture are ignored. A matrix set
                    // without a pinch under way, such as one from updateImageMatrix, is not sent
                    // back out.
                    if (!multiPointer) {
                        return;
                    }

                    int viewHeight = WhiteBoardImageView.this.getMeasuredHeight();
                    int viewWidth = WhiteBoardImageView.this.getMeasuredWidth();

                    // Skips the update until the view has been measured.
                    if (viewHeight * viewWidth == 0) {
                        return;
                    }

                    // 控件相对图片左上角的关系
                    // 1 图片 -> 控件
                    float controlRectLeft = 0;
                    float controlRectTop = 0;
                    float controlRectRight = 1;
                    float controlRectBottom = 1;

                    // rect is the displayed image in view coordinates. Example: a 1000x800 view
                    // and a rect with left -500, top 0, width 2000, height 800 give left 0.25 and
                    // top 0. Right is (500+1000)/2000 = 0.75, and bottom is 1 because rect.bottom
                    // is not past 800.
                    if (rect.left < 0) {
                        // 出现控件左边超出图片左侧
                        controlRectLeft = Math.abs(rect.left) / rect.width();
                    }
                    if (rect.top < 0) {
                        // 出现控件顶部超出图片顶部
                        controlRectTop = Math.abs(rect.top) / rect.height();
                    }
                    if (rect.right <= viewWidth) {
                        // 出现右侧空白
                        controlRectRight = 1;
                    } else {
                        // 未出现右侧空白
                        // abs(rect.left) + viewWidth
                        controlRectRight = (Math.abs(rect.left) + viewWidth) / rect.width();
                    }

                    if (rect.bottom <= viewHeight) {
                        // 出现底部空白
                        controlRectBottom = 1;
                    } else {
                        // 未出现底部空白
                        controlRectBottom = (Math.abs(rect.top) + viewHeight) / rect.height();
                    }
                    ControlInfo newInfo = new ControlInfo(controlRectLeft, // l
                            controlRectTop, // t
                            controlRectRight, // r
                            controlRectBottom); // b

                    // 实时更新drawPosition
                    setControlInfo(newInfo, false);
                    // 延时回调控件信息
                    handler.removeCallbacks(notifyRunnable);
                    handler.postDelayed(notifyRunnable, 500);
                }
            });

            // Marks the multi-pointer phase so that the following matrix changes are reported.
            setOnMultiPointerListener(() -> {
                multiPointer = true;
                if (zoomListener != null) {
                    zoomListener.onMultiPointer();
                }
            });
        }
    }

    /**
     * While true, updateImageMatrix posts its matrix 100 ms later instead of setting it at once.
     */
    private boolean initialLayout = true;
    /**
     * Counts ACTION_MOVE events since the last down, so that only every second one adds a point.
     */
    private int moveCounter = 0;

    /**
     * Fits the region given by controlInfo to the view. The image point at fraction left/top of
     * the scaled image is placed at the view's top-left corner, with the offset cut to whole pixels. Example:
     * view 1000x800, width and height 0.5, drawable 2000x1000 gives scaleX 1.0 and scaleY 1.6, so
     * scale 1.0. With left 0.25 the offset is -500.
     */
    private void updateImageMatrix() {


        if (controlInfo == null || getDrawable() == null) {
            return;
        }

        int viewHeight = WhiteBoardImageView.this.getMeasuredHeight();
        int viewWidth = WhiteBoardImageView.this.getMeasuredWidth();

        // 控件尚未测量完成时不处理
        if (viewHeight * viewWidth == 0) {
            return;
        }
        /**
         * 图片的实际宽高
         */
        int drawableHeight = getDrawable().getIntrinsicHeight();
        int drawableWidth = getDrawable().getIntrinsicWidth();

        /**
         * 图片适配
         * comment :
         * viewWidth / controlInfo.getWidth() = 控件实际宽度
         * / drawableWidth; = 与控件实际宽度的缩放比
         */
        float scaleX = viewWidth / controlInfo.getWidth() / drawableWidth;
        float scaleY = viewHeight / controlInfo.getHeight() / drawableHeight;
        float scale = Math.min(scaleX, scaleY);

        // 图片缩放值
        float newDrawableWidth = drawableWidth * scale;
        float newDrawableHeight = drawableHeight * scale;
        // 实际位移
        float realOffsetLeft = newDrawableWidth * controlInfo.getLeft();
        float realOffsetTop = newDrawableHeight * controlInfo.getTop();
        // 控件原点->图片原点位移量(相对于控件坐标系)
        float screenOffsetLeft = -(int) realOffsetLeft;
        float screenOffsetTop = -(int) realOffsetTop;


        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 缩放
        matrix.postTranslate(screenOffsetLeft, screenOffsetTop);//平移

        // The lambda captures this call's matrix. Each call made before the first post runs
        // schedules its own matrix, and they apply in order.
        if (initialLayout) {

            //首次布局时延迟更新图片的matrix
            postDelayed(() -> {
                initialLayout = false;
                setImageMatrix(matrix);
            }, 100);
        } else {
            setImageMatrix(matrix);
        }


    }

    /**
     * Returns a new ControlInfo built from the stored one, or null when none is set.
     */
    public ControlInfo getControlInfo() {
        return controlInfo == null ? null : new ControlInfo(controlInfo);
    }

    /**
     * Returns the live list, so changes a caller makes show up on the next draw.
     */
    public ArrayList<Stroke> getDrawInfos() {
        return drawInfos;
    }

    /**
     * Null strokes are ignored. drawPosition is computed first if missing, so the added stroke
     * gets a position.
     */
    public void addDrawInfo(Stroke curve) {
        if (curve == null) {
            return;
        }
        if (drawPosition == null) {
            getDrawablePosition();
        }
        curve.setDrawPosition(drawPosition);
        drawInfos.add(curve);
        invalidate();
    }

    public boolean isCanDrawLines() {
        return drawLines;
    }

    /**
     * Keeps the stroke being drawn, so a gesture in progress goes on drawing after a clear.
     */
    public void clearDrawInfos() {
        drawInfos.clear();
        if (currentStroke != null) {
            drawInfos.add(currentStroke);
        }
        invalidate();
    }

    /**
     * Leaves drawPosition unchanged when there is no drawable. With a ControlInfo it repeats the
     * fitting maths of updateImageMatrix, so the result matches the fitted matrix rather than a
     * later zoom.
     */
    private void getDrawablePosition() {
        Drawable d = getDrawable();
        if (d != null) {
            if (controlInfo != null) {
                int viewHeight = getMeasuredHeight();
                int viewWidth = getMeasuredWidth();

                //图片的实际宽高
                int drawableHeight = d.getIntrinsicHeight();
                int drawableWidth = d.getIntrinsicWidth();


                float newDrawableWidth = viewWidth / controlInfo.getWidth() / drawableWidth;
                float newDrawableHeight = viewHeight / controlInfo.getHeight() / drawableHeight;
                float scale = Math.min(newDrawableWidth, newDrawableHeight);

                // 画板活动区域缩放
                newDrawableWidth = drawableWidth * scale;
                newDrawableHeight = drawableHeight * scale;

                float offsetLeft = newDrawableWidth * controlInfo.getLeft();
                float offsetTop = newDrawableHeight * controlInfo.getTop();
                float screenOffsetLeft = -(int) offsetLeft;
                float screenOffsetTop = -(int) offsetTop;

                drawPosition = new DrawPosition(
                        screenOffsetLeft,
                        screenOffsetTop,
                        newDrawableWidth,
                        newDrawableHeight);
            } else {
                //图片的实际宽度,会依据拉伸道具变化
                Rect imageBounds = d.getBounds();

                // Standard Matrix order: index 0 and 4 are the x and y scales, and index 2 and 5
                // the x and y translations. Example: bounds 2000x1000, scale 0.5 and translation
                // (0, 150) give position (0, 150) and size 1000x500.
                final float[] values = new float[9];
                // 获取图片在容器中的实际矩阵
                getImageMatrix().getValues(values);

                // 具体值的含义见getValues()方法定义
                // 缩放后的宽高 = 原始宽高 * 当前缩放值，偏移量取矩阵的平移值
                float newLeft = imageBounds.width() * values[0];
                float newTop = imageBounds.height() * values[4];

                float offsetLeft = values[2];
                float offsetTop = values[5];

                drawPosition = new DrawPosition(offsetLeft,
                        offsetTop,
                        newLeft,
                        newTop);
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed on every frame so the strokes follow pan and zoom.
        getDrawablePosition();

        for (Stroke stroke : drawInfos) {
            if (stroke != null) {
                stroke.setDrawPosition(drawPosition);
            }
        }
        if (!drawInfos.isEmpty()) {
            for (Stroke drawInfo : drawInfos) {
                if (drawInfo != null) {
                    // Forces full alpha. Example: 0x3366FF becomes 0xFF3366FF.
                    paint.setColor(drawInfo.getColor() | 0xff000000);
                    StrokePoint start = drawInfo.getPoint(0);
                    Path path = new Path();
                    path.moveTo(start.getX(), start.getY());

                    // After the first point, points are used in pairs as the control point and end
                    // point of a quadratic curve, and a lone last point gets a straight line.
                    // Example: with P0 to P3 the path is moveTo P0, quadTo P1 P2, lineTo P3.
                    int startPoint = 1;
                    while (startPoint < drawInfo.getPointCount()) {
                        StrokePoint tempStart = drawInfo.getPoint(startPoint++);
                        if (drawInfo.getPointCount() > startPoint) {
                            StrokePoint ctrl = drawInfo.getPoint(startPoint++);
                            path.quadTo(tempStart.getX(), tempStart.getY(), ctrl.getX(), ctrl.getY());
                        } else {
                            path.lineTo(tempStart.getX(), tempStart.getY());
                        }
                    }
                    canvas.drawPath(path, paint);
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refits the image each time the view is measured while a region is set.
        if (controlInfo != null) {
            updateImageMatrix();
        }
    }

    /**
     * Installed as the touch listener only by setCanDrawLines(true). It returns true for every
     * event while drawing is enabled, and false otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!isCanDrawLines()) {
            return false;
        }

        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        final int action = motionEvent.getAction();

        // Masking strips the pointer index, so a second finger matches ACTION_POINTER_DOWN. getX
        // and getY read the first pointer.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                moveCounter = 0;
                // The stroke is tagged with the user id and BaseApp.getCate(). It is added to the
                // list at once so it is drawn while the finger moves.
                currentStroke = new Stroke(AccountManagerProvider.instance().getUserId(),
                        BaseApp.getCate());
                currentStroke.setDrawPosition(drawPosition);
                drawInfos.add(currentStroke);
                currentStroke.addPoint(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger only restarts the move count and does not start a new stroke.
                moveCounter = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // 防止一次Move event的点过多
                moveCounter++;
                // Example: moves 1 to 6 add points and redraw only on moves 2, 4 and 6.
                if (moveCounter % 2 == 0) {
                    if (currentStroke != null)
                        currentStroke.addPoint(x, y);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Re-adds the stroke if the list no longer holds it. The last point is then added
                // and listeners get the stroke before the full list.
                if (!drawInfos.contains(currentStroke)) {
                    drawInfos.add(currentStroke);
                }
                if (currentStroke != null)
                    currentStroke.addPoint(x, y);
                if (lineListener != null) {
                    lineListener.onLineFinished(currentStroke);
                    lineListener.onLinesUpdated(drawInfos, controlInfo);
                }
                currentStroke = null;
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops its stroke and no listener is told.
                drawInfos.remove(currentStroke);
                currentStroke = null;
                invalidate();
                break;

            default:
                break;
        }

        return true;
    }

    // region 初始化相关方法

    public void resetControlInfo() {
        // Replaces the region with one built from null and only redraws. The matrix is refitted at
        // the next onMeasure or setControlInfo(..., true).
        controlInfo = new ControlInfo(null);
        invalidate();
    }

    public void setCanDrawLines(boolean canDraw) {
        // One touch listener at a time: this view while drawing, the saved zoom listener if
        // touchEnabled, otherwise none. Drawing and zooming are never both active.
        this.drawLines = canDraw;
        if (canDraw) {
            setOnTouchListener(this);
        } else {
            if (touchEnabled) {
                setOnTouchListener(originalTouchListener);
            } else {
                setOnTouchListener(null);
            }
        }
    }
    // endregion

    // region getter and setter

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.b(l, t, r, b, false);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Computes a position once if none exists yet, then reports the integer part of its scale.
        super.setImageDrawable(drawable);
        if (drawPosition == null) {
            getDrawablePosition();
        }
        if (zoomListener != null && drawPosition != null) {
            zoomListener.onScaleChanged((int) (drawPosition.getScale()));
        }
    }

    public void setOnImageZoomListener(OnImageZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setOnNewDrawPositionControlInfo(OnDrawPositionListener listener) {
        this.drawPositionListener = listener;
    }

    public void setOnNewLineCreated(OnLineCreatedListener listener) {
        this.lineListener = listener;
    }

    /**
     * 设置画板模式
     *
     * @param drawingMode 是否允许画笔触发
     * @param touchEnable 是否允许画笔关闭后其他触控操作
     */
    public void setDrawingMode(boolean drawingMode, boolean touchEnable) {
        // touchEnabled is set first because setCanDrawLines reads it when it chooses the listener.
        this.touchEnabled = touchEnable;
        setCanDrawLines(drawingMode);
    }

    /**
     * drawPosition is computed only if still null, and onDraw recomputes it anyway. With drawImage
     * false the matrix is left as it is.
     */
    public void setControlInfo(ControlInfo controlInfo, boolean drawImage) {
        this.controlInfo = controlInfo;
        if (drawPosition == null) {
            getDrawablePosition();
        }
        if (drawImage) {
            updateImageMatrix();
        }
    }

    // endregion


}
