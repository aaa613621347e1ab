/*
 * Links each of a composable's four edges to the matching edge of its parent, as one shared
 * stateless object that can be passed as a constrainAs block.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.constraintlayout.compose.ConstrainScope

/**
 * 功能描述: 四边均连接到父容器的约束
 */
internal object FillParentWithTopConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
