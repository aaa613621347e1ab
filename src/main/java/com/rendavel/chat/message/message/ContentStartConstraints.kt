package com.rendavel.chat.message.message

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

object ContentStartConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(
                parent.start,
                margin = 15.dp
            )

            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
