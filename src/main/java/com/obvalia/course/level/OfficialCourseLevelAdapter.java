/*
 * Lists Level entries as selectable rows, with at most one level selected at a time; tapping the
 * selected level clears it. getView marks the row whose id matches the current selection and wires
 * the row container's click to selectLevel. selectLevel toggles the selection, redraws every row
 * with notifyDataSetChanged, then reports the new selection, which may be null, to the listener.
 * The selection is held only in the selectedLevel field, which starts from the constructor
 * argument.
 */
package com.obvalia.course.level;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.Level;

import java.util.ArrayList;

public class OfficialCourseLevelAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A raw list: getView casts every element to Level, so it must hold only Level objects.
     */
    private final ArrayList levels;
    private final OnLevelSelectedListener listener;
    private Level selectedLevel;

    public OfficialCourseLevelAdapter(Context context,
                                      Level selectedLevel,
                                      ArrayList levels,
                                      OnLevelSelectedListener listener) {
        this.context = context;
        this.selectedLevel = selectedLevel;
        this.levels = levels;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty adapter instead of failing.
        if (levels == null) {
            return 0;
        } else {
            return levels.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.d0, null);
            viewHolder.container = convertView.findViewById(R.id.Q0);
            viewHolder.checkIcon = convertView.findViewById(R.id.X);
            viewHolder.nameView = convertView.findViewById(R.id.a3);
            viewHolder.descView = convertView.findViewById(R.id.y1);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final Level level = (Level) getItem(position);
        // Selection is matched by id, not by reference, so a selected Level that is a different
        // object from the list entry still matches it.
        viewHolder.checkIcon.setSelected(selectedLevel != null && level.getId() == selectedLevel.getId());
        // The click listener is set again on every bind, so a recycled row reports the level it
        // now shows, not the one it was first built for.
        viewHolder.container.setOnClickListener(v -> OfficialCourseLevelAdapter.this.selectLevel(level, v));
        viewHolder.nameView.setText(level.getName());
        viewHolder.descView.setText(level.getDescription());
        return convertView;
    }

    private void selectLevel(Level level, View v) {
        // Tapping the level that is already selected deselects it. Tapping any other level
        // replaces the selection.
        if (selectedLevel != null && (level.getId() == selectedLevel.getId())) {
            selectedLevel = null;
        } else {
            selectedLevel = level;
        }

        // The rows are redrawn before the listener is called, so the check icons already show the
        // new state. The listener receives null after a deselection.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onLevelSelected(selectedLevel);
        }
    }

    /**
     * Receives the new selection, or null when the user has just cleared it.
     */
    public interface OnLevelSelectedListener {
        void onLevelSelected(Level level);
    }

    private static class ViewHolder {
        View container;
        ImageView checkIcon;
        TextView nameView;
        TextView descView;
    }
}
