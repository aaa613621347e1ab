/*
 * Places an element 20dp from the parent's start edge, with its bottom 20dp above the top of the
 * given itemGroup reference.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ItemGroupConstraint(
    private val itemGroup: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start, margin = 20.dp)
            bottom.linkTo(itemGroup.top, margin = 20.dp)
        }
    }
}
