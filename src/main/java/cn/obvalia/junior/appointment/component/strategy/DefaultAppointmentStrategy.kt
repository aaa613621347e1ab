/*
 * Implements the appointment strategy by sending the user to either a time-selection page or a
 * teacher's schedule table, sometimes after a course-type dialog. The single-booking, study-plan
 * and by-course entry points first settle on one course. When a list comes back, they ask through
 * the dialog. They then call turnToTimePicker, which reads the shared currentTeacher field, so
 * that field must be set first. appointTheTeacher first asks a profile router service for a
 * pending course and time. When both are present, it checks with SelectTeacherViewModel and then
 * either binds a study plan or books a single class directly; otherwise it falls back to
 * toSingleClassAppointment. Navigation uses the activity's fragment transactor when there is one,
 * and the global router otherwise.
 */
package cn.obvalia.junior.appointment.component.strategy

import androidx.fragment.app.FragmentActivity

import cn.weldalor.im.chat.utils.LocalIdCreator
import cn.obvalia.junior.appointment.component.data.SingleClassAppointmentUtils
import cn.obvalia.junior.appointment.component.interfaces.IAppointmentStrategy
import cn.obvalia.junior.appointment.dialog.SelectCourseTypeDialog
import cn.obvalia.junior.appointment.model.K12SubCourse
import cn.obvalia.junior.appointment.model.SelectCourseContent
import cn.obvalia.junior.appointment.operation.CourseTypeOperation
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel
import cn.obvalia.junior.appointment.studyplan.viewmodel.StudyPlanViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.helper.FixAppointmentHelper
import com.obvalia.base.appointment.helper.SingleClassAppointmentHelper
import com.obvalia.base.appointment.module.ReserveType
import com.obvalia.base.appointment.module.Schedule
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.course.OfficialCourseSelectTeacher
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil

import de.greenrobot.event.EventBus

import org.json.JSONObject

/**
 * Keeps one piece of mutable state, currentTeacher, which the entry points write and
 * turnToTimePicker reads. Every method takes the activity as an argument instead of storing it.
 */
class DefaultAppointmentStrategy : IAppointmentStrategy {

    /**
     * 当前选中的老师对象, 传给选时间页面
     */
    private var currentTeacher: MemberInfo? = null


    /**
     * 打开老师的课表页
     * @param context 当前activity
     * @param courseType 类型
     * @param course 课程id
     * @param sid purchaseId
     * @param teacher 老师信息
     * @param stype sellType
     * @param k12 gradeId
     */
    private fun openScheduleTable(
        context: FragmentActivity,
        courseType: CourseType,
        course: Long,
        sid: Long,
        teacher: MemberInfo,
        stype: Int,
        k12: Int
    ) {
        // Each opening gets a fresh requestNumber from LocalIdCreator, so two openings of the same
        // teacher's table carry different numbers.
        val option = OtherScheduleTableOption(teacher)
        option.courseId = course
        option.purchasedId = sid
        option.courseType = courseType
        option.requestNumber = LocalIdCreator.instance().createId()
        option.sellType = stype
        option.k12Grade = k12

        // When the activity owns a non-null fragment transactor, the option travels inside a Param
        // through it. Otherwise the same route is opened through ARouter, with the option as a
        // Serializable extra and the same refer_url string.
        if (context is FragmentTransactorOwner && context.fragmentTransactor != null) {
            val params = Param()
            params.put("option", option)
            params.put("refer_url", "教师详情页")
            context.fragmentTransactor?.transactActivity(
                "/base_appointment/schedule/activity/otherscheduletable",
                params
            )
        } else {
            ARouter.getInstance().build("/base_appointment/schedule/activity/otherscheduletable")
                .withSerializable("option", option)
                .withString("refer_url", "教师详情页").navigation()
        }
    }

    private fun showSelectCourseTypeDialog(
        activity: FragmentActivity?,
        contentList: List<SelectCourseContent>,
        confirmListener: (SelectCourseContent, K12SubCourse?) -> Unit
    ) {
        // A null activity makes the call do nothing, so the confirm listener is never invoked.
        if (activity == null) {
            return
        }

        var context: FragmentActivity = activity
        // The foreground activity is preferred when it is a FragmentActivity, so the dialog shows
        // on the screen in front even if the caller's activity is behind it. Otherwise the passed
        // activity is used.
        val frontActivity = RendaVelBaseActivity.getFrontActivity()
        if (frontActivity is FragmentActivity) {
            context = frontActivity
        }

        SelectCourseTypeDialog(context, contentList, confirmListener).show()
    }

