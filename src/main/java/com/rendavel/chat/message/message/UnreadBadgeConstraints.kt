package com.rendavel.chat.message.message

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class UnreadBadgeConstraints(
    private val avatar: ConstrainedLayoutReference,
    private val unreadCount: Int
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(
                avatar.start,
                if (unreadCount > 99) 23.dp else 28.dp
            )

            top.linkTo(avatar.top)
        }
    }
}
