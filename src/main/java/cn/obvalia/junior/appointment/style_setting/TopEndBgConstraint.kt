/*
 * Anchors an element inside the top-end corner of the topEndBg reference, 30dp below its top and
 * 12dp in from its end.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TopEndBgConstraint(
    private val topEndBg: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(topEndBg.top, margin = 30.dp)
            end.linkTo(topEndBg.end, margin = 12.dp)
        }
    }
}
