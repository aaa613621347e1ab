/*
 * Links an element's start, end and top to the parent's edges and leaves the bottom unlinked, so
 * it stays at the top between the parent's sides.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.constraintlayout.compose.ConstrainScope

/**
 * 功能描述: 竖屏模式下顶部对齐、水平撑满父容器的约束
 */
internal object VerticalFillParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
        }
    }
}
