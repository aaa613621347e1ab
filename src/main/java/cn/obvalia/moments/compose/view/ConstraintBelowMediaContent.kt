/*
 * Constraint block that pins an item under the media content and matches its start and end edges
 * to the media content's.
 */
package cn.obvalia.moments.compose.view

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstraintBelowMediaContent(private val mediaContent: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(mediaContent.start)
        scope.end.linkTo(mediaContent.end)
        // The 12 dp margin leaves a gap between the media and the item below.
        scope.top.linkTo(mediaContent.bottom, margin = 12.dp)
    }

}
