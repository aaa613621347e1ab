/*
 * Renders one chat row's content inside a full-width ConstraintLayout, sized to the row height
 * from dimen r, followed by an optional divider. The row itself comes from
 * MessageItemSwipeDividerContent. It receives the chat, the fragment, and the unread-count and
 * draft states as passed in, so it reads their current values while composing.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import cn.weldalor.im.chat.ChatInfo

import com.rendavel.chat.R

private class MessageItemSwipeDivider(
    private val needDivider: Boolean,
    private val chatInfo: ChatInfo,
    private val fragment: MessageComposeFragment,
    private val unReadMessageCount: State<Int>,
    private val draft: State<String>
) : @Composable BoxScope.() -> Unit {
    @Composable
    override fun invoke(swipeScope: BoxScope) {
        ConstraintLayout(
            Modifier
                .fillMaxWidth()
                .height(dimensionResource(id = R.dimen.r))
        ) {
            MessageItemSwipeDividerContent(
                chatInfo,
                fragment,
                unReadMessageCount,
                draft
            )
        }
        // needDivider is fixed when the class is built, so whether the line appears is decided per
        // instance rather than read from state.
        if (needDivider) {
            // With startIndent at 0, the line's indent comes only from the start padding of dimen
            // p.
            Divider(
                modifier = Modifier.padding(start = dimensionResource(id = R.dimen.p)),
                color = colorResource(id = R.color.h),
                thickness = dimensionResource(id = R.dimen.s),
                startIndent = 0.dp
            )
        }
    }
}
