/*
 * Links a composable to both parent edges with 20 dp margins, which centres it between them, and
 * places its top 20 dp below the voiceEngland reference.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainVoiceEngland(private val voiceEngland: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        scope.end.linkTo(scope.parent.end, margin = 20.dp)
        scope.top.linkTo(voiceEngland.bottom, margin = 20.dp)
    }
}
