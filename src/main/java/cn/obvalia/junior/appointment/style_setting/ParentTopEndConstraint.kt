/*
 * Pins the top 59dp below the parent's top and the end flush with the parent's end.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal val ParentTopEndConstraint: ConstrainScope.() -> Unit = {
    // 上边缘对齐父容器上边缘
    top.linkTo(parent.top, margin = 59.dp)

    // 右边缘对齐父容器右边缘 → 父容器右边界
    end.linkTo(parent.end, margin = 0.dp)
}
