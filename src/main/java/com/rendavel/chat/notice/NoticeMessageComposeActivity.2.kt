package com.rendavel.chat.notice

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.weldalor.im.chat.ChatMessage

import coil.compose.AsyncImage

import com.rendavel.chat.R
import com.obvalia.utils.TimeUtil

import org.json.JSONObject

@Composable
private fun NoticeMessageItem(
    message: ChatMessage,
    showDivider: Boolean,
    onAvatarClick: () -> Unit,
    onItemClick: () -> Unit
) {
    // A null body, invalid JSON or a missing "content" key all give an empty preview, so one
    // malformed message cannot break the row.
    val content = try {
        message.content()?.let { JSONObject(it).optString("content") } ?: ""
    } catch (_: Throwable) {
        ""
    }
    // Once the message is read locally, name and time both take the preview line's color; unread
    // rows use separate colors for each.
    val nameColor = if (message.isMessageReadLocally()) {
        colorResource(id = R.color.g)
    } else {
        colorResource(id = R.color.f)
    }
    val timeColor = if (message.isMessageReadLocally()) {
        colorResource(id = R.color.g)
    } else {
        colorResource(id = R.color.e)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.r))
            .background(colorResource(id = R.color.w)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // The weight lets this row fill the column height not used by the divider. Taps give no
        // ripple because indication is null.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onItemClick
                )
                .padding(horizontal = dimensionResource(id = R.dimen.d)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar's own clickable takes taps on the image, so those call onAvatarClick
            // rather than onItemClick. A null source becomes an empty model, and the same drawable
            // serves as placeholder and error image.
            AsyncImage(
                model = message.peerInfo().m() ?: "",
                contentDescription = "avatar",
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.l))
                    .clip(CircleShape)
                    .clickable { onAvatarClick() },
                placeholder = painterResource(id = R.mipmap.b),
                error = painterResource(id = R.mipmap.b),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimensionResource(id = R.dimen.a)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = message.peerInfo().L() ?: "",
                    color = nameColor,
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = content,
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(id = R.color.g),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Any formatting failure leaves the time label empty instead of failing the whole
            // item.
            Text(
                text = try {
                    TimeUtil.g(message.time())
                } catch (_: Throwable) {
                    ""
                },
                modifier = Modifier.padding(start = 5.dp),
                color = timeColor,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // When shown, the divider starts 68dp in from the left and takes its height from the row
        // above.
        if (showDivider) {
            Divider(
                modifier = Modifier.padding(start = 68.dp),
                color = colorResource(id = R.color.b),
                thickness = 0.5.dp
            )
        }
    }
}
