/*
 * Renders a word-course detail page in Compose: a navigation bar, then either a loading view or a
 * lazy list with a teacher card followed by one card per lesson. WordCourseDetailScreen collects
 * three flows from the view model, so any change to items, the refresh flag or teacher info
 * recomposes the page. Each lesson card uses ConstraintLayout to place its date, title, word
 * statistics, an optional report link and two action buttons. Report and record taps go to caller
 * callbacks, while replay taps open the classroom directly through enterPlaybackClassroom.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.wordcourse.model.WordLessonItem
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.WordCourseDetailViewModel
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.formatWordStats
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.compose.widget.LoadingView
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.TimeUtil
import java.util.Locale

@Composable
fun WordCourseDetailScreen(
    activity: Activity,
    viewModel: WordCourseDetailViewModel,
    onReportClick: (String) -> Unit,
    onRecordClick: (String) -> Unit
) {
    // collectAsState turns each view model flow into Compose state, and the by delegates read the
    // current value on every recomposition.
    val aWordCourseDetailResult by viewModel.items.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val teacherInfo by viewModel.teacherInfo.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.gray4_white)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Back goes through the fragment transactor when the activity implements
        // FragmentTransactorOwner, and otherwise finishes the activity. If getFragmentTransactor
        // returns null, the safe call makes the tap do nothing, and the activity is not finished.
        NavigationBar(
            title = "单词速记课程详情",
            titleColor = colorResource(id = R.color.d),
            titleSize = 20.sp,
            titleFontWeight = FontWeight.SemiBold,
            showBack = true,
            backgroundColor = colorResource(id = R.color.v),
            onBackClick = {
                if (activity is FragmentTransactorOwner) {
                    (activity as FragmentTransactorOwner).getFragmentTransactor()?.transactBack()
                } else {
                    activity.finish()
                }
            }
        )
        Spacer(modifier = Modifier.height(20.dp))

        // While isRefreshing is true, the whole list is replaced by the loading view, so neither
        // the teacher card nor any lesson card is shown, even if items were loaded before.
        if (isRefreshing) {
            LoadingView(colorResource(id = R.color.v))
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensionResource(id = R.dimen.f))
            ) {
                // A null teacherInfo passes empty strings, which TeacherInfoSection replaces with
                // the default avatar and the generic label through ifBlank.
                item {
                    TeacherInfoSection(
                        teacherInfo?.showName() ?: "",
                        teacherInfo?.avatarUrl() ?: ""
                    )
                }
                item {
                    Spacer(modifier = Modifier.height(15.dp))
                }
                // No key lambda is given, so cards are identified by position, one per entry of
                // items, in list order.
                items(aWordCourseDetailResult.items) { item ->
                    CourseItemCard(
                        activity = activity,
                        item = item,
                        onReportClick = onReportClick,
                        onRecordClick = onRecordClick
                    )
                }
            }
        }
    }
}

@Composable
fun CourseItemCard(
    activity: Activity,
    item: WordLessonItem,
    onReportClick: (String) -> Unit,
    onRecordClick: (String) -> Unit
) {
    ConstraintLayout(
        modifier = Modifier
            .background(
                color = colorResource(id = R.color.w),
                shape = RoundedCornerShape(15.dp)
            )
            .padding(15.dp),
    ) {
        // The refs form a vertical chain: date at the parent top, the bar centred on the date,
        // then title, divider, wordCount and actions. reportBtn shares the vertical span of
        // actions at the end side.
        val (titleBar, date, divideBar, title, wordCount, actions, reportBtn) = createRefs()

        // 左侧蓝色装饰条
        Spacer(
            modifier = Modifier
                .constrainAs(titleBar) {
                    // Linking both the top and bottom of the 15dp bar to the date centres it
                    // vertically on the date line.
                    top.linkTo(date.top)
                    bottom.linkTo(date.bottom)
                    start.linkTo(parent.start)
                }
                .width(3.dp)
                .height(15.dp)
                .background(
                    color = Color(0xFF00BCFF),
                    shape = RoundedCornerShape(1.5.dp)
                )
        )

        // 标题
        Text(
            text = item.coursetitle ?: "",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            color = colorResource(id = R.color.d),
            modifier = Modifier.constrainAs(title) {
                // The title hangs from the bar's bottom rather than from the date's. Because the
                // bar is centred on the date, this still places the title below the date line.
                top.linkTo(titleBar.bottom, margin = 10.dp)
                start.linkTo(parent.start)
            }
        )

        // 日期
        val scheduleTime = item.stamp * 1000L
        // dateText joins the weekday name and a 24-hour HH:mm time with one space.
        val dateText = String.format(
            Locale.getDefault(),
            "%s %s",
            ScheduleTimeUtils.getWeekdayName(
                activity,
                scheduleTime
            ),
            TimeUtil.formatTime(scheduleTime, "HH:mm")
        )
        // The string from formatScheduleDate is used as the format pattern and dateText is its only
        // argument, so the weekday and time appear only where that pattern holds a %s.
        Text(
            text = String.format(
                Locale.getDefault(),
                ScheduleTimeUtils.formatScheduleDate(scheduleTime),
                dateText
            ),
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            color = colorResource(id = R.color.e),
            modifier = Modifier.constrainAs(date) {
                top.linkTo(parent.top)
                // The 8dp start margin leaves room for the 3dp bar drawn at the parent start.
                start.linkTo(parent.start, 8.dp)
            }
        )

        // 分隔线
        Spacer(
            modifier = Modifier
                .constrainAs(divideBar) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // The divider sits 15dp below the title and is constrained between parent
                    // start and end, so fillMaxWidth spans the card's padded width.
                    top.linkTo(title.bottom, 15.dp)
                }
                .fillMaxWidth()
                .height(0.5.dp)
                .background(colorResource(id = R.color.k))
        )

        // 单词数量统计
        Text(
            text = formatWordStats(item),
            fontSize = 16.sp,
            color = colorResource(id = R.color.e),
            modifier = Modifier.constrainAs(wordCount) {
                start.linkTo(parent.start)
                top.linkTo(divideBar.bottom, 10.dp)
            }
        )

        // 课后报告

        if (!item.isantiforget)
            // The report link is composed only when isantiforget is false. When it is, the
            // reportBtn ref goes unused and nothing sits at the end of the action row. The Row is
            // centred on the actions row and pinned to the parent end.
            Row(
                modifier = Modifier
                    .constrainAs(reportBtn) {
                        top.linkTo(actions.top)
                        bottom.linkTo(actions.bottom)
                        end.linkTo(parent.end)
                    }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // ReportClick(item, onReportClick) returns a callable that is invoked at
                        // once inside the handler. With indication set to null, no ripple is
                        // drawn.
                        ReportClick(item, onReportClick)()
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // 报告图标
                Image(
                    painter = painterResource(id = R.drawable.j0),
                    contentDescription = "课后报告",
                    modifier = Modifier.size(13.dp),
                    contentScale = ContentScale.Inside
                )
                // A 4dp gap separates the 13dp icon from its label.
                Spacer(modifier = Modifier.width(4.dp))
                // 报告文字
                Text(
                    text = "课后报告",
                    fontSize = 14.sp,
                    color = colorResource(id = R.color.a)
                )
            }

        // 操作按钮区域
        Row(
            modifier = Modifier.constrainAs(actions) {
                // The actions row starts where the word count starts, 10dp below it.
                start.linkTo(wordCount.start)
                top.linkTo(wordCount.bottom, 10.dp)
            },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 回放/状态按钮

            val text = when (item.videostatus.value) {
                // Status 1 means the replay is being generated and 2 means it is ready. Any other
                // value shows no replay, and the button calls enterPlaybackClassroom only when
                // the replay is ready.
                1 -> "回放生成中"
                2 -> "查看回放"
                else -> "暂无回放"
            }
            // Every status gets the same white, blue-bordered style, and only the label changes.
            // The button stays clickable in every state.
            ActionButton(
                text = text,
                backgroundColor = Color.White,
                textColor = Color(0xFF00BCFF),
                borderColor = Color(0xFF00BCFF),
                onClick = {
                    if (item.videostatus.value == 2) {
                        enterPlaybackClassroom(activity, item)
                    }
                }
            )

            // 单词记录按钮
            ActionButton(
                text = "单词记录",
                backgroundColor = Color(0xFF00BCFF),
                textColor = Color.White,
                onClick = {
                    RecordClick(item, onRecordClick)()
                }
            )
        }
    }
}

/**
 * Draws a pill-shaped button: the 18dp corner radius is half the 36dp height, which rounds both
 * ends fully. The width follows the text plus 14dp of padding on each side.
 */
