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
import cn.obvalia.talk.module.classroom.classroom.DialogIds;
import cn.obvalia.talk.module.classroom.classroom.DialogLayouts;
import cn.obvalia.talk.module.course.model.CourseLevel;

/**
 * Same decor-view overlay as SetCourseLevelDialog, with ids and layout taken from DialogIds and
 * DialogLayouts.
 */
public class SetLevelDialog extends FrameLayout implements View.OnClickListener {

    private SetLevelButtonListener buttonListener;

    public SetLevelDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface SetLevelButtonListener {
        void onLevelClick(CourseLevel level);

        void onConfirmClick(CourseLevel level);
    }

    private TextView studentNameView;
    private TextView levelView;
    private TextView ageView;
    private CourseLevel level;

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
                .findViewById(DialogIds.viewCourseLevelSet);
        if (dialog != null) {
            dialog.removeFromParent();
        }
    }

    /**
     * Returns true whenever a dialog is found. This holds even if removeFromParent left it
     * attached because it was not VISIBLE.
     */
    public static boolean dismissIfShowing(Activity activity) {
        SetLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(DialogIds.viewCourseLevelSet);
        if (dialog != null) {
            dialog.removeFromParent();
            return true;
        }
        return false;
    }

    public static void updateLevel(Activity activity, CourseLevel level) {
        SetLevelDialog dialog = ((FrameLayout) activity.getWindow().getDecorView())
                .findViewById(DialogIds.viewCourseLevelSet);
        if (dialog != null) {
            dialog.setLevel(level);
        }
    }

    public static SetLevelDialog show(Activity activity, String studentName, int age,
                                      SetLevelButtonListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();

        SetLevelDialog view = frameLayout.findViewById(DialogIds.viewCourseLevelSet);
        if (null == view) {
            // Inflating with the parent but attachToRoot false keeps the layout's params. The view
            // is added once, below.
            view = (SetLevelDialog) layoutInflater.inflate(DialogLayouts.online_class_dialog_set_level, frameLayout, false);
            frameLayout.addView(view);
        }
        // Applied on every show, so a reused dialog shows the latest name, age and listener but
        // keeps its earlier level.
        view.setAge(age);
        view.setName(studentName);
        view.setOnButtonClickListener(listener);
        return view;
    }

    private void setAge(int age) {
        if (age > 1) {
            ageView.setText("Age: " + age + " years old");
        } else {
            ageView.setText("Age: 1 year old");
        }
    }

    /**
     * A null level shows empty text and is passed as null to the listener.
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

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (DialogIds.btnConfirm == id) {
            if (buttonListener != null) {
                buttonListener.onConfirmClick(level);
            }

        } else if (DialogIds.vgLevel == id) {
            if (buttonListener != null) {
                buttonListener.onLevelClick(level);
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ageView = findViewById(DialogIds.tvAge);
        levelView = findViewById(DialogIds.tvLevel);
        studentNameView = findViewById(DialogIds.tvStudent);
        findViewById(DialogIds.btnConfirm).setOnClickListener(this);
        findViewById(DialogIds.vgLevel).setOnClickListener(this);
    }

    public void setOnButtonClickListener(SetLevelButtonListener listener) {
        buttonListener = listener;
    }

    public SetLevelDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
