/*
 * Draws one course order as a card in two layouts, a wide horizontal one and a fixed-size vertical
 * one, each built with a Compose ConstraintLayout. Each screen reads its text, avatar, playback
 * and courseware values from State objects while composing, so a change to any of them recomposes
 * the card. Both screens choose their buttons the same way: a word or reading order gets one
 * course-details button, and any other order gets review and playback buttons, but only once
 * playback data is non-null. The review and playback taps go through showCourseWare and
 * enterPlaybackClassroom, which copy order fields into a Param and open a route with
 * RouterConstants.openUrl.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Builds the wide card from top to bottom: a marker and the appointment title, then a thin bar and
 * the course name, then the teacher avatar with the teacher's name, the course title under the
 * avatar, the button row and a bottom spacer. Each null text state is drawn as an empty string, so
 * its row keeps its place in the layout. The context is used only to open courseware from the
 * review button.
 */
@Composable
fun HorizontalTrainingScreen(context: Context,
                             mJuniorOrder: JuniorOrder?,
                             appointmentTileState: State<String?>,
                             courseNameState: State<String?>,
                             teacherAvatarState: State<String?>,
                             teacherNameState: State<String?>,
                             courseTitleState: State<String?>,
                             playbackDataState: State<PlaybackData?>,
                             courseWareState: State<Long>) {
    // Padding comes before background in the chain, so the coloured rounded background is inset by
    // the horizontal padding and does not fill the full fixed width.
    val baseModifier = Modifier
        .width(dimensionResource(R.dimen.r))
        .wrapContentHeight()
        .padding(horizontal = dimensionResource(R.dimen.f))
        .background(colorResource(R.color.w), shape = RoundedCornerShape(dimensionResource(R.dimen.d)))
    ConstraintLayout(modifier = baseModifier) {
        // References are made in groups of at most four and destructured. Each name is its own
        // reference, and children link to each other through these names.
        val (rectId, nameId, appointPhotoId, appointLineId) = createRefs()
        val (nameId1, labelId, cardLabelId, beforeBtnId) = createRefs()
        val (iconId, authNameId, btnId) = createRefs()
        // The marker's end links to the title's start and the title's start links back to the
        // marker's end. These mutual links form a horizontal chain between the parent's edges, so
        // the marker and title spread across the width instead of packing at the start.
        Spacer(
            modifier = Modifier
                .constrainAs(rectId) {
                    start.linkTo(parent.start)
                    end.linkTo(nameId.start)
                    top.linkTo(parent.top)
                }
                .width(dimensionResource(R.dimen.n))
                .height(dimensionResource(R.dimen.f))
                .background(
                    colorResource(R.color.a),
                    shape = RoundedCornerShape(dimensionResource(R.dimen.j))
                )
        )
        // Top and bottom are linked to the marker, so the title is centred vertically on it
        // whatever the text height.
        Text(
            text = appointmentTileState.value ?: "",
            Modifier.constrainAs(nameId) {
                start.linkTo(rectId.end)
                top.linkTo(rectId.top)
                end.linkTo(parent.end)
                bottom.linkTo(rectId.bottom)
            },
            color = colorResource(R.color.d),
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal
        )
        // Has only start and top links and no end link, so this bar stays at the left edge just
        // below the title row.
        Spacer(
            modifier = Modifier
                .constrainAs(appointPhotoId) {
                    start.linkTo(parent.start)
                    top.linkTo(nameId.bottom)
                }
                .width(dimensionResource(R.dimen.q))
                .height(dimensionResource(R.dimen.z))
                .background(color = colorResource(R.color.k))
        )
        // Start is linked to the bar's end and end to the parent, so the course name is centred in
        // the space to the right of the bar and vertically on the bar.
        Text(
            text = courseNameState.value ?: "",
            Modifier.constrainAs(nameId1) {
                start.linkTo(appointPhotoId.end)
                top.linkTo(appointPhotoId.top)
                end.linkTo(parent.end)
                bottom.linkTo(appointPhotoId.bottom)
            },
            color = colorResource(R.color.d),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        // A null avatar URL shows the bundled drawable, and any other value is loaded by Coil.
        // Both branches use the same reference, size and clip, so the teacher name and buttons
        // that link to iconId sit in the same place either way. Only one branch composes, so
        // iconId is constrained once.
        if (teacherAvatarState.value == null) {

            Image(
                painter = painterResource(id = R.drawable.L), contentDescription = "",
                modifier = Modifier
                    .constrainAs(iconId) {
                        start.linkTo(nameId1.start)
                        top.linkTo(nameId1.bottom)
                    }
                    .size(dimensionResource(R.dimen.s))
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.h))),
            )
        } else {
            AsyncImage(
                model = teacherAvatarState.value, contentDescription = "",
                modifier = Modifier
                    .constrainAs(iconId) {
                        start.linkTo(nameId1.start)
                        top.linkTo(nameId1.bottom)
                    }
                    .size(dimensionResource(R.dimen.s))
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.h)))
            )
        }
        // Centred vertically on the avatar and horizontally between the avatar's end and the
        // course name's end, so it lines up under the course name row.
        Text(
            text = teacherNameState.value ?: "",
            Modifier.constrainAs(authNameId) {
                start.linkTo(iconId.end)
                top.linkTo(iconId.top)
                end.linkTo(nameId1.end)
                bottom.linkTo(iconId.bottom)
            },
            color = colorResource(R.color.d),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal
        )
        // Starts at the teacher name's start rather than at the avatar, so it stays indented past
        // the avatar's width.
        Text(
            text = courseTitleState.value ?: "",
            Modifier.constrainAs(labelId) {
                start.linkTo(authNameId.start)
                end.linkTo(parent.end)
                top.linkTo(iconId.bottom)
            },
            color = colorResource(R.color.h),
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal
        )
        // isWordCourse returns false for a null order, so a missing order takes the playback
        // branch below.
        if (mJuniorOrder.isWordCourse()) {
            // Remembered so the same source survives recomposition. With indication set to null,
            // taps give no ripple or press highlight.
            val interactionSource = remember { MutableInteractionSource() }
            // Centred between the avatar's end and the parent's end and top-aligned with the
            // avatar. Each tap builds a new OpenWordCourseAction from the current order and
            // invokes it.
            Box(
                modifier = Modifier
                    .constrainAs(cardLabelId) {
                        start.linkTo(iconId.end)
                        end.linkTo(parent.end)
                        top.linkTo(iconId.top)
                    }
                    .height(dimensionResource(R.dimen.s))
                    .background(color = colorResource(R.color.a), shape = RoundedCornerShape(dimensionResource(R.dimen.h)))
                    .padding(horizontal = dimensionResource(R.dimen.c))
                    .clickable(interactionSource = interactionSource, indication = null) { OpenWordCourseAction(mJuniorOrder).invoke() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "课程详情",
                    color = colorResource(R.color.w),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        } else {
            // Without playback data no button is drawn in this row, and the layout holds only the
            // avatar, texts and spacer.
            if (playbackDataState.value != null) {
                val interactionSource1 = remember { MutableInteractionSource() }
                // The review button links its start to cardLabelId, which is constrained further
                // down. ConstraintLayout solves all links after every child is declared, so this
                // order works, and the review button sits to the right of the playback button,
                // centred in the space left to the parent's end.
                Box(
                    modifier = Modifier
                        .constrainAs(beforeBtnId) {
                            start.linkTo(cardLabelId.end)
                            end.linkTo(parent.end)
                            top.linkTo(iconId.top)
                        }
                        .height(dimensionResource(R.dimen.s))
                        .background(
                            color = colorResource(R.color.w),
                            shape = RoundedCornerShape(dimensionResource(R.dimen.h))
                        )
                        .border(
                            dimensionResource(R.dimen.z),
                            colorResource(R.color.a),
                            RoundedCornerShape(dimensionResource(R.dimen.h))
                        )
                        .padding(horizontal = dimensionResource(R.dimen.c))
                        .clickable(interactionSource = interactionSource1, indication = null) {
                            // Opens courseware only when courseWareState is above zero. For 0 or a
                            // negative value the tap does nothing, while the button is still
                            // shown.
                            if (courseWareState.value > 0L) {
                                showCourseWare(context, mJuniorOrder)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "复习",
                        color = colorResource(R.color.a),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
                // Has no end link, so the playback button sits right after the avatar and pushes
                // the review button's start along with it.
                val interactionSource2 = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .constrainAs(cardLabelId) {
                            start.linkTo(iconId.end)
                            top.linkTo(iconId.top)
                        }
                        .height(dimensionResource(R.dimen.s))
                        .background(color = colorResource(R.color.a), shape = RoundedCornerShape(dimensionResource(R.dimen.h)))
                        .padding(horizontal = dimensionResource(R.dimen.c))
                        .clickable(interactionSource = interactionSource2, indication = null) {
                            // Only status 2 opens the classroom. With status 1 the button reads
                            // that the playback is being generated, but a tap does nothing.
                            if (playbackDataState.value?.playStatus == 2) {
                                enterPlaybackClassroom(mJuniorOrder)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = when (playbackDataState.value?.playStatus) {
                            1 -> {
                                "回放生成中"
                            }
                            2 -> {
                                "查看回放"
                            }
                            else -> {
                                "暂无回放"
                            }
                        },
                        color = colorResource(R.color.w),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }
        // The height wraps its content, so this spacer under the avatar makes the card grow by its
        // size and leaves space at the bottom.
        Spacer(modifier = Modifier
            .constrainAs(btnId) {
                start.linkTo(iconId.start)
                top.linkTo(iconId.bottom)
            }
            .size(dimensionResource(R.dimen.f)))
    }
}

/**
 * Builds the fixed-size card: a header image with the appointment title over it, the courseware
 * image, the teacher avatar at the image's top-left and the buttons at the image's corners. The
 * word-course button passes its route and Param to routeTransactor, while review and playback use
 * the same helpers as the horizontal card.
 */
@Composable
fun VerticalTrainingScreen(context: Context,
                           mJuniorOrder: JuniorOrder?,
                           appointmentTileState: State<String?>,
                           teacherAvatarState: State<String?>,
                           playbackDataState: State<PlaybackData?>,
                           courseWareState: State<Long>,
                           routeTransactor: (String, Param) -> Unit) {
    // Unlike the horizontal card, both width and height are fixed. Padding comes before
    // background, so the rounded background is inset on all four sides.
    val baseModifier = Modifier
        .width(dimensionResource(R.dimen.p))
        .height(dimensionResource(R.dimen.u))
        .padding(horizontal = dimensionResource(R.dimen.e), vertical = dimensionResource(R.dimen.c))
        .background(
            colorResource(R.color.c),
            shape = RoundedCornerShape(dimensionResource(R.dimen.m))
        )
    ConstraintLayout(modifier = baseModifier) {
        // Refs are split across three destructurings, and the single-element form still creates
        // one distinct reference.
        val (appPointBgId, appointNameId, imageBgId) = createRefs()
        val (cardLabelId, tagId) = createRefs()
        val (appPointId) = createRefs()
        // factory runs when the view is first created, and there is no update block, so later
        // recompositions never change the image. FIT_XY stretches the drawable to fill the bounds
        // without keeping its aspect ratio, and the clip rounds only the top corners.
        AndroidView(
            factory = {
                ImageView(context).apply {
                    setImageResource(R.mipmap.after_class_appoint_bg)
                    scaleType = ImageView.ScaleType.FIT_XY
                }
            },
            modifier = Modifier
                .constrainAs(appPointBgId) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                }
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.x))
                .clip(shape = RoundedCornerShape(topStart = dimensionResource(R.dimen.g),
                    topEnd = dimensionResource(R.dimen.g)
                ))
        )
        // Has the same height and top link as the header image, so the centred title lies over
        // that image. The bottom padding lifts the text above the exact centre.
        Box(modifier = Modifier
            .constrainAs(appointNameId) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
            }
            .height(dimensionResource(R.dimen.x)), contentAlignment = Alignment.Center) {
            Text(
                text = appointmentTileState.value ?: "",
                modifier = Modifier
                    .padding(bottom = dimensionResource(R.dimen.v)),
                color = colorResource(R.color.w),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // A null order gives a null model. FillWidth scales the image to the 254dp width, and
        // heightIn caps how tall a tall image can grow. Like the header, it is pinned to the
        // parent's top, so the two share a top edge.
        Image(
            painter = rememberAsyncImagePainter(mJuniorOrder?.courseWareUrl),
            contentDescription = "",
            contentScale = ContentScale.FillWidth,
            modifier = Modifier
                .constrainAs(imageBgId) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                }
                .width(254.dp)
                .heightIn(max = dimensionResource(R.dimen.i))
                .clip(shape = RoundedCornerShape(dimensionResource(R.dimen.d)))
        )
        // The placeholder drawable shows while the avatar request loads. The avatar is pinned to
        // the parent's start and the courseware image's top, so it overlaps that image's top-left
        // area.
        Image(
            painter = rememberAsyncImagePainter(
                model = teacherAvatarState.value,
                placeholder = painterResource(id = R.drawable.L)
            ),
            contentDescription = "",
            Modifier
                .constrainAs(appPointId) {
                    start.linkTo(parent.start)
                    top.linkTo(imageBgId.top)
                }
                .size(dimensionResource(R.dimen.t))
                .clip(RoundedCornerShape(dimensionResource(R.dimen.k))),
        )
        // Same null-safe check as the horizontal card. A null order falls to the playback branch.
        if (mJuniorOrder.isWordCourse()) {
            val interactionSource = remember { MutableInteractionSource() }
            // Pinned to the top-end corner of the courseware image rather than next to the avatar
            // as in the horizontal card.
            Box(
                modifier = Modifier
                    .constrainAs(cardLabelId) {
                        end.linkTo(imageBgId.end)
                        top.linkTo(imageBgId.top)
                    }
                    .height(dimensionResource(R.dimen.s))
                    .background(color = colorResource(R.color.a), shape = RoundedCornerShape(dimensionResource(R.dimen.h)))
                    .padding(horizontal = dimensionResource(R.dimen.c))
                    .clickable(interactionSource = interactionSource, indication = null) {
                        // The action may hand back a null Param, and the elvis swaps in a new
                        // empty Param, so routeTransactor always receives a non-null one.
                        VerticalWordCourseRouteAction(mJuniorOrder) { route, param -> routeTransactor(route, param ?: Param()) }.invoke()
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "课程详情",
                    color = colorResource(R.color.w),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        } else {
            // With no playback data, neither review nor playback button is shown over the image.
            if (playbackDataState.value != null) {
                val interactionSource1 = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .constrainAs(tagId) {
                            // Linking start to the image and end to the playback button centers
                            // the review button in the space left of it. The playback button is
                            // pinned to the image's bottom-end corner, and both are 117dp wide.
                            start.linkTo(imageBgId.start)
                            end.linkTo(cardLabelId.start)
                            bottom.linkTo(imageBgId.bottom)
                        }
                        .height(dimensionResource(R.dimen.s))
                        .width(117.dp)
                        .background(
                            color = colorResource(R.color.w),
                            shape = RoundedCornerShape(dimensionResource(R.dimen.h))
                        )
                        .border(
                            dimensionResource(R.dimen.z),
                            colorResource(R.color.a),
                            RoundedCornerShape(dimensionResource(R.dimen.h))
                        )
                        .padding(horizontal = dimensionResource(R.dimen.c))
                        .clickable(interactionSource = interactionSource1, indication = null) {
                            // Same gate as the horizontal review button: a courseWareState of 0 or
                            // less leaves the tap with no effect.
                            if (courseWareState.value > 0L) {
                                showCourseWare(context, mJuniorOrder)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "复习",
                        color = colorResource(R.color.a),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
                val interactionSource2 = remember { MutableInteractionSource() }
                // The review button above links to this reference, so moving this button also
                // moves the review button.
                Box(
                    modifier = Modifier
                        .constrainAs(cardLabelId) {
                            end.linkTo(imageBgId.end)
                            bottom.linkTo(imageBgId.bottom)
                        }
                        .height(dimensionResource(R.dimen.s))
                        .width(117.dp)
                        .background(
                            color = colorResource(R.color.a),
                            shape = RoundedCornerShape(dimensionResource(R.dimen.h))
                        )
                        .padding(horizontal = dimensionResource(R.dimen.c))
                        .clickable(interactionSource = interactionSource2, indication = null) {
                            // Only status 2 opens the classroom, the same rule as the horizontal
                            // card.
                            if (playbackDataState.value?.playStatus == 2) {
                                enterPlaybackClassroom(mJuniorOrder)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = when (playbackDataState.value?.playStatus) {
                            1 -> {
                                "回放生成中"
                            }
                            2 -> {
                                "查看回放"
                            }
                            else -> {
                                "暂无回放"
                            }
                        },
                        color = colorResource(R.color.w),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * 进入回放教室
 */
internal fun enterPlaybackClassroom(juniorOrder: JuniorOrder?) {
    // A null order returns before any Param is built, so nothing is opened.
    juniorOrder ?: return
    val param = Param()
    param.put("lessonId", juniorOrder.lessonId)
    param.put("roomId", juniorOrder.roomId)
    param.put("orderId", juniorOrder.orderId)
    // classroomVersion gets the raw classType, while classroomType below gets a value reduced to 0
    // or 1 from the same field.
    param.put("classroomVersion", juniorOrder.classType)
    param.put("rtcVersion", juniorOrder.rtcVersion)
    // The playback flag is always true here. This helper is reached only from the playback
    // buttons, and only when the status is 2.
    param.put("playback", true)
    param.put("popupHighLight", false)
    param.put("courseName", juniorOrder.courseName)
    // A null teacher falls back to an empty string, so peerAvatar is always a non-null String.
    param.put("peerAvatar", juniorOrder.teacher?.avatarUrl() ?: "")
    // classType 1 maps to 1, and every other value maps to 0. For example, 2 becomes 0 and 1 stays
    // 1.
    param.put("classroomType", if (juniorOrder.classType != 1) 0 else 1)
    // The first argument is null here, while showCourseWare passes an Activity.
    RouterConstants.openUrl(null, "/classroom/service/open/classroom", param)
}

/**
 * True when either flag on the order is exactly true. A null order or null flags give false, so
 * those orders show the playback and review buttons.
 */
private fun JuniorOrder?.isWordCourse(): Boolean =
    (this?.isWordClass == true) || (this?.isReadCourse == true)

/**
 * Opens the courseware viewer for the order. Both screens call it only when courseWareState is
 * above zero.
 */
internal fun showCourseWare(context: Context, juniorOrder: JuniorOrder?) {
    val param = Param()
    // Every id falls back to 0L when the order or field is null, so a null order still opens the
    // route, with all ids at 0L.
    param.put("lessonId", juniorOrder?.lessonId ?: 0L)
    param.put("previewid", juniorOrder?.previewID ?: 0L)
    param.put("reviewid", juniorOrder?.reviewID ?: 0L)
    param.put("coursewareid", juniorOrder?.courseWareId ?: 0L)
    // The course id goes under the key "kid", the name the route reads for it.
    param.put("kid", juniorOrder?.courseId ?: 0L)
    // Callers must pass an Activity context, since the cast to Activity throws ClassCastException
    // for any other Context.
    RouterConstants.openUrl(context as Activity, "/courseware/view", param)
}
