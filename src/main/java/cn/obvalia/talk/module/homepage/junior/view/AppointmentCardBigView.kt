/*
 * Shows a home-page card for the learner's next booked lesson and sends each of its buttons to
 * booking, preview, cancelling, watching the class or entering the classroom. setAppointment is
 * the entry point. It hides the card for a null appointment; otherwise updateCard restyles the
 * card, fills in course and teacher details and rebinds the button listeners from that
 * appointment, so each call replaces the listeners set by the previous one. Shadow values are read
 * from XML attributes in init and applied in onFinishInflate. Timing compares the appointment's
 * stamp in seconds with the clock in milliseconds. The watch-class path goes through
 * checkLessonAndEnter, which retries a lesson check on backup hosts before it opens the classroom.
 */
package cn.obvalia.talk.module.homepage.junior.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.common.HttpRequester
import cn.obvalia.talk.module.appointment.model.ScheduleType
import cn.obvalia.talk.module.classroom.classroom.model.ClassroomEntry
import cn.obvalia.talk.module.classroom.classroom.request.ClassroomRequester
import cn.obvalia.talk.module.classroom.service.OnlineClassService
import cn.obvalia.talk.module.course.category.CourseCategory
import cn.obvalia.talk.module.course.courseware.CourseWareRepository
import cn.obvalia.talk.module.homepage.junior.model.RecentAppointment

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.dialog.ParentCheckDlg
import com.obvalia.talk.baseui.service.ClassRoomService
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseui.utils.whiteboard.model.WhiteboardItem
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.EventMessage
import com.obvalia.utils.toast.ToastUtil

import app.base.ResourceUtils
import app.base.time.TimeFormatter
import app.talk.junior.ColorRes
import app.talk.junior.DimenRes
import app.talk.junior.DrawableRes
import app.talk.junior.LayoutRes
import app.talk.junior.StringRes
import app.talk.junior.Styleables
import app.talk.junior.databinding.ViewAppointmentBigCardBinding
import app.talk.junior.utils.navigation.CourseNavigator
import app.talk.junior.utils.report.ReportManager
import app.talk.junior.utils.track.EventTracker
import app.view.card.shadow.helper.ShadowHelper

