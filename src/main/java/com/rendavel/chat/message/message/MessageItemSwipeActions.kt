/*
 * Draws the action buttons for a chat row's swipe area: an optional pin toggle and a delete
 * button, laid out in a Row from the start edge and aligned to the top. The pin button is left out
 * entirely when ChatManager reports the chat id as a top id. Its click flips the chat's top state
 * through ChatManager and shows a long toast, with text taken from the fragment's context. Both
 * buttons finish by setting resetSwipeView to true. That is the shared flag whoever owns this
 * state can watch to close the swiped row.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager

import com.rendavel.chat.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils

/**
 * Implements a composable BoxScope extension function type, so an instance can be passed wherever
 * Box-receiver content is expected. The receiver itself is never used.
 */
private class MessageItemSwipeActions(
    private val chatInfo: ChatInfo,
    private val fragment: MessageComposeFragment,
    private val resetSwipeView: MutableState<Boolean>
) : @Composable BoxScope.() -> Unit {
    @Composable
    override fun invoke(swipeScope: BoxScope) {
        val chat = chatInfo

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Once ChatManager counts this chat id as a top id, the pin button is not composed, so
            // delete is the only action left.
            if (!ChatManager.instance().isTopId(chat.chatId())) {
                Box(
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.r))
                        .background(colorResource(id = R.color.m))
                        .clickable {
                            // The branch reads chat.isTop before calling ChatManager, so the toast
                            // that follows matches the change just made: cancel when it was on
                            // top, set otherwise.
                            if (chat.isTop) {
                                ChatManager.instance().cancelTop(chat)
                                RendavelToastUtils.showLENGTH_LONG(
                                    fragment.context?.getString(R.string.f)
                                )
                            } else {
                                ChatManager.instance().setTop(chat)
                                RendavelToastUtils.showLENGTH_LONG(
                                    fragment.context?.getString(
                                        R.string.R0
                                    )
                                )
                            }
                            // Raised only after the ChatManager call and the toast. Nothing in
                            // this class sets the flag back to false.
                            resetSwipeView.value = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The label follows chat.isTop: string e when the chat is already on top,
                    // string Q0 otherwise.
                    Text(
                        text = if (chat.isTop) stringResource(R.string.e) else stringResource(R.string.Q0),
                        color = colorResource(id = R.color.w),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            Box(modifier = Modifier
                .size(dimensionResource(id = R.dimen.r))
                .background(colorResource(id = R.color.l))
                .clickable {
                    // Deletion runs straight away, with no confirmation and no toast, then resets
                    // the swipe state the same way the pin button does.
                    ChatManager.instance().deleteChatInfo(chat)
                    resetSwipeView.value = true
                }, contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.p),
                    color = colorResource(id = R.color.w),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
