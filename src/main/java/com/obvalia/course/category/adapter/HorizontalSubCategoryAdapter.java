/*
 * Shows a row of sub-category titles in a RecyclerView and keeps one of them highlighted. It
 * copies the given list and starts with position 0 selected. A tap stores the new position, tells
 * the optional listener, and rebinds every row so the highlight moves. setSelectedPosition moves
 * the highlight without calling the listener. Cell width depends on the item count: with five or
 * fewer items they split the screen width equally, and with more items each cell is sized from the
 * length of its name.
 */
package com.obvalia.course.category.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalia.course.R;
import com.obvalia.course.category.model.SubCategory;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.FormatUtils;

import java.util.ArrayList;

public class HorizontalSubCategoryAdapter extends RecyclerView.Adapter<HorizontalSubCategoryAdapter.ViewHolder> {
    private final Context context;

    /**
     * Holds SubCategory objects in a raw list. The constructor fills it from the caller's list, so
     * later changes to that list do not reach the adapter.
     */
    private ArrayList subCategories = new ArrayList();
    /**
     * Index of the highlighted row. It starts at 0 even when the list is empty, so no row matches
     * until items exist.
     */
    private int selectedPosition;

    private OnTableSubcategoryClickListener clickListener;

    public void setClickListener(OnTableSubcategoryClickListener clickListener){
        this.clickListener = clickListener;
    };

    public interface OnTableSubcategoryClickListener {
        void onSubcategoryClick(SubCategory subCategory);
    }


    public HorizontalSubCategoryAdapter(Context context, ArrayList subCategories) {
        this.context = context;
        // ArrayList.addAll throws if the passed list is null, so callers must pass a list, even an
        // empty one.
        this.subCategories.addAll(subCategories);
        this.selectedPosition = 0;
    }

    /**
     * The listener runs before the rebind, so it sees the new selection already stored in
     * selectedPosition.
     */
    private void onSubCategoryClick(int position, SubCategory subCategory, View view) {
        selectedPosition = position;
        if(null != clickListener){
            clickListener.onSubcategoryClick(subCategory);
        }
        // Rebinding every row is needed because two rows change at once: the old row loses its
        // colors and the new row gains them.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final SubCategory subCategory = (SubCategory) subCategories.get(position);
        // The selected row uses color f for both the text and the highlight view. Other rows use
        // text color j and background p.
        if(position == selectedPosition){
            holder.titleText.setTextColor(context.getResources().getColor(R.color.f));
            holder.highlightView.setBackgroundResource(R.color.f);
        }else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.j));
            holder.highlightView.setBackgroundResource(R.color.p);
        }
        // Binding implies at least one item, so the division cannot be by zero. For example, 4
        // items on a 1080px-wide screen give 270px per cell.
        if(getItemCount() <= 5) {
            int widthPx = AndroidPlatformUtil.getScreenWidth(context) / getItemCount();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)holder.container.getLayoutParams();
            if(layoutParams == null){
                // The container has no params yet, so new ones are built with a fixed height of
                // 35dp.
                layoutParams = new FrameLayout.LayoutParams(
                        widthPx,
                        AndroidPlatformUtil.dpToPx(35, context));
            }else {
                layoutParams.width = widthPx;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            }
            holder.container.setLayoutParams(layoutParams);
        } else {
            final FrameLayout.LayoutParams containerLP = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
            // Width is in dp: 30 plus 6 per unit returned by calculateLength. A return of 4 gives
            // 30 + 24 = 54dp, which is converted to px below.
            final int widthPx = (30 + (FormatUtils.calculateLength(subCategory.getSubName(), 2) * 6));
            if(containerLP == null) {
                final FrameLayout.LayoutParams containerLPNew = new FrameLayout.LayoutParams(
                        AndroidPlatformUtil.dpToPx(widthPx, context),
                        AndroidPlatformUtil.dpToPx(35, context));
                holder.container.setLayoutParams(containerLPNew);
            } else {
                // Existing params keep their height, and only the width is replaced.
                containerLP.width = AndroidPlatformUtil.dpToPx(widthPx, context);
                holder.container.setLayoutParams(containerLP);
            }

        }
        holder.titleText.setText(subCategory.getSubName());
        // The lambda captures the position at bind time. It stays correct because the list is
        // never changed after construction.
        holder.clickView.setOnClickListener(v -> onSubCategoryClick(position, subCategory, v));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent, so its root gets no layout params from the XML.
        // This is why the bind code handles null params.
        final View view = inflater.inflate(R.layout.v0, null);
        final View clickView = view.findViewById(R.id.Q0);
        final View container = view.findViewById(R.id.s3);
        final View highlightView = view.findViewById((R.id.i4));
        final TextView textView = view.findViewById(R.id.U2);

        return new ViewHolder(view, container, textView, highlightView, clickView);
    }

    @Override
    public int getItemCount() {
        return subCategories == null ? 0 : subCategories.size();
    }

    /**
     * Ignores a value equal to the current one and any index outside 0..count-1. In either case it
     * skips the full rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(this.selectedPosition == selectedPosition){
            return;
        }
        if(selectedPosition >= getItemCount() || selectedPosition < 0){
            return;
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Holds the four child views, looked up once in onCreateViewHolder and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View container;
        public View highlightView;
        public View clickView;
        public ViewHolder(@NonNull View itemView, View container, TextView titleText, View highLightView, View clickView) {
            super(itemView);
            this.container = container;
            this.clickView = clickView;
            this.titleText = titleText;
            this.highlightView = highLightView;
        }
    }
}
