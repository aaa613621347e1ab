/*
 * Renders one group announcement as a rounded white card, plus a footer for the end of a list.
 * GroupAnnouncementListItem shows a header row with an avatar, a name and a formatted update time,
 * optional edit and delete icons, and then up to three lines of the body. Each tap sends the same
 * announcement back through a callback, so the caller handles navigation, editing and deletion.
 * Neither composable keeps state of its own.
 */
package com.rendavel.chat.groupannouncement.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.rememberAsyncImagePainter

import com.rendavel.chat.R
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.rendavel.chat.groupannouncement.model.GroupAnnouncementUser
import com.rendavel.chat.groupannouncement.util.checkGroupManager
import com.rendavel.chat.groupannouncement.util.formatUpdateTime

/**
 * user may be null; the header then shows the local avatar and an empty name while the body still
 * renders. All three callbacks default to no-ops, so read-only lists can omit them.
 */
@Composable
fun GroupAnnouncementListItem(
    announcement: GroupAnnouncement,
    user: GroupAnnouncementUser?,
    modifier: Modifier = Modifier,
    onClick: (GroupAnnouncement) -> Unit = {},
    onEdit: (GroupAnnouncement) -> Unit = {},
    onDelete: (GroupAnnouncement) -> Unit = {},
) {
    // Padding comes before clip and background, so the 15dp horizontal inset stays outside the
    // white rounded card. clickable comes after clip, so the tap area and ripple cover only the
    // card and not the margin.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(Color.White)
            .clickable {
                onClick.invoke(announcement)
            },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null user and a null or empty avatar both fall back to the bundled drawable. A
                // non-empty value is loaded asynchronously by Coil and remembered across
                // recompositions.
                val painter = if(user != null && !user.avatar.isNullOrEmpty()) {
                    rememberAsyncImagePainter(user.avatar)
                } else {
                    painterResource(R.drawable.o)
                }
                Image(
                    painter = painter,
                    contentDescription = "Avatar",
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(10.dp))
                // weight(1f) gives this column all the width left after the 40dp avatar, the 10dp
                // spacer and any icons. This keeps the icons at the right edge and lets a long
                // name ellipsize on one line.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = user?.name ?: "",
                        color = Color(0xFF333333),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W600,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = formatUpdateTime(announcement.ut),
                        color = Color(0xFF999999),
                        fontSize = 13.sp,
                        maxLines = 1
                    )
                }

                // The edit and delete icons are composed only when checkGroupManager() returns
                // true; otherwise the row ends with the name column.
                if(checkGroupManager()) {
                    Image(
                        painter = painterResource(id = R.drawable.i),
                        contentDescription = "Edit",
                        modifier = Modifier
                            .size(14.dp)
                            .clickable {
                                // The icon's own clickable takes this tap, so pressing an icon
                                // calls onEdit or onDelete rather than the card's onClick.
                                onEdit(announcement)
                            }
                    )
                    Spacer(modifier = Modifier.width(18.dp))
                    Image(
                        painter = painterResource(id = R.drawable.h),
                        contentDescription = "Delete",
                        modifier = Modifier
                            .size(14.dp)
                            .clickable {
                                onDelete(announcement)
                            }
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // With a lineHeight of 26sp and maxLines of 3, the body is at most 78sp tall, and
            // longer content ends in an ellipsis.
            Text(
                text = announcement.content,
                color = Color(0xFF555555),
                fontSize = 16.sp,
                lineHeight = 26.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }
    }
}

/**
 * Fills the width and centers one gray 16sp string resource with no padding of its own, so the
 * surrounding list sets its spacing.
 */
@Composable
fun NoMoreDataFooter() {
    Box(
        modifier = Modifier.fillMaxWidth(), 
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.I),
            color = Color(0xFF999999),
            fontSize = 16.sp
        )
    }
}
