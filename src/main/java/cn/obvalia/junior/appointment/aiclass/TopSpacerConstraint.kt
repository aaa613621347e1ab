/*
 * Places the entrance picture directly under the top spacer, centred between the parent's start
 * and end, and leaves its bottom free for the button.
 */
package cn.obvalia.junior.appointment.aiclass

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TopSpacerConstraint(private val topSpacer: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.apply {
            this.start.linkTo(parent.start)
            this.end.linkTo(parent.end)
            this.top.linkTo(topSpacer.bottom)
        }
    }
}
