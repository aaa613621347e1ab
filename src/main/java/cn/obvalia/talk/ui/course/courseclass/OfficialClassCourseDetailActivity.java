/*
 * Shows the detail screen of a class-based course: it requests the course detail from the server,
 * parses it into the Course, the current CourseClass and its teachers, the courseware list and the
 * playback record, and then fills each section of the screen from that state. loadData is the hub:
 * on success it calls parseCourse and then the refresh methods in a fixed order, and a successful
 * purchase calls loadData again to redraw everything. The fields course, courseClass,
 * selectedPackage and hasPurchased are shared by every refresh method and click handler, and
 * together with isCourseLocked they decide whether the user sees package choices and a buy button
 * or an enter-classroom button. A newly picked class comes back through onActivityResult, and a
 * finished recharge re-triggers the buy button.
 */
package cn.obvalia.talk.ui.course.courseclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.Event;
import cn.cydevex.data.list.BaseList;
import cn.cydevex.task.Task;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.cydevex.ui.widget.ActivityLockHelper;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.Account;
import cn.obvalia.talk.model.CoursePackage;
import cn.obvalia.talk.model.Env;
import cn.obvalia.talk.model.profile.FlagInfo;
import cn.obvalia.talk.model.profile.UserInfo;
import cn.obvalia.talk.model.course.BuyInfo;
import cn.obvalia.talk.model.course.Category;
import cn.obvalia.talk.model.course.Channel;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.course.CourseClass;
import cn.obvalia.talk.model.course.CourseType;
import cn.obvalia.talk.model.course.RecordInfo;
import cn.obvalia.talk.model.course.ClassPurchaseParams;
import cn.obvalia.talk.model.course.courseware.CoursewareInfo;
import cn.obvalia.talk.model.course.student.StudentListData;
import cn.obvalia.talk.model.course.category.CategoryManager;
import cn.obvalia.talk.model.picture.CoursePicture;
import cn.obvalia.talk.model.rating.RatingList;
import cn.obvalia.talk.model.rating.Teacher;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.course.BaseCoursePackageAdapter;
import cn.obvalia.talk.ui.course.CourseEventType;
import cn.obvalia.talk.ui.course.CoursePhotoActivity;
import cn.obvalia.talk.ui.course.CourseStudentActivity;
import cn.obvalia.talk.ui.course.PackageAdapter;
import cn.obvalia.talk.ui.course.StudentAdapter;
import cn.obvalia.talk.ui.course.courseclass.classroom.ClassRoomActivity;
import cn.obvalia.talk.ui.course.ordinary.CourseLaunchParams;
import cn.obvalia.talk.ui.pay.RechargeActivity;
import cn.obvalia.talk.ui.rating.RatingAdapter;
import cn.obvalia.talk.ui.rating.RatingDetailForLessonActivity;
import cn.obvalia.talk.ui.utils.ShareCallbackHolder;
import cn.obvalia.talk.ui.utils.Analytics;
import cn.obvalia.talk.ui.utils.ShareHelper;
import cn.obvalia.talk.ui.utils.TeacherProfileLauncher;
import cn.obvalia.talk.ui.utils.appointment.AppointmentHelper;
import cn.obvalia.talk.ui.utils.picture.ShowBigPictureActivity;
import cn.obvalia.talk.ui.utils.share.CourseShareHelper;
import cn.obvalia.talk.ui.widget.CopyableTextView;
import cn.obvalia.talk.ui.widget.InfiniteLoopViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the fixed views wired in registerListeners; onClick tells them
 * apart by view id, while dynamic views such as thumbnails and teacher avatars get their own
 * anonymous listeners.
 */
