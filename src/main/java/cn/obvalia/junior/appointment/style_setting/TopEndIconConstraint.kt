/*
 * Links the start and end to the parent with 10dp margins each, which centres the element
 * horizontally by default, and puts its top 128dp below topEndIcon's top.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TopEndIconConstraint(
    private val topEndIcon: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start, margin = 10.dp)
            end.linkTo(parent.end, margin = 10.dp)
            top.linkTo(topEndIcon.top, margin = 128.dp)
        }
    }
}
