package com.rendavel.chat.message.message

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class TextEndConstraints(private val text: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(
                parent.end,
                margin = 15.dp
            )

            top.linkTo(text.top)
            bottom.linkTo(text.bottom)
        }
    }
}
