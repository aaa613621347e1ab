/*
 * Shared, stateless constraint block that pins a composable to the parent's top-end corner.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.constraintlayout.compose.ConstrainScope

internal object TopEndConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.apply {
            top.linkTo(parent.top)
            end.linkTo(parent.end)
        }
    }
}
