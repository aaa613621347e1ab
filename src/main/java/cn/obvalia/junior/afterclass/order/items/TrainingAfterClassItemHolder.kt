/*
 * Builds one list card for a training order by inflating a data-bound layout and filling its
 * ComposeView with a vertical screen when showInPadMain is true, or a horizontal one otherwise.
 * setData spreads one JuniorOrder across a Compose state field and several LiveData holders, and
 * the composable observes them, so the card redraws whenever setData runs again. The constructor
 * does all view setup, so itemView is ready before any data arrives.
 */
package cn.obvalia.junior.afterclass.order.items

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderTrainingBinding
import cn.obvalia.junior.afterclass.order.JuniorOrderItemProvider
import cn.obvalia.junior.afterclass.order.items.screen.HorizontalTrainingScreen
import cn.obvalia.junior.afterclass.order.items.screen.PlaybackData
import cn.obvalia.junior.afterclass.order.items.screen.VerticalTrainingScreen
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.TimeUtil
import java.util.Locale

/**
 * 自主训练课
 */
class TrainingAfterClassItemHolder(
    private val context: Context,
    private val parent: ViewGroup,
    private val showInPadMain: Boolean,
) : JuniorOrderItemProvider {

    /**
     * Compose snapshot state, so assigning it in setData recomposes the screens directly rather
     * than through LiveData observation.
     */
    private var mJuniorOrder: JuniorOrder? by mutableStateOf(null)

    private val mCourseNameData: MutableLiveData<String> = MutableLiveData<String>()
    private val mCourseTitleData: MutableLiveData<String> = MutableLiveData<String>()
    private val mTeacherNameData: MutableLiveData<String> = MutableLiveData<String>()
    private val mTeacherAvatarData: MutableLiveData<String> = MutableLiveData<String>()
    private val mAppointmentTimeData: MutableLiveData<String> = MutableLiveData<String>()
    /**
     * Holds only the order's video status, wrapped in PlaybackData.
     */
    private val mPlackBackData: MutableLiveData<PlaybackData> = MutableLiveData<PlaybackData>()
    private val mCourseWareId: MutableLiveData<Long> = MutableLiveData<Long>()
    private val mAiEntranceRoute: MutableLiveData<String> = MutableLiveData<String>()

    private var afterClassItemOrderTraining: AfterClassItemOrderTrainingBinding

    init {
        afterClassItemOrderTraining = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.after_class_item_order_training,
            parent,
            false
        )
        // Stores this holder on the root view's tag so it can be reached from the view alone.
        afterClassItemOrderTraining.root.tag = this

        afterClassItemOrderTraining.composeView.apply {
            // If the inflated view has no layout params, nothing is changed. On the pad main
            // layout the card wraps its width; otherwise it fills the parent's width. Height
            // always wraps.
            layoutParams = layoutParams?.apply {
                width = if (showInPadMain) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // Until the first setData posts, every observed holder here yields null except
        // courseWareId, which starts at 0L.
        afterClassItemOrderTraining.composeView.setContent {
            val courseName = mCourseNameData.observeAsState()
            val courseTitle = mCourseTitleData.observeAsState()
            val teacherName = mTeacherNameData.observeAsState()
            val teacherAvatar = mTeacherAvatarData.observeAsState()
            val appointmentTime = mAppointmentTimeData.observeAsState()
            val playBack = mPlackBackData.observeAsState()
            val courseWareId = mCourseWareId.observeAsState(0L)
            if (showInPadMain) {
                // The vertical screen gets no course name, teacher name or course title, but it
                // gets a navigation callback.
                VerticalTrainingScreen(
                    context,
                    mJuniorOrder,
                    appointmentTime,
                    teacherAvatar,
                    playBack,
                    courseWareId
                ) { url, param ->
                    if (context is FragmentTransactorOwner) {
                        // If the owner's transactor is null, the navigation request is skipped.
                        context.fragmentTransactor?.transactActivity(url, param)
                    } else {
                        // In this branch the context must be an Activity, or the cast throws.
                        RouterConstants.openUrl(context as Activity, url, param)
                    }
                }
            } else {
                // The horizontal screen gets every text field but no navigation callback.
                HorizontalTrainingScreen(
                    context,
                    mJuniorOrder,
                    appointmentTime,
                    courseName,
                    teacherAvatar,
                    teacherName,
                    courseTitle,
                    playBack,
                    courseWareId
                )
            }
        }
    }

    /**
     * Returns the root inflated in init, so it is the same view for the holder's whole life.
     */
    override val itemView: View
        get() = afterClassItemOrderTraining.root

    override fun setData(
        order: JuniorOrder,
        checkShareAwardShown: Boolean,
        showShareStarCoinCount: Boolean,
        buttonText: String?,
        starCountShareStudyDiary: Int,
        abTestConfig: String,
    ) {
        // This assignment takes effect at once, while postValue delivers the LiveData values later
        // on the main thread. A redraw in between can pair the new order with the old texts.
        mJuniorOrder = order
        mCourseNameData.postValue(order.coursetitle)
        mCourseTitleData.postValue(order.lessontitle)
        mTeacherNameData.postValue(order.teacher?.name)
        mTeacherAvatarData.postValue(order.teacher?.avatarUrl())
        // formatScheduleDate's result is the format pattern, and its single argument is "<weekday>
        // <HH:mm>". For a 14:30 start, that is the weekday name, a space, and "14:30".
        mAppointmentTimeData.postValue(
            String.format(
                Locale.getDefault(),
                ScheduleTimeUtils.formatScheduleDate(
                    order.startTime
                ),
                String.format(
                    Locale.getDefault(),
                    "%s %s",
                    ScheduleTimeUtils.getWeekdayName(
                        context,
                        order.startTime
                    ),
                    TimeUtil.formatTime(
                        order.startTime,
                        "HH:mm"
                    )
                )
            )
        )

        mCourseWareId.postValue(order.courseWareId)
        // Only the video status's int value reaches the screens.
        mPlackBackData.postValue(PlaybackData(order.videoStatus.value))
        mAiEntranceRoute.postValue(order.aiEntrance)
    }
}
