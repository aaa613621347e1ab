/*
 * An image view, built on PhotoView, that draws freehand strokes over a zoomable image and shares
 * the visible image region with others. When drawing is enabled, touches record strokes.
 * Otherwise, if touchEnabled is set, they go to the PhotoView attacher for zoom and pan. Strokes
 * live in drawInfos, and each frame they receive the image's current on-screen rectangle
 * (drawPositionInfo) before being drawn. In parent builds, a user zoom first detected in
 * dispatchTouchEvent turns later matrix changes into a fractional visible region, which is
 * reported after 500 ms without change. A region passed to setControlInfo is turned into a display
 * matrix by applyControlInfo, and updatingMatrix keeps that programmatic change from being
 * reported back.
 */
package com.obvalia.baselogic.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionInfo;
import com.obvalia.baselogic.whiteboard.model.Point;

import java.util.ArrayList;

/**
 * 带有画线功能的ImageView
 */
public class WhiteBoardImageView extends PhotoView implements View.OnTouchListener {

    /**
     * 是否可以画线
     */
    private boolean canDrawLines;

    /**
     * 可以接收监听
     */
    private boolean touchEnabled = true;

    /**
     * 已经通知过缩放事件
     */
    private boolean zoomNotified = false;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 当前绘制的线
     */
    private DrawInfo currentDrawInfo = null;

    /**
     * This list is returned directly by getDrawInfos. It also holds the in-progress stroke, which
     * is added on ACTION_DOWN so it renders while being drawn.
     */
    private final ArrayList<DrawInfo> drawInfos = new ArrayList<>();

    private OnNewDrawInfo newDrawInfoListener;
    private OnNewDrawPositionControlInfo newDrawPositionControlInfoListener;
    private OnImageZoomListener imageZoomListener;

    /**
     * Visible region as fractions of the image (start/end x and y); the class stores and returns
     * copies of it.
     */
    private DrawPositionControlInfo controlInfo;
    /**
     * The drawable's on-screen rectangle (left, top, width, height) after the display matrix; it
     * is null while there is no drawable or attacher.
     */
    private DrawPositionInfo drawPositionInfo;

    private final Handler handler = new Handler();

    /**
     * Retries the fit after the current message, for when the view or drawable had no size yet.
     */
    private final Runnable fitRunnable = this::applyControlInfo;
    /**
     * PhotoView's own touch handler, saved before setOnTouchListener(this) replaces it, so onTouch
     * can still forward zoom gestures.
     */
    private View.OnTouchListener attacherTouchListener;

    /**
     * Set while this class changes the matrix itself, so onMatrixChanged does not mistake the
     * change for a user gesture.
     */
    private boolean updatingMatrix;
    /**
     * The latest region derived from a user gesture, waiting for the 500 ms pause before it is
     * reported.
     */
    private DrawPositionControlInfo pendingControlInfo;
    /**
     * Counts move events so that only every second move adds a point.
     */
    private int moveCounter = 0;

    /**
     * Receives the region only after a user zoom or pan settles, never for setControlInfo.
     */
    public interface OnNewDrawPositionControlInfo {
        void onNewControlInfo(DrawPositionControlInfo controlInfo);
    }

    /**
     * onNewDrawInfo gets each finished local stroke. onDrawInfosChanged gets the whole list after
     * a stroke ends and after a zoom report.
     */
    public interface OnNewDrawInfo {
        void onNewDrawInfo(DrawInfo info);
        void onDrawInfosChanged(ArrayList<DrawInfo> drawInfos, DrawPositionControlInfo controlInfo);
    }

    /**
     * onZoomStarted fires once until zoomNotified is reset. onPositionChanged gets the image's top
     * edge in pixels.
     */
    public interface OnImageZoomListener {
        void onZoomStarted();
        void onPositionChanged(int offset);
    }

