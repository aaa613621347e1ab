/*
 * Renders one Podcast as a feed card in Compose, stacking a header, a body, an action row and
 * spacers in a ConstraintLayout. The header shows the author's avatar, name, time, region and a
 * follow toggle. The body changes with the moment type: a single cover image for video and picture
 * books, or a voice player and photo grid for audio and articles. The bottom row holds an optional
 * topic chip and the like, reply, share and report buttons. Follow, like and counter state come
 * from LiveData on the Podcast, so a change there recomposes only the parts that read it. Clicks
 * go to action objects built from the moment and context.
 */
package cn.obvalia.moments.compose.view

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.flowlayout.FlowRow
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.arse.IpRegionInfo
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.TimeUtil
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import cn.obvalia.moments.operation.PodcastOperation

/**
 * Draws a full moment card; context is handed to the click actions, and showReport turns on the
 * report button, which stays hidden by default.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun MomentItem(context: Context,
               moment: Podcast,
               showReport: Boolean = false) {
    // observeAsState yields null until the LiveData has a value, so later reads treat null as "not
    // followed", "not liked" or a zero count.
    val isFollowed by moment.isFollowedStatus.observeAsState()
    val isLike by moment.isLikeStatus.observeAsState()
    val likeCount by moment.likeCountStatus.observeAsState()
    val shareCount by moment.shareCountStatus.observeAsState()
    val replyCount by moment.replyCountStatus.observeAsState()
    // The whole card is clickable with indication = null, so taps on it open the detail screen
    // without a ripple; inner clickables such as the avatar and buttons take their own taps.
    ConstraintLayout(
        Modifier
            .fillMaxWidth()
            .clickable(interactionSource = remember {
                MutableInteractionSource()
            }, indication = null) {
                // The detail route gets the podcast id and a fixed showsoft value of 0.
                val param = Param()
                param.put("showsoft", 0)
                param.put("podcastId", moment.podcastId())
                RouterConstants.openUrl(
                    null,
                    "/moments/podcast/detail",
                    param)
            }) {
        // Five references chain top to bottom: header to parent top, header spacer below header,
        // body below that spacer, bottom row below body, footer spacer below the bottom row.
        // Reordering the links changes the vertical stacking.
        val (headerView, headerSpaceView, bodyView,
            bottomView, footerSpaceView) = createRefs()

        Row(Modifier.constrainAs(headerView) {
            top.linkTo(parent.top)
            width = Dimension.fillToConstraints
        }
            .padding(start = dimensionResource(id = R.dimen.moment_horizontal_padding),
                end = dimensionResource(id = R.dimen.moment_horizontal_padding)), Arrangement.Start, Alignment.CenterVertically) {
            // Falls back to the default avatar when the author is unknown
            Image(
                moment.memberInfo()?.let { rememberAsyncImagePainter(model = it.avatarUrl()) }
                    ?: painterResource(id = R.drawable.ic_moment_default_avatar),
                "avatar", modifier = Modifier
                    .size(dimensionResource(id = R.dimen.moment_avatar_size))
                    .clip(CircleShape)
                    .clickable(interactionSource = remember {
                        // Each clickable remembers its own MutableInteractionSource so the source
                        // survives recomposition instead of being recreated on every frame.
                        MutableInteractionSource()
                    }, indication = null, onClick = OpenProfileAction(moment, context))
            )

            Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.moment_avatar_spacing)))

            // weight(1f) gives the name column all leftover width, which pushes the follow button
            // to the end of the header row.
            Column(
                Modifier.weight(1f),
                Arrangement.Top,
                Alignment.Start
            ) {
                // Shows an empty name when the moment has no memberInfo.
                Text(
                    moment.memberInfo()?.showName() ?: "",
                    color = colorResource(id = R.color.moment_name_text),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Spacer(modifier = Modifier.width(5.dp))
                Row(Modifier, Arrangement.Start, Alignment.Top) {
                    Text(
                        TimeUtil.formatTime(moment.createTime()),
                        color = colorResource(id = R.color.moment_secondary_text),
                        fontSize = 12.sp
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                    // The region label comes from the moment's ipRegionInfo, resolved for the
                    // moment's creation time.
                    Text(
                        IpRegionInfo.getRegionInfo(moment.ipRegionInfo).getRegion(moment.createTime()),
                        color = colorResource(id = R.color.moment_secondary_text),
                        fontSize = 12.sp
                    )
                }
            }
            // The follow button is hidden on the current user's own moments
            if (moment.memberInfo() == null || moment.memberInfo()?.id() != AccountImpl.getImpl().userId) {
                // Border colour, label and text colour all depend on isFollowed == true, so null
                // and false both draw the accent "follow" style. Padding comes before clickable in
                // the chain, so the clickable area is the inset content, not the horizontal
                // padding.
                Box (modifier = Modifier
                    .height(dimensionResource(id = R.dimen.moment_follow_height))
                    .background(colorResource(id = R.color.moment_follow_background))
                    .border(
                        dimensionResource(id = R.dimen.moment_follow_border_width), if ((isFollowed == true)) colorResource(id = R.color.moment_secondary_text) else {
                            colorResource(
                                id = R.color.moment_follow_accent
                            )
                        }, RoundedCornerShape(dimensionResource(id = R.dimen.moment_follow_corner_radius))
                    )
                    .padding(start = dimensionResource(id = R.dimen.moment_spacing), end = dimensionResource(id = R.dimen.moment_spacing))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = FollowAction(moment, context)),
                 contentAlignment = Alignment.Center){
                    Text(
                        if (isFollowed == true) stringResource(id = R.string.moment_followed) else stringResource(
                            id = R.string.moment_follow
                        ),
                        color = if (isFollowed == true) colorResource(id = R.color.moment_secondary_text) else colorResource(
                            id = R.color.moment_follow_accent
                        ),
                        fontSize = 14.sp
                    )
                }

            }

        }
        // Fixed vertical gap of moment_spacing between the header and the body.
        Spacer(modifier = Modifier
            .constrainAs(headerSpaceView) {
                top.linkTo(headerView.bottom)
                start.linkTo(parent.start)
            }
            .height(dimensionResource(id = R.dimen.moment_spacing)))

        // The body uses moment_content_start_padding on the start side, so its text and media line
        // up separately from the avatar column above.
        Column(Modifier.constrainAs(bodyView) {
                top.linkTo(headerSpaceView.bottom)
                width = Dimension.fillToConstraints
            }
                .padding(
                    start = dimensionResource(id = R.dimen.moment_content_start_padding),
                    end = dimensionResource(id = R.dimen.moment_horizontal_padding)
                ),
            Arrangement.Top,
            Alignment.Start
        ) {
            // Text and its trailing spacer appear only when the content is non-empty, so
            // media-only moments start directly under the header. Long text stops after six lines.
            if (moment.content().isNotEmpty()) {
                Text(
                    moment.content(),
                    color = colorResource(id = R.color.moment_content_text),
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                    maxLines = 6
                )
                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.moment_spacing)))
            }

            // Video and picture-book moments show one square cover. Audio and article moments show
            // a voice player and/or a photo grid. Any other type leaves the body empty apart from
            // the text.
            when (moment.type) {
                Podcast.Type.kVideo, Podcast.Type.kPictureBook -> {
                    Box(
                        modifier = Modifier,
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            rememberAsyncImagePainter(
                                model =
                                if (moment.type == Podcast.Type.kVideo)
                                    moment.videoCoverUrl
                                else {
                                    // Picture-book moments must have at least one photo, and the
                                    // first must be an InnerPhoto; otherwise get(0) or the cast
                                    // throws while composing.
                                    val p = moment.photos().get(0) as InnerPhoto
                                    p.url
                                }
                            ),
                            "",
                            modifier = Modifier
                                .size(dimensionResource(id = R.dimen.moment_media_size))
                                .clickable(
                                    remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = VideoPlayOrRouteAction(moment, context)
                                ),
                            contentScale = ContentScale.Crop
                        )
                        // This icon is drawn over the centre of the cover by the Box's
                        // contentAlignment: a play icon for video, a picture-book icon otherwise.
                        Image(
                            painterResource(
                                id = if (moment.type == Podcast.Type.kVideo) R.drawable.ic_moment_video_play else R.drawable.ic_moment_picture_book,
                            ), ""
                        )
                    }
                }
                Podcast.Type.kAudio, Podcast.Type.kArticle -> {
                    // The voice player is an Android View built by VoicePlayViewFactory from the
                    // moment. It appears only when audio() is neither null nor empty, so an
                    // article without audio shows only photos.
                    if (!moment.audio().isNullOrEmpty()) {
                        AndroidView(factory = VoicePlayViewFactory(context, moment), modifier = Modifier.wrapContentSize())
                    }

                    if (!moment.photos().isNullOrEmpty()) {
                        // FlowRow wraps photos onto new lines, with moment_photo_spacing between
                        // items on both axes.
                        FlowRow(
                            mainAxisSpacing = dimensionResource(id = R.dimen.moment_photo_spacing),
                            crossAxisSpacing = dimensionResource(id = R.dimen.moment_photo_spacing)
                        ) {
                            MomentPhotos(moment = moment, context)
                        }
                    }
                }
                else -> {

                }
            }
        }

        Row (Modifier.constrainAs(bottomView) {
                top.linkTo(bodyView.bottom)
                width = Dimension.fillToConstraints
            }
            .padding(
                start = dimensionResource(id = R.dimen.moment_content_start_padding),
                end = dimensionResource(id = R.dimen.moment_horizontal_padding)
            ),
            Arrangement.spacedBy(dimensionResource(id = R.dimen.moment_bottom_button_spacing)),
            Alignment.CenterVertically){

            // With an activity name, the chip sits in a weighted Box. Without one, an equally
            // weighted Spacer takes that width. Either way the action buttons stay pushed to the
            // end of the row.
            if (moment.activityName.isNotEmpty()) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    Box(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.moment_activity_height))
                            .background(
                                color = Color(0xFFECEDEF),
                                shape = RoundedCornerShape(dimensionResource(R.dimen.moment_activity_corner_radius))
                            )
                            .clickable(
                                remember { MutableInteractionSource() },
                                indication = null,
                                onClick = OpenTopicListAction(moment)
                            )
                            .padding(
                                start = dimensionResource(R.dimen.moment_activity_padding),
                                end = dimensionResource(R.dimen.moment_activity_padding)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The topic is prefixed with "# " and cut to one ellipsised line so a long
                        // name cannot push the buttons off the row.
                        Text(
                            "# " + moment.activityName,
                            color = colorResource(id = R.color.moment_content_text),
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }

            else {
                Spacer(Modifier.weight(1f))
            }

            // A positive count replaces the label, so likeCount 3 shows "3", while 0 or null shows
            // the like string. The icon switches to the liked drawable only when isLike is exactly
            // true.
            BottomButton(
                text = if ((likeCount ?: 0) > 0) likeCount.toString() else stringResource(id = R.string.moment_like),
                if (isLike == true) R.drawable.ic_moment_liked else R.drawable.ic_moment_like,
                onClick = LikeAction(context, moment)
            )

            // The reply button follows the same rule with replyCount, and always uses the same
            // icon.
            BottomButton(
                text = if ((replyCount ?: 0) > 0) replyCount.toString() else stringResource(id = R.string.moment_reply),
                R.drawable.ic_moment_reply,
                OpenDetailAction(moment)
            )

            // ShareAction also receives this Row's scope as its third argument, along with the
            // moment and context.
            BottomButton(
                text = if ((shareCount ?: 0) > 0) shareCount.toString() else stringResource(id = R.string.moment_share),
                R.drawable.ic_moment_share,
                onClick = ShareAction(moment, context, this)
            )

            // Users cannot report their own moments
            if (showReport &&
                (moment.memberInfo()?.id() != AccountImpl.getImpl().userId)
            ) {
                // The report button needs both showReport and an author id that differs from the
                // signed-in user's id.
                BottomButton(
                    text = stringResource(id = R.string.moment_report),
                    R.drawable.ic_moment_report,
                    ReportDialogAction(context, moment)
                )
            }
        }
        // Trailing gap of moment_spacing below the action row, so stacked cards are separated.
        Spacer(modifier = Modifier
            .constrainAs(footerSpaceView) {
                top.linkTo(bottomView.bottom)
            }
            .height(dimensionResource(id = R.dimen.moment_spacing)))
    }
}

/**
 * One action button: an icon, a fixed gap, then a 12sp label. The whole Row is the tap target,
 * with no ripple. The icon's height is capped at moment_bottom_icon_height, while its width
 * follows the drawable.
 */
@Composable
private fun BottomButton(text: String, @DrawableRes icon: Int, onClick:() -> Unit) {
    Row (modifier = Modifier
        .clickable(remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick),
        Arrangement.Start,
        Alignment.Top) {
        Image(painterResource(id = icon), null, modifier = Modifier.heightIn(max = dimensionResource(id = R.dimen.moment_bottom_icon_height)))

        Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.moment_bottom_icon_spacing)))
        Text(text, color = colorResource(id = R.color.moment_bottom_text), fontSize = 12.sp)
    }
}

/**
 * Forwards roomId to PodcastOperation.reportPlay, with null as the first and third arguments.
 */
fun reportPlay(roomId: Long) {
    PodcastOperation.reportPlay(null, roomId, null)
}
