/*
 * Constrains a composable to the parent's start edge with a 20 dp margin, placing its top 20 dp
 * below one of two references.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.obvalia.baselogic.arse.InterStudentHelper

class ConstrainNationBelowGender(private val male: ConstrainedLayoutReference, private val teacherCN: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        // The anchor is chosen on every invoke: the male row when InterStudentHelper reports an
        // inter student, otherwise the teacherCN row.
        scope.top.linkTo(if (InterStudentHelper.isInterStudent()) male.bottom else teacherCN.bottom, margin = 20.dp)
    }
}