    private fun turnToTimePicker(
        context: FragmentActivity,
        courseId: Long,
        k12Grade: Int,
        sid: Long,
        stype: Int,
        ctype: Int,
        requestNumber: Long,
        isSingleAppointment: Boolean
    ) {
        // The teacher is read from the field, not from a parameter, so callers assign
        // currentTeacher first. The direct branch of appointTheCourse does not, and then whatever
        // setCurrentTeacher or an earlier flow left there is sent.
        val params = Param()
        params.put("currentTeacher", currentTeacher)
        params.put("courseId", courseId)
        params.put("k12grade", k12Grade)
        params.put("requestNumber", requestNumber)
        params.put("sid", sid)
        params.put("stype", stype)
        params.put("ctype", ctype)
        params.put("from", 0)
        // 用来标识后续操作
        params.put("afterAction", if (isSingleAppointment) 1 else 2)
        // Same choice as in openScheduleTable: the transactor when it is available, otherwise
        // RouterConstants.openUrl with a null context.
        if (context is FragmentTransactorOwner && context.fragmentTransactor != null) {
            context.fragmentTransactor?.transactActivity("/junior_appointment/activity/time_select", params)
        } else {
            RouterConstants.openUrl(null, "/junior_appointment/activity/time_select", params)
        }
    }

    private fun toSingleClassAppointment(context: FragmentActivity, profile: ServicerProfile) {
        // Official profiles look up course content by teacher uid. A single result opens the
        // schedule table at once with grade 0; several results go through the course-type dialog
        // first.
        if (profile.isOfficial) {
            // 先选课程类型, 再打开老师课表
            CourseTypeOperation.courseTypeWithTeacherId(
                context,
                profile.uid,
                {
                    val cType = CourseType.fromValue(it.ctype)
                    openScheduleTable(context, cType, it.kid, it.sid, profile, it.stype, 0)
                },
                { contentList ->
                    showSelectCourseTypeDialog(context, contentList)
                    { content, subCourse ->
                        val cType = CourseType.fromValue(content.ctype)
                        // A sub-course picked in the dialog replaces the content's kid and
                        // supplies its grade. Without one, content.kid and grade 0 are used.
                        openScheduleTable(
                            context,
                            cType, subCourse?.kid ?: content.kid,
                            content.sid, profile,
                            content.stype,
                            subCourse?.grade ?: 0
                        )
                    }
                })
        } else {
            // 跳转选老师页面
            OfficialCourseSelectTeacher.open(
                context,
                null,
                KidDefinition.getCourseId(if (profile.teacherRegion == 1) 2 else 1),
                0
            )
            // The current activity is closed right after the select-teacher page is launched. That
            // page's course id comes from KidDefinition with argument 2 when teacherRegion is 1
            // and 1 otherwise.
            context.finish()
        }
    }

    override fun appointTheCourse(context: FragmentActivity, currentContent: SelectCourseContent) {
        // A positive k12Grade, for example 3, sends the single content through the course-type
        // dialog so a sub-course and its grade can be picked. At 0 or below, the content's own kid
        // is used with grade 0. Both paths mark the picker as single (afterAction 1).
        if (currentContent.k12Grade > 0) {
            showSelectCourseTypeDialog(context, arrayListOf(currentContent))
            { content, subCourse ->
                currentTeacher = content.teacherInfo
                turnToTimePicker(
                    context = context,
                    courseId = subCourse?.kid ?: content.kid,
                    k12Grade = subCourse?.grade ?: 0,
                    sid = content.sid,
                    stype = content.stype,
                    ctype = content.ctype,
                    requestNumber = LocalIdCreator.instance().createId(),
                    isSingleAppointment = true
                )
            }
        } else {
            turnToTimePicker(
                context = context,
                courseId = currentContent.kid,
                k12Grade = 0,
                sid = currentContent.sid,
                stype = currentContent.stype,
                ctype = currentContent.ctype,
                requestNumber = LocalIdCreator.instance().createId(),
                isSingleAppointment = true
            )
        }
    }

