/*
 * Holds the pieces the schedule page places around or in place of its grid: a teacher header, a
 * closable restriction banner and three empty states. Only EmptyStateIM keeps state, the message
 * the user edits, and it sends that text as it stands through onSendMessage. Clicks are only
 * reported through callbacks; what they open is up to the caller.
 */
package com.obvalia.base.appointment.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R

/** 教师信息：头像 + 名字，点头像看资料。 */
@Composable
fun TeacherHeaderSection(teacherInfo: MemberInfo, onAvatarClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Coil loads avatarUrl into a 48dp circle, cropped to fill it. The grey background shows
        // behind the image until it loads, or if it never does. Only the avatar takes the click,
        // not the name.
        AsyncImage(
            model = teacherInfo.avatarUrl(),
            contentDescription = "avatar",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(colorResource(R.color.schedule_slot_full))
                .clickable(onClick = onAvatarClick),
        )
        Text(
            text = teacherInfo.name,
            modifier = Modifier.padding(start = 12.dp),
            color = colorResource(R.color.schedule_text_main),
            fontSize = 16.sp,
        )
    }
}

/** 受限提示 Banner：点文字看详情，点 × 关闭。 */
@Composable
fun ForbiddenTipsBanner(text: String, onClick: () -> Unit, onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.schedule_banner))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width the close mark leaves. A long tip is cut to one
        // line with an ellipsis, and only the text itself reports onClick.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onClick),
            color = colorResource(R.color.schedule_text_main),
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The close mark is its own click target, separate from the text, so closing never also
        // opens the details.
        Text(
            text = "×",
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable(onClick = onClose),
            color = colorResource(R.color.schedule_text_hint),
            fontSize = 18.sp,
        )
    }
}

/**
 * 无排期（可留言）：预填留言，发送给老师；有退费资格时显示退费入口。
 */
@Composable
fun EmptyStateIM(
    imNotifyString: String,
    showRefund: Boolean,
    onSendMessage: (String) -> Unit,
    onRefund: () -> Unit,
) {
    // Keyed on imNotifyString: the user's edits survive recomposition, but a new prefill replaces
    // them.
    var message by remember(imNotifyString) { mutableStateOf(imNotifyString) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.schedule_empty_im),
            color = colorResource(R.color.schedule_text_hint),
            fontSize = 14.sp,
        )
        BasicTextField(
            value = message,
            onValueChange = { message = it },
            textStyle = TextStyle(color = colorResource(R.color.schedule_text_main), fontSize = 15.sp),
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .border(0.5.dp, colorResource(R.color.schedule_slot_border), RoundedCornerShape(8.dp))
                .padding(12.dp),
        )
        // Sends the field's text as it stands at tap time, so edits go out rather than the
        // original prefill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(colorResource(R.color.schedule_tab_selected), RoundedCornerShape(22.dp))
                .clickable { onSendMessage(message) },
            contentAlignment = Alignment.Center,
        ) {
            Text(text = stringResource(R.string.schedule_send_message), color = colorResource(R.color.schedule_text_main), fontSize = 15.sp)
        }
        // The refund link appears only when showRefund holds, centred under the send button.
        if (showRefund) {
            Text(
                text = stringResource(R.string.schedule_refund),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable(onClick = onRefund),
                color = colorResource(R.color.schedule_text_hint),
                fontSize = 14.sp,
                textDecoration = TextDecoration.Underline,
            )
        }
    }
}

/** 单次课暂无可约时间。 */
@Composable
fun EmptyStateSingleClass() {
    // Both empty states share EmptyText and differ only in the string they show.
    EmptyText(stringResource(R.string.schedule_empty_single_class))
}

/** 老师本人查看时暂无排期。 */
@Composable
fun EmptyStateServicer() {
    EmptyText(stringResource(R.string.schedule_empty_servicer))
}

@Composable
private fun EmptyText(text: String) {
    // Centres the hint text in all the space its parent gives it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = text, color = colorResource(R.color.schedule_text_hint), fontSize = 15.sp)
    }
}
