/*
 * Shows one course card, either a group-buy course or a purchased course, with its teacher avatar,
 * lesson counts and an enter button whose label and action depend on course type, purchase status
 * and teacher online state. The constructors read padding, offset and shadow sizes from XML
 * attributes, onFinishInflate turns them into container margins, padding and a card background,
 * and bind then fills in the views and click handlers for one PurchaseItem. bind stores that item
 * so performEnterIfPurchased can later match a course id and trigger the enter button. The two
 * callback properties are set by the owner; when left null, the taps routed to them do nothing.
 */
package cn.obvalia.talk.module.course.view

import android.app.Activity
import android.content.Context
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cydevex.ViewUtil
import cn.cydevex.module.account.UserInfo
import cn.wj.android.a.a
import cn.obvalia.talk.R
import cn.obvalia.talk.config.AppInstances
import cn.obvalia.talk.module.appointment.OfficialClassScheduleTableActivity
import cn.obvalia.talk.module.appointment.OtherScheduleTableActivity
import cn.obvalia.talk.module.appointment.model.OtherScheduleParams
import cn.obvalia.talk.module.classroom.call.manager.CallManager
import cn.obvalia.talk.module.classroom.classroom.ClassRoomActivity
import cn.obvalia.talk.module.course.CourseGroupBuyShareActivity
import cn.obvalia.talk.module.course.MyConcernedCourseActivity
import cn.obvalia.talk.module.course.callback.ScheduleCallback
import cn.obvalia.talk.module.course.list.adapter.callback.CourseCallbacks
import cn.obvalia.talk.module.course.model.CourseChannel
import cn.obvalia.talk.module.course.model.CoursePurchase
import cn.obvalia.talk.module.course.model.CourseType
import cn.obvalia.talk.module.course.model.GroupBuyInfo
import cn.obvalia.talk.module.course.model.PurchaseItem
import cn.obvalia.talk.module.course.detail.single.ordinary.CourseDetailActivity
import cn.obvalia.talk.module.profile.model.OnlineStatus
import cn.obvalia.talk.module.profile.model.Teacher
import cn.obvalia.talk.utils.analytics.Analytics
import cn.obvalia.talk.utils.profile.UserProfileNavigator

class PurchasedCourseCardView : FrameLayout {
    private lateinit var rlCardContainer: RelativeLayout
    private lateinit var textMyCoursePurchase: TextView
    private lateinit var textCourseName: TextView
    private lateinit var textCourseRemaining: TextView
    private lateinit var imgAvatar: ImageView
    private lateinit var textTeacherName: TextView
    private lateinit var textChangeTeacher: TextView
    private lateinit var llEnter: LinearLayout
    private lateinit var textEnter: TextView
    /**
     * Set by bind and read by performEnterIfPurchased; stays null until the first bind.
     */
    private var purchaseItem : PurchaseItem? = null
    /**
     * Receives change-teacher and no-teacher-course taps; null turns those taps into no-ops, and
     * in the online enter branch it also decides which path is taken.
     */
    var onNoTeacherCourseCall : CourseCallbacks.NoTeacherCourseCallback? = null
    /**
     * Receives the enter tap for a single-class purchase that has a teacher.
     */
    var scheduleSingleClass : ScheduleCallback? = null

    /**
     * Sizes in pixels, read once in initAttrs and used only in onFinishInflate; with no attribute
     * set they stay 0.
     */
    private var padding = 0
    private var shadowWidth = 0
    private var offsetX = 0
    private var offsetY = 0

