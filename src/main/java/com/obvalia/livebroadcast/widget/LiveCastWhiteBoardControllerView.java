/*
 * Wraps a whiteboard image with owner tools: clean, change picture, paint or zoom toggle, and
 * previous/next with a count. `setRoom` loads the room's board image, makes drawing available only
 * when the current user owns the room, and recomputes tool visibility. Before `setRoom`, the tools
 * are invisible. Stroke changes are sent to the room through `syncWhiteBoard`, and failures appear
 * as toasts. Page changes are left to the button listener.
 */
package com.obvalia.livebroadcast.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;

import com.obvalia.livebroadcast.DrawableRes2;
import com.obvalia.livebroadcast.IdRes;
import com.obvalia.livebroadcast.LayoutIds;
import com.obvalia.livebroadcast.room.LiveCastRoom;
import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.talk.baseui.utils.whiteboard.WhiteBoardImageView;
import com.obvalia.talk.baseui.utils.whiteboard.model.ControlInfo;
import com.obvalia.talk.baseui.utils.whiteboard.model.Stroke;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;

import framework.base.image.ImageLoader;

import infra.service.account.AccountManagerProvider;
import infra.service.statistics.StatisticsUtil;

import java.util.ArrayList;

public class LiveCastWhiteBoardControllerView extends FrameLayout implements View.OnClickListener {
    public interface ChangeWhiteBoardButtonListener {
        void onPrev();
        void onChangeBoard();
        void onNext();
    }

    private ImageView cleanView;
    private ImageView changeView;
    private ImageView paintView;
    private ImageView prevView;
    private ImageView nextView;
    private TextView countView;
    private View toolsView;

    private ChangeWhiteBoardButtonListener buttonListener;
    /**
     * Receives strokes from the room as well as local drawing, and holds the current control info.
     */
    private WhiteBoardImageView whiteBoard;
    private String imageUrl;
    private LiveCastRoom room;

    public LiveCastWhiteBoardControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.view_live_cast_white_board_controller, this);
    }

    private void getViews() {
        whiteBoard = (WhiteBoardImageView) findViewById(IdRes.imvWhiteBoard);
        cleanView = (ImageView) findViewById(IdRes.imvClean);
        changeView = (ImageView) findViewById(IdRes.imvChangePic);
        paintView = (ImageView) findViewById(IdRes.imvPaint);
        prevView = (ImageView) findViewById(IdRes.imvPrev);
        nextView = (ImageView) findViewById(IdRes.imvNext);
        countView = (TextView) findViewById(IdRes.tvCount);
        toolsView = findViewById(IdRes.vgWhiteBoardTools);
    }

    /**
     * True only when a room is set, it has a whiteboard with at least one image, and its owner is
     * the current account.
     */
    private boolean isRoomReady(){
        return room != null && room.getInfo() != null && room.getInfo().getWhiteBoard() != null
                && room.getInfo().getWhiteBoard().getImages().size() >= 1
                && room.getInfo().getOwnerId() == AccountManagerProvider.getAccount().getUserId();
    }

    private void bindClickListeners() {
        cleanView.setOnClickListener(this);
        changeView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        paintView.setOnClickListener(this);
    }

    /**
     * Tools are hidden here because no room is set yet. `setRoom` shows them later.
     */
    public LiveCastWhiteBoardControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        getViews();
        updateToolsVisibility();
        bindClickListeners();
    }

    /**
     * Needs a room with info. Only the owner gets drawing and the zoom-linked tool placement,
     * because both are gated on `canDrawLines`.
     */
    private void initWhiteBoard(){
        boolean canDrawLines = (room.getInfo().getOwnerId() == AccountManagerProvider.getAccount().getUserId());
        whiteBoard.setEditable(canDrawLines, canDrawLines);
        updatePaintIcon();
        whiteBoard.setOnNewLineCreated(new WhiteBoardImageView.OnLineCreatedListener() {
            @Override
            public void onLineFinished(Stroke stroke) {
            }

            @Override
            public void onLinesUpdated(ArrayList<Stroke> lines, ControlInfo controlInfo) {
                if (whiteBoard.isCanDrawLines()) {
                    StatisticsUtil.onEvent(getContext(), "tab_live_cast_anchor", "标记功能使用");
                }
                room.syncWhiteBoard(lines, controlInfo, new LiveApi.ActionCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errmsg) {
                        ToastUtil.show(errmsg);
                    }
                });
            }
        });

        if (canDrawLines) {
            whiteBoard.setOnImageZoomListener(new WhiteBoardImageView.OnImageZoomListener() {
                // Places the tool row below the scaled image. Negative scales are clamped to 0 and
                // then shifted down by 10dp. For example, a scale of -5 at 3x density gives a top
                // margin of 30px. The cast assumes the tool row's parent is a RelativeLayout.
                @Override
                public void onScaleChanged(int scale) {
                    if (toolsView.getVisibility() == GONE) {
                        StatisticsUtil.onEvent(getContext(),"tab_live_cast_anchor", "放大缩小功能使用");
                    }
                    scale = Math.max(scale, 0);
                    scale += AndroidVersion.dpToPx(10.0f, getContext());

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolsView.getLayoutParams();
                    // With no existing params, the row is created as wrap-content wide, 35dp tall,
                    // aligned to the right with a 15dp right margin.
                    if (layoutParams == null) {
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AndroidVersion.dpToPx(35.0f, getContext()));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.setMargins(0, scale, AndroidVersion.dpToPx(15.0f, getContext()), 0);
                    } else {
                        layoutParams.topMargin = scale;
                    }

                    toolsView.setLayoutParams(layoutParams);
                    toolsView.setVisibility(VISIBLE);
                }

                @Override
                public void onMultiPointer() {
                    toolsView.setVisibility(GONE);
                }
            });
        }
    }

    public void setChangeWhiteBoardButtonClick(ChangeWhiteBoardButtonListener listener) {
        buttonListener = listener;
    }

    public void setDrawPositionControlInfo(ControlInfo controlInfo) {
        whiteBoard.setControlInfo(controlInfo, true);
    }

    /**
     * `room` must be non-null. `initWhiteBoard` and later clean clicks depend on it.
     */
    public void setRoom(LiveCastRoom room) {
        this.room = room;
        setWhiteBoardImageUrl(room.getWhiteBoardImageUrl());
        initWhiteBoard();
        updateToolsVisibility();
    }

    /**
     * Reloads unless the stored URL and the new URL are both non-empty and equal.
     */
    public void setWhiteBoardImageUrl(String url) {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(url) || !imageUrl.equals(url)) {
            ImageLoader.getInstance().loadImage(url, whiteBoard);
        }
    }

    /**
     * The icon shows the mode a tap would switch to: the zoom icon while drawing and the pen icon
     * otherwise.
     */
    private void updatePaintIcon() {
        if (whiteBoard.isCanDrawLines()) {
            paintView.setImageResource(DrawableRes2.livecast_white_board_zoom);
        } else {
            paintView.setImageResource(DrawableRes2.livecast_white_board_pen);
        }
    }

    /**
     * Adds one stroke to the board, for example a stroke received from the room.
     */
    public void setWhiteBoardCallback(Stroke stroke){
        whiteBoard.addDrawInfo(stroke);
    }

    public void clearWhiteBoard() {
        whiteBoard.clearDrawInfos();
    }

    public TextView getTvCount() {
        return countView;
    }

    /**
     * INVISIBLE rather than GONE keeps the controls' layout space while they are hidden.
     */
    public void updateToolsVisibility() {
        if (!isRoomReady()) {
            toolsView.setVisibility(View.INVISIBLE);
            prevView.setVisibility(View.INVISIBLE);
            nextView.setVisibility(View.INVISIBLE);
            countView.setVisibility(View.INVISIBLE);
        } else {
            toolsView.setVisibility(View.VISIBLE);
            prevView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        if (IdRes.imvChangePic == id) {
            if (buttonListener != null) {
                buttonListener.onChangeBoard();
            }
        } else if (IdRes.imvClean == id) {
            StatisticsUtil.onEvent(getContext(), "tab_live_cast_anchor", "黑板擦功能使用");
            room.syncWhiteBoard(null, whiteBoard.getControlInfo(), new LiveApi.ActionCallback() {
                @Override
                public void onSuccess() {
                    whiteBoard.clearDrawInfos();
                }

                @Override
                public void onError(String errmsg) {
                    ToastUtil.show(errmsg);
                }
            });
        } else if (IdRes.imvPaint == id) {
            StatisticsUtil.onEvent(getContext(), "tab_live_cast_anchor", "画笔按钮点击");
            whiteBoard.setCanDrawLines(!whiteBoard.isCanDrawLines());
            updatePaintIcon();
        } else if (IdRes.imvPrev == id) {
            if (buttonListener != null) {
                buttonListener.onPrev();
            }
        } else if (IdRes.imvNext == id) {
            if (buttonListener != null) {
                buttonListener.onNext();
            }
        }
    }
}
