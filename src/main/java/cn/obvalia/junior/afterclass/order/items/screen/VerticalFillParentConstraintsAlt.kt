/*
 * Anchors an element to the parent's top and links its start and end to the parent's sides. The
 * bottom is left free, so the element is placed from the top down.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.constraintlayout.compose.ConstrainScope

/**
 * 功能描述: 竖屏模式下顶部对齐、水平撑满父容器的约束
 */
internal object VerticalFillParentConstraintsAlt : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
        }
    }
}
