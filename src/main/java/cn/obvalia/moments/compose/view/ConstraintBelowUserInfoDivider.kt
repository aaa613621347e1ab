/*
 * Constraint block that spans an item across the parent's width and pins its top directly under
 * the user info divider, with no margin.
 */
package cn.obvalia.moments.compose.view

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstraintBelowUserInfoDivider(private val userInfoDivider: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(userInfoDivider.bottom)
    }
}
