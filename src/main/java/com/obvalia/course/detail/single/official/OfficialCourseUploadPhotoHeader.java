/*
 * Builds the header shown above the photo grid. It holds a level row, shown only when levels are
 * non-empty, that opens a sheet of level names, plus a sort label. Level picks and sort taps go to
 * the OnHeaderAction given by setAction; before that call, a pick only updates the label and a
 * sort tap does nothing. The inflated root view is tagged with this header object.
 */
package com.obvalia.course.detail.single.official;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCEditSheet;

import com.obvalia.course.R;
import com.obvalia.course.base.Level;
import com.obvalia.talk.baseui.widgets.TextInputView;

import java.util.ArrayList;

public class OfficialCourseUploadPhotoHeader {
    private final View rootView;
    private final Activity activity;
    private final ArrayList levels;
    private View levelContainer;
    private TextView sortText;
    private TextView levelText;
    private TextInputView nameInput;
    /**
     * Receives header events. It stays null until setAction is called, and each use checks for
     * null.
     */
    private OnHeaderAction action;

    public OfficialCourseUploadPhotoHeader(Activity activity, ArrayList levels) {
        this.activity = activity;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.view_official_course_upload_photo_header, null);
        this.rootView.setTag(this);
        this.levels = levels;
        bindViews();
        setupViews();
        bindListeners();
    }

    private void bindViews() {
        levelContainer = this.rootView.findViewById(R.id.level_container);
        sortText = this.rootView.findViewById(R.id.text_sort);
        levelText = this.rootView.findViewById(R.id.text_level);
        nameInput = this.rootView.findViewById(R.id.text_input_view);
    }

    private void setupViews() {
        // Null or empty levels hide the row completely. Because a GONE view cannot be tapped, the
        // sheet that indexes into levels opens only when levels exist.
        if (levels != null && !levels.isEmpty()) {
            levelContainer.setVisibility(View.VISIBLE);
        } else {
            levelContainer.setVisibility(View.GONE);
        }
        nameInput.setInputColors(activity.getResources().getColor(R.color.text_input_color), activity.getResources().getColor(R.color.text_input_color));
    }

    /**
     * index is the item id built in showLevelSheet, which is the position in levels. Picking the
     * third entry gives index 2 and levels.get(2). The bounds check drops any index past the end.
     */
    private void onLevelPicked(int index) {
        if (index < levels.size()) {
            Level selectedLevel = (Level) levels.get(index);
            levelText.setText(selectedLevel.getName());

            if (action != null) {
                action.onLevelSelected(selectedLevel);
            }
        }
    }

    private void showLevelSheet(View view) {
        ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        // Each item's id is its position in levels, and onLevelPicked receives that id back.
        for (int i = 0; i < levels.size(); i++) {
            items.add(new XCEditSheet.Item(i, ((Level) levels.get(i)).getName()));
        }
        XCEditSheet.show(activity, null, items, this::onLevelPicked);
    }

    private void onSortClicked(View view) {
        if (action != null) {
            action.onSortClick();
        }
    }

    private void bindListeners() {
        levelContainer.setOnClickListener(this::showLevelSheet);
        sortText.setOnClickListener(this::onSortClicked);
    }

    public View getRootView() {
        return rootView;
    }

    public void setAction(OnHeaderAction action) {
        this.action = action;
    }

    /**
     * onLevelSelected receives the Level object itself, which lets the activity compare picks by
     * reference.
     */
    interface OnHeaderAction {
        void onSortClick();
        void onLevelSelected(Level level);
    }
}
