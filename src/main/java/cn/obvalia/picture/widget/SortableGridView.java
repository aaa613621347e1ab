/*
 * Wraps a RecyclerView in a FrameLayout to give a grid whose items can be tapped, long-pressed and
 * reordered by dragging. The constructor reads span count, spacing and edit mode from XML,
 * installs a GestureDetector-based touch listener for taps and long presses, and an
 * ItemTouchHelper for drags. A long press calls beginDragAt, which sets the shared dragging flag
 * and hands the item's holder to the helper. onMove reorders only while that flag is set and only
 * through an adapter implementing SortableAdapter. endDrag or disabling edit mode clears the flag.
 */
package cn.obvalia.picture.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.obvalia.picture.R;

public class SortableGridView extends FrameLayout {

    /**
     * Callbacks for drag start and for each accepted move, reported in adapter positions.
     */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onItemMoved(int fromPosition, int toPosition);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    /**
     * Implemented by the RecyclerView adapter to reorder its own data; returning false rejects the
     * move so the helper does not swap the views.
     */
    public interface SortableAdapter {
        boolean moveItem(int fromPosition, int toPosition);
    }

    private final RecyclerView recyclerView;

    private final GridLayoutManager layoutManager;

    private final ItemTouchHelper touchHelper;

    @Nullable
    private OnItemClickListener itemClickListener;

    @Nullable
    private OnItemLongClickListener itemLongClickListener;

    @Nullable
    private OnDragListener dragListener;

    /**
     * Gates whether a long press or beginDrag can start dragging; XML can override the default of
     * true.
     */
    private boolean editModeEnabled = true;

    /**
     * Set by beginDrag or beginDragAt and cleared by endDrag or by disabling edit mode; onMove
     * refuses every move while it is false.
     */
    private boolean dragging = false;

