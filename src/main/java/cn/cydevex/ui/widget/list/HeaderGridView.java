/*
 * Wraps the caller's adapter in an inner adapter that puts columns() cells per header before the
 * items. The first cell of each header row holds the header inside a cell measured to the grid's
 * full inner width, the rest are blank fillers, and each later position maps to an item by
 * subtracting the header cells. Adding or removing a header, changing the column count, or a
 * change in the wrapped adapter each notify the inner adapter, so the grid relays out the shifted
 * positions.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items. Each header takes a whole row: its first cell
 * holds the header, laid out across the grid's width, and the other cells of the row stay empty.
 */
public class HeaderGridView extends GridView {

    /**
     * List order is row order: the first header added takes the top row.
     */
    private final List<View> headers = new ArrayList<>();
    private ListAdapter itemsAdapter;
    /**
     * Kept because getNumColumns may not hold a laid-out count before the first layout.
     */
    private int requestedColumns;
    private final HeaderAdapter headerAdapter = new HeaderAdapter();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View header) {
        headers.add(header);
        headerAdapter.notifyDataSetChanged();
    }

    public boolean removeHeaderView(View header) {
        boolean removed = headers.remove(header);
        if (removed) {
            headerAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from reaching this grid.
        if (itemsAdapter != null) {
            itemsAdapter.unregisterDataSetObserver(headerAdapter.observer);
        }
        itemsAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(headerAdapter.observer);
        }
        // The inner adapter is set even when adapter is null, so the headers still show.
        super.setAdapter(headerAdapter);
    }

    /** The adapter given to setAdapter, without the header rows. */
    public ListAdapter getItemsAdapter() {
        return itemsAdapter;
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (headerAdapter != null) { // null while GridView's constructor sets the columns
            headerAdapter.notifyDataSetChanged();
        }
    }

    /** The columns laid out, or before the first layout the columns asked for (at least 1). */
    private int columns() {
        int laidOut = getNumColumns();
        // Before layout with 3 requested, 3 is used; with a negative request such as auto-fit, 1
        // is used.
        return Math.max(1, laidOut > 0 ? laidOut : requestedColumns);
    }

    /** A header cell that spans the grid's width. */
    private final class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measured at the grid's inner width, not the column width: a 1080 px grid with 16 px
            // padding on each side gives an exact 1048 px.
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private final class HeaderAdapter extends BaseAdapter {
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Forwards the wrapped adapter's changes so the grid recounts both headers and
                // items.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        private int headerCells() {
            // With 2 headers and 3 columns this gives 6, so position 6 is item 0.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + (itemsAdapter == null ? 0 : itemsAdapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            int item = position - headerCells();
            // Header cells give null and id -1. itemsAdapter is non-null whenever item >= 0 at a
            // valid position, because getCount adds items only then.
            return item < 0 ? null : itemsAdapter.getItem(item);
        }

        @Override
        public long getItemId(int position) {
            int item = position - headerCells();
            return item < 0 ? -1 : itemsAdapter.getItemId(item);
        }

        @Override
        public int getViewTypeCount() {
            // Item types are shifted by 2 so they stay inside this count; header and filler cells
            // use IGNORE_ITEM_VIEW_TYPE, so they are never recycled into item positions.
            return 2 + (itemsAdapter == null ? 0 : itemsAdapter.getViewTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - headerCells();
            if (item >= 0) {
                return 2 + itemsAdapter.getItemViewType(item);
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = position - headerCells();
            // Header and filler cells are never enabled, so they can't be clicked or selected.
            return item >= 0 && itemsAdapter.isEnabled(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = position - headerCells();
            if (item >= 0) {
                return itemsAdapter.getView(item, convertView, parent);
            }
            // With 3 columns, position 4 falls in row 1 (4 / 3), the second header, and 4 % 3 = 1
            // makes it a filler.
            View header = headers.get(position / columns());
            if (position % columns() != 0) {
                // the empty cells of a header row take the header's height
                View filler = new View(parent.getContext());
                // Uses the header's height from its last layout, which is 0 before it has been
                // laid out.
                filler.setMinimumHeight(header.getHeight());
                return filler;
            }
            if (header.getParent() instanceof HeaderCell) {
                // a measure asks for the header's row again: the cell that holds it answers
                return (View) header.getParent();
            }
            HeaderCell cell = new HeaderCell(parent.getContext());
            // A view can have only one parent, and addView would throw IllegalStateException if it
            // still had one.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            cell.addView(header);
            return cell;
        }
    }
}
