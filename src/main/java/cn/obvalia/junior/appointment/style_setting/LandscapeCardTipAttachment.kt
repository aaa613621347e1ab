/*
 * Constraint block that aligns an element's top with the card's top and ends it 15dp before the
 * card's start, leaving a gap to the card's left.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LandscapeCardTipAttachment(
    private val cardRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(cardRef.start, margin = 15.dp)
            top.linkTo(cardRef.top)
        }
    }
}
