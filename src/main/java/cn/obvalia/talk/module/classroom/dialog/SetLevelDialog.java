/*
 * Provides a level-picking overlay on the activity's decor view, which each static helper finds
 * again by the viewCourseLevelSet id. show reuses or inflates the overlay, fills in the name and
 * age, and installs a listener. updateLevel stores a ClassCourseLevel and shows its name, and the
 * two clickable areas report that stored level back. Views are bound in onFinishInflate, so they
 * exist as soon as inflation returns and before show sets any text.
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

import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;

/**
 * Same decor-view overlay as SetCourseLevelDialog, with ids and layout of its own.
 */
public class SetLevelDialog extends FrameLayout implements View.OnClickListener {

    private SetLevelButtonListener buttonListener;

    public SetLevelDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface SetLevelButtonListener {
        void onLevelClick(ClassCourseLevel level);

        void onConfirmClick(ClassCourseLevel level);
    }

    private TextView studentNameView;
    private TextView levelView;
    private TextView ageView;
    /**
     * Stays null until updateLevel supplies a value. Both listener callbacks receive this value.
     */
    private ClassCourseLevel level;

    /**
     * Does nothing unless the overlay is VISIBLE and still has a parent.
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
        SetLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(R.id.viewCourseLevelSet);
        if (dialog != null) {
            dialog.removeFromParent();
        }
    }

    /**
     * Returns whether an overlay was found, not whether it was visible. A found but hidden overlay
     * still returns true without being removed.
     */
    public static boolean dismissIfShowing(Activity activity) {
        SetLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(R.id.viewCourseLevelSet);
        if (dialog != null) {
            dialog.removeFromParent();
            return true;
        }
        return false;
    }

    public static void updateLevel(Activity activity, ClassCourseLevel level) {
        SetLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(R.id.viewCourseLevelSet);
        if (dialog != null) {
            dialog.setLevel(level);
        }
    }

    /**
     * The inflated root must be a SetLevelDialog for the cast to succeed. attachToRoot false
     * followed by addView puts it on top of the decor view's existing children. A reused overlay
     * gets the new listener but keeps its level.
     */
    public static SetLevelDialog show(Activity activity, String studentName, int age,
                                      SetLevelButtonListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();

        SetLevelDialog view = frameLayout.findViewById(R.id.viewCourseLevelSet);
        if (null == view) {
            view = (SetLevelDialog) layoutInflater.inflate(R.layout.online_class_dialog_set_level, frameLayout, false);
            frameLayout.addView(view);
        }
        view.setAge(age);
        view.setName(studentName);
        view.setOnButtonClickListener(listener);
        return view;
    }

    /**
     * An age of 1 or less, including 0 or a negative number, is shown as one year. For example, 4
     * gives "Age: 4 years old".
     */
    private void setAge(int age) {
        if (age > 1) {
            ageView.setText("Age: " + age + " years old");
        } else {
            ageView.setText("Age: 1 year old");
        }
    }

    private void setLevel(ClassCourseLevel level) {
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
     * Clicks are dropped silently when no listener is set. Both branches pass the current level,
     * which may be null.
     */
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
     * Runs once the XML children are in place, which is why the views can be looked up here and
     * not in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ageView = findViewById(R.id.tvAge);
        levelView = findViewById(R.id.tvLevel);
        studentNameView = findViewById(R.id.tvStudent);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.vgLevel).setOnClickListener(this);
    }

    public void setOnButtonClickListener(SetLevelButtonListener listener) {
        buttonListener = listener;
    }

    public SetLevelDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
