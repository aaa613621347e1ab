/*
 * Constraint block that pins a composable to the parent's start edge and aligns it vertically with
 * the time reference.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TimeConstraints(
    private val time: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start)
            // Linking both top and bottom to the time reference centres it vertically on that
            // element.
            top.linkTo(time.top)
            bottom.linkTo(time.bottom)
        }
    }
}
