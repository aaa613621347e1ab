/*
 * Lets the user pick a course level and returns it to the caller as the activity result. launch
 * puts the current level and the full list into the intent. initData reads them back and reports
 * success only for a non-empty list. initViews adds a header and an OfficialCourseLevelAdapter
 * whose selection callback ends the screen.
 */
package com.obvalia.course.level;

import android.app.Activity;
import android.content.Intent;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.HeaderTextViewUtil;
import com.obvalia.course.R;
import com.obvalia.course.base.Level;
import com.obvalia.course.databinding.ActivityOfficialCourseLevelSelectNewBinding;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;

public class OfficialCourseLevelSelectActivity extends BaseBindingActivity<RendaVelViewModel, ActivityOfficialCourseLevelSelectNewBinding> {

    private Level level;
    private ArrayList levels;

    /**
     * Both extras are written and read as Serializable, so Level and the list must be
     * serializable. requestCode comes back with the result to the calling activity.
     */
    public static void launch(Activity context, Level level, ArrayList<Level> levels, int requestCode) {
        Intent intent = new Intent(context, OfficialCourseLevelSelectActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("levels", levels);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.y;
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected boolean initData() {
        level = (Level) getIntent().getSerializableExtra("level");
        levels = (ArrayList) getIntent().getSerializableExtra("levels");
        // Returns true only when a non-empty level list was passed in. The current level may be
        // null.
        return levels != null && !levels.isEmpty();
    }

    @Override
    protected void initViews() {
        mBindingView.b.addHeaderView(HeaderTextViewUtil.createHeaderView(this, this.getString(R.string.z2)));
        mBindingView.b.setAdapter(new OfficialCourseLevelAdapter(this, level, levels, this::finishWithLevel));
    }

    @Override
    protected void registerListeners() {

    }

    private void finishWithLevel(Level level) {
        // A deselection arrives from the adapter as null and is ignored here: the screen stays
        // open and no result is set. A real selection is returned under "selected_level" with
        // RESULT_OK.
        if (level != null) {
            Intent intent = new Intent();
            intent.putExtra("selected_level", level);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
