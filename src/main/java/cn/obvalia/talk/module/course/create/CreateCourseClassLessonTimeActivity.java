/*
 * Lets the user give each lesson of a class a start time and rename the class, then hands the
 * lesson list back to the calling screen. start() fills the intent and either passes the given
 * lessons or first loads them for the class. initData() reads the extras, and initViews() binds
 * the title and a LessonTimeAdapter. A time change runs from showTimePicker through
 * LessonTimePickCallback to LessonTimeUpdateCallback, which read lessons, courseId, lessonDuration
 * and adapter on this activity. Back returns the list at any time, while the nav-bar right button
 * returns it only once every lesson has a start time.
 */
package cn.obvalia.talk.module.course.create;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.SDInputAlertDlg;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.api.CourseApi;
import cn.obvalia.talk.module.course.model.list.CourseClassList;

import com.github.jjobes.slidedatetimepicker.i_2;
import com.obvalia.utils.toast.ToastUtil;

import app.base.data.list.query.OnQueryFinishListener;
import app.talk.main.ColorRes2;
import app.talk.main.IdRes;
import app.talk.main.LayoutRes;
import app.talk.main.StringRes;
import app.talk.main.service.course.model.Order;

import java.util.ArrayList;
import java.util.Date;

public class CreateCourseClassLessonTimeActivity extends BaseActivity implements
        LessonTimeAdapter.Callback {

    private TextView titleView;
    private ListView lessonListView;
    /**
     * Package-private so LessonTimePickCallback can send it with each lesson time update.
     */
    long courseId;
    private long classId;
    //课程时长
    int lessonDuration;
    /**
     * Package-private so LessonTimeUpdateCallback can write a confirmed time into the row; it is
     * set in initViews.
     */
    LessonTimeAdapter adapter;

    /**
     * A start time of 0 marks a lesson with no time yet, so one zero makes this false, and an
     * empty list gives true.
     */
    private boolean hasAllLessonTimes() {
        for (Order order : lessons) {
            if (order.getStartTime() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * With a null orders list the screen opens only after the query finishes with its first
     * argument true and at least one item; otherwise the loading dialog is dismissed and nothing
     * opens, with no message shown.
     */
    public static void start(final Activity activity, final long courseId, final long classId,
                             final String className,
                             final int lessonDurationInSecond,
                             ArrayList<Order> orders,
                             final int requestCode) {
        final Intent intent = new Intent(activity, CreateCourseClassLessonTimeActivity.class);
        intent.putExtra("class_name", className);
        intent.putExtra("course_id", courseId);
        intent.putExtra("class_id", classId);
        intent.putExtra("lesson_duration", lessonDurationInSecond);
        if (orders == null) {
            // no lessons given: load them for the class before opening the screen
            final CourseClassList classList = new CourseClassList(classId);
            // Only this one refresh is issued, and hasMore is never read, so at most what one page
            // of this limit returns reaches the screen.
            classList.setLimit(50);
            LoadingDialogUtil.show(activity);
            classList.registerOnQueryFinishListener(new OnQueryFinishListener() {
                @Override
                public void onQueryFinished(boolean b, boolean hasMore, String msg) {
                    LoadingDialogUtil.dismiss(activity);
                    if (b && classList.itemCount() > 0) {
                        // The items are copied into an ArrayList so the intent extra matches the
                        // ArrayList that initData casts from getSerializableExtra.
                        ArrayList<Order> list = new ArrayList<>();
                        for (int i = 0; i < classList.itemCount(); i++) {
                            Order order = classList.itemAt(i);
                            list.add(order);
                        }
                        intent.putExtra("lessons", list);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
            // The listener is registered before refresh() so the finished query is not missed.
            classList.refresh();
        } else {
            intent.putExtra("lessons", orders);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void showTimePicker(int index, long time) {
        i_2.b builder = new i_2.b(getSupportFragmentManager());
        builder.e(new LessonTimePickCallback(this, index));
        // time is in seconds
        builder.c(new Date(time * 1000));
        builder.g(new Date());
        builder.d(false);
        builder.i(true);
        builder.b(getResources().getColor(ColorRes2.main_green));
        i_2 timePicker = builder.a();
        timePicker.q();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.activity_create_course_class_lesson_time;
    }

    @Override
    protected void getViews() {
        titleView = (TextView) findViewById(IdRes.tvTitle);
        lessonListView = (ListView) findViewById(IdRes.lvLessons);
    }

    ArrayList<Order> lessons;

    @Override
    protected boolean initData() {
        // The same list object goes to the adapter and is returned in the result extras.
        lessons = (ArrayList<Order>) getIntent().getSerializableExtra("lessons");
        // Returns false before the other extras are read when no lessons came in, so the duration
        // and ids stay unset.
        if (lessons == null || lessons.isEmpty()) {
            return false;
        }
        // Missing extras fall back to 0.
        lessonDuration = getIntent().getIntExtra("lesson_duration", 0);
        courseId = getIntent().getLongExtra("course_id", 0);
        classId = getIntent().getLongExtra("class_id", 0);
        return true;
    }

    @Override
    protected void initViews() {
        final String className = getIntent().getStringExtra("class_name");
        titleView.setText(className);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.trackClick(v);
                SDInputAlertDlg.showDlg(getString(StringRes.course_create_class_add_class_hint),
                        className, CreateCourseClassLessonTimeActivity.this,
                        new SDInputAlertDlg.OnInputListener() {
                            @Override
                            public void onInput(boolean isOkButton,
                                                final String className) {
                                // A cancelled dialog or an empty name does nothing, and the title
                                // changes only after the server confirms the new name.
                                if (!isOkButton) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(className)) {
                                    CourseApi.updateClassName(classId, className, new CourseApi.ClassNameCallback() {
                                        @Override
                                        public void onSuccess() {
                                            titleView.setText(className);
                                        }

                                        @Override
                                        public void onFailure(String errMsg) {
                                            ToastUtil.showText(errMsg);
                                        }
                                    });
                                }
                            }
                        }).setSingleLine(true);
            }
        });
        // This activity is passed as the adapter's Callback, whose showTimePicker is implemented
        // above.
        adapter = new LessonTimeAdapter(this, lessons, this);
        lessonListView.setAdapter(adapter);
    }


    @Override
    protected void registerListeners() {
    }

    @Override
    public void onBackPressed() {
        // Unlike the nav-bar button, back returns RESULT_OK with the list even when some lessons
        // still have a start time of 0.
        if (lessons != null) {
            Intent intent = new Intent();
            intent.putExtra("result_lesson", lessons);
            intent.putExtra("result_class_id", classId);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed and consumed, so the result is always set
        // before the screen closes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNavBarRightViewClick() {
        // The list is returned and the screen closed only when no lesson has a start time of 0;
        // otherwise a prompt is shown and the screen stays open.
        if (hasAllLessonTimes()) {
            Intent intent = new Intent();
            intent.putExtra("result_lesson", lessons);
            intent.putExtra("result_class_id", classId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showTextRes(StringRes.course_create_class_add_schedule_prompt);
        }
    }
}
