/*
 * Renders each row of a purchased-course list from a PurchaseItem, choosing the drawing path by
 * item type: group buys and minor courses go to shared view helpers, and course purchases are
 * drawn here. For a purchase row it sets the remaining counts, the avatar and status, the expiry
 * or refund state, the action button and a foldable list of order records. getItemView finds every
 * child view once and stores it in a ViewHolder. onBindViewHolder then sets visibility, text and
 * listeners on that holder at each bind, so values left by an earlier bind are overwritten. A
 * teacher-binding service registered in init can later write memberInfo into the list and refresh
 * it. Fold state is kept on PurchaseItem.isFold, and order records come from
 * OrderDeadlineViewModel's cache or from its request.
 */
package com.obvalia.course.buy.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.BaseListAdapter2
import cn.obvalia.talk.module.appointment.OfficialClassScheduleTableActivity
import cn.obvalia.talk.module.course.MyConcernedCourseActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.profile.domain.ServicerStatus
import com.obvalia.account.image.InnerPhoto
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.widgets.StatusView
import com.obvalia.course.R
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.base.GroupBuyInfo
import com.obvalia.course.buy.callbacks.OpenScheduleTableCall
import com.obvalia.course.buy.model.MinorCourseInfo
import com.obvalia.course.buy.model.OrderDealine
import com.obvalia.course.buy.viewmodel.OrderDeadlineViewModel
import com.obvalia.course.buy.views.ViewHolder
import com.obvalia.course.buy.views.groupBuyView
import com.obvalia.course.buy.views.minorCourseView
import com.obvalia.course.buy.views.resetCourseInfoLayout
import com.obvalia.course.buy.views.setCourseTypeLabel
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.course.interfaces.OnNoTeacherCourseCall
import com.obvalia.course.model.PurchaseItem
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService
import com.obvalia.talk.baseui.toast.RendavelToastUtils

/**
 * mOnNoTeacherCourseCall is optional and is read only in the "online" call path of the action
 * button. When it is null, that path falls through to the row click or to the call route.
 */
