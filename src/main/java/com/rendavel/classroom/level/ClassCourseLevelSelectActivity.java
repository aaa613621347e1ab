/*
 * Shows a list of course levels passed in by launch and returns the one the user picks to the
 * calling activity as its result. launch writes the current level and the list into the intent,
 * and initData reads them back under the same keys. initViews hands both to the adapter with
 * returnResult as the pick callback. returnResult puts the choice under "selected_course_level",
 * sets RESULT_OK and finishes.
 */
package com.rendavel.classroom.level;

import android.app.Activity;
import android.content.Intent;

import com.rendavel.classroom.R;
import com.rendavel.classroom.adapter.ClassCourseLevelAdapter;
import com.rendavel.classroom.databinding.ActivityOfficialCourseLevelSelectBinding;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;

public class ClassCourseLevelSelectActivity extends BaseBindingActivity<RendaVelViewModel, ActivityOfficialCourseLevelSelectBinding> {

    private ClassCourseLevel level;

    private ArrayList levels;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_official_course_level_select;
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected boolean initData() {
        level = (ClassCourseLevel) getIntent().getSerializableExtra("level");
        levels = (ArrayList) getIntent().getSerializableExtra("levels");
        // False when the list is missing or empty; a null current level is still accepted.
        return levels != null && !levels.isEmpty();
    }

    @Override
    protected void initViews() {
        mBindingView.recyclerView.setAdapter(new ClassCourseLevelAdapter(this, level, levels, this::returnResult));
    }

    @Override
    protected void registerListeners() {

    }

    /**
     * A null pick is ignored, so the screen stays open and no result is set.
     */
    private void returnResult(ClassCourseLevel level) {
        if (level != null) {
            Intent intent = new Intent();
            intent.putExtra("selected_course_level", level);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The keys must match those read in initData; the caller gets the choice back in
     * onActivityResult under requestCode.
     */
    public static void launch(Activity context, ClassCourseLevel level, ArrayList levels,int requestCode) {
        Intent intent = new Intent(context, ClassCourseLevelSelectActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("levels", levels);
        context.startActivityForResult(intent,requestCode);
    }
}
