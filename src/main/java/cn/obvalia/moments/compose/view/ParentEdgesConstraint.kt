/*
 * Shared constraint block that pins an item's start, end and top to the parent's edges. As an
 * object, a single instance serves every caller.
 */
package cn.obvalia.moments.compose.view

import androidx.constraintlayout.compose.ConstrainScope

object ParentEdgesConstraint: (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(scope.parent.top)
    }

}
