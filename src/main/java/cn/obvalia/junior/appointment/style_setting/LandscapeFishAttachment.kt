/*
 * Constraint block that places an element 20dp in from the parent's start and 20dp below the
 * bottom of the referenced fish element, whatever that element's horizontal position.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class LandscapeFishAttachment(
    private val fishRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start, margin = 20.dp)
            top.linkTo(fishRef.bottom, margin = 20.dp)
        }
    }
}
