/*
 * Constrains a composable to the parent's start edge with a 20 dp margin, placing its top 15 dp
 * below the voice title's bottom.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainVoiceStart(private val voiceTitle: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        scope.top.linkTo(voiceTitle.bottom, margin = 15.dp)
    }
}