    public SortableGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults used when no attributes are given: four columns and no spacing.
        int spanCount = 4;
        int horizontalSpacing = 0;
        int verticalSpacing = 0;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SortableGridView);
            int defaultSpanCount = typedArray.getInt(R.styleable.SortableGridView_spanCount, spanCount);
            editModeEnabled = typedArray.getBoolean(R.styleable.SortableGridView_editModeEnabled, editModeEnabled);
            typedArray.recycle();

            // Reads the platform grid attributes by index into this array: 0 horizontal spacing, 1
            // vertical spacing, 2 numColumns.
            TypedArray gridAttrs = context.obtainStyledAttributes(
                    attrs,
                    new int[]{android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.numColumns}
            );
            // android:numColumns wins over the custom spanCount, which only serves as its
            // fallback.
            spanCount = gridAttrs.getInt(2, defaultSpanCount);
            horizontalSpacing = gridAttrs.getDimensionPixelSize(0, horizontalSpacing);
            verticalSpacing = gridAttrs.getDimensionPixelSize(1, verticalSpacing);
            gridAttrs.recycle();
        }

        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setClipToPadding(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Keeps the span count at least 1, so numColumns 0 or a negative value still gives one
        // column.
        layoutManager = new GridLayoutManager(context, Math.max(1, spanCount));
        recyclerView.setLayoutManager(layoutManager);

        // Turns off change animations so an item rebound after a move or update is redrawn in
        // place instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0);
        }

        // The decoration is added only when some spacing is set, so a plain grid gets no offsets
        // at all.
        if (horizontalSpacing > 0 || verticalSpacing > 0) {
            recyclerView.addItemDecoration(new SpacingDecoration(horizontalSpacing, verticalSpacing));
        }

        // Tap and long-press detection runs beside the RecyclerView's own touch handling rather
        // than through click listeners on each item view.
        recyclerView.addOnItemTouchListener(new ItemGestureListener(context));

        // All four directions may drag, and swipe directions are 0, so items can move anywhere in
        // the grid but never be swiped away.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                0
        ) {
            // Built-in long-press dragging is off; drags start only through touchHelper.startDrag
            // from beginDragAt, after the long-press listener has had its say.
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rejecting here while not dragging keeps the helper from reordering if a drag is
                // still active after endDrag.
                if (!dragging) {
                    return false;
                }

                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (!(adapter instanceof SortableAdapter)) {
                    return false;
                }

                int from = viewHolder.getBindingAdapterPosition();
                int to = target.getBindingAdapterPosition();
                // Positions are NO_POSITION while a holder is being removed or has a pending
                // adapter update; such moves are refused.
                if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                    return false;
                }

                // The listener hears about a move only when the adapter accepted it; returning the
                // same value lets the helper swap the views only then.
                boolean moved = ((SortableAdapter) adapter).moveItem(from, to);
                if (moved && dragListener != null) {
                    dragListener.onItemMoved(from, to);
                }
                return moved;
            }

            // Fires when the helper enters drag state for a holder, which reports the drag start
            // with that holder's adapter position.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null && dragListener != null) {
                    int position = viewHolder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        dragListener.onDragStarted(position);
                    }
                }
            }

            // Left empty because no swipe direction is enabled above.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void setAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Changes columns at runtime with the same floor of 1 as the constructor.
     */
    public void setSpanCount(int spanCount) {
        layoutManager.setSpanCount(Math.max(1, spanCount));
    }

    /**
     * Disabling also stops any drag in progress; enabling does not start one.
     */
    public void setEditModeEnabled(boolean enabled) {
        this.editModeEnabled = enabled;
        if (!enabled) {
            dragging = false;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Sets the flag only, without starting a drag on any holder, so moves are accepted once the
     * helper is dragging.
     */
    public void beginDrag() {
        if (editModeEnabled) {
            dragging = true;
        }
    }

    /**
     * Sets the flag before starting the drag so the first onMove the helper makes is not rejected.
     */
    public void beginDragAt(int position) {
        if (!editModeEnabled) {
            return;
        }
        dragging = true;
        startDragDeferred(position);
    }

    // Starts the drag now, or after the next layout pass if the holder isn't attached yet
    private void startDragDeferred(int position) {
        // A negative position, such as one from an empty selection, is ignored.
        if (touchHelper == null || position < 0) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            touchHelper.startDrag(holder);
        } else {
            // When the holder is not laid out yet, retries once after the current message; if it
            // is still absent then, no drag starts and the dragging flag stays set.
            recyclerView.post(() -> startDragAt(position));
        }
    }

    private void startDragAt(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            touchHelper.startDrag(holder);
        }
    }

    public void endDrag() {
        dragging = false;
    }

    public void setOnDragListener(@Nullable OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(@Nullable OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Feeds every touch the RecyclerView sees to a GestureDetector and turns single taps and long
     * presses into the item listeners' callbacks.
     */
    private final class ItemGestureListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;

        ItemGestureListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Claiming the down event keeps the detector tracking the gesture, which it needs
                // before it can report a tap or a long press.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    onLongPressAt(e);
                }
            });
        }

        /**
         * Returns false so scrolling and item-view clicks stay with the RecyclerView while the
         * detector still observes the events.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Finds the item under the tap point; taps on empty space, on an item without a valid
         * adapter position, or with no listener set are dropped.
         */
        private void onTap(MotionEvent event) {
            if (itemClickListener == null) {
                return;
            }

            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child == null) {
                return;
            }

            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            itemClickListener.onItemClick(recyclerView, child, position, computeItemId(position));
        }

        /**
         * Resolves the pressed item the same way as onTap, but runs even without a long-click
         * listener, because a long press can start a drag.
         */
        private void onLongPressAt(MotionEvent event) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child == null) {
                return;
            }

            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            boolean handled = false;
            if (itemLongClickListener != null) {
                handled = itemLongClickListener.onItemLongClick(recyclerView, child, position, computeItemId(position));
            }

            // A drag starts in edit mode when the listener returns true or no listener is set; a
            // listener returning false suppresses it, so it can claim the press for something
            // else.
            if (editModeEnabled && (handled || itemLongClickListener == null)) {
                beginDragAt(position);
            }
        }
    }

    /**
     * Spaces grid items so that adjacent columns are exactly horizontalSpacing apart with no outer
     * left or right margin, and rows are verticalSpacing apart with none above the first row.
     */
    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int horizontalSpacing;

        private final int verticalSpacing;

        SpacingDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (!(layoutManager instanceof GridLayoutManager)) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }

            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }

            // The column comes from position modulo span count, which matches the layout only when
            // every item takes a single span.
            int column = position % ((GridLayoutManager) layoutManager).getSpanCount();
            int spans = ((GridLayoutManager) layoutManager).getSpanCount();

            // Share the horizontal spacing evenly between the columns; no gap above the first row
            outRect.left = horizontalSpacing * column / spans;
            // Each column gives up the same total width. With spacing 12 and 4 spans, columns 0 to
            // 3 get left/right 0/9, 3/6, 6/3 and 9/0, so every gap between neighbours is 9 plus 3,
            // which is 12, and each item loses 9 pixels.
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spans;
            // The first spans positions form the top row and get no top offset; every later row
            // gets verticalSpacing above it and nothing below.
            outRect.top = position < spans ? 0 : verticalSpacing;
            outRect.bottom = 0;
        }
    }

    /**
     * Reported to the click listeners: the adapter's own id when it has stable ids, otherwise the
     * position itself, and NO_ID when no adapter is set.
     */
    private long computeItemId(int position) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return RecyclerView.NO_ID;
        }
        return adapter.hasStableIds() ? adapter.getItemId(position) : position;
    }
}
