/*
 * Renders a homepage card with up to three sections: a purchased course, a secondary course count
 * and a homework entry. Each call to updateCourseData shows or hides each section.
 * updateCourseData is the entry point: it fills the course section from the first purchased item,
 * the secondary section from ViceCourseData and the homework section from the first homework item.
 * The purchase it stores is reused by tryAppointPurchasedCourse, so that method returns false
 * until a purchase has been shown. Appointment clicks go to onNoTeacherCourseCall or
 * scheduleSingleClass, depending on whether the purchase has a teacher. The host sets both
 * callbacks, and a null one is simply skipped.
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
import app.main.module.ColorRes
import app.main.module.LayoutRes
import app.main.module.StringRes
import app.main.module.databinding.HomepageViewCourseBinding
import app.main.module.stats.event.EventTracker
import app.util.ResourceUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.course.detail.call.teacher.CourseCallHost
import cn.obvalia.talk.module.course.model.CourseItem
import cn.obvalia.talk.module.course.model.CoursePurchase
import cn.obvalia.talk.module.course.model.list.PurchasedCourseData
import cn.obvalia.talk.module.course.schedule.ScheduleSingleClassHandler
import cn.obvalia.talk.module.homepage.junior.model.ViceCourseData
import cn.obvalia.talk.module.homework.HomeworkActivity
import cn.obvalia.talk.module.homework.HomeworkItem
import cn.obvalia.talk.module.homework.HomeworkLauncher
import cn.obvalia.talk.module.homework.RatingScoreView
import com.alibaba.android.arouter.launcher.ARouter
import com.common.account.user.state.CurrentUser
import com.common.route.RouteManager
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity
import com.obvalia.talk.baseui.utils.span.SpanStyler
import java.util.Locale

class HomepageCourseView : FrameLayout {
    /**
     * Last item passed to setPurchasedCourseData. It stays null until a purchase is shown, and a
     * later update with no purchases does not clear it.
     */
    private var purchasedCourseData: CourseItem? = null
    /**
     * Set by the host and used by handleAppointClick when the purchase has a teacher.
     */
    var scheduleSingleClass: ScheduleSingleClassHandler? = null
    /**
     * Set by the host and used by handleAppointClick when the purchase has no teacher.
     */
    var onNoTeacherCourseCall: CourseCallHost.NoTeacherCallback? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Assigned by initView during construction, so every later method can read it.
     */
    private lateinit var binding: HomepageViewCourseBinding

    private fun initView(context: Context?) {
        // attachToRoot is true, so the inflated layout becomes this FrameLayout's child.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context), LayoutRes.homepage_view_course, this, true
        )
    }


    /**
     * The count line appears only when newHomeworkCount is positive. Both click listeners are
     * replaced on every call, so they always act on the latest item.
     */
    private fun showHomework(homeworks: HomeworkItem, newHomeworkCount: Int) {
        if (newHomeworkCount > 0) {
            binding.textMyHomework.visibility = VISIBLE
            val splitText = newHomeworkCount.toString()
            val text = context.getString(StringRes.homework_card_unfinished_count, newHomeworkCount)
            // Finds the digits inside the formatted text so that only they are coloured. For
            // example, if the text were "You have 12 to do", index would be 9 and length 2. If the
            // text does not contain the digits as written, indexOf gives -1.
            val index = text.indexOf(splitText, 0)
            binding.textMyHomework.text = SpanStyler.highlight(
                index,
                splitText.length,
                text,
                ResourceUtils.getColor(context, ColorRes.c_ff4747)
            )
        } else {
            binding.textMyHomework.visibility = GONE
        }
        binding.rlHomeworkContainer.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                ClickTracker.trackClick(view)
                HomeworkActivity.start(context)
            }
        })
        if (homeworks.isDone()) {
            binding.textDoHomework.setText(StringRes.my_homework_done_2)
        } else {
            binding.textDoHomework.setText(StringRes.order_go_do_homework)
        }
        binding.textDoHomework.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View?) {
                ClickTracker.trackClick(view)
                // Targets are tried in order: exercise id, then a route (only when the context is
                // an Activity), then a product picture book, then a standalone picture book. The
                // first kind that matches wins, even if its inner bookId check then opens nothing.
                if (homeworks.exerciseId() > 0) {
                    HomeworkLauncher.launcher.open(
                        context,
                        homeworks.exerciseId(),
                        homeworks.exerciseInfo(),
                        2
                    )
                } else if (!TextUtils.isEmpty(homeworks.route()) && context is Activity) {
                    RouteManager.instance().open(context as Activity?, homeworks.route())
                } else if (homeworks.productId() > 0) {
                    // 绘本作业
                    if (homeworks.pictureBook.bookId() > 0) {
                        PictureBookPagesActivity.openProduct(
                            context, homeworks.productId(), homeworks.pictureBook.bookType(), 0
                        )
                    }
                } else if (null != homeworks.pictureBook) {
                    if (homeworks.pictureBook.bookId() > 0) {
                        PictureBookPagesActivity.openBook(
                            context,
                            homeworks.pictureBook.bookId(),
                            homeworks.pictureBook.bookType()
                        )
                    }
                }
            }
        })
    }

    /**
     * Only kPurchase items fill the section. Other types are stored but leave the previous texts
     * and listeners in place.
     */
    private fun setPurchasedCourseData(purchaseCourseData: CourseItem) {
        purchasedCourseData = purchaseCourseData
        if (purchaseCourseData.type() == CourseItem.Type.kPurchase) {
            val item = purchaseCourseData.data() as CoursePurchase
            binding.textCourseRemaining.visibility = VISIBLE
            // Counts above 1 use the plural string, while 0 and 1 use the singular one.
            if (item.lessonCount() > 1) {
                binding.textCourseRemaining.text =
                    context.resources.getString(StringRes.class_course_lesson_counts, item.lessonCount())
            } else {
                binding.textCourseRemaining.text =
                    context.resources.getString(StringRes.class_course_lesson_count, item.lessonCount())
            }
            // The left count is appended after a full-width comma. For example, 10 lessons with 1
            // left picks the plural string and then the singular one.
            if (item.leftLessonCount() > 1) {
                binding.textCourseRemaining.append(
                    "， " + context.resources.getString(StringRes.class_course_lesson_lefts, item.leftLessonCount())
                )
            } else {
                binding.textCourseRemaining.append(
                    "， " + context.resources.getString(StringRes.class_course_lesson_left, item.leftLessonCount())
                )
            }
            binding.textCourseSchedule.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(view: View?) {
                    ClickTracker.trackClick(view)
                    if (context is Activity) {
                        RouteManager.instance().open(context as Activity?, "/reserve/list/0")
                    }
                }
            })
            binding.iconCourseSchedule.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(view: View?) {
                    ClickTracker.trackClick(view)
                    // Forwards to the text's listener, so both views open the same reservation
                    // list.
                    binding.textCourseSchedule.performClick()
                }
            })
            // Status checks run in order, so an expired purchase shows the expired text even when
            // reservableCount is 0. Only the last branch sets the container click, and the earlier
            // branches leave any listener from a previous call attached.
            if (item.status() == CoursePurchase.Status.kExpired) {
                binding.textAppointmentClass.text = context.getString(StringRes.buy_course_expired)
            } else if (item.status() == CoursePurchase.Status.kRefunded) {
                binding.textAppointmentClass.text = context.getString(StringRes.buy_course_refunded)
            } else if (item.status() == CoursePurchase.Status.kClosed
                || item.reservableCount() == 0
            ) {
                binding.textAppointmentClass.text = context.getString(StringRes.buy_course_finished)
            } else {
                binding.textAppointmentClass.text =
                    context.getString(StringRes.official_class_reserve_button2)
                binding.rlCourseContainer.setOnClickListener(object : View.OnClickListener {
                    @AutoClick
                    override fun onClick(view: View?) {
                        ClickTracker.trackClick(view)
                        handleAppointClick(item)
                    }
                })
            }
        }
    }

    /**
     * Picks the callback by whether the purchase has a teacher. The tracking event is recorded in
     * both cases, even when the chosen callback is null.
     */
    private fun handleAppointClick(courseBuyInfo: CoursePurchase) {
        if (courseBuyInfo.teacher() == null) {
            onNoTeacherCourseCall?.onCallClick(courseBuyInfo)
        } else {
            scheduleSingleClass?.schedule(courseBuyInfo)
        }
        EventTracker.track(context, "Home_Kid_Page", "点击课程-预约按钮-跳预约")
    }

    fun updateCourseData(
        purchasedcourseData: PurchasedCourseData?, homeworkData: RatingScoreView?,
        viceCourseData: ViceCourseData?,
        totalUnfinishHomeworkNum: Boolean
    ) {
        // Returns without touching any section when there are no purchases, no homework and no
        // ViceCourseData. The first two arguments must be non-null, because of the !! operators.
        // The homework count is read here only when purchases are empty, since && stops early.
        if (purchasedcourseData!!.itemCount() <= 0 && homeworkData!!.itemCount() <= 0 && null == viceCourseData) {
            return
        }

        if (purchasedcourseData.itemCount() > 0) {
            // Only the first purchased item is shown.
            setPurchasedCourseData(purchasedcourseData.itemAt(0) as CourseItem)
            binding.rlCourseContainer.visibility = VISIBLE
        } else {
            binding.rlCourseContainer.visibility = GONE
        }

        if (null != viceCourseData) {
            // A lessoncn of 0 hides the section. remaincn fills the first %d and lessoncn the
            // second, so remaincn 5 and lessoncn 3 put 5 first and then 3.
            if (viceCourseData.lessoncn != 0) {
                binding.rlViceCourse.visibility = VISIBLE
                binding.tvReamainingViceCourse.text = String.format(
                    Locale.getDefault(),
                    "剩余%d课时    %d课时可预约",
                    viceCourseData.remaincn,
                    viceCourseData.lessoncn
                )
                // The same singleton listener is set on every update.
                binding.rlViceCourse.setOnClickListener(ViceCourseJoinClickListener)
            } else {
                binding.rlViceCourse.visibility = GONE
            }
        } else {
            binding.rlViceCourse.visibility = GONE
        }

        // Homework shows only when there is at least one item and the flag is true. The unfinished
        // count then decides whether the count line appears.
        if (homeworkData!!.itemCount() > 0 && totalUnfinishHomeworkNum) {
            binding.rlHomeworkContainer.visibility = VISIBLE
            showHomework(
                homeworkData.itemAt(0) as HomeworkItem,
                homeworkData.unfinishedCount()
            )
        } else {
            binding.rlHomeworkContainer.visibility = GONE
        }
    }

    /**
     * Stateless singleton, so one instance serves every card and holds no reference to a view.
     */
    object ViceCourseJoinClickListener : View.OnClickListener {
        @AutoClick
        override fun onClick(view: View) {
            ClickTracker.trackClick(view)
            ARouter.getInstance().build("/junior_appointment/vicecourse/join").navigation()
        }

    }

    /**
     * Lets the host start an appointment without a tap. Returns true only when the stored item is
     * a purchase owned by the current user. Unlike the container click, this path runs whatever
     * the purchase status or reservableCount.
     */
    fun tryAppointPurchasedCourse(): Boolean {
        // The local copy lets the compiler smart-cast the mutable property to non-null.
        val purchasedCourseData = purchasedCourseData
        if (purchasedCourseData != null
            && purchasedCourseData.type() == CourseItem.Type.kPurchase
        ) {
            val item = purchasedCourseData.data() as CoursePurchase
            if (CurrentUser.isCurrent(item.ownerId())) {
                handleAppointClick(item)
                return true
            }
        }

        return false
    }
}
