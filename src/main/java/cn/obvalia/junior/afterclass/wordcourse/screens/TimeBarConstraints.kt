/*
 * Constraint block that places a composable at the parent's top, starting 7 dp after the end of
 * the time bar reference.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TimeBarConstraints(
    private val timeBar: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(parent.top)
            // No end or bottom link is set, so it keeps its own size.
            start.linkTo(timeBar.end, margin = 7.dp)
        }
    }
}
