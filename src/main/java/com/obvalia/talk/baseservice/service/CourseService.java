package com.obvalia.talk.baseservice.service;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.BaseListAdapter;
import cn.cydevex.ui.BaseListAdapter2;
import cn.cydevex.ui.widget.queryview.view.BaseRecycleView;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.query.QueryList;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 课程服务
 */
public interface CourseService extends IProvider {

    /**
     * 解析课程列表
     * @param queryResult 需要解析的查询结果
     * @param result 需要解析的查询返回的json
     */
    void parseCourseList(QueryList queryResult, JSONObject result);

    /**
     * 打开成员课程
     * @param context 当前上下文
     * @param member 成员
     * @param showScheduleCourseList 是否显示课表上的课程
     */
    void openMemberCourses(Context context, MemberInfo member, int showScheduleCourseList);

    /**
     * 获取某个老师当前课表上的课程信息
     * @param context 当前上下文
     * @param member 老师member_id
     * @param callback 返回回调
     */
    void getScheduleCourses(Context context, long member, OnGetScheduleCoursesCallback callback);

    /**
     * 创建“课程分类”的Fragment
     * @param member 老师信息
     * @param showScheduleCourseList 是否显示课表上的课程
     */
    Fragment createCourseFragment(MemberInfo member, int showScheduleCourseList);

    /**
     * 创建“课程列表”使用的查询
     * @param teacherId 老师ID
     * @param queryType 查询类型
     * @param channel 分类信息
     */
    QueryList createCourseQueryList(Context context,
                                    BaseRecycleView listView,
                                    long teacherId, int queryType, Channel channel,
                                    IQueryList.OnQueryFinishListener onQueryFinishListener);

    /**
     * 创建“课程列表”使用的查询
     * @param teacherId 老师ID
     * @param queryType 查询类型
     */
    QueryList createCourseQuery(long teacherId, int queryType);

    /**
     * 绑定“课程列表”和“分类”
     */
    Object[] bindCourseViews(Context context, BaseRecycleView listView, Channel channel, String tab, String emptyHint);


    /**
     * 设置“课程列表”中为空的时候提示的文字
     */
    void setCourseEmptyText(BaseListAdapter2 adapter, String emptyHint);

    /**
     * 创建“课程列表”的Adapter
     */
    BaseListAdapter createCourseAdapter(Context context,  QueryList list, Channel channel,
                                        boolean showScheduleCourseList);

    /**
     * 打开“课程列表”
     */
    void openCourseList(Context context, long memberId, int scheduleCourse, Channel channel);

    /**
     * 打开“课程详情”页面
     * @param context
     * @param courseId 课程ID
     * @param relateTopic 关联的课题ID 为0表示不需要
     * @param orderId 关联的订单ID 为0表示不需要
     * @param orderState 当前课程的状态
     */
    void openLessonDetail(Context context, long courseId, long relateTopic, long orderId, int orderState);

    /**
     * 打开用户的课程落地页面
     * @param fragment 当前页的Fragment
     * @param memberInfo 要打开前课程的用户（老师/机构）
     */
    void openMemberCoursePage(Fragment fragment, MemberInfo memberInfo);

    /**
     * 分享课程
     * @param activity 当前页面
     * @param courseList 需要分享的课程列表
     */
    void shareCourses(Context activity, ArrayList courseList, String authCode);


    /**
     * Callback for getScheduleCourses: onSuccess receives the parsed courses plus leftCount, and
     * onFailed receives an error string.
     */
    interface OnGetScheduleCoursesCallback {
        void onSuccess(ArrayList<ScheduleCourseInfo> list, long leftCount);

        void onFailed(String error);
    }

    /**
     * Immutable value object: all fields are final and set once in the constructor. Every field is
     * a String or primitive, so the whole object can go through Java serialization.
     */
    class ScheduleCourseInfo implements Serializable {
        public final String courseName;
        public final long startTime;
        public final long endTime;
        /**
         * Holds the int from CourseType.getValue(), not the enum itself, so readers must compare
         * it against CourseType values via getValue().
         */
        public final int courseType;

        /**
         * startTime and endTime are stored exactly as passed; this constructor does not check
         * their order.
         */
        public ScheduleCourseInfo(String courseName, long startTime, long endTime, CourseType courseType) {
            this.courseName = courseName;
            this.startTime = startTime;
            this.endTime = endTime;
            // A null courseType falls back to kOrdinary's value, so courseType is always a defined
            // CourseType value.
            this.courseType = courseType == null ? CourseType.kOrdinary.getValue() : courseType.getValue();
        }
    }
}
