/*
 * Constraint block, usable as a constrainAs lambda, that puts an element flush against the left of
 * the given card and aligns it with the card's top edge.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LandscapeCardAttachment(
    private val cardRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(cardRef.start)
            top.linkTo(cardRef.top)
        }
    }
}
