/*
 * Shows the lesson list of a course as a full-screen overlay inside the activity's IdRes.rootView
 * group. show reuses an attached instance by switching its course id and otherwise builds a new
 * one. display refreshes the CourseClassList, whose update listener resizes the frame to the
 * number of lessons. Closing through the close icon, a touch outside the frame or dismissCurrent
 * removes the view and reports onAlertDlgClicked(false).
 */
package cn.obvalia.talk.module.course.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.course.detail.multiple.ordinary.CourseClassAdapter;
import cn.obvalia.talk.module.course.model.lesson.CourseClassList;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Logger;

import lib.base.ui.ActivityUtil;
import lib.talk.core.IdRes;
import lib.talk.core.LayoutRes;

import org.jetbrains.annotations.Nullable;

public class CourseClassDetailDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup container;
    private View frame;
    private ListView listView;
    private CourseClassList courseClassList;
    private CourseClassAdapter adapter;
    /**
     * May be null; a reused instance keeps the listener it was created with.
     */
    private ClickCallback listener;

    public interface ClickCallback {
        void onAlertDlgClicked(boolean clickConfirm);
    }

    /**
     * Private; instances come only from show.
     */
    private CourseClassDetailDialog(Activity activity, long courseId, ClickCallback listener) {
        super(activity);

        LayoutInflater.from(activity).inflate(LayoutRes.view_course_class_dialog, this);
        setId(IdRes.view_course_class_dialog);
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        container = getRootView(activity);
        frame = findViewById(IdRes.alertDlgFrame);
        listView = (ListView) findViewById(IdRes.lvLesson);

        findViewById(IdRes.imvClose).setOnClickListener(this);

        courseClassList = new CourseClassList(courseId);
        // The same list object feeds the adapter and the resize listener below.
        adapter = new CourseClassAdapter(activity, courseClassList);
        listView.setAdapter(adapter);
        // limit the frame height once the list holds more than five lessons
        courseClassList.registerOnListUpdateListener(() -> {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) frame.getLayoutParams();
            if (layoutParams == null) {
                // Used only when the frame has no layout params yet; the width is 260 dp.
                layoutParams = new FrameLayout.LayoutParams(AndroidVersion.dpToPx(260, activity),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Example: six lessons give a fixed 290 dp frame, while five or fewer let it wrap its
            // content.
            if (courseClassList.itemCount() <= 5) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = AndroidVersion.dpToPx(290, activity);
            }
            frame.setLayoutParams(layoutParams);
        });
        this.listener = listener;
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        // Returns null; the view attaches itself to the IdRes.rootView group in display instead.
        return null;
    }

    @Override
    public void getViews() {

    }

    /**
     * Looks up an attached instance by view id; returns null if the activity has no IdRes.rootView
     * group.
     */
    private static CourseClassDetailDialog findDialog(Activity activity) {
        ViewGroup rootView = getRootView(ActivityUtil.resolveActivity(activity));
        if (null == rootView) {
            return null;
        }

        return (CourseClassDetailDialog) rootView.findViewById(IdRes.view_course_class_dialog);
    }

    private void setCourseId(long courseId) {
        courseClassList.setCourseId(courseId);
    }

    private static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(IdRes.rootView);
    }

    /**
     * Returns true only when a showing dialog was closed, after telling its listener
     * onAlertDlgClicked(false).
     */
    public static boolean dismissCurrent(Activity activity) {
        CourseClassDetailDialog dialog = findDialog(ActivityUtil.resolveActivity(activity));
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            if (null != dialog.listener) {
                dialog.listener.onAlertDlgClicked(false);
            }
            return true;
        }

        return false;
    }

    public static CourseClassDetailDialog show(Activity activity,
                                               long courseId,
                                               ClickCallback listener) {
        Activity topActivity = ActivityUtil.resolveActivity(activity);
        View rootView = ActivityUtil.findRootView(topActivity);
        // Logs and returns null when ActivityUtil.findRootView finds no root view.
        if (null == rootView) {
            Logger.log("getRootView failed: " + topActivity.getLocalClassName());
            return null;
        }
        CourseClassDetailDialog dialog = findDialog(topActivity);
        if (null != dialog) {
            // An attached dialog is kept and only given the new course id; the passed listener is
            // not used in that case.
            dialog.setCourseId(courseId);
            return dialog;
        }

        dialog = new CourseClassDetailDialog(topActivity, courseId, listener);
        dialog.display();
        return dialog;
    }

    public void dismiss() {
        // Acts only while visible, so a repeated call does nothing.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            container.removeView(this);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Loads the lessons each time the view goes from GONE to visible, before adding it to the
     * container.
     */
    public void display() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            courseClassList.refresh();
            container.addView(this);
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();
        // Any clicked view dismisses the dialog. Only the close icon and the confirm button
        // produce a callback, with false and true respectively.
        dismiss();
        if (null != listener) {
            if (IdRes.imvClose == id) {
                listener.onAlertDlgClicked(false);
            } else if (IdRes.btnConfirm == id) {
                listener.onAlertDlgClicked(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame = new Rect();
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            this.frame.getGlobalVisibleRect(frame);
            // a touch outside the dialog frame closes the dialog
            if (!frame.contains(eventX, eventY)) {
                dismiss();
                if (null != listener) {
                    listener.onAlertDlgClicked(false);
                }
            }
        }

        // Returning true consumes every touch, keeping it from the views under the overlay.
        return true;
    }

    @Override
    public void setBackgroundColor(int resColor) {
        // Colours the layout root rather than this wrapper.
        findViewById(IdRes.alertDlgRoot).setBackgroundColor(resColor);
    }
}
