/*
 * Constraint block that places a composable 15 dp below the bottom of the title reference.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TitleConstraints(
    private val title: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start)
            // Linking both start and end to the parent centres it horizontally across the parent's
            // width.
            end.linkTo(parent.end)
            top.linkTo(title.bottom, margin = 15.dp)
        }
    }
}
