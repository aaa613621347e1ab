/*
 * Implements the CourseService interface that other modules reach through ARouter at
 * /course/service/course, turning their calls into course screens, adapters and query lists.
 * Launch methods wrap ids and member info into Course, ServicerProfile or CourseDetailOption
 * objects, then start the matching activity. List methods build CourseList, CourseSearchList or
 * CoursePurchaseList queries, and some of them also attach a LessonAdapter to the caller's
 * RecyclerView. Methods that take a generic list or adapter act only when it is the course
 * module's own subclass and otherwise do nothing.
 */
package com.obvalia.course.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.queryview.view.BaseRecycleView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.course.CoursePhotoActivity;
import com.obvalia.course.ServicerCourseActivity;
import com.obvalia.course.ServicerProfileCourseFragment;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.buy.OtherPurchasedCourseActivity;
import com.obvalia.course.buy.adapter.OtherPurchasedLessonAdapter;
import com.obvalia.course.buy.model.CoursePurchaseList;
import com.obvalia.course.create.LessonAdapter;
import com.obvalia.course.detail.CourseDetailOption;
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity;
import com.obvalia.course.list.CourseList;
import com.obvalia.course.list.CourseSearchList;
import com.obvalia.course.trade.CourseTrade;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.query.QueryList;
import com.obvalia.talk.baseservice.service.CourseService;

import java.util.ArrayList;

import org.json.JSONObject;

@Route(path = "/course/service/course", name = "课程Module对外提供的接口")
public class CourseServiceImpl implements CourseService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void parseCourseList(QueryList list, JSONObject jsonObject) {
        // A null list, or one that is not a CourseSearchList, leaves the JSON unparsed.
        if (list == null) {
            return;
        }

