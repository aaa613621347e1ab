/*
 * Shows the courses in one course group under a cover-image header, with an optional button that
 * opens a chat with customer service. The group comes in as the "course_group" serializable extra:
 * open2 passes an existing object and open builds one from a uri string. CourseGroupQuery feeds
 * CourseCategoryAdapter. Each finished query calls onQueryFinished, which swaps in the query's
 * group and refreshes the title, cover and service button. That listener is registered in
 * registerListeners and removed in onDestroy.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.view.adapter.CourseCategoryAdapter;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.CourseGroup;
import cn.obvalia.talk.module.course.model.list.CourseGroupQuery;
import cn.obvalia.talk.module.message.chat.ChatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.utils.AndroidVersion;

import core.base.query.list.BaseList;
import core.app.talk.R;
import core.app.talk.util.stat.EventTracker;

import lib.common.route.RouteManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类课程
 */
@Route(path = "/talk/course/lesson_group_detail_activity")
public class LessonGroupDetailActivity extends BaseActivity implements
    BaseList.OnQueryFinishedListener {

  private CourseGroup courseGroup;
  private CourseGroupQuery courseQuery;
  private QueryListView listView;
  private CourseCategoryAdapter courseAdapter;
  private ImageView connectServiceView;
  private ImageView coverView;

  /**
   * Logs the group name as the event label before launching with the given group.
   */
  public static void open2(Context context, CourseGroup courseGroup) {
    EventTracker.onEvent(context, "lesson_group", courseGroup
        .getName());
    Intent intent = new Intent(context, LessonGroupDetailActivity.class);
    intent.putExtra("course_group", courseGroup);
    context.startActivity(intent);
  }

  public static void open(Context context, String uri) {
    // The group is built from the uri, and the event label is whatever name that constructor
    // produces.
    CourseGroup courseGroup = new CourseGroup(uri);
    EventTracker.onEvent(context, "lesson_group", courseGroup
            .getName());
    Intent intent = new Intent(context, LessonGroupDetailActivity.class);
    intent.putExtra("course_group", courseGroup);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_lesson_list;
  }

  @Override
  protected void getViews() {
    listView = (QueryListView) findViewById(R.id.qvCourse);
    connectServiceView = (ImageView) findViewById(R.id.imvConnectService);
  }

  @Override
  protected boolean initData() {
    // Only the serializable extra lets the screen go on; without it initData returns false.
    courseGroup = (CourseGroup) getIntent().getSerializableExtra("course_group");
    if (courseGroup == null) {
      String courseGroupStr = getIntent().getStringExtra("course_group_string");
      if (courseGroupStr != null) {
        try {
          this.courseGroup = new CourseGroup();
          JSONObject json = new JSONObject(courseGroupStr);
          this.courseGroup.parse(json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return false;
    }
    // The query is built from the group passed in; onQueryFinished later replaces courseGroup with
    // the query's copy.
    courseQuery = new CourseGroupQuery(courseGroup);
    return true;
  }


  @Override
  protected void initViews() {
    getMNavBar().setRightText(getString(R.string.spec_detail_more));
    getMNavBar().setLeftText(courseGroup.getName());

    courseAdapter = new CourseCategoryAdapter(this, courseQuery, CourseChannel.kSpec);
    // Adds the header before bind; on older Android versions ListView accepts header views only
    // before an adapter is set.
    ListView view = (ListView) listView.getRefreshableView();
    view.addHeaderView(createHeaderView());
    listView.setLoadMoreOnLastItemVisible(true);
    listView.bind(courseQuery, courseAdapter);
    courseQuery.refresh();
  }

  private View createHeaderView() {
    FrameLayout layout = new FrameLayout(this);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
    layout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

    ImageView imageView = new ImageView(this);
    // A fixed 153 dp height holds the space until the image loads.
    imageView.setLayoutParams(new FrameLayout.LayoutParams(-1,
        AndroidVersion.dpToPx(153.0f, this)));
    // Once loaded, the image is resized to the screen width with its aspect ratio kept: a 750x300
    // bitmap on a 1080 px screen gets 300*1080/750 = 432 px. The isDestroy check stops a late
    // callback from touching views of a finished activity.
    AppInstances.getImageLoader().loadImage(courseGroup.getCover(), imageView, (success, bitmap, uri) -> {
      if (isDestroy()){
        return;
      }
      if (success && bitmap != null) {
        int width = AndroidVersion.getScreenWidth(this);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, bitmap.getHeight() * width / bitmap.getWidth()));
      }
    });
    // Tapping the cover follows the group's route only when it is non-empty.
    imageView.setOnClickListener(v -> {
      if (!TextUtils.isEmpty(courseGroup.getRoute())) {
        RouteManager.getInstance().route(LessonGroupDetailActivity.this, courseGroup.getRoute());
      }
    });
    layout.addView(imageView);
    // Kept so onQueryFinished can reload the cover after the server returns the group.
    coverView = imageView;
    return layout;
  }

  @Override
  public void onQueryFinished(boolean success, boolean isEmpty,
                          String msg) {
    // On success the group from the server replaces the one from the intent, so its name and cover
    // are shown.
    if (success) {
      courseGroup = courseQuery.getCourseGroup();
      // The service button shows only when the query returned a service user, and a failed query
      // always hides it.
      if (courseQuery.getServiceUser() != null) {
        connectServiceView.setVisibility(View.VISIBLE);
      } else {
        connectServiceView.setVisibility(View.GONE);
      }
      getMNavBar().setLeftText(courseGroup.getName());
      if (coverView != null) {
        AppInstances.getImageLoader().loadImage(courseGroup.getCover(), coverView, (ok, bitmap, uri) -> {
          if (isDestroy()){
            return;
          }
          if (ok && bitmap != null) {
            int width = AndroidVersion.getScreenWidth(this);
            coverView.setLayoutParams(new FrameLayout.LayoutParams(width, bitmap.getHeight() * width / bitmap.getWidth()));
          }
        });
      }
    } else {
      connectServiceView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (courseQuery != null) {
      courseQuery.unregisterOnQueryFinishedListener(this);
    }
  }

  @Override
  protected void onNavBarRightViewClick() {
    LessonGroupAllActivity.open(this);
  }

  @Override
  protected void registerListeners() {
    // Registered here and removed in onDestroy. courseQuery exists only once initData has
    // succeeded.
    courseQuery.registerOnQueryFinishListener(this);
    connectServiceView.setOnClickListener(v -> {
      // Reads the service user at click time, so it uses the one from the latest query.
      ChatActivity.startWithUser(LessonGroupDetailActivity.this, courseQuery.getServiceUser());
    });
  }
}