@Composable
fun ActionButton(
    text: String,
    backgroundColor: Color,
    textColor: Color,
    borderColor: Color? = null,
    onClick: () -> Unit
) {

    // The interaction source is remembered, so one instance survives recompositions of the same
    // button.
    val interactionSource = remember { MutableInteractionSource() }

    // The padding is applied after clickable, so the padded area is part of the tap target.
    Box(
        modifier = Modifier
            .height(36.dp)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(18.dp)
            )
            .let { modifier ->
                if (borderColor != null) {
                    // The border uses the same shape as the background, so the outline follows the
                    // pill. When borderColor is null, the let passes the modifier through
                    // unchanged.
                    modifier.border(
                        width = 0.5.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(18.dp)
                    )
                } else {
                    modifier
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 14.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = 14.sp,
            color = textColor,
            fontWeight = FontWeight.Normal
        )
    }
}

/**
 * Shows a 70dp white rounded card with the avatar on the left and, beside it, the name above a
 * fixed role label.
 */
@Composable
fun TeacherInfoSection(name: String, avatar: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .background(
                Color.White,
                RoundedCornerShape(15.dp)
            )
    ) {
        // 教师信息
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = 15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 教师头像
            AsyncImage(
                model = avatar.ifBlank {
                    // A blank avatar URL swaps the model for the local drawable id, which
                    // AsyncImage also accepts. The same drawable serves as the placeholder while a
                    // URL loads. A 24dp corner on the 48dp image clips it to a circle.
                    R.drawable.L
                },
                contentDescription = "老师头像",
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(24.dp)),
                placeholder = painterResource(R.drawable.L)
            )

            Spacer(modifier = Modifier.width(10.dp))

            // 标签和老师名字
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A blank name falls back to the generic label, so the line is never empty.
                Text(
                    text = name.ifBlank { "老师" },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colorResource(id = R.color.d)
                )

                Spacer(modifier = Modifier.height(8.dp))

                // 单词老师
                Text(
                    text = "背单词老师",
                    fontSize = 12.sp,
                    color = colorResource(id = R.color.h),
                )
            }
        }
    }
}

/**
 * Builds a Param from the lesson's ids and title plus fixed flags for a playback session, then
 * opens it through the router path. The nullable activity is passed on to openUrl as is. The
 * lesson card calls this only when videostatus.value is 2.
 */
fun enterPlaybackClassroom(activity: Activity?, item: WordLessonItem) {
    val param = Param()
    param.put("lessonId", item.lessonid)
    param.put("roomId", item.roomid)
    param.put("orderId", item.orderid)
    // classroomVersion, rtcVersion, popupHighLight and classroomType are constants and do not
    // depend on the item.
    param.put("classroomVersion", 2)
    param.put("rtcVersion", 1)
    // playback is set to true on every call from here, which separates this entry from other
    // classroom openings that share the same router path.
    param.put("playback", true)
    param.put("popupHighLight", false)
    param.put("courseName", item.coursetitle)
    // A missing teacherInfo yields an empty peerAvatar instead of a null value.
    param.put("peerAvatar", item.teacherInfo?.avatarUrl() ?: "")
    param.put("classroomType", 0)
    RouterConstants.openUrl(activity, "/classroom/service/open/classroom", param)
}
