/*
 * Lists one owner's purchased lessons, loaded through a LessonList built for ownerId. When the
 * owner is the signed-in account, the list uses PurchasedLessonAdapter with a click listener; for
 * anyone else it uses a plain LessonAdapter. After a teacher is picked in an activity started with
 * request code 1000, onActivityResult orders the course for the lesson held in the lesson field.
 * It then opens the reservation flow with the chosen teacher.
 */
package cn.obvalia.talk.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.course.BuyInfo;
import cn.obvalia.talk.model.course.CourseChannel;
import cn.obvalia.talk.model.course.CourseLevel;
import cn.obvalia.talk.model.course.list.LessonList;
import cn.obvalia.talk.model.profile.ServicerProfile;
import cn.obvalia.talk.ui.course.adapter.LessonAdapter;
import cn.obvalia.talk.ui.course.adapter.PurchasedLessonAdapter;
import cn.obvalia.talk.ui.utils.order.CourseOrderHelper;
import cn.obvalia.talk.ui.utils.order.ReserveLauncher;

public class UnfinishedLessonsActivity extends cn.obvalia.talk.ui.base.BaseActivity {

    private LessonList purchasedLessons;
    QueryListView lessonsListView;
    /**
     * Assigned outside the methods of this class; while it is null, onActivityResult ignores any
     * returned teacher.
     */
    BuyInfo lesson;
    private long ownerId;

    public static void start(Context context, long ownerId) {
        Intent intent = new Intent(context, UnfinishedLessonsActivity.class);
        intent.putExtra("owner", ownerId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_unfinished_lessons;
    }

    @Override
    protected void getViews() {
        lessonsListView = (QueryListView)findViewById(R.id.qvReserve);
    }

    @Override
    protected boolean initData() {
        // A missing owner extra becomes 0.
        ownerId = getIntent().getLongExtra("owner", 0);
        purchasedLessons = new LessonList(ownerId, 1);
        return true;
    }

    @Override
    protected void initViews() {
        // Only the signed-in account's own lessons get PurchasedLessonClickListener; other owners'
        // lessons are shown through LessonAdapter with no click listener passed here.
        if (ownerId == AppInstance.getAccount().getId()) {
            PurchasedLessonAdapter lessonAdapter = new PurchasedLessonAdapter(this, CourseChannel.kPurchased, purchasedLessons,
                    new PurchasedLessonClickListener(this));
            lessonAdapter.setEventInfo("my_course_buy", "点击课程");
            lessonsListView.init(purchasedLessons, lessonAdapter);
        } else {
            LessonAdapter lessonAdapter = new LessonAdapter(this, purchasedLessons, true, CourseChannel.kUnKnown);
            lessonAdapter.setEventInfo("my_course_buy", "点击课程");
            lessonsListView.init(purchasedLessons, lessonAdapter);
        }
        lessonsListView.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1000 is handled; other request codes and
        // cancelled results are dropped.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (data != null && lesson != null) {
                ServicerProfile servicerProfile = (ServicerProfile) data.getSerializableExtra("selected_teacher");
                if (lesson != null) {
                    // The order is placed first, then ReserveLauncher opens with the same teacher
                    // and lesson; a null selected_teacher extra is passed through to both calls.
                    CourseOrderHelper.orderCourse(lesson.getCourseId(), lesson.getOwnerId(), lesson.getPrice(),
                            lesson.getCount(), new CourseLevel(lesson.getLevel()), servicerProfile,
                            new BookLessonCallback(this));
                    ReserveLauncher.launch(this, servicerProfile, 3, lesson);
                }
            }
        }
    }

}