    override fun appointTheTeacher(context: FragmentActivity, profile: ServicerProfile) {

        // The profile router service is asked for its source, and its data is read back as a
        // Param. fix counts only when the call reports success, while kid and stamp default to 0
        // when absent. The timed path below runs only when both are positive.
        val param = Param()
        param.put("method", "getSource")
        val result = RouterConstants.openUrl(
            null, "/profile/service/servicer/profile/source", param
        )
        val param1 = Param.from(result.data)
        val isFixAppoint = result.result && param1.getBoolean("fix", false)
        val courseId = param1.getLong("kid", 0)
        val occupyTime = param1.getLong("stamp", 0)

        //判断是否是定时约课
        if (courseId > 0 && occupyTime > 0) {
            //如果是, 判断在这个老师这能不能约课, 不能则提示原因
            val selectTeacherVm by lazy {
                // The view model is created lazily on first access, which happens in whichever
                // checkCanHold branch runs. The activity serves as its owner.
                RendaVelViewModel.instance(
                    BaseApp.getApplication(),
                    context,
                    SelectTeacherViewModel::class.java,
                    context
                )
            }
            // The grade defaults to 0 when the source data has no k12grade.
            val k12Grade = param1.getInt("k12grade", 0)

            if (isFixAppoint) {
                val studyPlanVm by lazy {
                    RendaVelViewModel.instance(
                        BaseApp.getApplication(),
                        context,
                        StudyPlanViewModel::class.java,
                        context
                    )
                }

                // awaitingBind gates the observer so only a result that follows this flow's own
                // holdStudyPlanStamp call is handled. A value delivered at registration, before
                // any bind request, is ignored. The activity's observers are removed first so
                // repeated calls do not stack handlers.
                var awaitingBind = false
                studyPlanVm.bindStudyPlan.removeObservers(context)
                studyPlanVm.bindStudyPlan.observe(context) {
                    if (!awaitingBind) return@observe
                    awaitingBind = false
                    // first is the success flag. On success the study plan page opens and a
                    // schedule-apply-success event is posted on the default EventBus; on failure,
                    // second is shown as a long toast.
                    if (it.first) {
                        //如果添加学习计划成功， 调转到学习计划
                        RouterConstants.openUrl(
                            context, "/junior_appointment/parent/studyplan"
                        )
                        //发送约课成功事件
                        EventBus.getDefault().post(Event(AppointmentEventType.kScheduleApplySuccess))
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(it.second)
                    }
                }

                //定时约课流程
                selectTeacherVm.checkCanHold(
                    courseId, k12Grade, profile.uid, occupyTime, false
                ) { allow, errRason ->
                    if (allow) {
                        //提示添加学习计划， 然后绑定
                        val sTeacherName = profile.name
                        val sCurrentCourse =
                            SingleClassAppointmentUtils.getCourseName(courseId)
                        // The dialog receives occupyTime and 3*24*60*60, which evaluates to 259200
                        // as a Long. Its callback fires with a stamp only when the user confirms.
                        FixAppointmentHelper.showAddStudyPlanAlertDialog(
                            context,
                            occupyTime,
                            3 * 24 * 60 * 60.toLong(),
                            sTeacherName,
                            sCurrentCourse.orEmpty()
                        ) { stamp ->
                            //绑定学习计划
                            awaitingBind = true
                            // awaitingBind is set just before this call so the observer above
                            // accepts the result. The dialog's stamp is divided by 1000, e.g.
                            // 1234000 becomes 1234. The fourth argument is 7 when KidDefinition
                            // reports course type 4, and 5 for any other type.
                            studyPlanVm.holdStudyPlanStamp(
                                context,
                                courseId,
                                profile.uid,
                                if (KidDefinition.getCourseType(courseId) == 4) 7 else 5,
                                stamp / 1000,
                                k12Grade
                            )
                        }
                    } else {
                        //不能约课, 提示原因
                        RendavelToastUtils.showLENGTH_LONG(errRason)
                    }
                }
            } else {
                // Passes true as the last checkCanHold flag where the study plan branch passes
                // false. When allowed, it books the slot directly; a refusal shows errRason as a
                // long toast.
                selectTeacherVm.checkCanHold(
                    courseId, k12Grade, profile.uid, occupyTime, true
                ) { allow, errRason ->
                    if (allow) {
                        //如果不是添加学习计划， 调起预约界面
                        val scheduleDetail = JSONObject()
                        // A minimal schedule JSON is built from occupy 0, the slot stamp, the
                        // teacher uid, the single-class reserve type and the course id. It is
                        // parsed into a Schedule, and then the full profile is attached as
                        // teacher.
                        scheduleDetail.put("occupy", 0)
                        scheduleDetail.put("stamp", occupyTime)
                        scheduleDetail.put("uid", profile.uid)
                        scheduleDetail.put(
                            "rtype",
                            ReserveType.kSingleClass.value()
                        )
                        scheduleDetail.put("kid", courseId)

                        val schedule = Schedule().parse(scheduleDetail)
                        schedule.teacher = profile

                        // occupyTime is multiplied by 1000 for both the date formatting and the
                        // weekday lookup, so it is handled as seconds here. The resulting label is
                        // the formatted date followed by the weekday name in parentheses.
                        val helper = SingleClassAppointmentHelper(
                            context,
                            null, profile, courseId,
                            k12Grade,
                            CourseType.kSingleClass,
                            TimeUtil.formatDate(occupyTime * 1000) + "(" + ScheduleTimeUtils.getWeekdayName(
                                context, occupyTime * 1000
                            ) + ")", 24, "其他"
                        )
                        helper.singleClassAppointmentAction(schedule)
                    } else {
                        //不能约课, 提示原因
                        RendavelToastUtils.showLENGTH_LONG(errRason)
                    }
                }
            }
        } else {
            //如果不是定时约课, 按照流程走
            toSingleClassAppointment(context, profile)
        }
    }

