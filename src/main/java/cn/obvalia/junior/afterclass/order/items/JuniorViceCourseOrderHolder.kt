/*
 * Builds and fills one list row for a vice-course order. The constructor picks one of six
 * generated layouts, first by the pad flag and then by the current UI style, and wraps it in
 * JuniorViceCourseOrderHolderBinding so the rest of the code works with one set of nullable views.
 * initViews runs once to draw the card shadow and attach click handlers. setData runs for each
 * bound order: it stores the order in juniorOrder, which those handlers read later, and fills the
 * texts and images. Tapping the tips text requests the lesson's record details over HTTP and
 * passes the returned ids to the classroom service.
 */
package cn.obvalia.junior.afterclass.order.items

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import cn.cydevex.ResourcesUtils
import cn.cydevex.util.GeneralTimeUtil
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordGlobalBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordPadBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordSingaporeBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordSinologyBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordTrainingBinding
import cn.obvalia.junior.afterclass.order.JuniorOrderItemProvider
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.rating.model.OrderType
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.ClassRoomService
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.LogEx
import me.jessyan.autosize.utils.AutoSizeUtils

class JuniorViceCourseOrderHolder(val mContext: Context,
                                  parent:ViewGroup,
                                  private val showInPadMain: Boolean) : JuniorOrderItemProvider {

    /**
     * These style flags are read once, at construction. A later style change does not re-inflate
     * an existing holder.
     */
    private val isGlobalStyle = UIStyleController.isGlobalStyle()
    private val isSingaporeMathStyle = UIStyleController.isSingaporeMathStyle()
    private val isSinologyStyle = UIStyleController.isSinologyStyle()
    /**
     * The pad flag wins over every style. After it the order is global, Singapore, Sinology,
     * training, then the default layout. Only the first matching branch inflates a layout. Each
     * layout is inflated with attachToRoot false, so the list decides where the root goes.
     */
    private val binding: JuniorViceCourseOrderHolderBinding = if (showInPadMain) {
        val binding = DataBindingUtil.inflate<AfterClassItemViceCourseRecordPadBinding>(LayoutInflater.from(mContext), R.layout.after_class_item_vice_course_record_pad, parent,
                false)
        JuniorViceCourseOrderHolderBinding(binding)
    } else if (isGlobalStyle) {
        val binding = DataBindingUtil.inflate<AfterClassItemViceCourseRecordGlobalBinding>(LayoutInflater.from(mContext), R.layout.after_class_item_vice_course_record_global, parent,
                false)
        JuniorViceCourseOrderHolderBinding(binding)
    } else if (isSingaporeMathStyle) {
        val binding = DataBindingUtil.inflate<AfterClassItemViceCourseRecordSingaporeBinding>(LayoutInflater.from(mContext), R.layout.after_class_item_vice_course_record_singapore, parent,
                false)
        JuniorViceCourseOrderHolderBinding(binding)
    } else if (isSinologyStyle) {
        val binding = DataBindingUtil.inflate<AfterClassItemViceCourseRecordSinologyBinding>(LayoutInflater.from(mContext), R.layout.after_class_item_vice_course_record_sinology, parent,
                false)
        JuniorViceCourseOrderHolderBinding(binding)
    } else if (UIStyleController.isTrainingStyle()) {
        val binding = DataBindingUtil.inflate<AfterClassItemViceCourseRecordTrainingBinding>(LayoutInflater.from(mContext), R.layout.after_class_item_vice_course_record_training, parent,
                false)
        JuniorViceCourseOrderHolderBinding(binding)
    } else {
        val binding = DataBindingUtil.inflate<AfterClassItemViceCourseRecordBinding>(LayoutInflater.from(mContext), R.layout.after_class_item_vice_course_record, parent,
                false)
        JuniorViceCourseOrderHolderBinding(binding)
    }

    /**
     * Stays null until setData runs. Until then both click handlers do nothing.
     */
    private var juniorOrder: JuniorOrder? = null

    override val itemView: View
        get() = binding.root

    init {
        // Lets code that holds only the row view get this holder back through View.getTag.
        binding.root.tag = this
        initViews()
    }

    private fun initViews() {
        // Corner radius of the card shadow, in dp
        val radius = if (showInPadMain) {
            24f
        } else if (isGlobalStyle || isSingaporeMathStyle) {
            20f
        } else {
            12f
        }

        // Only layouts that have a container view get a shadow, so Sinology and training rows get
        // none. The shadow is drawn 10 dp below the card.
        binding.viceCourseContainer?.let {
            ShadowDrawable.Builder(it)
                .setColor(ResourcesUtils.getColor(mContext, cn.obvalia.junior.afterclass.R.color.vice_course_shadow_background))
                .setShadowColor(ResourcesUtils.getColor(mContext, cn.obvalia.junior.afterclass.R.color.vice_course_shadow))
                .setOffsetY(AutoSizeUtils.dp2px(mContext, 10f))
                .setShadowRadius(AutoSizeUtils.dp2px(mContext, radius))
                .apply()
        }

        // Acts only when the stored order is a test lesson. It opens the order's taskRoute, and if
        // openUrl reports no result it shows toasttext as a long toast. mContext must be an
        // Activity, or the cast throws.
        binding.tvReport?.setOnClickListener {
            juniorOrder?.let {order ->
                if(order.orderType == OrderType.kTestLesson) {
                    if (!RouterConstants.openUrl(mContext as Activity, order.taskRoute, Param()).result) {
                        RendavelToastUtils.showLENGTH_LONG(order.toasttext)
                    }
                }
            }
        }

        // Does the same as the report click, after logging the current order. Layouts without a
        // cover view never register this handler.
        binding.ivViceCourseRecordCover?.setOnClickListener {
            LogEx.d("click : juniorOrder = $juniorOrder")
            juniorOrder?.let {order ->
                if(order.orderType == OrderType.kTestLesson){
                    if (!RouterConstants.openUrl(mContext as Activity, order.taskRoute, Param()).result) {
                        RendavelToastUtils.showLENGTH_LONG(order.toasttext)
                    }
                }
            }
        }
    }

    override  fun setData(order: JuniorOrder,
                          checkShareAwardShown: Boolean,
                          showShareStarCoinCount: Boolean,
                          buttonText: String?,
                          starCountShareStudyDiary: Int,
                          abTestConfig: String) {
        // Kept so the handlers from initViews act on the order most recently bound to this reused
        // row.
        juniorOrder = order
        binding.tvCourseTitle?.let {
            it.text = order.coursetitle
        }

        binding.tvLessonTitle?.let {
            it.text = order.lessontitle
        }

        // The listener is set again on each bind so it captures the current order. courseId goes
        // in as bizid, which is sent as kid, and courseWareId goes in as courseid.
        binding.tvViceCourseRecordTips?.setOnClickListener {
            ugcEnterLessonRecord(
                mContext, order.courseId, order.lessonId, order.courseWareId)
        }
        // The cover corner is 12 dp in every layout, unlike the shadow radius.
        val coverRadius = AutoSizeUtils.dp2px(mContext, 12f)
        // Test lessons show the report button and use courseWareUrl as the cover. Other orders
        // hide the report button and use poster. Visibility is set in both branches because the
        // row is reused for different orders.
        if(order.orderType == OrderType.kTestLesson) {
            binding.tvReport?.let {
                it.visibility = View.VISIBLE
            }

            binding.ivViceCourseRecordCover?.let {
                ImageLoadUtil.getInstance().displayRoundedBitmap(
                    order.courseWareUrl, it, coverRadius
                )
            }
        } else{
            binding.tvReport?.let {
                it.visibility = View.GONE
            }

            binding.ivViceCourseRecordCover?.let {
                ImageLoadUtil.getInstance().displayRoundedBitmap(
                    order.poster, it, coverRadius
                )
            }
        }

        // A null teacher passes a null url. R.drawable.default_teacher_avatar is passed as a
        // fallback image.
        binding.teacherAvatar?.let {
            ImageLoadUtil.getInstance().displayCircleImage(order.teacher?.avatarUrl(), it, R.drawable.default_teacher_avatar)
        }

        binding.tvViceCourseRecordTime?.let {
            // Shows startTime formatted by GeneralTimeUtil.
            it.text = GeneralTimeUtil.formatTime(mContext, order.startTime)
        }

    }

    // Loads the recorded lesson's room info, then opens the classroom record
    private fun ugcEnterLessonRecord(context: Context, bizid: Long, lessonid:Long,  courseid:Long) {
        // Sends lessonid, and kid set to bizid. The listener is tied to the lifecycle owner
        // derived from mContext.
        HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/detail")
            .addParam("lessonid", lessonid)
            .addParam("kid", bizid)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(mContext)).setListener { ugctask ->
                val ugcresult = ugctask.result
                // On success the ids are read from ent.data. Any key that is missing there makes
                // optLong return 0.
                if (ugcresult.success) {
                    val ugcjsonent = ugcresult.json.optJSONObject("ent")
                    val ugcjsondata = ugcjsonent.optJSONObject("data")

                    // The service is looked up by its route path. If the result is not a
                    // ClassRoomService, the tap ends with no toast and no navigation.
                    val service = ARouter.getInstance().build("/classroom/service/classroom").navigation()
                    if (service is ClassRoomService) {
                        // courseid and lessonid come from the caller. kid, rewid and roomid come
                        // from the response.
                        service.enterClassRoomRecord(
                            context as Activity,
                            courseid,
                            ugcjsondata.optLong("kid"),
                            ugcjsondata.optLong("rewid"),
                            0L, lessonid, ugcjsondata.optLong("roomid"), true
                        )

                        return@setListener
                    }

                } else {

                    // On failure the request's error message is shown as a short toast.
                    RendavelToastUtils.showLENGTH_SHORT(ugcresult.errorMessage())
                }
            }.execute()
    }
}
