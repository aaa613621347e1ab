/*
 * Constraint block that stretches an element from a vertical guideline to 16dp before the parent's
 * end, with its wrap-content height placed between 8dp top and bottom margins. Because width is
 * fillToConstraints, an 800dp parent with the guide at 400dp gives a width of 800 - 400 - 16 =
 * 384dp.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

internal class LandscapeHalfGuideAttachment(
    private val halfGuide: ConstraintLayoutBaseScope.VerticalAnchor
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(halfGuide)
            end.linkTo(parent.end, margin = 16.dp)
            top.linkTo(parent.top, margin = 8.dp)
            bottom.linkTo(parent.bottom, margin = 8.dp)
            width = Dimension.fillToConstraints
            height = Dimension.wrapContent
        }
    }
}
