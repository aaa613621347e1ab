/*
 * Renders a reading-course detail screen in Jetpack Compose. ReadCourseDetailScreen collects three
 * StateFlows from the view model (lessons, refresh flag, teacher info) and shows either a loading
 * indicator or a lazy list of a teacher section followed by one card per lesson. Each card from
 * ReadCourseItemCard uses ConstraintLayout to place the title, scheduled time, reading stats and
 * two action buttons. The playback button calls enterPlaybackClassroom, which packs lesson
 * identifiers into a Param and opens a classroom route, while the record button passes the
 * lesson's readrefurl back to the caller through onRecordClick.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.wordcourse.model.ReadLessonItem
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.ReadCourseDetailViewModel
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.formatReadStats
import com.rendavel.rating.model.VideoStatus
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.compose.widget.LoadingView
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.TimeUtil
import java.util.Locale

/**
 * Builds the whole page from view-model state, so the caller owns data loading and only supplies
 * the activity and a handler for the record link.
 */
@Composable
fun ReadCourseDetailScreen(
    activity: Activity,
    viewModel: ReadCourseDetailViewModel,
    onRecordClick: (String) -> Unit,
) {
    // collectAsState recomposes this function on every emission; the lesson list itself sits in
    // the items property of the collected value.
    val lessons by viewModel.items.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val teacherInfo by viewModel.teacherInfo.collectAsState()
    // 外层可以用 Column / Box 根据需求布局
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.l)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            title = "阅读课课程详情",
            titleColor = colorResource(id = R.color.d),
            titleSize = 20.sp,
            titleFontWeight = FontWeight.SemiBold,
            showBack = true,
            backgroundColor = colorResource(id = R.color.v),
            onBackClick = { _ ->
                if (activity is FragmentTransactorOwner) {
                    // Hosts that own a fragment transactor go back one fragment; if the transactor
                    // is null the safe call makes the back tap do nothing.
                    activity.fragmentTransactor?.transactBack()
                } else {
                    // Plain activities without a transactor are closed instead.
                    activity.finish()
                }
            },
        )
        Spacer(modifier = Modifier.height(20.dp))
        // While refreshing, the loader replaces the entire list, including the teacher section.
        if (isRefreshing) {
            LoadingView(loadingIndicatorColor = colorResource(id = R.color.v))
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensionResource(
                        id = R.dimen.f
                    ), vertical = 0.dp),
            ) {
                // 教师信息作为首个 item
                item {
                    // Until teacher info arrives, both name and avatar fall back to empty strings
                    // rather than hiding the section.
                    TeacherInfoSection(
                        name = teacherInfo?.showName() ?: "",
                        avatar = teacherInfo?.avatarUrl() ?: ""
                    )
                }

                item {

                }

                // 批量插入列表项（每项是一个 LazyColumn item）
                items(lessons.items) { item ->
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // The spacer lives inside each item, so a 20dp gap also follows the last
                        // card.
                        ReadCourseItemCard(activity,item,onRecordClick)
                        Spacer(modifier = Modifier.height(20.dp))
                    }
                }
            }
        }
    }
}

