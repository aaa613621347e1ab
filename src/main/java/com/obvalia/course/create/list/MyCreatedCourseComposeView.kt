/*
 * Builds the Compose pieces of a list of courses the user has created: a tappable notice row, one
 * row per course, that row's status area and type tag, two text helpers, and a title bar.
 * CourseListItem ties them together. It reads a Course and mutes its colors when
 * BaseApp.isParentBuild() is true and the course is on sale. It composes CourseTypeTag,
 * getDurationText and getSellCountText, and adds CourseStatusArea only in the parent build. The
 * cover is loaded into an ImageView hosted by AndroidView, and that view's tag remembers the last
 * URL requested. All click handling arrives as lambdas from the caller, and none of these
 * functions holds Compose state.
 */
package com.obvalia.course.create.list

import android.widget.ImageView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.course.R
import com.obvalia.course.base.Course
import com.obvalia.course.base.CourseStatus
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.FormatUtils

/**
 * A full-width row made of an accent bar, a text resource that takes the remaining width through
 * weight(1f), and a trailing 16dp icon. Because clickable comes before padding, the whole padded
 * row triggers onClick.
 */
@Composable
fun CourseCreateNotice(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(15.dp, 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(16.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color(0xFFFF6600))
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            stringResource(R.string.R2),
            modifier = Modifier.weight(1f),
            color = Color(0xFF333333),
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp
        )
        Icon(
            painter = painterResource(id = R.drawable.m),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFCCCCCC)
        )
    }
}

/**
 * Renders one course row. Passing isLast as true rounds the bottom corners and drops the divider,
 * which closes the card visually. Tap and long press both go through combinedClickable on the
 * whole column, while onCreateClass is only passed on to CourseStatusArea.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CourseListItem(
    course: Course,
    isLast: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onCreateClass: () -> Unit
) {
    // The colors are muted only when both flags are true. For example, a parent build with
    // isOnSale false keeps the orange price and the darker title.
    val isOnSale = course.isOnSale
    val isParent = BaseApp.isParentBuild()
    val titleColor = if (isParent && isOnSale) Color(0xFF929292) else Color(0xFF505050)
    val priceColor = if (isParent && isOnSale) Color(0xFFB2B2B2) else Color(0xFFFF6600)
    val textColor = if (isParent && isOnSale) Color(0xFFB2B2B2) else Color(0xFF929292)

    // The two branches differ only by the rounded bottom clip. The clip comes before background
    // and combinedClickable, so the white fill and the press feedback both follow the rounded
    // shape.
    val itemModifier = if (isLast) {
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp))
            .background(Color.White)
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            )
    } else {
        Modifier
            .fillMaxWidth()
            .background(Color.White)
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongClick
            )
    }

    Column(
        modifier = itemModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp, 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The factory runs once for the hosted view, while update runs again on recomposition
            // with the current course.
            AndroidView(
                modifier = Modifier
                    .size(120.dp, 90.dp)
                    .clip(RoundedCornerShape(8.dp)),
                factory = { context ->
                    ImageView(context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                },
                update = { imageView ->
                    val url = course.cover?.url
                    if (url != null && imageView.tag != url) {
                        // The tag stores the URL already requested, so a recomposition with the
                        // same cover skips the reload. A null URL leaves whatever image the view
                        // already shows.
                        imageView.tag = url
                        // The 8dp radius is converted to pixels so it matches the 8dp clip on the
                        // AndroidView.
                        ImageLoadUtil.getInstance().displayRoundedBitmap(
                            url,
                            imageView,
                            AndroidPlatformUtil.dpToPx(8f, imageView.context)
                        )
                    }
                }
            )

            Spacer(modifier = Modifier.width(12.dp))

            // The fixed 90dp height equals the cover height. SpaceBetween then pins the title row
            // to the top and the price to the bottom, with the info line between them.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(90.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CourseTypeTag(course.courseType)
                    // The gap is added only for the five types that CourseTypeTag draws. For any
                    // other type the tag emits nothing, so no stray space appears before the
                    // title.
                    if (course.courseType == CourseType.kOrdinaryClass
                        || course.courseType == CourseType.kOfficialClass
                        || course.courseType == CourseType.kOrdinary
                        || course.courseType == CourseType.kOfficial
                        || course.courseType == CourseType.kSingleClass) {
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    Text(
                        text = course.title ?: "",
                        color = titleColor,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                val infoStr1 = getDurationText(course)
                val infoStr2 = getSellCountText(course)
                // The sell-count text is empty when studentCount is not positive, so the separator
                // appears only when there is a second part. For example, studentCount 0 shows the
                // duration text alone.
                Text(
                    text = if (infoStr2.isNotEmpty()) "$infoStr1 | $infoStr2" else infoStr1,
                    color = textColor,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // The prefix resource is joined directly to the formatted price, with no space
                // added here.
                Text(
                    text = stringResource(R.string.P2) + FormatUtils.formatPrice(course.price),
                    color = priceColor,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // Outside the parent build the row ends after the text column and the 8dp spacer.
            if (isParent) {
                CourseStatusArea(course, onCreateClass)
            }
        }

        if (isParent && isOnSale) {
            // This label shows under the same condition that mutes the colors. The padding comes
            // before clip and background, so the grey fill covers only the text and its 3dp by 1dp
            // inner padding.
            Text(
                text = stringResource(R.string.Y1),
                modifier = Modifier
                    .padding(start = 144.dp, bottom = 8.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color(0xFF929292))
                    .padding(3.dp, 1.dp),
                color = Color.White,
                fontSize = 10.sp
            )
        }

        // 分割线
        if (!isLast) {
            // The divider is inset 15dp to line up with the row's start padding. It is left out
            // for the last item, which gets rounded corners instead.
            Divider(
                modifier = Modifier.padding(start = 15.dp),
                color = Color(0xFFEEEEEE),
                thickness = 0.5.dp
            )
        }
    }
}

/**
 * The branches are checked in order, so kOfficial courses show nothing whatever their status.
 * course.status is compared with each enum's statusCode, and any code other than the two audit
 * codes falls through to the green text. A passed audit shows the create button only for a
 * kOrdinaryClass course where hasCreatedClass() returns false.
 */
