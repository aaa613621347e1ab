/*
 * Feeds the horizontal category strip: each cell shows a title and an indicator, colored by
 * whether its position equals selectedPosition. With at most five categories the labels share the
 * screen width equally; with more, each label's width comes from its title length and the strip
 * scrolls. A tap stores the new selection, reports the position to the listener and redraws every
 * cell. The activity also sets the selection through setSelectedPosition when its pager moves.
 */
package com.obvalia.live.common.hall;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalia.live.common.model.DirectBroadcastingCategory;
import com.obvalia.livebroadcast.R;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;

import java.util.ArrayList;

public class RendaVelDirectBroadcastingCategoryAdapter extends RecyclerView.Adapter<RendaVelDirectBroadcastingCategoryAdapter.ViewHolder> {

    private OnTableSubcategoryClickListener clickListener;
    /**
     * The constructor copies the given entries into this list, while setCategories replaces it
     * with the caller's own list instance.
     */
    private ArrayList categories = new ArrayList();
    private final Context context;
    /**
     * Index of the highlighted cell; starts at 0.
     */
    private int selectedPosition;

    public interface OnTableSubcategoryClickListener {
        void onSubcategoryClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View labelContainer;
        TextView titleView;
        public View indicatorView;
        public View clickView;

        public ViewHolder(View itemView, View labelContainer, TextView titleView, View indicatorView, View clickView) {
            super(itemView);
            this.labelContainer = labelContainer;
            this.clickView = clickView;
            this.titleView = titleView;
            this.indicatorView = indicatorView;
        }
    }

    @Override
    public int getItemCount() {
        if (categories == null) {
            return 0;
        }
        return categories.size();
    }

    RendaVelDirectBroadcastingCategoryAdapter(Context context, ArrayList categories) {
        this.context = context;
        this.categories.addAll(categories);
        selectedPosition = 0;
    }

    /**
     * Unlike setSelectedPosition, this sets the selection without range or change checks. It
     * always redraws every cell, because both the old and the new highlighted cells need
     * rebinding.
     */
    private void onItemClick(int position, View view) {
        selectedPosition = position;
        if (null != clickListener) {
            clickListener.onSubcategoryClick(position);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DirectBroadcastingCategory category = (DirectBroadcastingCategory) categories.get(position);

        // The selected cell uses one color for both its title and its indicator; the other cells
        // get a different title color and indicator color.
        if (position == selectedPosition) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.g));
            holder.indicatorView.setBackgroundResource(R.color.g);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.h));
            holder.indicatorView.setBackgroundResource(R.color.k);
        }
        // With five or fewer items, each label gets an equal share of the screen width; for
        // example, 4 items on a 1080-pixel screen get 270 pixels each. getItemCount is at least 1
        // here because a position is being bound, so the division is never by zero.
        if (getItemCount() <= 5) {
            int width = AndroidPlatformUtil.getScreenWidth(context) / getItemCount();
            // The cast requires labelContainer's parent to be a FrameLayout. When the view has no
            // params yet, new ones are made 35dp tall; existing ones keep their height and are
            // also centered horizontally.
            FrameLayout.LayoutParams lp =  (FrameLayout.LayoutParams) holder.labelContainer.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(width,
                        AndroidPlatformUtil.dpToPx(35, context));
            } else {
                lp.width = width;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            }
            holder.labelContainer.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp =  (FrameLayout.LayoutParams) holder.labelContainer.getLayoutParams();
            // Width in dp grows with the title: 30dp plus 6dp per unit of FormatUtils.textLength,
            // so a length of 4 gives 54dp.
            int widthInDp = 30 + FormatUtils.textLength(category.getTitle()) * 6;
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(
                        AndroidPlatformUtil.dpToPx(widthInDp, context),
                        AndroidPlatformUtil.dpToPx(35, context));
            } else {
                lp.width = AndroidPlatformUtil.dpToPx(widthInDp, context);
            }
            holder.labelContainer.setLayoutParams(lp);
        }

        holder.titleView.setText(category.getTitle());
        // The lambda captures the position at bind time. Every selection change rebinds all cells,
        // so the captured positions stay current.
        holder.clickView.setOnClickListener(view -> {
            onItemClick(position, view);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent means the root's own layout_width and layout_height
        // attributes are not applied, and RecyclerView gives the item default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.v, null);
        View clickView = view.findViewById(R.id.k0);
        View labelContainer = view.findViewById(R.id.j1);
        View indicatorView = view.findViewById(R.id.H1);
        TextView titleView = view.findViewById(R.id.a1);

        return new ViewHolder(view, labelContainer, titleView, indicatorView, clickView);
    }

    /**
     * A null list is ignored. The selection is not reset here, so callers reset it themselves, as
     * onListUpdate does.
     */
    public void setCategories(ArrayList categories) {
        if (categories != null) {
            this.categories = categories;
            notifyDataSetChanged();
        }
    }

    void setOnSubcategoryClickListener(OnTableSubcategoryClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Ignores the current value and any position outside 0 to getItemCount()-1, and redraws only
     * on a real change. With three items, a position of 3 or -1 leaves the selection unchanged.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position && position < getItemCount() && position >= 0)  {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
