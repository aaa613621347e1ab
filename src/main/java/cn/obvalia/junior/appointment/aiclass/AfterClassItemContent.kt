package cn.obvalia.junior.appointment.aiclass

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.junior.appointment.aiclass.model.AfterClassInfo

/**
 * Passes the State object rather than its value, so the read happens inside the inner content. The
 * layout wraps its content size.
 */
@Composable
internal fun LazyItemScope.AfterClassItemContent(
    aiAfterClassStatus: State<AfterClassInfo?>,
    activity: AiClassroomListActivity,
) {
    ConstraintLayout(
        modifier = Modifier
            .wrapContentSize()
    ) {
        AfterClassConstraintContent(
            aiAfterClassStatus = aiAfterClassStatus,
            activity = activity
        )
    }
}