@Composable
fun CourseStatusArea(course: Course, onCreateClass: () -> Unit) {
    when {
        course.courseType == CourseType.kOfficial -> Unit
        course.status == CourseStatus.kAuditNotPassed.statusCode -> {
            Text(
                stringResource(R.string.i2),
                modifier = Modifier.padding(14.dp, 8.dp),
                color = Color(0xFFFF4444),
                fontSize = 14.sp
            )
        }
        course.status == CourseStatus.kAuditPassed.statusCode -> {
            if (course.courseType == CourseType.kOrdinaryClass && !course.hasCreatedClass()) {
                // The border is drawn before clickable and padding, so the outline and the touch
                // area both span the padded text.
                Text(
                    text = stringResource(R.string.j0),
                    modifier = Modifier
                        .border(0.5.dp, Color(0xFFFF6600), RoundedCornerShape(18.dp))
                        .clickable(onClick = onCreateClass)
                        .padding(14.dp, 8.dp),
                    color = Color(0xFFFF6600),
                    fontSize = 14.sp
                )
            }
        }
        else -> {
            Text(
                stringResource(R.string.V2),
                modifier = Modifier.padding(14.dp, 8.dp),
                color = Color(0xFF4CAF50),
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Official class courses count lessonCount and ordinary class courses count the length of classes.
 * Each picks one of two string resources by whether the count exceeds one and formats the count
 * into it. For example, a kOrdinaryClass course with three classes formats 3 into R.string.Y. Any
 * other type, or a zero count, falls back to duration followed by a suffix resource, so
 * kOfficialClass with lessonCount 0 shows the duration.
 */
@Composable
fun getDurationText(course: Course): String {
    return if (course.courseType == CourseType.kOfficialClass && course.lessonCount > 0) {
        stringResource(
            if (course.lessonCount > 1) R.string.Y else R.string.W,
            course.lessonCount
        )
    } else if (course.courseType == CourseType.kOrdinaryClass && course.classes.length() > 0) {
        stringResource(
            if (course.classes.length() > 1) R.string.Y else R.string.W,
            course.classes.length()
        )
    } else {
        course.duration.toString() + stringResource(R.string.H1)
    }
}

/**
 * Maps the type to a label resource and a background color. Types outside both groups return from
 * the composable before anything is emitted, so they take no space.
 */
@Composable
fun CourseTypeTag(courseType: CourseType) {
    val (string, color) = when (courseType) {
        CourseType.kOrdinaryClass, CourseType.kOfficialClass
            -> Pair(R.string.e0, Color(0xFF4A90D9))

        CourseType.kOrdinary, CourseType.kOfficial, CourseType.kSingleClass
            -> Pair(R.string.L2, Color(0xFFFF9500))

        else -> return
    }

    Text(
        text = stringResource(string),
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(color)
            .padding(4.dp, 1.dp),
        color = Color.White,
        fontSize = 10.sp
    )
}

/**
 * The empty result for a zero or negative count is what CourseListItem checks to decide whether to
 * add the separator.
 */
@Composable
fun getSellCountText(course: Course): String {
    return if (course.studentCount > 0) {
        stringResource(R.string.z1, course.studentCount)
    } else {
        ""
    }
}

/**
 * 标题栏
 */
@Composable
fun MyCreatedCourseTitleBar(
    count: Int,
    badgeVisible: Boolean,
    onAddClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // The count is appended in parentheses only when it is positive. For example, 5 gives the
    // title resource followed by (5), while 0 shows the bare title.
    NavigationBar(
        title = stringResource(R.string.K1) + if (count > 0) "($count)" else "",
        titleColor = Color.Black,
        titleFontWeight = FontWeight.SemiBold,
        showBack = true,
        backgroundColor = Color(0xFFF5F6F8),
        endContent = {
            Box(
                modifier = Modifier
                    .padding(end = 16.dp)
                    .clickable(onClick = onAddClick),
                contentAlignment = Alignment.TopStart
            ) {
                // Color.Unspecified as the tint keeps the drawable's own colors.
                Icon(
                    painter = painterResource(id = R.drawable.w),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified
                )
                // The Box is sized by the 24dp icon, so the 8dp dot sits over its top-end corner
                // without adding width.
                if (badgeVisible) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(Color.Red)
                            .align(Alignment.TopEnd)
                    )
                }
            }
        },
        onBackClick = { index ->
            if (index == 0) {
                // NavigationBar passes an index to this callback, and only index 0 is forwarded;
                // any other value is ignored.
                onBackClick()
            }
        }
    )
}
