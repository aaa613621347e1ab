/*
 * Constraint block that pins a composable to the parent's start edge, 20 dp below the bottom of
 * the time divider reference.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TimeDividerConstraints(
    private val timeDivider: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            start.linkTo(parent.start)
            // Only the top is linked vertically, so the composable hangs below the divider and is
            // not centred.
            top.linkTo(timeDivider.bottom, margin = 20.dp)
        }
    }
}
