/*
 * Constraint block for ConstraintLayout that stretches an element across the full width of its
 * parent and places it directly below the buttons reference.
 */
package cn.obvalia.moments.compose.view

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ButtonsConstraint(private val buttons: ConstrainedLayoutReference) :
  (ConstrainScope) -> Unit {
  override fun invoke(constrainScope: ConstrainScope) {
    constrainScope.start.linkTo(constrainScope.parent.start)
    constrainScope.end.linkTo(constrainScope.parent.end)
    constrainScope.top.linkTo(buttons.bottom)
  }
}