class MyPurchasedCourseAdapter(
    context: Context,
    channel: Channel?,
    list: BaseList<out PurchaseItem>,
    private val mOnNoTeacherCourseCall: OnNoTeacherCourseCall?
): BaseListAdapter2<ViewHolder, PurchaseItem>(context, list) {
    /**
     * Never null once init runs, so the group-buy view and the course-detail screen always receive
     * a concrete channel.
     */
    private val mChannel: Channel

    /**
     * Set by the owner of the adapter. While it is null, openScheduleTable builds its option and
     * then does nothing with it.
     */
    var openScheduleTableCall: OpenScheduleTableCall? = null

    init {
        // A null channel becomes Channel.kUnKnown here, before any bind can read mChannel.
        mChannel = channel ?: Channel.kUnKnown
        (ARouter.getInstance().build("/junior_appointment/service/teacher/binder").navigation() as? AppointmentTeacherBindService)
            ?.let {
                // The callback scans the adapter's list for the first kPurchase item whose kid
                // equals the teacherId argument and stores the new memberInfo on it. If ARouter
                // returns no AppointmentTeacherBindService, the safe cast gives null and no binder
                // is registered.
                it.registerBinder(this) { teacherId, memberInfo, lessonId ->
                    val count = mList.itemCount()
                    for (index in 0 until count) {
                        // Each entry is cast to PurchaseItem. Only kPurchase entries carry a
                        // CoursePurchase, so every other type is skipped.
                        val item = mList.itemAt(index) as PurchaseItem
                        if (item.type == PurchaseItem.PurchaseType.kPurchase) {
                            val purchaseItem = item.`object` as CoursePurchase
                            if (purchaseItem.kid == teacherId) {
                                purchaseItem.memberInfo = memberInfo
                                // A full refresh lets the avatar and status branches of
                                // onBindViewHolder pick up the new memberInfo. The break means
                                // only the first matching purchase is updated, even if several
                                // share the same kid.
                                notifyDataSetChanged()
                                break
                            }
                        }
                    }
                }
            }
    }


    /**
     * Returns at once for a null holder. Otherwise the branch is chosen by item.type: group buy,
     * minor course, purchase, or any other type, which only gets the placeholder avatar.
     */
    override fun onBindViewHolder(position: Int, inflateView: com.obvalia.course.buy.views.ViewHolder?) {
        if (null == inflateView) {
            return
        }

        val item = getItem(position)
        // Runs for every item type before the type branch, so each branch starts from the layout
        // this helper leaves.
        resetCourseInfoLayout(mContext, inflateView)

        if (item.type == PurchaseItem.PurchaseType.kGroupBuy) {
            val info = item.`object` as GroupBuyInfo
            groupBuyView(mContext, info, mChannel, inflateView)
        } else if (item.type == PurchaseItem.PurchaseType.kMinorCourse) {
            // Both lambdas pass the minor course's kid and count through. The vice-course and
            // intensive targets each ignore counts of 0 or less.
            minorCourseView(mContext,
                item.`object` as MinorCourseInfo, { kid: Long, courseNum: Int->
                    jumpViceCourseAppointment(kid, courseNum)
                }, { kid, courseNum ->
                    jumpIntensiveAppointment(kid, courseNum)
                }, inflateView)
        } else if (item.type == PurchaseItem.PurchaseType.kPurchase) {
            // These views may have been hidden by an earlier bind of this holder. Steps further
            // down hide some of them again depending on course type and purchase state.
            inflateView.tvRemains?.visibility = View.VISIBLE
            inflateView.tvLeftGift?.visibility = View.VISIBLE
            inflateView.tvFinished?.visibility = View.VISIBLE
            inflateView.tvExpiredTimeTitle?.visibility = View.VISIBLE
            inflateView.llExpiredTime?.visibility = View.VISIBLE
            inflateView.vgDuration?.visibility = View.VISIBLE

            // This is the same item fetched above; its object is a CoursePurchase for this item
            // type.
            val purchase = getItem(position).`object` as CoursePurchase
            inflateView.tvCourseName?.text = purchase.course.title
            // The purchase id as text is the key for the order-deadline cache and for the request
            // made when the row is unfolded.
            val courseId = purchase.purchaseId.toString()
            // 查看课程购买详细记录
            val orderDeadlineList = ObservableArrayList<OrderDealine>()

            // A new vertical layout manager, list and OrderDeadlineAdapter are made at each bind.
            // The click listener below captures this list instance, so a later fetch fills the
            // list that this adapter was given.
            inflateView.rvPurchasedRecode?.apply {
                layoutManager = LinearLayoutManager(mContext).also { it.orientation = RecyclerView.VERTICAL }
            }
            val orderDeadlineAdapter = OrderDeadlineAdapter(
                mContext,
                orderDeadlineList
            )
            inflateView.rvPurchasedRecode?.adapter = orderDeadlineAdapter

            // A folded row keeps the record list empty and hidden. An unfolded row is filled from
            // the cache under courseId; with no cache entry, the area is shown but the list stays
            // empty.
            if (item.isFold) {
                setFoldView(inflateView, item.isFold)
            } else {
                val spo = OrderDeadlineViewModel.getOrderDeadlineCache()[courseId]
                if (spo != null) {
                    orderDeadlineList.clear()
                    orderDeadlineList.addAll(spo)
                }
                setFoldView(inflateView, item.isFold)
            }

            // The fold state is written to item.isFold so a later bind restores it. For example,
            // tapping a folded row requests the records; a non-null list fills the view, shows it
            // and sets isFold to false. Tapping again hides it with no request.
            inflateView.llExpiredTime?.setOnClickListener {
                if (item.isFold) {
                    // A null result from the request keeps the row folded, as the existing comment
                    // says.
                    OrderDeadlineViewModel.getOrderDeadline(mContext, courseId, purchase.kid, purchase.k12Grade)
                    { list->
                        // 数据获取失败时无法展开
                        if (list != null) {
                            orderDeadlineList.clear()
                            orderDeadlineList.addAll(list)
                            setFoldView(inflateView, false)
                            item.isFold = false
                        } else {
                            setFoldView(inflateView, true)
                            item.isFold = true
                        }
                    }
                } else {
                    setFoldView(inflateView, true)
                    item.isFold = true
                }
            }

            // An ordinary class with a courseClass hides the gift count and shows
            // courseClass.remainCount. R.string.a0 is used above 1 and R.string.Z otherwise, so 2
            // gives a0, and 1 or 0 give Z. An ordinary class without a courseClass drops to the
            // last branch.
            if (purchase.courseType() == CourseType.kOrdinaryClass && purchase.courseClass != null) {
                inflateView.tvLeftGift?.visibility = View.GONE
                val lesson = purchase.courseClass
                if (lesson.remainCount > 1) {
                    inflateView.tvRemains?.text =
                        mContext.getString(
                            R.string.a0,
                            lesson.remainCount
                        )
                } else {
                    inflateView.tvRemains?.text =
                        mContext.getString(
                            R.string.Z,
                            lesson.remainCount
                        )
                }
            } else if (purchase.courseType() == CourseType.kOfficialClass || purchase.courseType() == CourseType.kSingleClass) {
                // Official-class and single-class purchases show both counts, each using the same
                // rule of "above 1" against "1 or less". For example, leftGiftCount 1 gives s1,
                // and leftLessonCount 3 gives a0.
                inflateView.tvLeftGift?.visibility = View.VISIBLE
                if (purchase.leftGiftCount > 1) {
                    inflateView.tvLeftGift?.text =
                        mContext.getString(
                            R.string.t1,
                            purchase.leftGiftCount
                        )
                } else {
                    inflateView.tvLeftGift?.text =
                        mContext.getString(
                            R.string.s1,
                            purchase.leftGiftCount
                        )
                }
                if (purchase.leftLessonCount > 1) {
                    inflateView.tvRemains?.text =
                        mContext.getString(
                            R.string.a0,
                            purchase.leftLessonCount
                        )
                } else {
                    inflateView.tvRemains?.text =
                        mContext.getString(
                            R.string.Z,
                            purchase.leftLessonCount
                        )
                }
            } else {
                // Every other case hides the gift count and formats purchase.remainCount with
                // R.string.B, whatever its value.
                inflateView.tvLeftGift?.visibility = View.GONE
                inflateView.tvRemains?.text =
                    mContext.getString(
                        R.string.B,
                        purchase.remainCount
                    )
            }

            // The avatar listener is cleared and the status hidden first, so branches that set
            // neither leave no listener or status from an earlier bind.
            inflateView.pvAvatar?.setOnClickListener(null)
            inflateView.svStatus?.visibility = View.GONE
            // The first matching condition wins. Official class uses a fixed image. Single class
            // and official use memberInfo or a placeholder. Other types use memberInfo, then the
            // first course photo, then the course owner's avatar.
            when {
                purchase.courseType() == CourseType.kOfficialClass -> {
                    inflateView.pvAvatar?.setImageResource(R.drawable.A)
                }
                purchase.courseType() == CourseType.kSingleClass || purchase.courseType() == CourseType.kOfficial -> {
                    // With a bound member, the status view shows servicerStatus and the avatar
                    // click opens a profile. Single class opens the teacher profile, and other
                    // types open the plain profile.
                    if (null != purchase.memberInfo) {
                        inflateView.svStatus?.visibility = View.VISIBLE
                        val memberInfo = purchase.memberInfo!!
                        inflateView.svStatus?.setData(purchase.servicerStatus)
                        ImageLoadUtil.getInstance().displayCircleImage(memberInfo.avatarUrl, inflateView.pvAvatar, R.mipmap.d)
                        inflateView.pvAvatar?.setOnClickListener { _ ->
                            if (purchase.courseType() == CourseType.kSingleClass) {
                                // When KidDefinition.getCourseType(kid) returns 8, the avatar
                                // click goes to the vice-course page with leftLessonCount instead
                                // of opening a profile.
                                if (KidDefinition.getCourseType(purchase.kid) == 8) {
                                    jumpViceCourseAppointment(purchase.kid, purchase.leftLessonCount)
                                    return@setOnClickListener
                                }
                                (ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService)
                                    ?.openTeacherProfile(mContext, purchase.memberInfo, true)
                            } else {
                                (ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService)
                                    ?.openProfile(mContext, purchase.memberInfo)
                            }
                        }
                    } else {
                        // With no member, only a single-class purchase with appointableCount above
                        // 0 gets a click. That click opens the schedule without teacher
                        // parameters, because hasTeacher is false.
                        inflateView.pvAvatar?.setImageResource(R.drawable.B)
                        if (purchase.courseType() == CourseType.kSingleClass && purchase.appointableCount > 0) {
                            inflateView.pvAvatar?.setOnClickListener {
                                turnToCourseSchedule(false, purchase)
                            }
                        }
                    }
                }
                // Reached only by course types not matched above, such as ordinary purchases with
                // a bound member.
                purchase.memberInfo != null -> {
                    inflateView.svStatus?.visibility = View.VISIBLE
                    inflateView.svStatus?.setData(purchase.servicerStatus)
                    inflateView.pvAvatar?.setOnClickListener {
                        (ARouter.getInstance().build("/app_common/service/profile").navigation() as? ProfileService)
                            ?.openProfile(mContext, purchase.memberInfo)
                    }
                    ImageLoadUtil.getInstance().displayCircleImage(
                        purchase.memberInfo!!.avatarUrl,
                        inflateView.pvAvatar,
                        R.mipmap.d
                    )
                }
                // The first photo is cast to InnerPhoto to read its url.
                purchase.course.photos.isNotEmpty() -> {
                    ImageLoadUtil.getInstance().displayCircleImage(
                        (purchase.course.photos[0] as InnerPhoto).url,
                        inflateView.pvAvatar, R.mipmap.d
                    )
                }
                else -> {
                    ImageLoadUtil.getInstance().displayCircleImage(
                        purchase.course.owner.avatar,
                        inflateView.pvAvatar, R.mipmap.d
                    )
                }
            }

            // The root click goes in order. It sends the analytics event when the base key is set.
            // A disabled purchase shows its message and stops, and a non-empty jumproute opens
            // that route and stops. Otherwise every type except single class opens course detail,
            // and a single class does nothing more.
            inflateView.rootView?.setOnClickListener {
                if (!mUMAnalyticsKey.isNullOrEmpty()) {
                    UMAnalyticsHelper.onEvent(mContext, mUMAnalyticsKey, mUMAnalyticsTag)
                }
                if (purchase.isDisabled) {
                    RendavelToastUtils.showLENGTH_SHORT(purchase.disabledMessage)
                    return@setOnClickListener
                }

                if (!purchase.jumproute.isNullOrEmpty()) {
                    RouterConstants.openUrl(mContext as Activity, purchase.jumproute, Param())
                    return@setOnClickListener
                }

                if (purchase.courseType() != CourseType.kSingleClass) {
                    // The last argument is true only when the hosting context is
                    // MyConcernedCourseActivity.
                    CourseDetailActivity.startWithChannel(
                        mContext, purchase.course,
                        mChannel,
                        mContext is MyConcernedCourseActivity
                    )
                }
            }


            // The type label is set for every purchase row, whatever its state.
            setCourseTypeLabel(mContext, inflateView.tvOfficial, purchase.courseType())

            // States are checked in order: expired, then refunded, then closed or remainCount ==
            // 0, then active. So a refunded purchase with remainCount 0 shows the refunded text,
            // not the closed one. Each inactive state hides the action button, shows tvFinished
            // and applies the colours l and m.
            if (purchase.flag == CoursePurchase.Flag.kExpired) {
                inflateView.vgAction?.visibility = View.GONE
                inflateView.tvFinished?.visibility = View.VISIBLE
                inflateView.tvCourseName?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.l)
                )
                inflateView.tvRemains?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.m)
                )
                inflateView.tvFinished?.text =
                    mContext.getString(R.string.q)
            } else if (purchase.flag == CoursePurchase.Flag.kRefunded) {
                inflateView.vgAction?.visibility = View.GONE
                inflateView.tvFinished?.visibility = View.VISIBLE
                inflateView.tvCourseName?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.l)
                )
                inflateView.tvRemains?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.m)
                )
                inflateView.tvFinished?.text =
                    mContext.getString(R.string.A)
            } else if (purchase.flag == CoursePurchase.Flag.kClosed || purchase.remainCount == 0) {
                inflateView.vgAction?.visibility = View.GONE
                inflateView.tvFinished?.visibility = View.VISIBLE
                inflateView.tvCourseName?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.l)
                )
                inflateView.tvRemains?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.m)
                )
                inflateView.tvFinished?.text =
                    mContext.getString(R.string.x)
            } else {
                // An active purchase shows the action button and restores colours j and h.
                // Official class, single class, and offline official or ordinary purchases share
                // the z/F/t2 style. Ordinary class and online official or ordinary purchases share
                // the a/q style. Any other type hides the button.
                inflateView.vgAction?.visibility = View.VISIBLE
                inflateView.tvFinished?.visibility = View.GONE
                if (purchase.courseType() == CourseType.kOfficialClass || purchase.courseType() == CourseType.kSingleClass) {
                    inflateView.vgAction?.setBackgroundResource(R.drawable.z)
                    inflateView.tvAction?.setTextColor(
                        ResourcesUtils.getColor(mContext, R.color.g)
                    )
                    inflateView.imvAction?.setImageResource(R.drawable.F)
                    inflateView.tvAction?.text =
                        mContext.getString(R.string.t2)
                } else if (purchase.courseType() == CourseType.kOrdinaryClass) {
                    inflateView.vgAction?.setBackgroundResource(R.drawable.a)
                    inflateView.imvAction?.setImageResource(R.drawable.q)
                    inflateView.tvAction?.text =
                        mContext.getString(R.string.v1)
                    inflateView.tvAction?.setTextColor(
                        ResourcesUtils.getColor(mContext, R.color.d)
                    )
                } else if (purchase.courseType() == CourseType.kOfficial || purchase.courseType() == CourseType.kOrdinary) {
                    if (purchase.servicerStatus != ServicerStatus.kOnline) {
                        inflateView.vgAction?.setBackgroundResource(R.drawable.z)
                        inflateView.tvAction?.setTextColor(
                            ResourcesUtils.getColor(mContext, R.color.g)
                        )
                        inflateView.imvAction?.setImageResource(R.drawable.F)
                        inflateView.tvAction?.text =
                            mContext.getString(R.string.t2)
                    } else {
                        inflateView.vgAction?.setBackgroundResource(R.drawable.a)
                        inflateView.imvAction?.setImageResource(R.drawable.q)
                        inflateView.tvAction?.text =
                            mContext.getString(R.string.T2)
                        inflateView.tvAction?.setTextColor(
                            ResourcesUtils.getColor(mContext, R.color.d)
                        )
                    }
                } else {
                    inflateView.vgAction?.visibility = View.GONE
                }
                inflateView.tvCourseName?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.j)
                )
                inflateView.tvRemains?.setTextColor(
                    ResourcesUtils.getColor(mContext, R.color.h)
                )
                // The action click dispatches on course type. Inactive rows keep this listener
                // from an earlier bind only while their button is hidden.
                inflateView.vgAction?.setOnClickListener {

                    if (purchase.courseType() == CourseType.kOfficialClass) {
                        // An official-class purchase opens its schedule table with 0 as the last
                        // argument and reports the event named below.
                        OfficialClassScheduleTableActivity.start(
                            mContext,
                            purchase.course, 0
                        )
                        // 绘本小班课课表预约点击
                        UMAnalyticsHelper.reportEvent("Book_Mini_Class", "绘本小班课预约点击")
                    } else if (purchase.courseType() == CourseType.kSingleClass) {
                        // A single-class purchase opens the appointment with teacher id and
                        // profile included.
                        turnToCourseSchedule(true, purchase)
                    } else if (purchase.courseType() == CourseType.kOrdinaryClass) {
                        // An ordinary class with a courseClass enters the classroom with its
                        // lessonId and type value. Without a courseClass, it repeats the row
                        // click.
                        if (purchase.courseClass != null) {
                            val param = Param()
                            param.put(
                                "lessonId",
                                purchase.lessonId
                            )
                            param.put(
                                "courseType",
                                purchase.courseType().value
                            )
                            RouterConstants.openUrl(
                                mContext as Activity,
                                "/classroom/service/classroom/builder",
                                param
                            )
                        } else {
                            inflateView.rootView?.performClick()
                        }
                    } else {
                        // This path covers official and ordinary purchases. An offline servicer
                        // leads to the schedule table through openScheduleTableCall. An online one
                        // leads to the call flow.
                        if (purchase.servicerStatus != ServicerStatus.kOnline) {
                            UMAnalyticsHelper.onEvent(
                                mContext,
                                "my_course_buy",
                                "一对一预约按钮点击"
                            )
                            openScheduleTable(
                                purchase.courseType(),
                                purchase.kid,
                                purchase.purchaseId,
                                purchase.memberInfo!!
                            )
                        } else {
                            UMAnalyticsHelper.onEvent(
                                mContext,
                                "my_course_buy",
                                "点击呼叫"
                            )
                            // In the call flow, a missing member and then a missing level go to
                            // the callback when one is set. Next, a bound member opens the call
                            // route with the profile and the purchase. Failing all of these, the
                            // row click runs.
                            if (null == purchase.memberInfo && null != mOnNoTeacherCourseCall) {
                                mOnNoTeacherCourseCall.onNoTeacherCourseCall(purchase)
                            } else if (purchase.isNoLevel && null != mOnNoTeacherCourseCall) {
                                mOnNoTeacherCourseCall.onNoLevelCourseCall(purchase)
                            } else {
                                if (purchase.memberInfo != null) {
                                    val param = Param()
                                    param.put("profile",
                                        ServicerProfile(purchase.memberInfo)
                                    )
                                    param.put("purchase", purchase)
                                    RouterConstants.openUrl(
                                        mContext as Activity,
                                        "/freetalk/service/call/course",
                                        param
                                    )
                                } else {
                                    inflateView.rootView?.performClick()
                                }
                            }
                        }
                    }

                }
            }
        } else {
            // Item types that none of the branches above handle only get the placeholder avatar.
            inflateView.pvAvatar?.setImageResource(R.drawable.B)
        }


        inflateView.svStatus?.visibility = View.GONE

        // The delegate view forwards its click to the action button only while that button is
        // visible, so inactive rows ignore it.
        inflateView.viewDelegate?.setOnClickListener {
            if (inflateView.vgAction?.visibility == View.VISIBLE) {
                inflateView.vgAction?.performClick()
            }
        }
        // 日本学生隐藏有效期及购买记录展示
        hideActionWithJapanStudent(inflateView)
    }

    private fun hideActionWithJapanStudent(holder: com.obvalia.course.buy.views.ViewHolder) {
        if (InterStudentHelper.isJapanStudent()) {
            holder.vgDuration?.visibility = View.GONE
            holder.llExpiredTime?.visibility = View.GONE
            holder.llPurchasedRecode?.visibility = View.GONE
        }
    }

    /**
     * Counts of 0 or less do nothing. Otherwise it opens the intensive-reading homepage with kid.
     */
    private fun jumpIntensiveAppointment(kid: Long, leftCourseNum: Int) {
        if (leftCourseNum <= 0) {
            return
        }
        ARouter.getInstance().build("/intensive/reading/activity/homepage").withLong("kid", kid)
            .navigation()
    }

    /**
     * Counts of 0 or less do nothing. Otherwise it opens the vice-course join page with kid.
     */
    private fun jumpViceCourseAppointment(kid: Long, leftCourseNum: Int) {
        if (leftCourseNum <= 0) {
            return
        }
        ARouter.getInstance()
            .build("/junior_appointment/vicecourse/join")
            .withLong("kid", kid)
            .navigation()
    }

    /**
     * The only caller passes the purchase's kid as courseId and its purchaseId as purchaseId,
     * together with the bound member. The option goes to openScheduleTableCall when one is set.
     */
    private fun openScheduleTable(courseType: CourseType, courseId: Long, purchaseId: Long, teacherInfo: MemberInfo) {
        val option = OtherScheduleTableOption(teacherInfo)
        option.courseId = courseId
        option.purchasedId = purchaseId
        option.courseType = courseType
        openScheduleTableCall?.openScheduleTableCallListener(option)
    }

    // 订单列表fold操作
    private fun setFoldView(holder: com.obvalia.course.buy.views.ViewHolder, isFold: Boolean) {
        // Only the arrow image and the visibility of the record area change here. The caller keeps
        // item.isFold in step with them.
        if (isFold) {
            holder.ivArrows?.setImageResource(R.mipmap.e)
            holder.llPurchasedRecode?.visibility = View.GONE
        } else {
            holder.ivArrows?.setImageResource(R.mipmap.f)
            holder.llPurchasedRecode?.visibility = View.VISIBLE
        }
    }

    /**
     * Kid course types 8 and 6, from KidDefinition, go to the vice-course and intensive pages and
     * skip the generic appointment route. Every other type gets a Param bundle built from the
     * purchase.
     */
    private fun turnToCourseSchedule(hasTeacher: Boolean, coursePurchase: CoursePurchase) {
        if (KidDefinition.getCourseType(coursePurchase.kid) == 8) {
            jumpViceCourseAppointment(coursePurchase.kid, coursePurchase.leftLessonCount)
            return
        }

        if (KidDefinition.getCourseType(coursePurchase.kid) == 6) {
            jumpIntensiveAppointment(coursePurchase.kid, coursePurchase.leftLessonCount)
            return
        }

        val param = Param()
        param.put("k12grade", coursePurchase.k12Grade)
        // subIds is sent in its toString form, not as a list.
        param.put("subids", coursePurchase.subIds.toString())
        param.put("kid", coursePurchase.kid)
        param.put("sid", coursePurchase.purchaseId)
        param.put("stype", coursePurchase.stype)
        param.put("ctype", coursePurchase.courseType().value)

        // Teacher id and profile are added only for the action-button path. The avatar path
        // without a member passes false and leaves them out.
        if (hasTeacher) {
            param.put("teaid", coursePurchase.teacherId)
            param.put("profile", ServicerProfile(coursePurchase.memberInfo))
        }
        param.put("coursename", coursePurchase.course.title)
        param.put("totallesson", coursePurchase.leftLessonCount)
        param.put("leftlesson", coursePurchase.leftLessonCount)
        // The fixed method value is sent with every generic appointment request built here.
        param.put("method", "fixedCourseAppointment")
        RouterConstants.openUrl(mContext as Activity,
            "/junior_appointment/service/appointment/course",
            param)
    }

    /**
     * Inflates R.layout.m0 without attaching it to parent and resolves every child once. Each cast
     * throws ClassCastException if the layout's view type differs.
     */
    override fun getItemView(viewType: Int, parent: ViewGroup): View {
        val holder = com.obvalia.course.buy.views.ViewHolder()
        val inflateView =
            LayoutInflater.from(mContext).inflate(R.layout.m0, parent, false)
        holder.tvCourseName = inflateView.findViewById(R.id.s1) as TextView
        holder.tvRemains = inflateView.findViewById(R.id.x2) as TextView
        holder.tvLeftGift = inflateView.findViewById(R.id.V1) as TextView
        holder.tvExpiredTimeTitle = inflateView.findViewById(R.id.G1) as TextView
        holder.tvFinished = inflateView.findViewById(R.id.I1) as TextView
        holder.tvOfficial = inflateView.findViewById(R.id.f2) as TextView
        holder.vgCourseName = inflateView.findViewById(R.id.u3)
        holder.tvAction = inflateView.findViewById(R.id.e1) as TextView
        holder.vgAction = inflateView.findViewById(R.id.h3) as ViewGroup
        holder.imvAction = inflateView.findViewById(R.id.H) as ImageView
        holder.pvAvatar = inflateView.findViewById(R.id.z0) as ImageView
        holder.svStatus = inflateView.findViewById(R.id.T0) as StatusView
        holder.rootView = inflateView.findViewById(R.id.Q0)
        holder.viewDelegate = inflateView.findViewById(R.id.o)
        holder.llPurchasedRecode = inflateView.findViewById(R.id.m0)
        holder.rvPurchasedRecode = inflateView.findViewById(R.id.S0)
        holder.ivArrows = inflateView.findViewById(R.id.f0)
        holder.llExpiredTime = inflateView.findViewById(R.id.k0)
        holder.vgDuration = inflateView.findViewById(R.id.B3)
        // The holder is kept in the view's tag so it stays with the inflated view.
        inflateView.tag = holder
        return inflateView
    }
}
