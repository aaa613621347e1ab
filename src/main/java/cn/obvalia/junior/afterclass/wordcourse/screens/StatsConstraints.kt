/*
 * Constraint block that pins a composable to the parent's end edge, below the stats reference.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class StatsConstraints(
    private val stats: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            end.linkTo(parent.end)
            // With the bottom also linked to the parent, it is centred vertically between the
            // stats bottom plus 20 dp and the parent's bottom.
            top.linkTo(stats.bottom, margin = 20.dp)
            bottom.linkTo(parent.bottom)
        }
    }
}
