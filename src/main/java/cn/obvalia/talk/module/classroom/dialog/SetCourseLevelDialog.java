/*
 * Provides an overlay for choosing a student's course level. It is placed directly on the
 * activity's decor view, and every static helper finds it again through the viewCourseLevelSet id.
 * show reuses an existing overlay or inflates a new one, then fills in the name and age and
 * installs the listener. updateLevel is the only way to change the stored level. Taps on the level
 * row and the confirm button just report that stored level to the listener, so the caller drives
 * the flow: it reacts to onLevelClick, passes its choice back with updateLevel, and finishes on
 * onConfirmClick.
 */
package cn.obvalia.talk.module.classroom.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.course.model.CourseLevel;

import com.obvalia.talk.baseui.dialog.BaseDialog;

import core.talk.app.R;

import org.jetbrains.annotations.Nullable;

public class SetCourseLevelDialog extends BaseDialog implements View.OnClickListener {

    private SetCourseLevelButtonListener buttonListener;

    public SetCourseLevelDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface SetCourseLevelButtonListener {
        void onLevelClick(CourseLevel level);

        void onConfirmClick(CourseLevel level);
    }

    private TextView studentNameView;
    private TextView levelView;
    private TextView ageView;
    /**
     * Holds the last value given to updateLevel, or null before any call. It is passed unchanged
     * to both listener callbacks.
     */
    private CourseLevel level;

    /**
     * Removes the view only while it is VISIBLE and attached; a hidden or detached overlay is left
     * where it is.
     */
    private void removeFromParent() {
        if (getVisibility() == View.VISIBLE) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this);
            }
        }
    }

    public static void dismiss(Activity activity) {
        SetCourseLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(R.id.viewCourseLevelSet);
        if (dialog != null) {
            dialog.removeFromParent();
        }
    }

    /**
     * Returns true whenever a view with the overlay's id exists in the decor view, whatever its
     * visibility.
     */
    public static boolean isShowing(Activity activity) {
        SetCourseLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(R.id.viewCourseLevelSet);
        return dialog != null;
    }

    public static void updateLevel(Activity activity, CourseLevel level) {
        SetCourseLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(R.id.viewCourseLevelSet);
        if (dialog != null) {
            dialog.setLevel(level);
        }
    }

    /**
     * Inflating with the decor view as parent but attachToRoot false lets the layout's params
     * resolve as FrameLayout params before addView. The layout root must be this class, or the
     * cast fails. A reused overlay keeps its previous level.
     */
    public static SetCourseLevelDialog show(Activity activity, String studentName, int age,
                                            SetCourseLevelButtonListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();

        SetCourseLevelDialog view = frameLayout.findViewById(R.id.viewCourseLevelSet);
        if (null == view) {
            view = (SetCourseLevelDialog) layoutInflater.inflate(R.layout.dlg_course_level_set, frameLayout, false);
            frameLayout.addView(view);
        }
        view.setAge(age);
        view.setName(studentName);
        view.setOnButtonClickListener(listener);
        return view;
    }

    /**
     * Ages above 1 use the plural, so 5 gives "Age: 5 years old". An age of 1, 0 or a negative
     * number all read "Age: 1 year old".
     */
    private void setAge(int age) {
        if (age > 1) {
            ageView.setText("Age: " + age + " years old");
        } else {
            ageView.setText("Age: 1 year old");
        }
    }

    /**
     * A null level clears the text instead of showing a prompt.
     */
    private void setLevel(CourseLevel level) {
        this.level = level;
        if (level != null) {
            levelView.setText(this.level.getName());
        } else {
            levelView.setText("");
        }
    }

    private void setName(String name) {
        studentNameView.setText("Student: " + name);
    }

    /**
     * Binds the fields that setAge, setName and setLevel write to. show calls those right after
     * inflating, so this lookup must already have run by then.
     */
    @Override
    public void getViews() {
        ageView = findViewById(R.id.tvAge);
        levelView = findViewById(R.id.tvLevel);
        studentNameView = findViewById(R.id.tvStudent);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.vgLevel).setOnClickListener(this);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (R.id.btnConfirm == id) {
            if (buttonListener != null) {
                buttonListener.onConfirmClick(level);
            }

        } else if (R.id.vgLevel == id) {
            if (buttonListener != null) {
                buttonListener.onLevelClick(level);
            }

        }
    }

    /**
     * Until a listener is set, both click branches do nothing.
     */
    public void setOnButtonClickListener(SetCourseLevelButtonListener listener) {
        buttonListener = listener;
    }

    public SetCourseLevelDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }
}
