/*
 * Shows a live-cast whiteboard picture with a drawing layer and a tool row for the room's anchor.
 * setRoom must be called before drawing or clicks: it loads the room's whiteboard image, lets the
 * view draw and zoom only when the signed-in user is the anchor, and refreshes which tools show.
 * Batched strokes and clears go out through room.sendDrawInfos, picture and page changes go to a
 * LiveCastActionListener, and incoming strokes are applied through addDrawLine,
 * setDrawPositionControlInfo and clearWhiteBoard.
 */
package cn.obvalia.talk.ui.widget.whiteboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.livecast.Room;
import cn.obvalia.talk.common.whiteboard.DrawControlInfo;
import cn.obvalia.talk.common.whiteboard.DrawLine;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.action.ActionCallback;

import java.util.ArrayList;

/**
 * 白板交互控制View
 */
public class LiveCastWhiteBoardControllerView extends FrameLayout
        implements View.OnClickListener {
    /**
     * Last URL passed to setWhiteBoardImageUrl, kept so the same image is not loaded twice.
     */
    private String whiteBoardUrl;

    private View toolsView;
    private ImageView cleanButton;
    private ImageView changePicButton;
    private ImageView paintButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView countText;

    private WhiteBoardImageView whiteBoardImage;
    private LiveCastActionListener changeListener;
    private Room room;

    public interface LiveCastActionListener {
        void onChangePicClick();
        void onNextClick();
        void onPrevClick();
    }

    public LiveCastWhiteBoardControllerView(Context context) {
        this(context, null);
    }

    public LiveCastWhiteBoardControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * room is still null here, so hasAnchorPermission is false and every tool is hidden until
     * setRoom.
     */
    public LiveCastWhiteBoardControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);

        getViews();
        updateToolsVisibility();
        bindClickListeners();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.view_live_cast_white_board_controller, this);
    }

    private void getViews() {
        whiteBoardImage = (WhiteBoardImageView) findViewById(R.id.imvWhiteBoard);
        cleanButton = (ImageView) findViewById(R.id.imvClean);
        changePicButton = (ImageView) findViewById(R.id.imvChangePic);
        paintButton = (ImageView) findViewById(R.id.imvPaint);
        prevButton = (ImageView) findViewById(R.id.imvPrev);
        nextButton = (ImageView) findViewById(R.id.imvNext);
        countText = (TextView) findViewById(R.id.tvCount);
        toolsView = findViewById(R.id.vgWhiteBoardTools);
    }

    private void bindClickListeners() {
        cleanButton.setOnClickListener(this);
        changePicButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
    }

    public void setRoom(Room room) {
        this.room = room;
        setWhiteBoardImageUrl(room.getWhiteBoardUrl());
        initWhiteBoard();
        updateToolsVisibility();
    }

    /**
     * The count text is handed out so the caller can fill it; this class only changes its
     * visibility.
     */
    public TextView getTvCount() {
        return countText;
    }

    private void initWhiteBoard() {
        // The anchor's id is compared with the signed-in account's id, and that one result is used
        // for both draw-mode arguments.
        boolean canDrawLines = room.getAnchor().getId() == AppContext.getAccount().getUserId();
        whiteBoardImage.setDrawMode(canDrawLines, canDrawLines);
        updatePaintIcon();

        whiteBoardImage.setOnNewLineCreated(new WhiteBoardImageView.OnNewLineCreatedListener() {
            @Override
            public void onNewLine(DrawLine line) {
            }

            @Override
            public void onNewLines(ArrayList<DrawLine> lines, DrawControlInfo controlInfo) {
                // Usage is logged only while drawing is enabled.
                if (whiteBoardImage.canDrawLines()) {
                    EventTracker.logEvent(getContext(), "tab_live_cast_anchor", "标记功能使用");
                }

                // The batch is sent with its control info; on failure the error text is shown as a
                // toast and the lines stay on screen.
                room.sendDrawInfos(lines, controlInfo, new ActionCallback.ResultListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String e) {
                        ToastUtil.show(e);
                    }
                });
            }
        });

        if (canDrawLines) {
            whiteBoardImage.setOnImageZoomListener(new WhiteBoardImageView.OnImageZoomListener() {
                @Override
                public void onZoom(int actualHeight) {
                    // Logged only when the row is not already visible, so a zoom that continues
                    // does not log again.
                    if (toolsView.getVisibility() != VISIBLE) {
                        EventTracker.logEvent(getContext(), "tab_live_cast_anchor", "放大缩小功能使用");
                    }

                    // Negative heights are clamped to 0, and the row sits 10dp below that height.
                    // Example: an actualHeight of 120 gives a top margin of 120 plus 10dp in
                    // pixels. Without params, new ones 35dp tall, right-aligned, with a 15dp right
                    // margin are built. The cast requires a RelativeLayout parent.
                    actualHeight = Math.max(actualHeight, 0);
                    int margin = LocaleUtil.dpToPx(10.0F, getContext()) + actualHeight;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)toolsView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                LocaleUtil.dpToPx(35.0F, getContext()));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.setMargins(
                                0,
                                margin,
                                LocaleUtil.dpToPx(15.0F, getContext()),
                                0);
                    }
                    else {
                        layoutParams.topMargin =  margin;
                    }
                    toolsView.setLayoutParams(layoutParams);
                    toolsView.setVisibility(VISIBLE);
                }

                @Override
                public void onZoomReset() {
                    toolsView.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * The image loads when either URL is empty or the two differ, so a repeat of the same
     * non-empty URL is skipped. The URL is stored in all cases, including an empty one.
     */
    public void setWhiteBoardImageUrl(String whiteBoardImageUrl) {
        if (TextUtils.isEmpty(whiteBoardUrl) || TextUtils.isEmpty(whiteBoardImageUrl)
                || !whiteBoardUrl.equals(whiteBoardImageUrl)) {
            AppContext.getImageLoader().loadImage(whiteBoardImageUrl, whiteBoardImage);
        }
        whiteBoardUrl = whiteBoardImageUrl;
    }

    public void clearWhiteBoard() {
        this.whiteBoardImage.clearLines();
    }

    public void addDrawLine(DrawLine drawLine) {
        this.whiteBoardImage.addLine(drawLine);
    }

    public void setDrawPositionControlInfo(DrawControlInfo controlInfo) {
        this.whiteBoardImage.setControlInfo(controlInfo, true);
    }

    /**
     * False when the room, its anchor or the anchor's courseware is null; true only when the
     * courseware has at least one page and the signed-in user is the anchor.
     */
    private boolean hasAnchorPermission() {
        if (room == null || room.getAnchor() == null || room.getAnchor().getCourseware() == null) {
            return false;
        }

        boolean hasPermission = room.getAnchor().getCourseware().getPages().size() >= 1 &&
                room.getAnchor().getId() == AppContext.getAccount().getUserId();
        return hasPermission;
    }

    public void updateToolsVisibility() {
        // The tool row, both arrows and the count are shown or hidden together, based only on
        // anchor permission.
        if (!hasAnchorPermission()) {
            toolsView.setVisibility(INVISIBLE);
            prevButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            countText.setVisibility(INVISIBLE);
        }
        else {
            toolsView.setVisibility(VISIBLE);
            prevButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            countText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.imvChangePic == i) {
            if (changeListener != null) {
                changeListener.onChangePicClick();
            }
        } else if (R.id.imvClean == i) {
            // Null lines with the current control info are sent; the local lines are cleared only
            // after the send succeeds.
            EventTracker.logEvent(getContext(), "tab_live_cast_anchor", "黑板擦功能使用");
            room.sendDrawInfos(null, whiteBoardImage.getControlInfo(), new ActionCallback.ResultListener() {
                @Override
                public void onSuccess() {
                    whiteBoardImage.clearLines();
                }

                @Override
                public void onError(String e) {
                    ToastUtil.show(e);
                }
            });
        } else if (R.id.imvPaint == i) {
            EventTracker.logEvent(getContext(), "tab_live_cast_anchor", "画笔按钮点击");
            // Switches between drawing and zoom/pan; the icon then shows the other mode.
            whiteBoardImage.setCanDrawLines(!whiteBoardImage.canDrawLines());
            updatePaintIcon();
        } else if (R.id.imvPrev == i) {
            // Page moves are left to the listener; with none set, the arrows do nothing.
            if (changeListener != null) {
                changeListener.onPrevClick();
            }
        } else if (R.id.imvNext == i) {
            if (changeListener != null) {
                changeListener.onNextClick();
            }
        }
    }

    private void updatePaintIcon() {
        if (whiteBoardImage.canDrawLines()) {
            paintButton.setImageResource(R.drawable.white_board_zoom);
        } else {
            paintButton.setImageResource(R.drawable.white_board_pen);
        }
    }

    /**
     * Receives the change-picture, previous and next clicks from onClick.
     */
    public void setChangeWhiteBoardButtonClick(LiveCastActionListener listener) {
        changeListener = listener;
    }
}
