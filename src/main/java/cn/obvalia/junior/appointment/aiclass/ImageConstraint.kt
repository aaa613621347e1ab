/*
 * Constrains the entrance button so it is centred horizontally, its top sits under the picture and
 * its bottom rests on the parent's bottom, closing the vertical chain.
 */
package cn.obvalia.junior.appointment.aiclass

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ImageConstraint(private val image: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(cs: ConstrainScope) {
        cs.apply {
            this.start.linkTo(parent.start)
            this.top.linkTo(image.bottom)
            this.end.linkTo(parent.end)
            this.bottom.linkTo(parent.bottom)
        }
    }
}