    /**
     * A code-only construction passes null attrs, so padding, offsets and shadow width all keep 0.
     */
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs)
    }

    @RequiresApi
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttrs(context, attrs)
    }

    /**
     * Inflates the card layout into this FrameLayout, then reads the custom attributes; it runs
     * from the constructors, so the sizes are set before onFinishInflate uses them.
     */
    private fun initAttrs(context: Context?, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_purchased_course_card, this)
        if (attrs != null) {
            val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.RendaVelCardView)
            if (typedArray != null) {
                // Only padding has a non-zero default (the space_15 dimension); offsets and shadow
                // width default to 0.
                padding = typedArray.getDimensionPixelSize(R.styleable.RendaVelCardView_padding, ViewUtil.getDimension(context, R.dimen.space_15).toInt())
                offsetX = typedArray.getDimensionPixelSize(R.styleable.RendaVelCardView_offset_x, 0)
                offsetY = typedArray.getDimensionPixelSize(R.styleable.RendaVelCardView_offset_y, 0)
                shadowWidth = typedArray.getDimensionPixelSize(R.styleable.RendaVelCardView_shadow_width, 0)
                // The TypedArray goes back to the framework pool once all four values are read, so
                // no reads may follow this call.
                typedArray.recycle()
            }
        }
    }

    /**
     * The framework calls this only when the view itself is inflated from XML; bind depends on the
     * lateinit references set here, so a view built in code without it would throw on the first
     * bind.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        rlCardContainer = findViewById(R.id.rl_card_container)
        textMyCoursePurchase = findViewById(R.id.text_my_course_purchase)
        textCourseName = findViewById(R.id.text_course_name)
        textCourseRemaining = findViewById(R.id.text_course_remaining)
        imgAvatar = findViewById(R.id.img_avatar)
        textTeacherName = findViewById(R.id.text_teacher_name)
        textChangeTeacher = findViewById(R.id.text_change_teacher)
        llEnter = findViewById(R.id.ll_enter)
        textEnter = findViewById(R.id.text_enter)
        // 计算外边距
        val margin = padding - shadowWidth
        (rlCardContainer.layoutParams as LayoutParams?)?.apply {
            // Shrinks the outer margin by the shadow width so the shadow fits inside the padding;
            // e.g. padding 30 and shadowWidth 10 give a margin of 20 on every side, and null
            // layout params skip this step.
            topMargin = margin
            bottomMargin = margin
            leftMargin = margin
            rightMargin = margin
        }
        // Shifts the content against the shadow offset: shadowWidth 10, offsetX 4 and offsetY 6
        // give padding left 6, top 4, right 10, bottom 10.
        rlCardContainer.setPadding(shadowWidth - offsetX, shadowWidth - offsetY, shadowWidth, shadowWidth)

        a.a(rlCardContainer)
                .g(ViewUtil.getColor(context, R.color.white))
                .e(offsetX)
                .f(offsetY)
                .c(ViewUtil.getColor(context, R.color.black_10))
                .d(shadowWidth)
                .b(ViewUtil.getDimension(context, R.dimen.space_10).toInt())
                .a()

        // The teacher name forwards to whatever avatar listener the latest bind installed, so both
        // views always trigger the same action.
        textTeacherName.setOnClickListener { imgAvatar.performClick() }
    }

    /**
     * May run many times on one view, so every view state it sets in one branch is reset or
     * overwritten at the start or inside the other branches.
     */
    fun bind(channel: CourseChannel, purchaseItem: PurchaseItem, showMyCourse: Boolean) {
        this.purchaseItem = purchaseItem
        if (showMyCourse) {
            textMyCoursePurchase.visibility = VISIBLE
            textMyCoursePurchase.setOnClickListener {
                // The list page opens only when the view sits directly in an Activity context.
                if (context is Activity) {
                    Analytics.onEvent(this@PurchasedCourseCardView.context, "Home_Kid_Page", "全部课程点击")
                    MyConcernedCourseActivity.open(this@PurchasedCourseCardView.context, "")
                }
            }
        } else {
            textMyCoursePurchase.visibility = GONE
            textMyCoursePurchase.setOnClickListener(null)
        }

        // Clears state left by an earlier bind: no teacher name, enter area shown, change-teacher
        // link hidden.
        textTeacherName.text = ""
        llEnter.visibility = VISIBLE
        textChangeTeacher.visibility = GONE

        // Item types other than group-buy and purchase get only the resets above.
        when (purchaseItem.itemType) {
            PurchaseItem.ItemType.kGroupBuy -> {
                val groupBuyInfo = purchaseItem.data as GroupBuyInfo
                val course = groupBuyInfo.course
                textChangeTeacher.visibility = View.GONE
                textCourseRemaining.text = ""
                // Removes any profile handler from an earlier bind; only the member case below
                // adds one back.
                imgAvatar.setOnClickListener(null)

                if (course != null) {
                    val imgUrl: String
                    // Official and official-class courses show a fixed icon; other courses take
                    // the member avatar first, then the first course avatar, then the cover image.
                    if (course.courseType == CourseType.kOfficial) {
                        imgAvatar.setImageResource(R.drawable.official_course_icon)
                    } else if (course.courseType == CourseType.kOfficialClass){
                        imgAvatar.setImageResource(R.drawable.official_class_icon)
                    } else {
                        if (course.memberInfo != null) {
                            imgUrl = course.memberInfo.avatar(context).downloadUrl()
                            textTeacherName.text = course.memberInfo.name
                            imgAvatar.setOnClickListener { UserProfileNavigator.openProfile(context, course.memberInfo) }
                        } else if (course.avatars.size > 0) {
                            imgUrl = course.avatars[0].tinyStr
                        } else {
                            imgUrl = course.cover.originStr
                        }
                        AppInstances.getImageLoader().loadImage(imgUrl, imgAvatar, R.mipmap.default_avatar)
                    }
                    textCourseName.text = course.name
                    // Only counts above 1 pick the plural string, so 1 and 0 both use the singular
                    // form.
                    if (groupBuyInfo.lessonCount > 1) {
                        textCourseRemaining.text = context.getString(R.string.class_course_lesson_counts, groupBuyInfo.lessonCount)
                    } else {
                        textCourseRemaining.text = context.getString(R.string.class_course_lesson_count, groupBuyInfo.lessonCount)
                    }
                    textEnter.text = context.getString(R.string.course_group_purchased_btn)
                    rlCardContainer.setOnClickListener {
                        // The card body opens the course detail while the enter button opens the
                        // group-buy share page.
                        CourseDetailActivity.open(context, course, channel, false)
                    }
                    llEnter.setOnClickListener {
                        // Needs an Activity context; any other context makes the cast throw.
                        CourseGroupBuyShareActivity.open(context as Activity, course, groupBuyInfo, 0)
                    }
                } else {
                    // Without a course both handlers are cleared so taps on a reused card do
                    // nothing.
                    rlCardContainer.setOnClickListener(null)
                    llEnter.setOnClickListener(null)
                }
            }
            PurchaseItem.ItemType.kPurchase -> {
                val coursePurchase = purchaseItem.data as CoursePurchase
                textCourseName.text = coursePurchase.course.name

                // Set on every purchase bind, even while the link is hidden, because the avatar
                // and enter handlers reach it through performClick.
                textChangeTeacher.setOnClickListener {
                    onNoTeacherCourseCall?.onChangeTeacher(coursePurchase)
                }
                textCourseRemaining.visibility = VISIBLE
                textChangeTeacher.visibility = GONE

                // An ordinary class without courseClass falls through to the total and remaining
                // counts in the last branch.
                if (coursePurchase.courseType == CourseType.kOrdinaryClass && coursePurchase.courseClass != null) {
                    val courseClass = coursePurchase.courseClass
                    if (courseClass.lessonCount > 1) {
                        textCourseRemaining.text = context.resources.getString(R.string.class_course_lesson_counts,
                                courseClass.lessonCount)
                    } else {
                        textCourseRemaining.text = context.resources.getString(R.string.class_course_lesson_count,
                                courseClass.lessonCount)
                    }
                    if (courseClass.lessonLeft > 1) {
                        // The remaining count follows the total on the same line, separated by six
                        // spaces; e.g. lessonCount 10 and lessonLeft 1 give the plural total
                        // string followed by the singular remaining string.
                        textCourseRemaining.append("      " + context.resources.getString(R.string.class_course_lesson_lefts,
                                courseClass.lessonLeft))
                    } else {
                        textCourseRemaining.append("      " + context.resources.getString(R.string.class_course_lesson_left,
                                courseClass.lessonLeft))
                    }
                } else if (coursePurchase.courseType == CourseType.kOfficialClass || coursePurchase.courseType == CourseType.kSingleClass) {
                    if (coursePurchase.lessonCount > 1) {
                        textCourseRemaining.text = context.resources.getString(R.string.class_course_lesson_counts,
                                coursePurchase.lessonCount)
                    } else {
                        textCourseRemaining.text = context.resources.getString(R.string.class_course_lesson_count,
                                coursePurchase.lessonCount)
                    }
                    if (coursePurchase.lessonLeft > 1) {
                        textCourseRemaining.append("      " + context.resources.getString(R.string.class_course_lesson_lefts,
                                coursePurchase.lessonLeft))
                    } else {
                        textCourseRemaining.append("      " + context.resources.getString(R.string.class_course_lesson_left,
                                coursePurchase.lessonLeft))
                    }
                } else {
                    textCourseRemaining.text = context.resources.getString(R.string.buy_course_total2,
                            coursePurchase.totalCount)
                    textCourseRemaining.append("      " + context.resources.getString(R.string.buy_course_remains,
                            coursePurchase.remainCount))
                }
                imgAvatar.setOnClickListener(null)
                // Official classes show a fixed icon; single and official courses use the member
                // avatar or else the official course icon; all other types fall back from the
                // member avatar to the first course avatar, then the cover.
                if (coursePurchase.courseType == CourseType.kOfficialClass){
                    imgAvatar.setImageResource(R.drawable.official_class_icon)
                } else if (coursePurchase.courseType == CourseType.kSingleClass || coursePurchase.courseType == CourseType.kOfficial) {
                    if (coursePurchase.memberInfo != null) {
                        AppInstances.getImageLoader().loadImage(coursePurchase.memberInfo.avatar(context).downloadUrl(), imgAvatar,
                                R.mipmap.default_avatar)
                        textTeacherName.text = coursePurchase.memberInfo.name
                        imgAvatar.setOnClickListener {
                            // For a single class the tap also reveals the change-teacher link when
                            // changes remain, before opening the single-class profile.
                            if (coursePurchase.courseType == CourseType.kSingleClass) {
                                if (coursePurchase.changeTeacherCount > 0) {
                                    textChangeTeacher.visibility = VISIBLE
                                }
                                UserProfileNavigator.openSingleClassProfile(context, coursePurchase.memberInfo)
                            } else {
                                UserProfileNavigator.openProfile(context, coursePurchase.memberInfo)
                            }
                        }
                    } else {
                        imgAvatar.setImageResource(R.drawable.official_course_icon)
                        // A single class without a teacher lets the avatar stand in for the
                        // change-teacher link when changes remain.
                        if (coursePurchase.courseType == CourseType.kSingleClass && coursePurchase.changeTeacherCount > 0) {
                            imgAvatar.setOnClickListener {
                                textChangeTeacher.performClick()
                            }
                        }
                    }
                } else {
                    val url: String
                    if (coursePurchase.memberInfo != null) {
                        url = coursePurchase.memberInfo.avatar(context).downloadUrl()
                        textTeacherName.text = coursePurchase.memberInfo.name
                        imgAvatar.setOnClickListener { UserProfileNavigator.openProfile(context, coursePurchase.memberInfo) }
                    } else {
                        val course = coursePurchase.course
                        if (course.avatars.size > 0) {
                            url = course.avatars[0].tinyStr
                        } else {
                            url = course.cover.originStr
                        }
                    }
                    AppInstances.getImageLoader().loadImage(url, imgAvatar, R.mipmap.default_avatar)
                }

                // The link is visible only for single classes with at least one teacher change
                // left; a count of 0 keeps it hidden.
                if (coursePurchase.courseType == CourseType.kSingleClass && coursePurchase.changeTeacherCount > 0) {
                    textChangeTeacher.visibility = VISIBLE
                }

                // Checked in order: expired, then refunded, then closed or zero remaining. Only
                // the final branch installs card and enter handlers.
                if (coursePurchase.status == CoursePurchase.PurchaseStatus.kExpired) {
                    textEnter.text = context.getString(R.string.buy_course_expired)
                } else if (coursePurchase.status == CoursePurchase.PurchaseStatus.kRefunded) {
                    textEnter.text = context.getString(R.string.buy_course_refunded)
                } else if (coursePurchase.status == CoursePurchase.PurchaseStatus.kClosed || coursePurchase.remainCount == 0) {
                    textEnter.text = context.getString(R.string.buy_course_finished)
                } else {
                    // Scheduled types always show the reserve label; official and ordinary courses
                    // show start-call when the teacher is online and reserve otherwise; unknown
                    // types hide the enter area.
                    if (coursePurchase.courseType == CourseType.kOfficialClass || coursePurchase.courseType == CourseType.kSingleClass) {
                        textEnter.text = context.getString(R.string.official_class_reserve_button)
                    } else {
                        if (coursePurchase.courseType == CourseType.kOrdinaryClass) {
                            textEnter.text = context.getString(R.string.go_in_class_room2)
                        } else if (coursePurchase.courseType == CourseType.kOfficial || coursePurchase.courseType == CourseType.kOrdinary) {
                            if (coursePurchase.onlineStatus == OnlineStatus.kOnline) {
                                textEnter.text = context.getString(R.string.servicer_profile_activity_start_call)
                            } else {
                                textEnter.text = context.getString(R.string.official_class_reserve_button)
                            }
                        } else {
                            llEnter.visibility = GONE
                        }
                    }

                    // A tap on the card body replays the enter button's click, so both run the
                    // same dispatch below.
                    rlCardContainer.setOnClickListener {
                        if (coursePurchase.courseType == CourseType.kSingleClass) {
                            Analytics.onEvent(context, "Home_Kid_Page", "点击课程框跳预约")
                        }
                        llEnter.performClick() }

                    // Routes by course type: official class to its schedule table, single class to
                    // change-teacher or scheduling, ordinary class to the room or the detail page,
                    // and all remaining types to a call or a schedule.
                    llEnter.setOnClickListener {
                        if (coursePurchase.courseType == CourseType.kOfficialClass) {
                            OfficialClassScheduleTableActivity.open(context, coursePurchase.course, 0)
                        } else if (coursePurchase.courseType == CourseType.kSingleClass) {
                            // Without a teacher the tap is redirected to the change-teacher link;
                            // the analytics event is logged on both paths.
                            if (coursePurchase.memberInfo == null) {
                                textChangeTeacher.performClick()
                            } else {
                                scheduleSingleClass?.onScheduleSingleClass(coursePurchase)
                            }
                            Analytics.onEvent(context, "Home_Kid_Page", "点击课程-预约按钮-跳预约")
                        } else if (coursePurchase.courseType == CourseType.kOrdinaryClass) {
                            if (coursePurchase.courseClass != null) {
                                // A class that has courseClass goes straight into its room by
                                // roomId; this cast also needs an Activity context.
                                ClassRoomActivity.open(context as Activity, coursePurchase.roomId)
                            } else {
                                // The last argument is true only when the host context is
                                // MyConcernedCourseActivity.
                                CourseDetailActivity.open(context, coursePurchase.course, channel, context is MyConcernedCourseActivity)
                            }
                        } else {
                            // When online the cases are tried in order: no teacher with a callback
                            // goes to change-teacher, a no-teacher course with a callback enters
                            // it, a present teacher starts a call, and anything else replays the
                            // card click.
                            if (coursePurchase.onlineStatus == OnlineStatus.kOnline) {
                                if (coursePurchase.memberInfo == null && onNoTeacherCourseCall != null) {
                                    textChangeTeacher.performClick()
                                } else if (coursePurchase.isNoTeacherCourse && onNoTeacherCourseCall != null) {
                                    onNoTeacherCourseCall!!.onEnterNoTeacherCourse(coursePurchase)
                                }else if (coursePurchase.memberInfo != null) {
                                    val teacher = Teacher(coursePurchase.memberInfo as UserInfo?)
                                    CallManager.startCall(context as Activity, teacher, 3, coursePurchase)
                                }else {
                                    rlCardContainer.performClick()
                                }
                            } else {
                                // When offline a schedule table opens for the teacher built from
                                // memberInfo, carrying the course type, course id and class id.
                                val params = OtherScheduleParams(Teacher(coursePurchase.memberInfo as UserInfo?))
                                params.courseType = coursePurchase.courseType
                                params.courseId = coursePurchase.courseId
                                params.classId = coursePurchase.classId
                                OtherScheduleTableActivity.open(context, params)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 当前卡片为该课程的购买项时，触发进入按钮的点击并返回 true，否则返回 false
     */
    fun performEnterIfPurchased(courseId: Long): Boolean {
        // Returns false when bind has not run yet.
        val item = purchaseItem ?: return false
        if (item.itemType != PurchaseItem.ItemType.kPurchase) {
            return false
        }
        // A null data object counts as course id 0, so only a request for 0 matches it.
        val purchase = item.data as CoursePurchase?
        if ((purchase?.courseId ?: 0L) != courseId) {
            return false
        }
        // Runs the enter handler installed by the latest bind; if that bind took the expired,
        // refunded or finished path, whatever handler was there before stays in place.
        llEnter.performClick()
        return true
    }
}
