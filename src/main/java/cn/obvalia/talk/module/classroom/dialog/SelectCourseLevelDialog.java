/*
 * Shows a full-screen overlay card with one student's avatar, name, age and current course level.
 * The card is added as a child of the root activity's rootView container, not shown as a platform
 * dialog. showCourseLevelDialog resolves the root activity, removes any earlier instance found by
 * its view id, then builds and attaches a new one, so that container holds at most one card at a
 * time. The constructor fills every view once. Visibility doubles as the attached state: GONE
 * before attach and after dismiss, which stops attach and dismiss from adding or removing twice.
 * Tapping the name or level opens another screen and closes the card; confirm, or a tap outside
 * the card, only closes it.
 */
package cn.obvalia.talk.module.classroom.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.course.detail.single.official.OfficialCourseLevelSelectActivity;
import cn.obvalia.talk.module.course.model.CourseLevel2;

import com.obvalia.utils.Logger;

import account.user.info.MemberInfo;

import core.base.ResourceUtils;
import core.base.page.CoursewareLoader;
import core.base.util.Order;
import core.base.util.image.DrawableUtils;
import core.talk.app.R;
import core.talk.app.module.profile.CourseNavigator;

import java.util.ArrayList;

public class SelectCourseLevelDialog extends FrameLayout implements View.OnClickListener {
    private MemberInfo student;
    private ArrayList<CourseLevel2> levels;
    private CourseLevel2 selectedLevel;
    private Activity activity;
    /**
     * Not shown on the card; it is only passed on to the level selection screen when the level
     * text is tapped.
     */
    private int classCount;
    /**
     * The container this card is added to and removed from. It is looked up once at construction,
     * so attach and dismiss need the activity to have a view with id rootView.
     */
    private ViewGroup rootContainer;
    private View dialogFrame;
    private ImageView avatarView;
    private TextView nameView;
    private TextView ageView;
    private TextView levelView;
    private Button confirmButton;

    public SelectCourseLevelDialog(MemberInfo studentInfo, ArrayList<CourseLevel2> levelList,
                                   CourseLevel2 selectedLevel, Activity activity, int classCount) {
        super(activity);
        this.activity = activity;
        // Inflates into this frame, then sets the id that findDialog searches for and starts the
        // view GONE so that attach will add it.
        LayoutInflater.from(activity).inflate(R.layout.view_select_course_level_dlg, this);
        setId(R.id.view_select_course_level_dlg);
        setVisibility(GONE);
        // MATCH_PARENT in both directions makes the overlay cover the whole container, so
        // onTouchEvent receives taps around the card.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.student = studentInfo;
        this.levels = levelList;
        this.selectedLevel = selectedLevel;
        this.classCount = classCount;
        rootContainer = findRootView(activity);
        dialogFrame = findViewById(R.id.alertDlgFrame);
        avatarView = findViewById(R.id.img_avatar);
        nameView = findViewById(R.id.text_name);
        ageView = findViewById(R.id.text_age);
        levelView = findViewById(R.id.text_level);
        confirmButton = findViewById(R.id.btn_confirm);
        AppInstances.getImageLoader().loadImage(studentInfo.getAvatarUrl(), avatarView, R.mipmap.default_avatar);
        nameView.setText(studentInfo.getDisplayName());
        nameView.setTextColor(ResourceUtils.getColor(activity, R.color.text_color_clickable));
        // The birthday is multiplied by 1000 before getAge. An age of 1 or less, for example 0, is
        // shown as 1.
        int age = Order.getAge(studentInfo.getBirthday() * 1000L);
        ageView.setText(this.activity.getString(R.string.age, age <= 1 ? 1 : age));
        // With no preselected level, the text falls back to a fixed prompt.
        if (this.selectedLevel != null) {
            levelView.setText(this.selectedLevel.getName());
        } else {
            levelView.setText("Select level");
        }
        // mutate gives this view its own drawable state, so the tint below does not change other
        // users of the same resource.
        Drawable imvArrow = getResources().getDrawable(R.mipmap.change_page).mutate();
        // OR-ing with 0xff000000 forces full alpha, so a color resolved as 0x00ffc000 becomes
        // 0xffffc000 and the arrow is never transparent.
        imvArrow = DrawableUtils.tint(imvArrow, 0xff000000 | activity.getResources().getColor(R.color.main_yellow));
        levelView.setCompoundDrawablesWithIntrinsicBounds(null, null, imvArrow, null);
        nameView.setOnClickListener(this);
        levelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Looks for a live instance by its view id inside the root activity's rootView, and returns
     * null when that container is missing.
     */
    private static SelectCourseLevelDialog findDialog(Activity activity) {
        View rootView = findRootView(CoursewareLoader.getRootActivity(activity));
        if (null == rootView) {
            return null;
        }
        return (SelectCourseLevelDialog) rootView.findViewById(R.id.view_select_course_level_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return activity.findViewById(R.id.rootView);
    }

    /**
     * Returns null without showing anything when CoursewareLoader finds no root view. The card is
     * always built against the root activity, not the activity passed in.
     */
    public static SelectCourseLevelDialog showCourseLevelDialog(MemberInfo studentInfo, ArrayList<CourseLevel2> levels,
                                                                CourseLevel2 selectedLevel, final Activity activity, int classCount) {
        final Activity rootActivity = CoursewareLoader.getRootActivity(activity);
        if (CoursewareLoader.getRootView(rootActivity) == null) {
            Logger.error("getRootView failed: " + rootActivity.getLocalClassName());
            return null;
        }

        // Any old instance is dismissed first, so repeated calls replace the overlay instead of
        // stacking new ones.
        SelectCourseLevelDialog dialog = findDialog(rootActivity);
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new SelectCourseLevelDialog(studentInfo, levels, selectedLevel, rootActivity, classCount);
        dialog.attach();
        return dialog;
    }

    /**
     * Acts only while VISIBLE, so calling it twice, or on a card that was never attached, does
     * nothing.
     */
    public void dismiss() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            j.a.a.c.b().p(this);
            rootContainer.removeView(this);
        }
    }

    /**
     * The GONE check prevents a second addView of a view that already has a parent.
     */
    public void attach() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            rootContainer.addView(this);
        }
    }

    /**
     * Every branch closes the card. The name branch first opens the student's page. The level
     * branch first starts level selection with the current choice, the full level list and
     * classCount.
     */
    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        final int id = v.getId();
        if (R.id.text_name == id) {
            CourseNavigator.open(getContext(), student);
            dismiss();
        } else if (R.id.text_level == id) {
            OfficialCourseLevelSelectActivity.start(activity, selectedLevel, levels, classCount);
            dismiss();
        } else if (R.id.btn_confirm == id) {
            dismiss();
        }
    }

    /**
     * Returning true for every event consumes all touches on the full-screen overlay, so nothing
     * underneath reacts. Only an ACTION_DOWN whose raw position falls outside the card's visible
     * rect closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();

            dialogFrame.getGlobalVisibleRect(rect);

            // a touch outside the dialog frame closes the dialog
            if (!rect.contains(x, y)) {
                dismiss();
            }
        }

        return true;
    }

    /**
     * Colors the inner alertDlgRoot view instead of this frame, so a caller setting the backdrop
     * color changes the layout's own root.
     */
    @Override
    public void setBackgroundColor(int color) {
        View frame = findViewById(R.id.alertDlgRoot);
        frame.setBackgroundColor(color);
    }
}