import lib.common.kit.core.picture.model.PictureItem
import lib.common.kit.core.picture.model.PictureOptions
import lib.common.kit.core.route.UrlOpener
import lib.common.log.ClassRoomLogger
import lib.common.log.JsonResult
import lib.common.media.CoursePicture
import lib.common.net.DownloadCallback
import lib.common.net.HttpResponse

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AppointmentCardBigView  @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0): FrameLayout(context,attrs,defStyleAttr){
    /**
     * Receives the enter-classroom request for appointments that are not vice courses; while it is
     * null, tapping the enter area only records the tracking events.
     */
    var enterClassroomListener: EnterClassroomListener? = null

    /**
     * A host implements this to open the classroom itself; the entry it receives carries the
     * lesson id and the single-class category.
     */
    interface EnterClassroomListener {
        fun onEnterClassroom(entry: ClassroomEntry)
    }

    /**
     * Assigned in init through initViews, so it exists before onFinishInflate and before any
     * setAppointment call.
     */
    private lateinit var binding: ViewAppointmentBigCardBinding

    /**
     * The shadow fields are filled from the RendaVelCardView attributes and used only in
     * onFinishInflate; without attributes the dimensions stay 0.
     */
    private var shadowWidth = 0
    private var offsetX = 0
    private var offsetY = 0
    /**
     * When attrs is null, shadowColor and backColor stay 0, which is a transparent color int,
     * because the resource fallbacks below apply only when a styled array is obtained.
     */
    private var shadowColor = 0
    private var backColor = 0
    /**
     * Start time of the shown lesson in seconds since the epoch; it is multiplied by 1000 wherever
     * it is compared with System.currentTimeMillis.
     */
    private var lessonStamp : Long = 0

    /**
     * Inflates the layout attached to this FrameLayout, then copies the custom attributes; the
     * TypedArray is recycled once all values have been read.
     */
    private fun initViews(context: Context?,attrs: AttributeSet?) {
        binding =  DataBindingUtil.inflate(
            LayoutInflater.from(context),
            LayoutRes.view_appointment_big_card,
            this,
            true
        );
        if (attrs != null) {
            val ta = context?.obtainStyledAttributes(
                attrs,
                Styleables.RendaVelCardView
            )
            if (ta != null) {
                offsetX = ta.getDimensionPixelSize(Styleables.RendaVelCardView_offset_x, 0)
                offsetY = ta.getDimensionPixelSize(Styleables.RendaVelCardView_offset_y, 0)
                shadowWidth = ta.getDimensionPixelSize(Styleables.RendaVelCardView_shadow_width, 0)
                // Colors are read with getInt, and black_10 and white are the fallbacks when the
                // attribute is absent from the XML.
                shadowColor = ta.getInt(Styleables.RendaVelCardView_shadow_color, resources.getColor(ColorRes.black_10))
                backColor = ta.getInt(Styleables.RendaVelCardView_back_color, resources.getColor(ColorRes.white))
                ta.recycle()
            }
        }
    }

    /**
     * Runs after the FrameLayout constructor, so binding is set before the framework adds the XML
     * children and calls onFinishInflate.
     */
    init {
        initViews(context,attrs)
    }
    //判断课程当前状态，更新UI
    private fun updateClassStatus(stamp: Long): Boolean {
        // Converts the stamp to milliseconds: stamp 10,000 becomes 10,000,000 ms, and any later
        // moment counts as started. Before the start, the cancel link shows and the button takes
        // the bg_corner_ffd700_17 style; after it, the cancel link is hidden and
        // bg_corner_ffeeea_17 is used. The caller uses the returned value to decide whether the
        // preview button stays visible.
        val closeClass = System.currentTimeMillis() > stamp * 1000
        if (!closeClass) {
            binding.textCancelAppointment.visibility = VISIBLE
            binding.textPreview.background = resources.getDrawable(DrawableRes.bg_corner_ffd700_17)
            binding.textPreview.setTextColor(resources.getColor(ColorRes.c_4a0d00))
            binding.textAppointmentTimeTitle.text = "课程即将开始"
            binding.textPreview.text = "预习"
        } else {
            binding.textCancelAppointment.visibility = GONE
            binding.textPreview.background = resources.getDrawable(DrawableRes.bg_corner_ffeeea_17)
            binding.textPreview.setTextColor(resources.getColor(ColorRes.c_ff5532))
            binding.textAppointmentTimeTitle.text = "课程已经开始..."
            binding.textPreview.text = "预习"
        }
        return closeClass
    }

    /**
     * Applies the red or blue artwork (a null red counts as blue) and fills in the course info. It
     * then chooses between the unbooked layout (null appointment or lessonid 0) and the booked
     * layout. In the booked branch the preview listener is set first and may then be replaced by
     * the watch-class listener, so the order of these steps matters.
     */
    private fun updateCard(appointment: RecentAppointment?,red: Boolean?) {
        if(red==true){
            binding.cardBackground.setBackgroundResource(DrawableRes.junior_home_bg_course_red)
            binding.cardBorder.setImageResource(DrawableRes.junior_home_bg_course_red_border)
        }else{
            binding.cardBackground.setBackgroundResource(DrawableRes.junior_home_bg_course_blue)
            binding.cardBorder.setImageResource(DrawableRes.junior_home_bg_course_blue_border)
        }
        if (appointment != null) {
            // When nextlessoninfo is null, the unit title, course title and cover keep whatever
            // the previous appointment put there.
            appointment.nextlessoninfo?.apply {
                binding.tvUnitTitle.text = progresstitle
                binding.tvCourseTitle.text = coursewaretitle
                AppInstances.imageLoader().load(background,binding.cover)
            }
        }
        // Reached from setAppointment only when lessonid is 0, because setAppointment never passes
        // a null appointment. The main button becomes the booking button, which posts an
        // EventMessage with kScheduleSingleClass on the default EventBus.
        if (appointment == null || appointment.lessonid == 0L) {
            binding.textAppointmentTimeTitle.text = "还未预约上课哦～"
            binding.textCancelAppointment.visibility = View.GONE
            binding.textAppointmentTime.visibility = View.GONE
            binding.textPreview.visibility = View.VISIBLE
            binding.textPreview.background = resources.getDrawable(DrawableRes.bg_corner_ffd700_17)
            binding.textPreview.setTextColor(resources.getColor(ColorRes.c_4a0d00))
            binding.llEnter.visibility = View.GONE
            binding.textPreview.text = "立即预约"
            binding.textPreview.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View?) {
                    ClickTracker.trackClick(v)
                    EventTracker.track(
                        context,
                        "LessonPath",
                        "待学课时卡片-立即预约按钮点击"
                    )
                    EventBus.getDefault().post(EventMessage(ScheduleType.kScheduleSingleClass))
                }
            })
            binding.teacherAvatar.setImageResource(DrawableRes.junior_home_ic_defaul_teacher)
            // With no booked lesson, tapping the teacher area opens the chart route instead of a
            // teacher page.
            binding.teacherContainer.setOnClickListener(ChartEntryListener)
            binding.tvTeacherName.visibility = View.GONE
        } else {
            binding.textCancelAppointment.visibility = VISIBLE
            binding.textAppointmentTime.visibility = VISIBLE
            binding.textPreview.visibility = GONE
            binding.llEnter.visibility= View.VISIBLE
            binding.textPreview.setOnClickListener(null)
            binding.llEnter.visibility = VISIBLE
            // Kept for updateClassStatus and for the watch-class time window checked below.
            lessonStamp = appointment.stamp
            binding.textAppointmentTime.text = TimeFormatter.formatTime(
                context,
                appointment.stamp * 1000
            )

            // The preview button shows only if the lesson has not started, reviewstatus is
            // anything other than 1 (null included) and the lesson is not a vice course.
            // updateClassStatus comes first in the condition, so its restyling runs every time and
            // is not skipped by short-circuiting.
            binding.textPreview.visibility = if (!updateClassStatus(lessonStamp) && ( appointment.reviewstatus == null || appointment.reviewstatus != 1 ) && !appointment.isViceCourse  ) {
                VISIBLE
            } else {
                GONE
            }
            // Bound whether or not the button is visible; the watch-class block below may replace
            // this listener.
            setTextPreviewClickListener(appointment)

            if (!appointment.isViceCourse) {
                // Low-end devices and vice courses never get the watch-class button.
                if (!AndroidVersion.isLowEnd(context)) {
                    val now = System.currentTimeMillis()
                    // The window runs from 3 minutes before the start to 30 minutes after it. For
                    // example, stamp 10,000 s gives 9,820,000 ms < now < 11,800,000 ms. Inside the
                    // window the button is forced visible, relabelled and given a new listener,
                    // which overrides the visibility and preview listener chosen above.
                    if ((lessonStamp * 1000 - 3 * 60 * 1000 < now) && (lessonStamp * 1000 + 30 * 60 * 1000 > now)) {
                        binding.textPreview.visibility = VISIBLE
                        binding.textPreview.background =
                            resources.getDrawable(DrawableRes.bg_corner_ffeeea_17)
                        binding.textPreview.setTextColor(resources.getColor(ColorRes.c_ff5532))
                        binding.textPreview.text = "观看上课"
                        binding.textPreview.setOnClickListener(object : View.OnClickListener {
                            @AutoClick
                            override fun onClick(v: View?) {
                                ClickTracker.trackClick(v)
                                EventTracker.track(
                                    context,
                                    "LessonPath",
                                    "待学课时卡片-观看上课按钮点击"
                                )
                                // The open_parent_check preference defaults to true, so the parent
                                // check dialog appears unless it has been turned off; only result
                                // 0 goes on to checkLessonAndEnter.
                                if (AppInstances.sharedPreferences()
                                        .getBoolean("open_parent_check", true)
                                ) {
                                    ParentCheckDlg.show(context as Activity, object :
                                        ParentCheckDlg.ResultCallback {
                                        override fun onResult(result: Int) {
                                            if (result == 0) {
                                                checkLessonAndEnter(
                                                    context as Activity,
                                                    appointment.lessonid
                                                )
                                            }
                                        }
                                    }).showCloseButton()
                                } else {
                                    checkLessonAndEnter(context as Activity, appointment.lessonid)
                                }
                            }
                        })
                    }
                }
            }

            // Without a teacher, the default avatar is shown and the name is hidden. With one, the
            // avatar loads with that default as its placeholder.
            val teacher = appointment.teacher
            if (teacher == null) {
                binding.teacherAvatar.setImageResource(DrawableRes.junior_home_ic_defaul_teacher)
                binding.teacherContainer.setOnClickListener(ChartTeacherListener)
                binding.tvTeacherName.visibility= View.GONE
            } else {
                binding.tvTeacherName.visibility= View.VISIBLE
                AppInstances.imageLoader().loadWithPlaceholder(teacher.avatarUrl,binding.teacherAvatar,DrawableRes.junior_home_ic_defaul_teacher)
                binding.tvTeacherName.text =teacher.name
                binding.teacherContainer.setOnClickListener(object : View.OnClickListener {
                    @AutoClick
                    override fun onClick(v: View?) {
                        ClickTracker.trackClick(v)
                        // AI-class lessons open the chart route instead of the teacher's page
                        // through CourseNavigator.
                        if (appointment.isAiClass) {
                            ARouter.getInstance().build("/learning/chart/activity/chart").navigation()
                        } else {
                            CourseNavigator.open(context, teacher)
                        }
                    }
                })

            }

            if (appointment.lessonid == 0L) {
                binding.textEnter.text = context.getString(StringRes.appointment_course_scheduling)
            } else {
                binding.textEnter.text =
                    context.getString(StringRes.one_minute_appointment_confirm)
            }

            // Opens the cancel route with the lesson stamp and ltype (0 when null) as parameters.
            // When open_parent_check is on (its default), the parent check dialog comes first and
            // only result 0 continues. The route opens only in the junior app and from an Activity
            // context; otherwise the click just records the tap.
            binding.textCancelAppointment.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View?) {
                    ClickTracker.trackClick(v)
                    if (context !is Activity) {
                        return
                    }

                    val isOpenSettingsGraySpace = AppInstances.sharedPreferences()
                        .getBoolean("open_parent_check", true)
                    val param = JsonResult()
                    param.put("stamp", appointment.stamp)
                    param.put("type", appointment.ltype ?: 0)
                    if (BaseApp.isJuniorApp()) {
                        if (context !is Activity) {
                            return
                        }
                        if (isOpenSettingsGraySpace) {
                            ParentCheckDlg.show(context as Activity, object :
                                ParentCheckDlg.ResultCallback {
                                override fun onResult(result: Int) {
                                    if (result == 0) {
                                        UrlOpener.instance.open(
                                            context as Activity,
                                            "/reserve/cancel/official/kids/:stamp",
                                            param
                                        )
                                    }
                                }
                            }).showCloseButton()
                        } else {
                            UrlOpener.instance.open(
                                context as Activity,
                                "/reserve/cancel/official/kids/:stamp",
                                param
                            )
                        }
                    }
                }
            })

            // Tapping the card body outside the buttons shows a toast pointing the user to the
            // preview and enter buttons on the right.
            binding.relativeLastCourse.setOnClickListener(PreviewHintListener)
            binding.llEnter.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View?) {
                    ClickTracker.trackClick(v)
                    EventTracker.track(
                        context,
                        "LessonPath",
                        "待学课时卡片-进入教室按钮点击"
                    )
                    // For vice courses, the lesson detail is fetched first, then ClassRoomService
                    // enters with kid, rewid and roomid from ent.data; optLong gives 0 for a
                    // missing key. A failed request ends silently, with no toast or retry.
                    if (appointment.isViceCourse) {
                        val jsonObject = JSONObject()
                        jsonObject.put("lessonid", appointment.lessonid)
                        BaseServerHelper.instance().sendJsonRequest(
                            "/kidapi/ugc/curriculm/record/lesson/detail",
                            jsonObject,
                            object : DownloadCallback.OnTaskFinishListener {
                                override fun onTaskFinish(task: DownloadCallback) {
                                    val response = task.response
                                    if (response.success) {
                                        val ent = response.json.optJSONObject("ent")
                                        val data = ent.optJSONObject("data")
                                        val classRoomService: ClassRoomService = ARouter.getInstance()
                                            .build("/talk/service/classroom")
                                            .navigation() as ClassRoomService
                                        classRoomService.enter(
                                            context as Activity,
                                            appointment.coursewareid,
                                            data.optLong("kid"),
                                            data.optLong("rewid"),
                                            0,
                                            appointment.lessonid,
                                            data.optLong("roomid")
                                        )
                                    }
                                }
                            })
                    } else {
                        // Other lessons are handed to enterClassroomListener under the
                        // single-class category; this view does not open the classroom for them
                        // itself.
                        enterClassroomListener?.onEnterClassroom(ClassroomEntry(appointment.lessonid,
                            CourseCategory.kSingleClass
                        ))
                    }
                }
            })
        }
    }

    /**
     * Decides the preview action at click time, in a fixed order. Evaluation lessons only get a
     * toast. A positive previewid opens the classroom preview. Otherwise a non-zero reviewid opens
     * the play activity with that id as preview_id. Failing both, the courseware pages are loaded
     * and shown in the big-picture viewer.
     */
    private fun setTextPreviewClickListener(appointment: RecentAppointment){
        binding.textPreview.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                EventTracker.track(
                    context,
                    "LessonPath",
                    "待学课时卡片-预习按钮点击"
                )
                if (appointment.isEvaluation) {
                    ToastUtil.showTextRes(StringRes.official_course_no_prepare_tip)
                } else {
                    if (appointment.previewid > 0) {
                        val service = ARouter.getInstance().build("/talk/service/classroom")
                            .navigation() as ClassRoomService
                        service.enterPreview(
                            context as Activity,
                            appointment.previewid,
                            appointment.lessonid
                        )
                    } else {
                        if (appointment.reviewid != 0L) {
                            val arguments: Postcard = ARouter.getInstance()
                                .build("/talk/preview/activity/play")
                                .withLong("preview_id", appointment.reviewid)
                            arguments.navigation()
                        } else {
                            // Collects one picture per whiteboard page; an empty page list, or a
                            // call to onError, opens nothing.
                            CourseWareRepository.load(
                                appointment.coursewareid,
                                object : CourseWareRepository.LoadCallback {
                                    override fun onLoaded(
                                        innerContents: ArrayList<WhiteboardItem>,
                                        isPdf: Boolean
                                    ) {
                                        val pictureUrls: MutableList<CoursePicture> =
                                            ArrayList()
                                        for (page in innerContents) {
                                            pictureUrls.add(page.picture)
                                        }
                                        if (pictureUrls.isNotEmpty()) {
                                            val options = PictureOptions()
                                            // Saving is offered only when the courseware did not
                                            // come from a PDF.
                                            options.isShowSave = !isPdf
                                            val pictures = ArrayList<PictureItem>()
                                            for (i in pictureUrls.indices) {
                                                pictures.add(
                                                    PictureItem(
                                                        pictureUrls[i].originStr,
                                                        pictureUrls[i].isOrigin
                                                    )
                                                )
                                            }
                                            // Started for a result with request code 0 from the
                                            // Activity context, passing the options and the page
                                            // pictures as serializable extras.
                                            ARouter.getInstance()
                                                .build("/image_select/picture/show/big")
                                                .withSerializable("options", options)
                                                .withSerializable("pictures", pictures)
                                                .navigation(context as Activity, 0)
                                        }
                                    }

                                    override fun onError(msg: String) {}
                                })
                        }
                    }
                }
            }
        })
    }

    /**
     * A stateless singleton, so the same instance is shared by every card that binds it.
     */
    private object PreviewHintListener : View.OnClickListener {
        @AutoClick
        override fun onClick(v: View?) {
            ClickTracker.trackClick(v)
            ToastUtil.showText("请点击右侧预习或者进入教室")
        }
    }


    /**
     * Shows a loading dialog, queries the lesson check path and, on success, opens the online
     * classroom with the returned roomid. Failures other than code -2 retry the same path on each
     * of BaseServerHelper's backup hosts in turn. For example, with two backup hosts, up to three
     * requests are made: default, backupHosts[0], then backupHosts[1]. Each final outcome
     * dismisses the dialog and logs params under code 9152, with status 200 or 0.
     */
    private fun checkLessonAndEnter(activity: Activity, lessonId: Long) {
        val params = JsonResult()
        params.put("lessonid", lessonId)
        LoadingDialogUtil.show(activity)
        ClassRoomLogger.log("lesson_type_query", params)
        val startTimeStamp = System.currentTimeMillis()
        ClassroomRequester.send(
            lessonId,
            "/ugc/curriculum/multiroom/lesson/basecheck",
            "lessonid",
            object : DownloadCallback.OnTaskFinishListener {
                // index and host belong to this listener object, which is passed back as this on
                // every retry, so they persist across attempts: index points at the next backup
                // host and host is the last one tried.
                var index = 0
                var host: String? = null
                override fun onTaskFinish(task: DownloadCallback) {
                    // elapsed is measured from the first request, so after retries it covers every
                    // attempt so far; params is one shared object whose keys are overwritten from
                    // attempt to attempt.
                    params.put("elapsed", System.currentTimeMillis() - startTimeStamp)
                    val response = task.response
                    if (response.success) {
                        LoadingDialogUtil.dismiss(activity)
                        val entJson = response.json.optJSONObject("ent")
                        if (entJson == null) {
                            ClassRoomLogger.log("lesson_type_query_fail", params)
                            ClassRoomLogger.logError("NewClassRoom", "response data invalid !!!")
                            ToastUtil.showText("server error")
                            params.put("error", "response data invalid")
                            params.put("status", 0)
                            ClassRoomLogger.logWithCode(9152, params)
                        } else {
                            // host is only set after a retry, so a success on the first request
                            // leaves the default host as it was.
                            if (!TextUtils.isEmpty(host)) {
                                //重新设定DefaultHost,方便进入教室更改host引用
                                HttpResponse.instance().setHost(host)
                            }
                            val service = ARouter.getInstance().build("/service/onlineclass/classroom")
                                .navigation() as OnlineClassService
                            service.enterClassroom(
                                context as Activity,
                                lessonId,
                                entJson.optLong("roomid"),
                                CourseCategory.kSingleClass.value,
                                false,
                                0,
                                true,
                                true,
                                ""
                            )
                            params.put("ent", entJson)
                            params.put("status", 200)
                            ClassRoomLogger.log("lesson_type_query_suc", params)
                            ClassRoomLogger.logWithCode(9152, params)
                        }
                    } else {
                        // Code -2 ends the check at once without trying any backup host, and the
                        // server's message is shown as a toast.
                        if (response.code == -2) {
                            LoadingDialogUtil.dismiss(activity)
                            params.put("msg", response.message)
                            ClassRoomLogger.log("lesson_type_query_fail", params)
                            ToastUtil.showText(response.message)
                            params.put("error", response.message)
                            params.put("status", 0)
                            ClassRoomLogger.logWithCode(9152, params)
                            return
                        }
                        // Builds the next backup URL with an empty path and appends the check
                        // path; index is incremented after sending, so the next failure moves on
                        // to the following host.
                        if (index < BaseServerHelper.instance().backupHosts.size) {
                            host = HttpRequester.buildUrl(
                                "",
                                BaseServerHelper.instance().backupHosts[index]
                            )
                            ClassroomRequester.send(
                                lessonId,
                                host!! + "/ugc/curriculum/multiroom/lesson/basecheck",
                                "lessonid",
                                this
                            )
                            index += 1
                        } else {
                            // Once every backup host has failed, a separate report with reason
                            // lesson_type_query_fail is sent through ReportManager, in addition to
                            // the logs.
                            LoadingDialogUtil.dismiss(activity)
                            ClassRoomLogger.log("lesson_type_query_fail", params)
                            ClassRoomLogger.logError(
                                "NewClassRoom",
                                "request fail with all domains"
                            )
                            ToastUtil.showText(response.message)
                            val param = JsonResult()
                            param.put("reason", "lesson_type_query_fail")
                            param.put("msg", response.message)
                            ReportManager.getInstance().report(param)
                            params.put("error", "request fail with all domains")
                            params.put("status", 0)
                            ClassRoomLogger.logWithCode(9152, params)
                        }
                    }
                }
            });
    }


    /**
     * The framework calls this after XML inflation has added the children. It rounds the cover's
     * corners with the space_12 dimension and draws the shadow around contentLayout with the
     * values read in initViews.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val radius = ResourceUtils.getDimension(context,DimenRes.space_12).toInt();
        binding.cover.setCorners(radius,radius,radius,radius)
        // The padding shifts the content against the shadow offset. For example, shadowWidth 10,
        // offsetX 2 and offsetY 4 give padding left 8, top 6, right 12, bottom 14, leaving more
        // room on the side the offset points to.
        val padding_half = shadowWidth
        binding.contentLayout.setPadding(
            padding_half - offsetX,
            padding_half - offsetY,
            padding_half + offsetX,
            padding_half + offsetY
        )
        val shadowHelper = ShadowHelper(binding.contentLayout)
        shadowHelper.setBackColor(backColor)
        shadowHelper.setOffsetX(offsetX)
        shadowHelper.setOffsetY(offsetY)
        shadowHelper.setShadowColor(shadowColor)
        // The shadow radius is one dp wider than the padding computed from shadowWidth.
        shadowHelper.setShadowRadius(shadowWidth+AutoSizeUtils.dp2px(context,1f))
        shadowHelper.setCornerRadius(radius)
        shadowHelper.apply()
        // Tapping the card background opens the chart route and records the chart-entry event.
        binding.cardBackground.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)
                ARouter.getInstance().build("/learning/chart/activity/chart").navigation()
                EventTracker.track(
                    context,
                    "LessonPath",
                    "待学课时卡片-课时路线图入口点击"
                )
            }
        })
    }

    /**
     * A null appointment hides the relativeLastCourse block and leaves the earlier contents and
     * listeners in place. A non-null one is passed to updateCard together with red, which picks
     * the artwork.
     */
    fun setAppointment( appointment: RecentAppointment?,red: Boolean?) {
        if (appointment == null) {
            binding.relativeLastCourse.visibility = View.GONE
        } else {
            binding.relativeLastCourse.visibility = View.VISIBLE
            updateCard(appointment,red)
        }
    }

    /**
     * Opens the chart route; stateless, so one shared instance serves every card.
     */
    private object ChartEntryListener : View.OnClickListener {
        @AutoClick
        override fun onClick(v: View?) {
            ClickTracker.trackClick(v)
            ARouter.getInstance().build("/learning/chart/activity/chart").navigation()
        }
    }

    /**
     * Opens the same chart route as ChartEntryListener; it is bound when a booked appointment has
     * no teacher.
     */
    private object ChartTeacherListener : View.OnClickListener {
        @AutoClick
        override fun onClick(v: View?) {
            ClickTracker.trackClick(v)
            ARouter.getInstance().build("/learning/chart/activity/chart").navigation()
        }

    }
}