public class OfficialClassCourseDetailActivity extends BaseActivity implements
    View.OnClickListener {
  //course info
  private Course course;
  /**
   * Set to true in loadData when the account is a servicer and a class was parsed; together with
   * isCourseLocked it switches the screen into its bought state, which hides package choices and
   * locks class selection.
   */
  private boolean hasPurchased = false;

  //navbar
  private ShareHelper shareHelper;

  //class
  private CourseClass courseClass;

  /**
   * Playback record parsed from ext.recordinfo; its courseware id decides which courseware is
   * preselected when the picture section is tapped.
   */
  private RecordInfo recordInfo;
  /**
   * Null when the response has no courseware entries rather than an empty list, so onClick's null
   * check also covers the empty case.
   */
  private ArrayList<CoursewareInfo> coursewares;

  /**
   * The package whose price and duration are shown and which is sent with a purchase; loadData
   * matches it to the class's package id, refreshPackages falls back to the first package, and the
   * package list listener replaces it.
   */
  private CoursePackage selectedPackage;

  /**
   * Kept apart from course.getId() and stays 0 when the intent carries no course_id extra.
   */
  private long courseId = 0L;
  /**
   * Read from the intent in initData, falling back to kUnKnown, and forwarded to every server call
   * and teacher profile launch.
   */
  private Channel channel;

  //订课button
  private View callStatusLayout;
  private TextView promptText;
  private TextView callStatusText;

  //photo
  private View pictureLayout;
  private TextView pictureTitle;
  private TextView pictureCount;
  private LinearLayout picturesLayout;

  //students
  private View dividerThird;
  private View studentsLayout;
  private GridView studentsGrid;
  private TextView studentCount;
  /**
   * Created on the first refreshStudents call and reused afterwards, so a reload only refreshes
   * the list instead of replacing the grid adapter.
   */
  private StudentListData studentData;

  //评价
  private View scoreLayout;
  private TextView reviewsScore;
  private TextView detailText;
  private TextView allCommentText;
  private LinearLayout ratingListLayout;
  private LinearLayout allCommentLayout;
  /**
   * Rebuilt together with ratingAdapter on each refreshRating call that finds ratings.
   */
  private RatingList ratingList;
  private RatingAdapter ratingAdapter;

  //课程包
  private InfiniteLoopViewPager bannerPager;
  private TextView pagePositionText;
  private TextView courseNameText;
  private ListView coursePackageList;
  private FrameLayout signLayout;
  private TextView signText;
  private CopyableTextView signLongText;
  private TextView moreButton;
  /**
   * True while showSignText has both description views visible so the pre-draw listener can
   * measure them; cleared once the user expands the text.
   */
  private boolean signExpanded;
  /**
   * Result of the last pre-draw measurement; taps on the short description expand it only when
   * this is true.
   */
  private boolean canExpandSign;

  //班级信息
  private TextView selectClassText;
  private TextView changeClassText;
  private View classInfoLayout;
  private TextView classTime;
  private TextView classCount;
  private TextView classStartTime;
  private TextView classStudentCount;
  private View teacherDivider;
  private View teacherLeftLayout;
  private ImageView leftAvatar;
  private ImageView leftFlagImage;
  private TextView leftName;
  private TextView leftScore;
  private View teacherRightLayout;
  private ImageView rightAvatar;
  private ImageView rightFlagImage;
  private TextView rightName;
  private TextView rightScore;
  private View priceLayout;
  private TextView priceText;
  private TextView originalPriceText;
  private TextView durationText;

  /**
   * courseId is passed in the intent and read into a field in initData. It is later passed to
   * buyCourse and collectCourse.
   */
  public static void launch(Context context, Course course, CourseLaunchParams launchParams) {
    Intent intent = new Intent(context, OfficialClassCourseDetailActivity.class);
    intent.putExtra("course_id", launchParams.courseId);
    intent.putExtra("Course", course);
    intent.putExtra("has_purchased", launchParams.hasPurchased);
    // The channel travels as its int value and is turned back into a Channel by Channel.fromValue
    // in initData.
    intent.putExtra("channel", launchParams.channel.value());
    context.startActivity(intent);
  }

  /**
   * 解析详情course数据
   *
   * @param course 数据源
   * @param jsonObject 数据Json
   * @return 解析结果
   */
  private Course parseCourse(Course course, JSONObject jsonObject) {
    // In the response, ent holds the course's own fields and ext holds the related users, scores,
    // playback record, courseware and class data.
    JSONObject entObj = jsonObject.optJSONObject("ent");
    JSONObject extObj = jsonObject.optJSONObject("ext");
    course.parseInfo(entObj.optJSONObject("info"));
    JSONArray userInfos = extObj.optJSONArray("users");
    // The first entry of ext.users is taken as the course owner.
    course.setOwner(new UserInfo().parse(userInfos.optJSONObject(0)));
    // Registers the parsed category with the shared CategoryManager as a side effect of parsing.
    CategoryManager.instance().add(new Category().parse(entObj.optJSONObject("category")));
    course.setBuyInfo(new BuyInfo().parse(entObj.optJSONObject("buyinfo")));
    course.parseScore(entObj.optJSONObject("score"));
    course.setPrice(new Course.CoursePrice(entObj.optInt("price")));
    course.setCollected(entObj.optBoolean("collect", false));
    course.setTeacherCount(entObj.optInt("teachercount"));
    recordInfo = new RecordInfo().parse(extObj.optJSONObject("recordinfo"));
    parseCoursewares(extObj.optJSONArray("coursewareinfos"));
    // Class info is optional; when ext has no classinfo key courseClass keeps whatever it held
    // before this call, and a parsed class with id 0 is treated as no class, so the screen shows
    // the select-class prompt.
    if (extObj.has("classinfo")) {
      courseClass = new CourseClass().parse(extObj.optJSONObject("classinfo"));
      if (courseClass.getId() == 0) {
        courseClass = null;
      } else {
        // Teachers are looked up in the same response so their order follows the class's teacher
        // id list.
        courseClass.setTeachers(parseRatings(courseClass.getTeacherIds(), jsonObject));
      }
    }

    // Every user in ext.users, the owner included, is added to the shared user cache.
    for (int i = 0; i < userInfos.length(); i++) {
      Env.getUserCache().add(new UserInfo().parse(userInfos.optJSONObject(i)));
    }
    return course;
  }

  /**
   * 解析上课老师及其评分数据
   *
   * @param teacherIds 老师排序数据
   * @param jsonObject 数据Json
   * @return 解析结果
   */
  private ArrayList<Teacher> parseRatings(ArrayList<Long> teacherIds, JSONObject jsonObject) {
    // Builds a Teacher for each entry of ext.users, attaches the matching ext.userscore entry by
    // uid, then returns only those whose id appears in teacherIds, in that order.
    ArrayList<Teacher> teachers = new ArrayList<>();
    //解析user对象
    JSONObject extObj = jsonObject.optJSONObject("ext");
    JSONArray userScores = extObj.optJSONArray("userscore");
    JSONArray userInfos = extObj.optJSONArray("users");
    HashMap<Long, JSONObject> userScoreMap = new HashMap<>();
    HashMap<Long, Teacher> teacherMap = new HashMap<>();
    // Scores are indexed by uid so each user needs one map lookup; if a uid appears twice, the
    // later score entry wins.
    for (int i = 0; i < userScores.length(); i++) {
      JSONObject jsonRating = userScores.optJSONObject(i);
      userScoreMap.put(jsonRating.optLong("uid"), jsonRating);
    }
    for (int i = 0; i < userInfos.length(); i++) {
      UserInfo userInfo = new UserInfo().parse(userInfos.optJSONObject(i));
      Teacher teacher = new Teacher(userInfo);
      JSONObject scoreObj = userScoreMap.get(teacher.getId());
      // A user without a score entry keeps the Teacher's default score values.
      if (scoreObj != null) {
        teacher.parseScore(scoreObj);
        teacher.setScore((float) scoreObj.optDouble("score"));
      }
      teacherMap.put(teacher.getId(), teacher);
    }

    //按给定顺序取出老师
    for (Long teacherId : teacherIds) {
      Teacher teacher = teacherMap.get((long) teacherId);
      if (teacher != null) {
        teachers.add(teacher);
      }
    }

    return teachers;
  }

  /**
   * Wraps a 60dp square thumbnail in a LinearLayout with 1px padding over a colored background,
   * which shows as a thin border; every thumbnail after the first gets an 8dp left margin.
   */
  private void addPicture(final CoursePicture picture, final int position) {
    LinearLayout frameLayout = new LinearLayout(this);
    LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    frameLayout.setBackgroundResource(R.color.text_color_e5);
    frameLayout.setPadding(1, 1, 1, 1);
    if (position == 0) {
      parentLayoutParams.setMargins(0, 0, 0, 0);
    } else {
      parentLayoutParams.setMargins(LocaleUtil.dpToPx(8.0F, this), 0, 0, 0);
    }
    frameLayout.setLayoutParams(parentLayoutParams);

    final PictureView pictureView = new PictureView(this);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LocaleUtil.dpToPx(60.0F, this), LocaleUtil.dpToPx(60.0F, this));
    pictureView.setLayoutParams(layoutParams);
    pictureView.setData(picture.getThumbnail());
    // A tap opens the full-size viewer over all course pictures, not only the thumbnails shown,
    // starting at this thumbnail's position.
    pictureView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ArrayList<String> cs = new ArrayList<>();
        for (int i = 0; i < course.getPictures().size(); i++) {
          cs.add(course.getPictures().get(i).getOriginUrl());
        }
        ShowBigPictureActivity.open(OfficialClassCourseDetailActivity.this, cs, position);
      }
    });
    frameLayout.addView(pictureView);
    picturesLayout.addView(frameLayout);
  }

  /**
   * Makes both the short and the full description visible and sets signExpanded, so the pre-draw
   * listener in registerListeners can measure both and decide whether the view-all button is
   * needed.
   */
  private void showSignText(String sign) {
    signExpanded = true;
    signText.setVisibility(View.VISIBLE);
    signLongText.setVisibility(View.VISIBLE);
    signLongText.setText(sign);

    signText.setText(sign);
  }

  /**
   * Each JSON entry becomes one CoursewareInfo, kept in response order.
   */
  private void parseCoursewares(JSONArray jsonCoursewares) {
    if (jsonCoursewares == null || jsonCoursewares.length() == 0) {
      coursewares = null;
    } else {
      coursewares = new ArrayList<>();
      for (int i = 0; i < jsonCoursewares.length(); i++) {
        coursewares.add(new CoursewareInfo().parse(jsonCoursewares.optJSONObject(i)));
      }
    }
  }

  /**
   * Locks the screen and requests the detail, sending the class id when a class is known and 0
   * otherwise; the lock is released first in the callback on both success and failure.
   */
  private void loadData() {
    ActivityLockHelper.lock(this, true);

    AppointmentHelper.getCourseDetail(this, 0L, channel, course.getId(), courseClass == null ? 0L :
        courseClass.getClassId(), new Task.TaskFinishListener() {
      @Override
      public void onTaskFinish(Task task) {
        ActivityLockHelper.unlock(OfficialClassCourseDetailActivity.this);
        if (task.result.success) {
          promptText.setVisibility(View.GONE);
          // Parsing updates the same course object and may replace courseClass, recordInfo and
          // coursewares.
          course = parseCourse(course, task.result.data);
          // Preselects the package the class belongs to; if no package id matches, selectedPackage
          // keeps its value and refreshPackages falls back to the first package.
          if (courseClass != null) {
            for (CoursePackage selectedPackage : course.getPackages()) {
              if (selectedPackage.getId() == courseClass.getPackageId()) {
                OfficialClassCourseDetailActivity.this.selectedPackage = selectedPackage;
                break;
              }
            }
            // For a servicer account with a class, the screen is shown in its bought state.
            if (Account.isServicer()) {
              hasPurchased = true;
            }
          }
          // refreshPackages runs before refreshClassInfo and refreshActionButton because it can
          // still set selectedPackage.
          refreshPackages();
          refreshRating();
          showSignText(course.getDescription());
          refreshPictures();
          refreshStudents();
          refreshClassInfo();
          refreshActionButton();

          // The third divider depends on the visibility set by refreshRating and refreshStudents,
          // so this check must stay after both calls.
          if (scoreLayout.getVisibility() == View.VISIBLE || studentsLayout.getVisibility() == View.VISIBLE) {
            dividerThird.setVisibility(View.VISIBLE);
          } else {
            dividerThird.setVisibility(View.GONE);
          }

        } else {
          // Error code 2 replaces the page content with the server message in promptText and
          // removes the nav bar's right icon; any other error only shows a toast.
          if (task.result.errorCode == 2) {
            mNavBar.setRightImageResource(0);

            promptText.setVisibility(View.VISIBLE);
            promptText.setText(task.result.errorMessage());
          } else {
            promptText.setVisibility(View.GONE);
            ToastUtil.showText(task.result.errorMessage());
          }
        }
      }
    });
  }

  /**
   * Fills the share helper with the course, then attaches a listener that logs only successful
   * shares.
   */
  private void share() {
    Analytics.onEvent(this, "Mini_Class", "点击分享");
    CourseShareHelper.shareCourse(shareHelper, getString(R.string.my_course_share_course), course);

    shareHelper.setShareListener(new ShareCallbackHolder.ShareListener() {
      @Override
      public void onShareReturn(boolean success) {
        if (success) {
          Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "分享成功");
        }
      }
    });
  }

  /**
   * True only when buy info exists, is marked bought, has status 0 and a remaining lesson count
   * that is not zero; e.g. bought with status 0 and 3 lessons left is locked, while the same with
   * 0 left is not.
   */
  private boolean isCourseLocked() {
    return course.getBuyInfo() != null && course.getBuyInfo().isBought() && course.getBuyInfo().getStatus() == 0
        && course.getBuyInfo().getRemainLessons() != 0;
  }

  private void refreshPackages() {
    courseNameText.setText(course.getName());
    bannerPager.setAdapter(new PackageAdapter(this, course.getBannerPictures()));
    // Defaults to the first package when loadData found no match and none was chosen before.
    if (selectedPackage == null && !course.getPackages().isEmpty()) {
      selectedPackage = course.getPackages().get(0);
    }

    // A choice list appears only with more than one package and before purchase; otherwise a
    // single price block for selectedPackage is shown, or nothing when there are no packages.
    if (course.getPackages().size() > 1 && !isCourseLocked() && !hasPurchased) {
      priceLayout.setVisibility(View.GONE);
      coursePackageList.setVisibility(View.VISIBLE);
      final CoursePackageAdapter coursePackageAdapter = new CoursePackageAdapter(this, course.getPackages());
      coursePackageAdapter.setOnPackageSelectListener(new BaseCoursePackageAdapter.PackageSelectListener() {
        @Override
        public void onPackageSelected(CoursePackage coursePackage) {
          Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "套餐点击切换");
          selectedPackage = coursePackage;
          // A class belongs to one package, so switching packages drops the chosen class and
          // refreshClassInfo falls back to the select-class prompt.
          courseClass = null;
          refreshClassInfo();
        }
      });
      coursePackageList.setAdapter(coursePackageAdapter);
    } else {
      if (course.getPackages().isEmpty()) {
        priceLayout.setVisibility(View.GONE);
        coursePackageList.setVisibility(View.GONE);
      } else {
        priceLayout.setVisibility(View.VISIBLE);
        coursePackageList.setVisibility(View.GONE);
        if (selectedPackage != null) {
          if (selectedPackage.hasOriginalPrice()) {
            originalPriceText.setText(getString(R.string.rmb_unit) + selectedPackage.getOriginalPrice());
          } else {
            originalPriceText.setText("");
          }
          // Duration is divided by 60 for the minute label, so 2700 shows as 45; price is divided
          // by 100 before the currency unit is prepended, the same factor onClick uses for the
          // purchase amount.
          durationText.setText(selectedPackage.getDuration() / 60 + getString(R.string.mins_unit));
          priceText.setText(getString(R.string.rmb_unit) + selectedPackage.getPrice() / 100);
        } else {
          priceLayout.setVisibility(View.GONE);
        }
      }
    }
  }

  private void refreshRating() {
    if (course.getScore() > 0) {
      // A closing parenthesis is appended after the formatted score string.
      reviewsScore.setText(getString(R.string.servicer_profile_format_rating_point2, Float
          .toString(course.getScore())) + ")");
      reviewsScore.setVisibility(View.VISIBLE);
    } else {
      reviewsScore.setVisibility(View.GONE);
    }

    // The section is hidden when there are no ratings; otherwise a fresh list limited to 3 ratings
    // and a simple-mode adapter are built on each call.
    if (course.getRatingCount() == 0) {
      scoreLayout.setVisibility(View.GONE);
    } else {
      scoreLayout.setVisibility(View.VISIBLE);
      allCommentText.setText(getString(R.string.servicer_profile_all_comment2));
      if (course != null) {
        ratingList = new RatingList(0L);
        ratingList.setCourseId(course.getId());
        ratingList.setLimit(3);
        ratingAdapter = new RatingAdapter(this, ratingList);
        ratingAdapter.setAnalyticsEvent("Mini_Class", "评价详情点击");
        ratingAdapter.setSimpleMode(true);
        // Adapter rows are inflated into a plain LinearLayout, so every update removes and re-adds
        // all rows; the all-comment link shows only when the list reports more rows than were
        // loaded.
        ratingList.registerOnListUpdateListener(new BaseList.AppointmentChangeListener() {
          @Override
          public void onListUpdate() {
            if (ratingList.hasMore()) {
              allCommentLayout.setVisibility(View.VISIBLE);
            } else {
              allCommentLayout.setVisibility(View.GONE);
            }
            ratingListLayout.removeAllViews();
            for (int i = 0; i < ratingAdapter.getCount(); i++) {
              ratingListLayout.addView(ratingAdapter.getView(i, null, null));
            }
          }
        });
        // The update listener is registered before refresh so the first result is drawn.
        ratingList.refresh();
      }
    }
  }

  private void refreshPictures() {
    // Shows at most three thumbnails while the count label shows the full number; e.g. 5 pictures
    // show "5" and thumbnails 0 to 2, and removeAllViews stops a reload from stacking duplicates.
    if (course.getPictures().size() > 0) {
      pictureTitle.setText(getString(R.string.course_pic_title));
      pictureLayout.setVisibility(View.VISIBLE);
      pictureCount.setText("" + course.getPictures().size());
      picturesLayout.removeAllViews();
      for (int i = 0; i < Math.min(course.getPictures().size(), 3); i++) {
        addPicture(course.getPictures().get(i), i);
      }
    } else {
      pictureLayout.setVisibility(View.GONE);
    }
  }

  private void refreshStudents() {
    if (studentData == null) {
      studentData = new StudentListData(course.getId());
      // The limit of 7 matches the seven grid columns set in initViews; the list is refreshed only
      // when the course reports students.
      studentData.setLimit(7);

      studentsGrid.setAdapter(new StudentAdapter(this, studentData));
    }
    if (course.getStudentCount() == 0) {
      studentsLayout.setVisibility(View.GONE);
    } else {
      studentsLayout.setVisibility(View.VISIBLE);
      studentCount.setText(getString(R.string.my_favourite_title_student) + "(" + course.getStudentCount() + ")");
      studentData.refresh();
    }
  }

  private void refreshActionButton() {
    // Three states: the bought state shows enter-classroom with an icon; a non-servicer with no
    // class or a class that is not full sees the buy label without an icon; otherwise the button
    // is hidden.
    if (hasPurchased || isCourseLocked()) {
      callStatusLayout.setVisibility(View.VISIBLE);
      callStatusText.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.enter_classsroom_white, 0, 0, 0);
      callStatusText.setText(getString(R.string.go_in_class_room));
    } else {
      if (!Account.isServicer() && (courseClass == null || !courseClass.isFull())) {
        callStatusLayout.setVisibility(View.VISIBLE);
        callStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        callStatusText.setText(getString(R.string.servicer_profile_activity_purchase2));
      } else {
        callStatusLayout.setVisibility(View.GONE);
      }
    }
  }

  private void refreshClassInfo() {
    if (courseClass != null) {
      selectClassText.setVisibility(View.GONE);
      classInfoLayout.setVisibility(View.VISIBLE);

      classTime.setText(courseClass.getTime());
      changeClassText.setText(courseClass.getName());
      classStartTime.setText(courseClass.getStartTime());
      classStudentCount.setText(getString(R.string.class_course_sell_count,
          courseClass.getSellCount()));

      // In the bought state the count shows lessons left and the change arrow is removed, matching
      // onClick, which ignores class taps once bought; otherwise the total lesson count is shown
      // with the arrow.
      if (isCourseLocked() || hasPurchased) {
        // A count above 1 picks the plural string; 1 or 0 uses the singular one.
        if (courseClass.getLessonLeft() > 1) {
          classCount.setText(getString(R.string.class_course_lesson_lefts,
              courseClass.getLessonLeft()));
        } else {
          classCount.setText(getString(R.string.class_course_lesson_left,
              courseClass.getLessonLeft()));
        }

        changeClassText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      } else {
        if (courseClass.getLessonCount() > 1) {
          classCount.setText(getResources().getString(R.string.class_course_lesson_counts,
              courseClass.getLessonCount()));
        } else {
          classCount.setText(getResources().getString(R.string.class_course_lesson_count,
              courseClass.getLessonCount()));
        }

        changeClassText.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableUtil.getDrawable(this, R.mipmap.change_page), null);
      }

      // Flags are hidden first and shown again only for a matching bitmap, so a flag from a
      // previously shown class does not linger.
      rightFlagImage.setVisibility(View.GONE);
      leftFlagImage.setVisibility(View.GONE);

      // No teachers hides the whole row; with a single teacher the right half is made INVISIBLE
      // below rather than GONE, so it keeps its space in the layout.
      if (courseClass.getTeachers().isEmpty()) {
        teacherRightLayout.setVisibility(View.GONE);
        teacherLeftLayout.setVisibility(View.GONE);
        teacherDivider.setVisibility(View.GONE);
      } else {
        teacherLeftLayout.setVisibility(View.VISIBLE);
        final Teacher teacher = courseClass.getTeachers().get(0);
        if (teacher != null) {
          //头像
          Env.getImageLoader().loadAvatar(teacher.getAvatar(), leftAvatar, R.mipmap.default_avatar);
          //姓名
          leftName.setText(teacher.getName());
          //好评率
          leftScore.setText(getString(R.string.good_rating_rate2, Math.round(teacher.getGoodRate() * 1000) / 10f + "%"));
          //头像点击打开页面
          leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "上课老师点击");

              TeacherProfileLauncher.open(OfficialClassCourseDetailActivity.this, teacher, channel);
            }
          });
          //国旗
          if (!TextUtils.isEmpty(teacher.getCountry())) {
            for (FlagInfo flagInfo : Env.getFlagManager().getFlags()) {
              if (flagInfo.getCountry().equals(teacher.getCountry())) {
                if (flagInfo.getFlag() != null) {
                  leftFlagImage.setVisibility(View.VISIBLE);
                  leftFlagImage.setImageBitmap(flagInfo.getFlag().getBitmap());
                }
                break;
              }
            }
          }
        } else {
          // Clears the listener left from an earlier teacher so the avatar does not open a stale
          // profile.
          leftAvatar.setOnClickListener(null);
        }
        if (courseClass.getTeachers().size() < 2) {
          teacherDivider.setVisibility(View.INVISIBLE);
          teacherRightLayout.setVisibility(View.INVISIBLE);
        } else {
          teacherDivider.setVisibility(View.VISIBLE);
          teacherRightLayout.setVisibility(View.VISIBLE);
          final Teacher teacher1 = courseClass.getTeachers().get(1);
          if (teacher1 != null) {
            Env.getImageLoader().loadAvatar(teacher1.getAvatar(), rightAvatar, R.mipmap.default_avatar);
            rightName.setText(teacher1.getName());
            rightScore.setText(getString(R.string.good_rating_rate2, Math.round(teacher1.getGoodRate() * 1000) / 10f + "%"));
            rightAvatar.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "上课老师点击");

                TeacherProfileLauncher.open(OfficialClassCourseDetailActivity.this, teacher1, channel);
              }
            });
            if (!TextUtils.isEmpty(teacher1.getCountry())) {
              for (FlagInfo flagInfo : Env.getFlagManager().getFlags()) {
                if (flagInfo.getCountry().equals(teacher1.getCountry())) {
                  if (flagInfo.getFlag() != null) {
                    rightFlagImage.setVisibility(View.VISIBLE);
                    rightFlagImage.setImageBitmap(flagInfo.getFlag().getBitmap());
                  }
                  break;
                }
              }
            }
          } else {
            rightAvatar.setOnClickListener(null);
          }

        }
      }
    } else {
      selectClassText.setVisibility(View.VISIBLE);
      classInfoLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_class_official_course_detail;
  }

  @Override
  protected void getViews() {
    shareHelper = new ShareHelper(this);

    callStatusLayout = findViewById(R.id.vgCallStatus);
    promptText = (TextView)findViewById(R.id.tvPrompt);
    callStatusText = (TextView)findViewById(R.id.tvCallStatus);
    bannerPager = (InfiniteLoopViewPager)findViewById(R.id.viewPager);
    bannerPager.setAutoPlay(true);
    // The banner autoplays every 8 seconds and its height is two thirds of the screen width, e.g.
    // 1080px wide gives 720px.
    bannerPager.setIntervalMillSeconds(8000);
    bannerPager.setLayoutParams(new FrameLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LocaleUtil.getScreenWidth(this) * 2 / 3));
    pagePositionText = (TextView)findViewById(R.id.tvPagePosition);
    courseNameText = (TextView)findViewById(R.id.tvCourseName);
    coursePackageList = (ListView)findViewById(R.id.lvCoursePackage);

    signLayout = (FrameLayout)findViewById(R.id.vgSign);
    signText = (TextView)findViewById(R.id.tvSign);
    moreButton = (TextView)findViewById(R.id.tvMore);
    signLongText = (CopyableTextView)findViewById(R.id.tvSignLong);

    pictureLayout = findViewById(R.id.vgPicture);
    picturesLayout = (LinearLayout)findViewById(R.id.vgPictures);
    pictureTitle = (TextView)findViewById(R.id.tvPictureTitle);
    pictureCount = (TextView)findViewById(R.id.tvPictureCount);

    dividerThird = findViewById(R.id.vgDivider3);
    studentsLayout = findViewById(R.id.vgStudents);
    studentsGrid = (GridView)findViewById(R.id.gvTalkedStudents);
    studentCount = (TextView)findViewById(R.id.tvStudentCount);

    scoreLayout = findViewById(R.id.vgScore);
    reviewsScore = (TextView)findViewById(R.id.tvReviewsScore);
    detailText = (TextView)findViewById(R.id.tvDetail);
    allCommentText = (TextView)findViewById(R.id.tvAllComment);
    ratingListLayout = (LinearLayout)findViewById(R.id.lisRating);
    allCommentLayout = (LinearLayout)findViewById(R.id.vgAllComment);

    selectClassText = (TextView)findViewById(R.id.tvSelectClass);
    changeClassText = (TextView)findViewById(R.id.tvChangeClass);
    classInfoLayout = findViewById(R.id.vgClassInfo);
    teacherDivider = findViewById(R.id.viewTeacherDivider);
    teacherLeftLayout = findViewById(R.id.vgTeacherLeft);
    leftAvatar = (ImageView)findViewById(R.id.imvAvatarLeft);
    leftFlagImage = (ImageView)findViewById(R.id.imvFlagLeft);
    leftName = (TextView)findViewById(R.id.tvNameLeft);
    leftScore = (TextView)findViewById(R.id.tvScoreLeft);
    teacherRightLayout = findViewById(R.id.vgTeacherRight);
    rightAvatar = (ImageView)findViewById(R.id.imvAvatarRight);
    rightFlagImage = (ImageView)findViewById(R.id.imvFlagRight);
    rightName = (TextView)findViewById(R.id.tvNameRight);
    rightScore = (TextView)findViewById(R.id.tvScoreRight);
    classTime = (TextView)findViewById(R.id.tvClassTime);
    classCount = (TextView)findViewById(R.id.tvClassCount);
    classStartTime = (TextView)findViewById(R.id.tvClassStartTime);
    classStudentCount = (TextView)findViewById(R.id.tvClassStudentCount);

    priceLayout = findViewById(R.id.vgPrice);
    priceText = (TextView)findViewById(R.id.tvPrice);
    originalPriceText = (TextView)findViewById(R.id.tvOriginalPrice);
    // setFlags replaces all paint flags, so anti-aliasing has to be switched on again after the
    // strike-through is applied.
    originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    originalPriceText.getPaint().setAntiAlias(true);
    durationText = (TextView)findViewById(R.id.tvDuration);
  }

  @Override
  protected boolean initData() {
    Intent i = getIntent();
    channel = Channel.fromValue(i.getIntExtra("channel",  Channel.kUnKnown.value()));
    course = (Course)i.getSerializableExtra("Course");
    courseId = i.getLongExtra("course_id", 0L);
    if (course == null) {
      return false;
    }

    return true;
  }

  @Override
  protected void initViews() {
    // The action button stays hidden until refreshActionButton runs; servicers get a share icon
    // and others a more icon, matching onNavBarRightViewClick.
    studentsGrid.setNumColumns(7);
    callStatusLayout.setVisibility(View.GONE);

    if (Account.isServicer()) {
      mNavBar.setRightImageResource(R.mipmap.img_navbar_share);
    } else {
      mNavBar.setRightImageResource(R.mipmap.more);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 1000 matches the select-class request, whose result replaces courseClass before the
    // class block and button are redrawn; code 1001 matches the recharge request, and performClick
    // re-runs onClick for the buy button so the purchase is retried.
    if (resultCode == RESULT_OK) {
      if (requestCode == 1000 && data != null) {
        courseClass = (CourseClass)data.getSerializableExtra("result_course_class");
        refreshClassInfo();
        refreshActionButton();
      } else if (requestCode == 1001) {
        callStatusLayout.performClick();
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (R.id.tvAllComment == id || R.id.tvDetail == id) {
      Analytics.onEvent(this, "Mini_Class", "查看全部评价点击");

      RatingDetailForLessonActivity.open(this, course, getString(R.string.rating_lesson_detail_title));
    } else if (R.id.vgPicture == id) {
      // The courseware picker is used only with a recorded courseware id and more than one
      // courseware, preselecting the recorded one or else the first; otherwise the photo gallery
      // opens.
      if (recordInfo != null && recordInfo.getCoursewareId() != 0 && coursewares != null && coursewares.size() > 1) {
        CoursewareInfo current = coursewares.get(0);
        for (int i = 1; i < coursewares.size(); i++) {
          if (coursewares.get(i).getId() == recordInfo.getCoursewareId()) {
            current = coursewares.get(i);
            break;
          }
        }
        SelectCourseWareActivity.open(this, coursewares, current, 0, false, false);
      } else {
        CoursePhotoActivity.open(this, course.getPictures());
      }
    } else if (R.id.tvStudentMore == id) {
      CourseStudentActivity.open(this, course);
    } else if (R.id.tvSelectClass == id || R.id.vgClassInfo == id) {
      // Class selection is locked once the course is bought.
      if (isCourseLocked() || hasPurchased) {
        return;
      }
      Analytics.onEvent(this, "Mini_Class", "选择班级点击");

      OfficialClassCourseSelectClassActivity.open(this, course, selectedPackage, courseClass, 1000);
    } else if (R.id.vgCallStatus == id) {
      // Entering the classroom needs both the bought state and a class; without a class only a
      // toast asks the user to pick one.
      if ((isCourseLocked() || hasPurchased) && courseClass != null) {
        Analytics.onEvent(this, "Mini_Class", "进入教室点击");
        ClassRoomActivity.open(this, courseClass.getId());
      } else if (courseClass == null) {
        ToastUtil.show(R.string.class_course_select_class_title);
      } else {
        Analytics.onEvent(this, "Mini_Class", "购买按钮点击");
        // The amount is the package price divided by 100, and the package's index in the course's
        // list is sent with it.
        AppointmentHelper.buyCourse(this, channel, CourseType.kClass, false, new ClassPurchaseParams(courseClass.getClassId()),
            null, course.getId(), courseId, selectedPackage.getPrice() / 100f, selectedPackage,
            course.getPackages().indexOf(selectedPackage), courseClass, new Task.TaskFinishListener() {
          @Override
          public void onTaskFinish(Task task) {
            if (task.result.success) {
              Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "购买成功");

              b.a.a.c_2.a().d(new Event(CourseEventType.kEventBuyLesson));
              // A successful purchase reloads the whole screen so the new buy info switches it to
              // the bought state.
              loadData();
            } else {
              ToastUtil.show(task.result.errorMessage());
            }
          }
        }, new AppointmentHelper.RechargeCallback() {
          @Override
          public void onCancel() {
            Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "去充值情况下取消按钮点击");
          }

          @Override
          public void onRecharge(double balance) {
            Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "去充值按钮点击");

            RechargeActivity.open(OfficialClassCourseDetailActivity.this, balance, 1001);
          }
        });
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // loadData reads course and the view fields, so it has to run only after those have been
    // assigned.
    loadData();
  }

  @Override
  protected void onNavBarRightViewClick() {
    // Servicers share directly; others get an action sheet whose selection is matched back by
    // label text, offering share and either collect or uncollect.
    if (Account.isServicer()) {
      share();
    } else {
      final String shareText = getString(R.string.my_course_share_course);
      final String collectText;
      if (course.isCollected()) {
        collectText = getString(R.string.cancel_collect);
      } else {
        collectText = getString(R.string.course_collect);
      }

      ArrayList<String> cs = new ArrayList<>();
      cs.add(shareText);
      cs.add(collectText);
      final String text = collectText;
      XCActionSheet.show(this, cs, new XCActionSheet.OnItemSelectListener() {
        @Override
        public void onItemSelect(String value) {
          if (value.equals(shareText)) {
            share();
          } else if (value.equals(text)) {
            // The target state is taken at selection time, and the local flag is updated only
            // after the server call succeeds.
            final boolean collectFinal = !course.isCollected();

            AppointmentHelper.collectCourse(OfficialClassCourseDetailActivity.this, course.getId(), collectFinal, courseId, channel, new Task.TaskFinishListener() {
              @Override
              public void onTaskFinish(Task task) {
                if (task.result.success) {
                  course.setCollected(collectFinal);
                  ToastUtil.show(R.string.course_collect_success);
                } else {
                  ToastUtil.show(task.result.errorMessage());
                }
              }
            });
          }
        }
      });
    }
  }

  @Override
  protected void registerListeners() {
    detailText.setOnClickListener(this);
    allCommentText.setOnClickListener(this);
    pictureLayout.setOnClickListener(this);
    findViewById(R.id.tvStudentMore).setOnClickListener(this);
    callStatusLayout.setOnClickListener(this);
    selectClassText.setOnClickListener(this);
    classInfoLayout.setOnClickListener(this);

    bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i2) {
      }

      @Override
      public void onPageSelected(int i) {
        // The label is 1-based, so page 0 of 5 banner pictures shows "1 / 5".
        pagePositionText.setText("" + (i + 1) + " / " + course.getBannerPictures().size());
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });

    signLayout.getViewTreeObserver().addOnPreDrawListener(
        new ViewTreeObserver.OnPreDrawListener() {

          @Override
          public boolean onPreDraw() {
            // Both views were made visible by showSignText, so their measured heights can be
            // compared before the long one is hidden; more appears when the full text is taller by
            // at least one text size, e.g. heights 180 and 120 with text size 42 differ by 60, so
            // it shows. Returning true lets the frame draw.
            if (signExpanded) {
              int height1 = signLongText.getMeasuredHeight();
              int height2 = signText.getMeasuredHeight();
              signLongText.setVisibility(View.GONE);
              signText.setVisibility(View.VISIBLE);

              if (height1 - height2 >= signText.getTextSize()) {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setText(getString(R.string.view_all));
                canExpandSign = true;
              } else {
                moreButton.setVisibility(View.GONE);
                canExpandSign = false;
              }
            }
            return true;
          }
        });
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "课程简介展开");

        // Clearing signExpanded stops the pre-draw check from hiding the long text again.
        signExpanded = false;
        signLongText.setVisibility(View.VISIBLE);
        signText.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
      }
    });
    signText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (canExpandSign) {
          Analytics.onEvent(OfficialClassCourseDetailActivity.this, "Mini_Class", "课程简介展开");

          signExpanded = false;
          signText.setVisibility(View.GONE);
          signLongText.setVisibility(View.VISIBLE);
          moreButton.setVisibility(View.GONE);
        }
      }
    });
    signLongText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Collapses back to the short text; signExpanded stays false, so the pre-draw check does
        // not measure again.
        signText.setVisibility(View.VISIBLE);
        signLongText.setVisibility(View.GONE);

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(getString(R.string.view_all));
      }
    });
  }
}