    override fun fixAppointment(context: FragmentActivity, params: Param) {
        // In the study-plan flow, a single returned content goes straight to the time picker and
        // several go through the dialog. Both paths set currentTeacher first and mark the picker
        // with afterAction 2.
        CourseTypeOperation.studyPlanCourseTypeList(context,
            {
                currentTeacher = it.teacherInfo
                turnToTimePicker(
                    context, it.kid, 0, it.sid, it.stype, it.ctype, LocalIdCreator.instance().createId(), false
                )
            },
            { contentList ->
                showSelectCourseTypeDialog(context, contentList)
                { content, subCourse ->
                    currentTeacher = content.teacherInfo
                    turnToTimePicker(
                        context = context,
                        courseId = subCourse?.kid ?: content.kid,
                        k12Grade = subCourse?.grade ?: 0,
                        sid = content.sid,
                        stype = content.stype,
                        ctype = content.ctype,
                        requestNumber = LocalIdCreator.instance().createId(),
                        isSingleAppointment = false
                    )
                }
            }
        )
    }

    /**
     * Lets callers preset the teacher that turnToTimePicker sends. The direct branch of
     * appointTheCourse relies on this, because it never assigns the field itself.
     */
    override fun setCurrentTeacher(teacher: MemberInfo?) {
        currentTeacher = teacher
    }

    override fun singleAppointment(context: FragmentActivity) {

        // Same shape as fixAppointment, but the content comes from SingleClassAppointmentUtils and
        // the picker is marked as single (afterAction 1).
        SingleClassAppointmentUtils.startScheduleCourse(context,
            {
                currentTeacher = it.teacherInfo
                turnToTimePicker(
                    context, it.kid, 0, it.sid, it.stype, it.ctype, LocalIdCreator.instance()
                        .createId(), true
                )
            },
            { contentList ->
                showSelectCourseTypeDialog(context, contentList)
                { content, subCourse ->
                    currentTeacher = content.teacherInfo
                    turnToTimePicker(
                        context = context,
                        courseId = subCourse?.kid ?: content.kid,
                        k12Grade = subCourse?.grade ?: 0,
                        sid = content.sid,
                        stype = content.stype,
                        ctype = content.ctype,
                        requestNumber = LocalIdCreator.instance().createId(),
                        isSingleAppointment = true
                    )
                }

            })
    }

}
