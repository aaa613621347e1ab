/*
 * Pins the top spacer to the parent's start and top, anchoring the entrance's vertical chain.
 */
package cn.obvalia.junior.appointment.aiclass

import androidx.constraintlayout.compose.ConstrainScope

internal object ParentStartTopConstraint : (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.apply {
            this.start.linkTo(parent.start)
            this.top.linkTo(parent.top)
        }
    }
}