@Composable
fun ReadCourseItemCard(
    activity: Activity,
    item: ReadLessonItem,
    onRecordClick: (String) -> Unit,
) {
    // 卡片（外观）
    val modifier = Modifier
        .background(colorResource(id = R.color.w), shape = RoundedCornerShape(15.dp))
        .padding(15.dp)
    ConstraintLayout(modifier) {
        val (timeBar, time, timeDivider, title, stats, buttons, extra) = createRefs()
        // Linking both top and bottom to the time text centres this 3dp accent bar vertically on
        // that text.
        Spacer(
            modifier = Modifier
                .constrainAs(timeBar){
                    start.linkTo(parent.start)
                    top.linkTo(time.top)
                    bottom.linkTo(time.bottom)
                }
                .width(3.dp)
                .height(15.dp)
                .background(
                    color = Color(0xFF00BCFF),
                    shape = RoundedCornerShape(1.5.dp)
                ),
        )
        Text(
            modifier = Modifier
                .constrainAs(title){
                    top.linkTo(parent.top)
                    // The title starts 7dp after the accent bar and shares the top edge with the
                    // time text on the right.
                    start.linkTo(timeBar.end, margin = 7.dp)
                },
            text = item.coursetitle?:"",
            fontWeight = FontWeight.W600,
            fontSize = 16.sp,
            color = colorResource(id = R.color.d)
        )

        val stamp = item.stamp
        // The stamp is multiplied by 1000 before every formatting call, so it is read as seconds;
        // a stamp of 90 becomes 90000 milliseconds.
        val date = ScheduleTimeUtils.formatScheduleDate(stamp* 1000)
        Text(
            modifier = Modifier
                .constrainAs(time){
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                },
            text = String.format(Locale.getDefault(),date,
            "${ScheduleTimeUtils.getWeekdayName(activity,stamp*1000)} ${TimeUtil.formatTime(stamp*1000,"HH:mm")}"),
            fontWeight = FontWeight.Normal,
            fontSize = 15.sp,
            color = colorResource(id = R.color.e)
        )
        Spacer(
            modifier = Modifier
                .constrainAs(timeDivider){
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // The divider is placed only relative to the title, 15dp below it, and spans
                    // the card width.
                    top.linkTo(title.bottom, margin = 15.dp)
                }
                .fillMaxWidth()
                .height(0.5.dp)
                .background(color = colorResource(id = R.color.k)),
        )
        Text(
            modifier = Modifier
                .constrainAs(stats){
                    start.linkTo(parent.start)
                    top.linkTo(timeDivider.bottom, margin = 20.dp)
                },
            text = formatReadStats(item),
            fontSize = 16.sp,
            color = colorResource(id = R.color.e)
        )
        // The raw status value picks the label: 1 means playback is being generated, 2 means
        // playback can be viewed, and any other value shows no playback.
        var videoStatusStr:String = when(item.videostatus.value){
            1 ->"回放生成中"
            2 ->"查看回放"
            else ->"暂无回放"
        }
        Row(
            modifier = Modifier
                .constrainAs(buttons){
                    end.linkTo(parent.end)
                    top.linkTo(stats.bottom, margin = 20.dp)
                    // Anchoring the row to both the stats text and the parent bottom makes the
                    // buttons set the card's lower edge, aligned to the right.
                    bottom.linkTo(parent.bottom)
                },
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            ActionButton(text =videoStatusStr,
                backgroundColor = Color.White, textColor = Color(0xFF00BCFF),
                borderColor = Color(0xFF00BCFF) ){
                // The tap only opens the classroom when the status equals VideoStatus.kSuccess; in
                // every other state it does nothing.
                if (item.videostatus == VideoStatus.kSuccess){
                    enterPlaybackClassroom(activity,item)
                }
            }
            ActionButton(
                text = "学习记录",
                backgroundColor = Color(0xFF00BCFF),
                textColor = Color.White,
            ) {
                // A null readrefurl turns the record button into a no-op.
                item.readrefurl?.let { onRecordClick(it) }
            }

        }
    }
}

/**
 * Opens the classroom in playback mode for one lesson; the possibly null activity is passed
 * straight to the router.
 */
fun enterPlaybackClassroom(activity: Activity?, item: ReadLessonItem) {
    val params = Param().apply {
        put("lessonId", item.lessonid)
        put("roomId", item.roomid)
        put("orderId", item.orderid)
        // These version, flag and type values are constants sent with every lesson, unlike the
        // identifiers above.
        put("classroomVersion", 2)
        put("rtcVersion", 1)
        put("playback", true)
        put("popupHighLight", false)
        put("courseName", item.coursetitle)
        // A missing teacher or avatar is sent as an empty string, whereas a null course title is
        // passed as is.
        put("peerAvatar", item.teacherInfo?.avatarUrl().orEmpty())
        put("classroomType", 0)
    }
    // The router receives the classroom path together with the assembled parameters.
    RouterConstants.openUrl(activity, "/classroom/service/open/classroom", params)
}
