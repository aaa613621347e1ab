package com.rendavel.chat.message.message

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class NameConstraints(private val name: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(
                name.end,
                margin = 10.dp
            )

            top.linkTo(name.top)
            bottom.linkTo(name.bottom)
        }
    }
}
