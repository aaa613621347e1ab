/*
 * Links the constrained element's start, end and top to the parent's matching edges, leaving the
 * bottom free so only the top anchors it vertically.
 */
package com.rendavel.chat.message.message

import androidx.constraintlayout.compose.ConstrainScope

private object ConstrainToParentEdges : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
    }
}
