package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.setDesignInfoProvider

class LandscapeDesignInfoSemantics(
    val measurer: Measurer
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // Registers the measurer as the design info provider so layout tooling can read this
        // ConstraintLayout's constraint data.
        semantics.setDesignInfoProvider(measurer)
    }
}
