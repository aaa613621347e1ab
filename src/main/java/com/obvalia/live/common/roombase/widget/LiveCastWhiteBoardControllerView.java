package com.obvalia.live.common.roombase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.Point;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.roombase.model.DirectBroadcastingRoom;
import com.obvalia.live.common.roombase.viewmodel.DirectBroadcastingViewModel;
import com.obvalia.livebroadcast.R;

import java.util.ArrayList;

/**
 * The live room's whiteboard: the host's picture, the strokes drawn on it (points as fractions of
 * the board), the album photo it is at and, for the host, the buttons that change it. A view area given by the host shows only that part of
 * the board.
 */
public class LiveCastWhiteBoardControllerView extends FrameLayout {
    /** The host's buttons: the album's previous photo, another picture, the next photo. */
    public interface ChangeWhiteBoardButtonListener {
        void onPrevClick();

        void onAddClick();

        void onNextClick();
    }

    private final ImageView boardImage;
    private final StrokeView strokeView;
    private final TextView countText;
    private DirectBroadcastingRoom room;
    private DirectBroadcastingViewModel viewModel;

    public LiveCastWhiteBoardControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCastWhiteBoardControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.livecast_view_white_board_controller, this);
        boardImage = findViewById(R.id.livecast_white_board_image);
        countText = findViewById(R.id.livecast_white_board_count);
        strokeView = new StrokeView(context);
        ((FrameLayout) findViewById(R.id.livecast_white_board_frame)).addView(strokeView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The host's buttons show once a listener takes their clicks. */
    public void setChangeWhiteBoardButtonClick(ChangeWhiteBoardButtonListener listener) {
        findViewById(R.id.livecast_white_board_tools).setVisibility(listener == null ? GONE : VISIBLE);
        findViewById(R.id.livecast_white_board_prev).setOnClickListener(listener == null ? null : v -> listener.onPrevClick());
        findViewById(R.id.livecast_white_board_change).setOnClickListener(listener == null ? null : v -> listener.onAddClick());
        findViewById(R.id.livecast_white_board_next).setOnClickListener(listener == null ? null : v -> listener.onNextClick());
    }

    /** The room whose board this shows, and the view model its requests go through. */
    public void bindRoom(DirectBroadcastingRoom room, DirectBroadcastingViewModel viewModel) {
        this.room = room;
        this.viewModel = viewModel;
    }

    public TextView getTvCount() {
        return countText;
    }

    public void setWhiteBoardImageUrl(String url) {
        ImageLoadUtil.INSTANCE.getInstance().displayImage(url, boardImage);
    }

    /** Takes all strokes off the board. */
    public void clear() {
        strokeView.strokes.clear();
        strokeView.invalidate();
    }

    public void drawPoints(DrawInfo drawInfo) {
        strokeView.strokes.add(drawInfo);
        strokeView.invalidate();
    }

    /**
     * The part of the board to show (null: all of it); the board is scaled and moved so that part
     * fills the view.
     */
    public void setDrawPositionControlInfo(DrawPositionControlInfo info) {
        View board = findViewById(R.id.livecast_white_board_frame);
        if (info == null || info.getWidth() <= 0 || info.getHeight() <= 0) {
            board.setScaleX(1f);
            board.setScaleY(1f);
            board.setTranslationX(0f);
            board.setTranslationY(0f);
        } else {
            board.setPivotX(0f);
            board.setPivotY(0f);
            board.setScaleX(1f / info.getWidth());
            board.setScaleY(1f / info.getHeight());
            board.setTranslationX(-info.getLeft() / info.getWidth() * getWidth());
            board.setTranslationY(-info.getTop() / info.getHeight() * getHeight());
        }
    }

    /** Draws the strokes, each in its own colour. */
    private static class StrokeView extends View {
        final ArrayList<DrawInfo> strokes = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StrokeView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (DrawInfo stroke : strokes) {
                if (stroke.getLength() == 0) {
                    continue;
                }
                Path path = new Path();
                for (int i = 0; i < stroke.getLength(); i++) {
                    Point point = stroke.get(i);
                    float x = point.coordinateX() * getWidth();
                    float y = point.coordinateY() * getHeight();
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                paint.setColor(stroke.getColor());
                canvas.drawPath(path, paint);
            }
        }
    }
}