        if (list instanceof CourseSearchList) {
            ((CourseSearchList) list).handleOutSideQueryResult(jsonObject);
        }
    }

    @Override
    public void openMemberCourses(Context context, MemberInfo info, int style) {
        OtherPurchasedCourseActivity.start(context, info, style);
    }

    @Override
    public void openCourseList(Context context, long servicerId, int style, Channel channel) {
        // The member info is built from the servicer id alone. The style value is stored through
        // setCurriculumCount, and the channel is passed on as its int value.
        ServicerProfile profile = new ServicerProfile(new MemberInfo(servicerId, 2));
        profile.setCurriculumCount(style);
        ServicerCourseActivity.start(context, profile, channel.value());
    }

    @Override
    public void openLessonDetail(Context context, long pid, long startTime, long id, int style) {
        CourseDetailOption option = new CourseDetailOption();
        // Lessons opened here are always tagged with the course-share channel, and pid becomes the
        // option's courseId.
        option.channel = Channel.kCourseShare;
        option.courseId = pid;
        option.startTime = startTime;
        CourseDetailActivity.start(context, new Course(id, CourseType.fromValue(style)), option);
    }

    @Override
    public BaseListAdapter createCourseAdapter(Context context, QueryList query, Channel channel, boolean enableHeader) {
        OtherPurchasedLessonAdapter adapter = new OtherPurchasedLessonAdapter(context, query, channel);
        // When a header is requested, the value returned by enableHeader() is the adapter handed
        // back.
        return enableHeader ? adapter.enableHeader() : adapter;
    }

    @Override
    public void openMemberCoursePage(Fragment fragment, MemberInfo info) {
        // Fragments of any other type are ignored.
        if (fragment instanceof  ServicerProfileCourseFragment) {
            // A ServicerProfile is reused as is; any other MemberInfo is wrapped in a new
            // ServicerProfile.
            ServicerProfile profile = info instanceof ServicerProfile ? (ServicerProfile) info : new ServicerProfile(info);
            ((ServicerProfileCourseFragment) fragment).setProfile(profile);
        }
    }

    @Override
    public void getScheduleCourses(Context context, long uid, final OnGetScheduleCoursesCallback listener) {
        CourseTrade.getUnFinishedCourse(context, uid, new CourseTrade.OnGetUnFinishedCourse() {
            @Override
            public void onSuccess(ArrayList<CoursePurchase> coursePurchaseList, long ts) {
                // Each purchase maps to its course's name and type, with the schedule window
                // open from now (0) to the purchase's expiry. A purchase without a course gets an
                // empty name.
                ArrayList<ScheduleCourseInfo> mScheCourses = new ArrayList<>();

                for (CoursePurchase course : coursePurchaseList) {
                    Course course1 = course.getCourse();
                    mScheCourses.add(new CourseService.ScheduleCourseInfo(
                            course1 == null ? "" : course1.getTitle(),
                            0,
                            course.getExpireTime(),
                            course.getCourseType()));
                }

                // A null callback means the mapped results are dropped; otherwise they are
                // delivered with the ts value from the trade call unchanged.
                if (null != listener) {
                    listener.onSuccess(mScheCourses, ts);
                }
            }

            @Override
            public void onFailed(String msg) {
                // Failure messages are passed through unchanged, again only when a callback was
                // given.
                if (null != listener) {
                    listener.onFailed(msg);
                }
            }
        });
    }

    @Override
    public Fragment createCourseFragment(MemberInfo info, int style) {
        // Uses the same wrapping as openMemberCoursePage, so the fragment is always built from a
        // ServicerProfile.
        ServicerProfile profile = info instanceof ServicerProfile ? (ServicerProfile) info : new ServicerProfile(info);
        return ServicerProfileCourseFragment.newInstance(profile);
    }

    @Override
    public Object[] bindCourseViews(Context context, BaseRecycleView recycleView, Channel channel, String pageName, String umTag) {
        // Starts as a fresh search list that can later be filled by passing it to parseCourseList.
        CourseSearchList searchList = new CourseSearchList();
        // The adapter is always created with the search channel and has its footer disabled.
        // pageName and umTag go to its analytics setting.
        LessonAdapter lessonAdapter = new LessonAdapter(context, searchList, Channel.kSearch);
        lessonAdapter.disableFooter();
        lessonAdapter.setUMAnalytics(pageName, umTag);
        recycleView.setAdapter(lessonAdapter);
        // Callers read the result by position: index 0 is the CourseSearchList and index 1 the
        // LessonAdapter.
        return new Object[]{searchList, lessonAdapter};
    }

    @Override
    public void setCourseEmptyText(BaseListAdapter2 baseListAdapter2, String keyword) {
        if (baseListAdapter2 == null) {
            return;
        }

        // Only a LessonAdapter receives the keyword; other adapters are left unchanged.
        if (baseListAdapter2 instanceof LessonAdapter) {
            ((LessonAdapter) baseListAdapter2).setKeyword(keyword);
        }
    }

    @Override
    public QueryList createCourseQueryList(Context context, BaseRecycleView recyclerView, long ownerId, int limit, Channel channel, IQueryList.OnQueryFinishListener listener) {
        CourseList list = new CourseList(ownerId);
        list.setLimit(limit);
        // The listener is attached before refresh() starts the first load, so that load's
        // completion reaches it.
        list.registerOnQueryFinishListener(listener);

        recyclerView.setAdapter(new LessonAdapter(context, list, channel).disableFooter());
        // The list starts loading right away, unlike createCourseQuery, which returns its list
        // without loading it.
        list.refresh();

        return list;
    }

    @Override
    public QueryList createCourseQuery(long uid, int limit) {
        // The purchase query is only configured here; the caller has to start its loading.
        CoursePurchaseList query = new CoursePurchaseList(uid);
        query.setLimit(limit);
        return query;
    }

    @Override
    public void shareCourses(Context context, ArrayList photos, String shareText) {
        CoursePhotoActivity.start(context, photos, shareText);
    }
}
