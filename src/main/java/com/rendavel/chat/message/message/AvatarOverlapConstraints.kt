package com.rendavel.chat.message.message

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class AvatarOverlapConstraints(private val avatar: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(
                avatar.end,
                (-2).dp
            )

            bottom.linkTo(
                avatar.bottom,
                (-2).dp
            )
        }
    }
}
