/*
 * Renders one AI classroom as a shadowed card: a status label, a cropped cover poster with the
 * teacher avatar laid over its top-end corner, and a row of two buttons under the cover.
 * JuniorAiClassroomView lays these out in a ConstraintLayout and uses JuniorAiClassroomButton for
 * each button. Each button gets a click callback that casts the given context to Activity and
 * opens a route through RouterConstants. The card keeps no state of its own: every value shown,
 * and every route it opens, is read from the AiClassroom passed in.
 */
package cn.obvalia.junior.appointment.aiclass.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.aiclass.model.AiClassroom
import coil.compose.rememberAsyncImagePainter
import com.obvalia.compose.widget.ShadowView
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Draws an icon and a title side by side, centred in a Row. Both are clickable and run the same
 * onClick, so a tap on either part has the same effect. The caller's modifier is applied to the
 * Row only, so any width or constraints it sets size the whole button.
 */
@Composable
fun JuniorAiClassroomButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    title: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // remember keeps this interaction source across recompositions. Passing it with indication
        // = null makes the icon clickable without a ripple or press highlight.
        val imageMutableInteractionSource = remember {
            MutableInteractionSource()
        }
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = "",
            modifier = Modifier
                .clickable(
                    interactionSource = imageMutableInteractionSource,
                    indication = null,
                    onClick = onClick
                )
        )
        // The fixed-size spacer gives a set gap between icon and title, and its height also sets a
        // floor for the Row's height.
        Spacer(
            modifier = Modifier
                .width(dimensionResource(id = R.dimen.K))
                .height(dimensionResource(id = R.dimen.d))
        )
        // The title gets its own interaction source, so press state on the text is tracked apart
        // from press state on the icon.
        val textMutableInteractionSource = remember {
            MutableInteractionSource()
        }
        Text(
            text = title,
            modifier = Modifier
                .clickable(
                    interactionSource = textMutableInteractionSource,
                    indication = null,
                    onClick = onClick
                ),
            color = colorResource(id = R.color.p),
            fontSize = 14.sp
        )
    }
}

/**
 * Builds the full card from one AiClassroom. The context is only used inside the button click
 * handlers, where it is cast to Activity.
 */
@Composable
fun JuniorAiClassroomView(
    context: Context,
    classroom: AiClassroom
) {
    // ShadowView draws the card shape, corner radius and an offset shadow around the content
    // lambda.
    ShadowView(
        color = colorResource(id = R.color.b),
        cornerRadius = dimensionResource(id = R.dimen.d),
        elevation = dimensionResource(id = R.dimen.p),
        offsetX = dimensionResource(id = R.dimen.o),
        offsetY = dimensionResource(id = R.dimen.o),
    ) {
        // The outer layout has a fixed width, so the cover and button row below are sized inside
        // it.
        ConstraintLayout(
            modifier = Modifier
                .width(dimensionResource(id = R.dimen.B))
                .background(colorResource(id = R.color.b0))
        ) {
            // Five references are created, and each child below binds to one of them through
            // constrainAs.
            val (statusText, nameText, avatarImage, coverImage, buttonLayout) = createRefs()

            // Status 1, 2 and 3 each pick their own string, and any other value, such as 0 or 4,
            // falls to the else string. For example, status 2 selects q0.
            val status = stringResource(
                when (classroom.status) {
                    1 -> R.string.o0
                    2 -> R.string.q0
                    3 -> R.string.n0
                    else -> R.string.p0
                }
            )
            // Only status 2 switches the label to colour I; every other status uses colour t.
            Text(
                text = status,
                modifier = Modifier
                    .constrainAs(statusText) {
                        top.linkTo(parent.top, margin = 15.dp)
                        start.linkTo(parent.start, margin = 15.dp)
                    },
                color = colorResource(if (classroom.status == 2) R.color.I else R.color.t),
                fontSize = 12.sp
            )

            // Coil loads the poster asynchronously from classroom.poster. Crop fills the fixed
            // width and height, and clip then rounds the corners.
            Image(
                painter = rememberAsyncImagePainter(
                    model = classroom.poster
                ),
                contentDescription = "背景图片",
                modifier = Modifier
                    .constrainAs(coverImage) {
                        top.linkTo(statusText.bottom, margin = 10.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .width(dimensionResource(id = R.dimen.A))
                    .height(dimensionResource(id = R.dimen.u))
                    .clip(RoundedCornerShape(dimensionResource(id = R.dimen.p))),
                contentScale = ContentScale.Crop
            )

            // TextUtils.isEmpty is true for both null and "", so a missing avatar shows the local
            // drawable instead of starting a network load.
            Image(
                painter = if (TextUtils.isEmpty(classroom.avatar))
                    painterResource(id = R.drawable.f)
                else rememberAsyncImagePainter(model = classroom.avatar),
                contentDescription = "AI老师头像",
                modifier = Modifier
                    .constrainAs(avatarImage) {
                        // The avatar is constrained to the cover, not the parent, so it overlays
                        // the cover's top-end corner, inset 10dp on each side.
                        top.linkTo(coverImage.top, margin = 10.dp)
                        end.linkTo(coverImage.end, margin = 10.dp)
                    }
            )
            // The button row uses the cover's width and is linked to both cover edges, so it lines
            // up under the cover. It is also linked to the parent bottom, which sets the card's
            // bottom padding.
            ConstraintLayout(
                modifier = Modifier
                    .constrainAs(buttonLayout) {
                        top.linkTo(coverImage.bottom, margin = 14.dp)
                        bottom.linkTo(parent.bottom, margin = 15.dp)
                        start.linkTo(coverImage.start)
                        end.linkTo(coverImage.end)
                    }
                    .width(dimensionResource(id = R.dimen.A))
            ) {
                val (coursewareButton, splitLine, playButton) = createRefs()
                // Opens the courseware route with the classroom cid passed under the key
                // "coursewareid".
                JuniorAiClassroomButton(
                    iconRes = R.drawable.e,
                    title = stringResource(R.string.P0),
                    onClick = {
                        val param = Param()
                        param.put("coursewareid", classroom.cid)
                        RouterConstants.openUrl(
                            context as Activity,
                            "/courseware/view",
                            param
                        )
                    },
                    modifier = Modifier
                        .constrainAs(coursewareButton) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(parent.start)
                        }
                        .width(dimensionResource(id = R.dimen.k))
                )
                // When classroom.router is null or empty, the target URL is built from secId and
                // cid. Otherwise the router string is opened exactly as given.
                JuniorAiClassroomButton(
                    iconRes = R.drawable.b,
                    title = stringResource(R.string.h0),
                    onClick = {
                        RouterConstants.openUrl(
                            context as Activity,
                            if (TextUtils.isEmpty(classroom.router))
                                "exampleoffline://classroom_ai.example/index.html?secid=${classroom.secId}&cid=${classroom.cid}#/room"
                            else classroom.router
                        )
                    },
                    modifier = Modifier
                        .constrainAs(playButton) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(parent.end)
                        }
                        .width(dimensionResource(id = R.dimen.k))
                )
                // Divider centered horizontally between the two buttons
                Spacer(
                    modifier = Modifier
                        .constrainAs(splitLine) {
                            // Linking both top and bottom to the parent centres the divider
                            // vertically within the row.
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(parent.end)
                            end.linkTo(parent.start)
                        }
                        .width(dimensionResource(id = R.dimen.T))
                        .height(dimensionResource(id = R.dimen.i))
                        .background(colorResource(id = R.color.B))
                )
            }
        }
    }
}