    public WhiteBoardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteBoardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        initView();
    }

    private boolean isZoomed() {
        // The 0.01 margin ignores float noise, so an image resting at minimum scale does not count
        // as zoomed.
        return getScale() > getMinimumScale() + 0.01f;
    }

    private void notifyImagePosition() {
        if (imageZoomListener != null && drawPositionInfo != null) {
            imageZoomListener.onPositionChanged((int) drawPositionInfo.startY());
        }
    }

    private void resetMatrix() {
        // With no image or attacher there is nothing to position, so the cached rectangle is
        // dropped.
        if (getDrawable() == null || getAttacher() == null) {
            drawPositionInfo = null;
            invalidate();
            return;
        }
        updatingMatrix = true;
        try {
            // An identity display matrix returns the image to the attacher's base fit-center
            // layout.
            getAttacher().setDisplayMatrix(new Matrix());
        } finally {
            updatingMatrix = false;
        }
        updateDrawPosition();
        notifyImagePosition();
        invalidate();
    }

    private boolean shouldInterceptZoom(MotionEvent event) {
        // Zoom detection is off while drawing, while touch is disabled and outside parent builds.
        // Otherwise, a second finger going down (pinch) or a one-finger drag on an already zoomed
        // image counts as a zoom start.
        if (canDrawLines || !touchEnabled || !BaseApp.isParentBuild()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            return event.getPointerCount() >= 2;
        }
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            return isZoomed();
        }
        return false;
    }

    private void notifyZoomStarted() {
        // The flag is set even with no listener, because it also gates reporting in
        // onMatrixChanged. Reset happens only in cancelPendingUpdates and delayedRunnable.
        if (!zoomNotified && imageZoomListener != null) {
            imageZoomListener.onZoomStarted();
        }
        zoomNotified = true;
    }

    private void updateDrawPosition() {
        Drawable drawable = getDrawable();
        if (drawable == null || getAttacher() == null) {
            drawPositionInfo = null;
            return;
        }
        // Maps the image's intrinsic bounds through the display matrix. Example: a 1000x500 image
        // fit-centered in a 500x500 view gives scale 0.5, so the rectangle is (0, 125, 500, 250).
        Matrix matrix = new Matrix();
        getDisplayMatrix(matrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                matrix.mapRect(rect);
        drawPositionInfo = new DrawPositionInfo(rect.left, rect.top, rect.width(), rect.height());
    }

    private boolean applyControlInfo() {
        Drawable drawable = getDrawable();
        if (controlInfo == null || drawable == null || getAttacher() == null) {
            return false;
        }
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        if (viewHeight <= 0 || viewWidth <= 0 || intrinsicHeight <= 0 || intrinsicWidth <= 0
                || controlInfo.getWidth() <= 0 || controlInfo.getHeight() <= 0) {
            return false;
        }
        // The scale is chosen so the requested region fills the view on its tighter axis, and the
        // translation puts the region's centre at the view's centre. Example: view 500x500, image
        // 1000x500, region 0.5x0.5 centred at (0.5, 0.5). Then scale = min(500/0.5/1000,
        // 500/0.5/500) = 1, targetX = 250 - 1000*0.5 = -250 and targetY = 250 - 500*0.5 = 0.
        float scale = Math.min(viewWidth / controlInfo.getWidth() / intrinsicWidth,
                viewHeight / controlInfo.getHeight() / intrinsicHeight);
        float targetX = viewWidth / 2f - scale * intrinsicWidth * controlInfo.centerX();
        float targetY = viewHeight / 2f - scale * intrinsicHeight * controlInfo.centerY();

        Matrix target = new Matrix();
        target.postScale(scale, scale);
        target.postTranslate(targetX, targetY);

        Matrix base = new Matrix();
        RectF src = new RectF(0, 0, intrinsicWidth, intrinsicHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // Rebuilds the fit-center base matrix that the attacher applies beneath the display matrix
        // it is given.
        base.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        Matrix invert = new Matrix();
        if (!base.invert(invert)) {
            return false;
        }
        // target × base⁻¹ cancels the base layout, so once the attacher combines it with base the
        // image lands exactly on target.
        Matrix deltaMatrix = new Matrix(target);
        deltaMatrix.preConcat(invert);

        updatingMatrix = true;
        try {
            getAttacher().setDisplayMatrix(deltaMatrix);
        } finally {
            updatingMatrix = false;
        }
        updateDrawPosition();
        notifyImagePosition();
        invalidate();
        return true;
    }

    private void scheduleFit() {
        if (handler == null) {
            return;
        }
        // Any queued retry is removed first so at most one is pending. If the queued attempt also
        // fails it is not posted again; a later onSizeChanged calls this method again.
        handler.removeCallbacks(fitRunnable);
        if (!applyControlInfo()) {
            handler.post(fitRunnable);
        }
    }

    private void cancelPendingUpdates() {
        // Drops any queued zoom report and clears zoomNotified, so a region set from outside is
        // not overwritten by a late local one.
        if (handler != null) {
            handler.removeCallbacks(delayedRunnable);
        }
        pendingControlInfo = null;
        zoomNotified = false;
    }

    private final Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // The state is cleared before the listeners run, so a zoom they trigger starts a fresh
            // cycle.
            DrawPositionControlInfo info = pendingControlInfo;
            pendingControlInfo = null;
            zoomNotified = false;
            if (info != null && newDrawPositionControlInfoListener != null) {
                newDrawPositionControlInfoListener.onNewControlInfo(info);
            }
            if (info != null && newDrawInfoListener != null) {
                newDrawInfoListener.onDrawInfosChanged(drawInfos, info);
            }
            notifyImagePosition();
        }
    };

    private void initView() {
        // Color, width and text size set here are defaults; onDraw overrides the color for each
        // stroke.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.BLUE);//画笔颜色
        paint.setStrokeWidth(5f);//画笔初始宽度
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置文字大小
        paint.setTextSize(60);
        canDrawLines = false;
        // Starts with touch off, overriding the field's initial true, until configureDrawing
        // enables it.
        touchEnabled = false;
        setMaximumScale(5.0f);
        // This must run before setOnTouchListener(this), which replaces the attacher as the touch
        // listener.
        attacherTouchListener = getAttacher();
        setOnTouchListener(this);
        // Installs a double-tap listener that handles none of the taps.
        setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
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
        if (BaseApp.isParentBuild()) {
            setOnMatrixChangeListener(new OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(RectF rectF) {
                    if (zoomNotified && !updatingMatrix) {
                        int viewHeight = getMeasuredHeight();
                        int viewWidth = getMeasuredWidth();
                        // Reporting needs a measured view and a non-empty image rectangle;
                        // anything else would divide by zero below.
                        if (viewHeight * viewWidth == 0 || rectF.width() <= 0 || rectF.height() <= 0) {
                            return;
                        }
                        // These are fractions of the image that are visible. Example: view
                        // 500x500, image rectangle (-250, -100) sized 1000x1000. That gives startX
                        // 0.25, startY 0.1, endX (250+500)/1000 = 0.75 and endY (100+500)/1000 =
                        // 0.6. An edge inside the view gives 0 for a start or 1 for an end.
                        float startX = rectF.left < 0 ? Math.abs(rectF.left) / rectF.width() : 0;
                        float startY = rectF.top < 0 ? Math.abs(rectF.top) / rectF.height() : 0;
                        float endX = rectF.right <= viewWidth ? 1.0f : (Math.abs(rectF.left) + viewWidth) / rectF.width();
                        float endY = rectF.bottom <= viewHeight ? 1.0f : (Math.abs(rectF.top) + viewHeight) / rectF.height();
                        controlInfo = new DrawPositionControlInfo(startX, startY, endX, endY);
                        pendingControlInfo = new DrawPositionControlInfo(controlInfo);
                        drawPositionInfo = new DrawPositionInfo(rectF.left, rectF.top, rectF.width(), rectF.height());
                        // Each matrix change restarts the 500 ms timer, so only the region where
                        // the gesture settles is reported.
                        handler.removeCallbacks(delayedRunnable);
                        handler.postDelayed(delayedRunnable, 500);
                    }
                }
            });
        }
    }

    /**
     * 设置画线规则及事件拦截规则
     *
     * @param canDrawLines 当前画图人是否能画线
     * @param touchEnabled 是否将触摸事件交给缩放处理
     */
    public void configureDrawing(boolean canDrawLines, boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        // touchEnabled is set first; together the two flags decide in onTouch whether touches
        // draw, zoom or do nothing.
        this.setCanDrawLines(canDrawLines);
    }

    /**
     * 设置当前图片位置控制信息
     * 不会触发 OnNewDrawPositionControlInfo
     * 不会触发 OnNewDrawInfo
     *
     * @param controlInfo 缩放信息，null则重置
     * @param scale       设置位置时是否同时缩放
     */
    public void setControlInfo(DrawPositionControlInfo controlInfo, boolean scale) {
        // Any queued local report is cancelled first, so it cannot overwrite the region being set
        // here.
        cancelPendingUpdates();
        this.controlInfo = controlInfo == null ? null : new DrawPositionControlInfo(controlInfo);
        // With scale false only the region is stored and the matrix is left as it is; a null
        // region with scale true resets to fit-center.
        if (scale) {
            if (this.controlInfo == null) {
                resetMatrix();
            } else {
                scheduleFit();
            }
            return;
        }
        if (drawPositionInfo == null) {
            getDrawablePosition();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Detection runs before the attacher sees the event, so zoomNotified is already set when
        // the resulting matrix changes arrive.
        if (shouldInterceptZoom(event)) {
            notifyZoomStarted();
        }
        return super.dispatchTouchEvent(event);
    }

    @Nullable
    public DrawPositionControlInfo getControlInfo() {
        // A copy is returned so callers cannot change the stored region.
        return controlInfo == null ? null : new DrawPositionControlInfo(controlInfo);
    }

    public ArrayList<DrawInfo> getDrawInfos() {
        return this.drawInfos;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both runnables are removed so no fit or report runs after the view leaves the window.
        cancelPendingUpdates();
        handler.removeCallbacks(fitRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The rectangle is refreshed on every frame, and each stroke receives it before its points
        // are decoded, so strokes follow the current zoom and pan.
        getDrawablePosition();
        for (DrawInfo drawInfo : drawInfos) {
            if (drawInfo != null) {
                drawInfo.setDrawPositionInfo(drawPositionInfo);
            }
        }
        if (!drawInfos.isEmpty()) {
            for (DrawInfo info : drawInfos) {
                if (null == info) { // 防止数据为空，空指针异常
                    continue;
                }
                // Forces the alpha bits to full, so the stroke is always opaque; for example,
                // 0x3366CC becomes 0xFF3366CC.
                paint.setColor(0xff000000 | info.getColor());
                Point p1 = info.deCodePoint(0);
                Path path = new Path();
                path.moveTo(p1.coordinateX(), p1.coordinateY());
                // After the first point, points are taken in pairs: i is the control point and i+1
                // the end of a quadratic curve. An odd leftover point becomes a straight line.
                // Example: length 4 gives moveTo p0, quadTo(p1, p2), lineTo(p3).
                for (int i = 1; i < info.getLength(); i = i + 2) {
                    p1 = info.deCodePoint(i);
                    if (info.getLength() > i + 1) {
                        Point p2 = info.deCodePoint(i + 1);
                        path.quadTo(p1.coordinateX(), p1.coordinateY(), p2.coordinateX(), p2.coordinateY());
                    } else {
                        path.lineTo(p1.coordinateX(), p1.coordinateY());
                    }
                }
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only on a real size change, because the fit depends on the view's width and
        // height.
        if (controlInfo != null && (w != oldw || h != oldh)) {
            scheduleFit();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When drawing is off, touches go to the attacher only if touchEnabled is set; otherwise
        // nothing zooms. When drawing is on, every event is consumed, so the image cannot move
        // while a stroke is drawn.
        if (!isDrawingEnabled()) {
            if (touchEnabled && attacherTouchListener != null) {
                return attacherTouchListener.onTouch(v, event);
            }
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                moveCounter = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                moveCounter = 0;
                // Each stroke records the user id and app type code and captures the current image
                // rectangle when the finger goes down.
                currentDrawInfo = new DrawInfo(AccountImpl.getImpl().getUserId(), BaseApp.getAppTypeCode());
                currentDrawInfo.setDrawPositionInfo(drawPositionInfo);
                drawInfos.add(currentDrawInfo);
                currentDrawInfo.addPoint(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveCounter++;
                // Keeping only even-numbered moves halves the stored points while the curve stays
                // smooth.
                if (moveCounter % 2 == 0) {
                    if (currentDrawInfo != null) {
                        currentDrawInfo.addPoint(x, y);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards its stroke completely.
                drawInfos.remove(currentDrawInfo);
                currentDrawInfo = null;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (currentDrawInfo != null) {
                    // Re-adds the stroke if something removed it mid-gesture, so the finished
                    // stroke is always in the list before it is reported.
                    if (!drawInfos.contains(currentDrawInfo)) {
                        drawInfos.add(currentDrawInfo);
                    }
                    currentDrawInfo.addPoint(x, y);
                    if (newDrawInfoListener != null) {
                        newDrawInfoListener.onNewDrawInfo(currentDrawInfo);
                        newDrawInfoListener.onDrawInfosChanged(drawInfos, controlInfo);
                    }
                    currentDrawInfo = null;
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void addDrawInfo(DrawInfo info) {
        if (info == null) {
            return;
        }
        // An incoming stroke needs the current rectangle to be placed, so it is computed now if
        // missing.
        if (drawPositionInfo == null) {
            getDrawablePosition();
        }
        info.setDrawPositionInfo(drawPositionInfo);
        drawInfos.add(info);
        invalidate();
    }

    public void setCanDrawLines(boolean canDrawLines) {
        this.canDrawLines = canDrawLines;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // If this is reached during superclass construction, handler is still null, and the null
        // checks in cancelPendingUpdates and scheduleFit cover that.
        cancelPendingUpdates();
        super.setImageDrawable(drawable);
        // The old rectangle belongs to the previous image. The new image is refit to a held
        // region, or else its rectangle is computed and reported.
        drawPositionInfo = null;
        if (controlInfo != null) {
            scheduleFit();
        } else {
            getDrawablePosition();
            notifyImagePosition();
        }
    }

    private void getDrawablePosition() {
        updateDrawPosition();
    }

    public void setOnImageZoomListener(OnImageZoomListener listener) {
        imageZoomListener = listener;
    }

    public void setOnNewDrawPositionControlInfo(OnNewDrawPositionControlInfo listener) {
        newDrawPositionControlInfoListener = listener;
    }

    public void setOnNewLineCreated(OnNewDrawInfo onNewDrawInfo) {
        newDrawInfoListener = onNewDrawInfo;
    }

    public boolean isDrawingEnabled() {
        return canDrawLines;
    }

    public void clearDrawInfos() {
        // The in-progress stroke is kept, so a drawing that is still under the finger continues
        // after a clear.
        drawInfos.clear();
        if (currentDrawInfo != null) {
            drawInfos.add(currentDrawInfo);
        }
        invalidate();
    }

    public void resetControlInfo() {
        // Clearing the region with scale true puts the image back to its fit-center layout.
        setControlInfo(null, true);
    }
}
