/*
 * Two composables draw selectable course cards in a ConstraintLayout, each showing a title and a
 * lesson summary built from a string resource with the total and left lesson counts. In that
 * summary, the left-lesson number gets its own span colour. SelectCourseItemView is one tappable
 * card that passes the whole course to the callback and picks a check image by comparing it with
 * current. SelectK12CourseItemView is not tappable itself; it lays out the course's subCourses as
 * tiles in rows of three, and each tile passes the parent course and that sub-course. Neither
 * function stores a selection, so the caller must supply the new current before the highlight
 * moves.
 */
package cn.obvalia.junior.appointment.dialog.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.model.K12SubCourse
import cn.obvalia.junior.appointment.model.SelectCourseContent
import java.util.Locale

@Composable
fun SelectCourseItemView(
    context: Context?,
    info: SelectCourseContent,
    current: SelectCourseContent?,
    callback: (SelectCourseContent) -> Unit
) {
    // remember keeps one interaction source across recompositions, and with indication = null a
    // tap draws no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // This card has a fixed height from R.dimen.R, and the whole padded, rounded area takes the
    // tap.
    ConstraintLayout(modifier = Modifier.fillMaxWidth()
        .padding(horizontal = dimensionResource(id = R.dimen.p), vertical = 0.dp)
        .height(dimensionResource(id = R.dimen.R))
        .background(
            color = colorResource(id = R.color.F),
            shape = RoundedCornerShape(dimensionResource(id = R.dimen.f))
        )
        .clickable(interactionSource = interactionSource, indication = null) {
            // The card only reports the tap; its check image changes only when the caller
            // recomposes it with a different current.
            callback(info)
        }) {
        val (tvTitle, tvDetail, tvCheck) = createRefs()
        // This is the text form of the count, used to find the number inside the formatted
        // summary.
        val leftLesson = "${info.leftLesson}"
        // The total is the first format argument and the left count the second; a null context
        // throws here because of the !! unwrap.
        val description = String.format(
            Locale.getDefault(), context!!.resources.getString(
                R.string.U0
            ), info.totalLesson, info.leftLesson
        )

        // The title sits 20dp from the start and 15dp from the top of the card.
        Text(
            modifier = Modifier.constrainAs(tvTitle) {
                start.linkTo(parent.start, 20.dp)
                top.linkTo(parent.top, 15.dp)
            },
            text = info.courseTitle,
            color = colorResource(id = R.color.o),
            fontSize = 16.sp,
        )

        val annotatedString = buildAnnotatedString {
            append(description)
            // Only the last occurrence of the left-lesson number in the formatted text is
            // coloured; if the number isn't found, the text stays unstyled.
            val startIndex = description.lastIndexOf(leftLesson)
            if (startIndex != -1) {
                // The span ends just past the match: with a match at index 12 and a left count of
                // 5, one character is styled, from 12 up to 13 exclusive. If the total is 15 and
                // the left count is 5, a template that puts the left count after the total lets
                // lastIndexOf skip the "5" inside "15".
                val endIndex = startIndex + leftLesson.length
                addStyle(
                    SpanStyle(color = colorResource(id = R.color.I)),
                    startIndex,
                    endIndex
                )
            }
        }
        // The detail line sits 10dp below the title; the span colour overrides this Text colour
        // only for the matched number.
        Text(
            modifier = Modifier.constrainAs(tvDetail) {
                start.linkTo(parent.start, 20.dp)
                top.linkTo(tvTitle.bottom, 10.dp)
            },
            text = annotatedString,
            color = colorResource(id = R.color.s),
            fontSize = 12.sp,
        )

        // A null current never equals info, so in that case every card shows R.drawable.h0.
        Image(
            painter = painterResource(
                id = if (info == current) R.drawable.g0 else R.drawable.h0
            ),
            contentDescription = "check status",
            modifier = Modifier.constrainAs(tvCheck) {
                // Linking both top and bottom to the parent centres the image vertically at the
                // end edge.
                end.linkTo(parent.end, 20.dp)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
        )
    }
}

@Composable
fun SelectK12CourseItemView(
    context: Context?,
    info: SelectCourseContent,
    current: K12SubCourse?,
    callback: (SelectCourseContent, K12SubCourse) -> Unit
) {
    // With no fixed height, this card grows with its rows of tiles, and only the tiles react to
    // taps.
    ConstraintLayout(modifier = Modifier.fillMaxWidth()
        .padding(horizontal = dimensionResource(id = R.dimen.p), vertical = 0.dp)
        .background(
            color = colorResource(id = R.color.F),
            shape = RoundedCornerShape(dimensionResource(id = R.dimen.f))
        )) {
        val (tvTitle, tvDetail, lineSpace, flowRow) = createRefs()
        val leftLesson = "${info.leftLesson}"
        val description = String.format(
            Locale.getDefault(), context!!.resources.getString(
                R.string.U0
            ), info.totalLesson, info.leftLesson
        )

        Text(
            modifier = Modifier.constrainAs(tvTitle) {
                start.linkTo(parent.start, 20.dp)
                top.linkTo(parent.top, 15.dp)
            },
            text = info.courseTitle,
            color = colorResource(id = R.color.o),
            fontSize = 16.sp,
        )

        val annotatedString = buildAnnotatedString {
            append(description)
            // Same rule as the single card: highlight the last match of the left-lesson number,
            // or nothing if it is absent.
            val startIndex = description.lastIndexOf(leftLesson)
            if (startIndex != -1) {
                val endIndex = startIndex + leftLesson.length
                addStyle(
                    SpanStyle(color = colorResource(id = R.color.I)),
                    startIndex,
                    endIndex
                )
            }
        }
        Text(
            modifier = Modifier.constrainAs(tvDetail) {
                start.linkTo(parent.start, 20.dp)
                top.linkTo(tvTitle.bottom, 10.dp)
            },
            text = annotatedString,
            color = colorResource(id = R.color.s),
            fontSize = 12.sp,
        )

        // The background is applied after the horizontal padding, so the divider is drawn inset
        // from both sides rather than across the full width.
        Spacer(
            modifier = Modifier.constrainAs(lineSpace) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(tvDetail.bottom, 15.dp)
            }.height(dimensionResource(id = R.dimen.T)).fillMaxWidth()
                .padding(horizontal = dimensionResource(id = R.dimen.p), vertical = 0.dp)
                .background(
                    color = colorResource(id = R.color.Z),
                )
        )

        Column(
            modifier = Modifier.constrainAs(flowRow) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                // The tile area starts 15dp below the divider, so its position depends on the
                // summary text above it.
                top.linkTo(lineSpace.bottom, 15.dp)
            }.fillMaxWidth()
                .padding(horizontal = dimensionResource(id = R.dimen.p), vertical = 0.dp)
        ) {
            // Seven sub-courses give rows of 3, 3 and 1, while an empty list gives no rows and
            // leaves the card ending at the divider.
            info.subCourses.chunked(3).forEach { chunk ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(
                        dimensionResource(id = R.dimen.d)
                    ),
                    verticalAlignment = Alignment.Top
                ) {
                    chunk.forEach { course ->
                        val interactionSource = remember { MutableInteractionSource() }
                        // The tile has a fixed size, and its colour depends on whether it equals
                        // current. Because current is a K12SubCourse and not tied to a card, an
                        // equal sub-course in another card is highlighted as well.
                        Box(modifier = Modifier.size(
                            width = dimensionResource(
                                id = R.dimen.P
                            ), height = dimensionResource(id = R.dimen.z)
                        ).background(
                            color = colorResource(
                                id = if (course == current) R.color.h else R.color.b0
                            ), shape = RoundedCornerShape(dimensionResource(id = R.dimen.j))
                        ).clickable(
                            interactionSource = interactionSource, indication = null
                        ) {
                            // Both the parent course and the tapped sub-course go back, so the
                            // caller can tell which card the tile came from.
                            callback(info, course)
                        }.wrapContentSize(Alignment.Center)) {
                            // The text colour swaps with the background, so the selected tile uses
                            // R.color.b0 for its text and the others use R.color.s.
                            Text(
                                text = course.courseTitle,
                                color = colorResource(
                                    id = if (course == current) R.color.b0
                                    else R.color.s
                                ),
                                fontSize = 14.sp
                            )
                        }
                    }

                    // Fill the rest of a short row so its items stay at the start
                    if (chunk.size < 3) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
                // This gap follows every row, including the last one, so the card ends with that
                // extra space below its tiles.
                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.i)))
            }
        }
    }
}
