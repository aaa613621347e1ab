/*
 * Constraint block that insets the element 15dp from the parent's start and places its top 20dp
 * below the title reference.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 靠父布局左边，位于标题下方
 */
internal class TitleAltConstraint(private val title: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        // Its links and margins match TitleConstraint exactly.
        constrainAs.start.linkTo(constrainAs.parent.start, 15.dp)
        constrainAs.top.linkTo(title.bottom, 20.dp)
    }
}
