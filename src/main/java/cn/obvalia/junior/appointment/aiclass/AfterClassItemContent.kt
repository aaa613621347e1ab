/*
 * Draws the after-class entrance as one item of the classroom list: the lazy-list item wraps a
 * ConstraintLayout, and its content reads the observed AfterClassInfo and stacks a spacer, a
 * picture and a button from top to bottom. The three constraint objects in this package build that
 * vertical chain, each linking a child to the one above it.
 */
package cn.obvalia.junior.appointment.aiclass

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.aiclass.view.JuniorAiClassroomButton
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.junior.appointment.aiclass.model.AfterClassInfo

@Composable
internal fun LazyItemScope.AfterClassItemContent(
    aiAfterClassStatus: State<AfterClassInfo?>,
    activity: AiClassroomListActivity,
) {
    // Wraps its content, so when there is no info the layout has no children and takes no room in
    // the list.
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

/**
 * The entrance to the latest class's AI after-class practice, drawn only while there is one: a
 * spacer, the picture and the button that opens the entrance with the class's section, lesson and
 * course ids.
 */
@Composable
internal fun ConstraintLayoutScope.AfterClassConstraintContent(
    aiAfterClassStatus: State<AfterClassInfo?>,
    activity: AiClassroomListActivity,
) {
    // Reading the State here subscribes this scope to it, so the entrance appears once the info
    // arrives and disappears if it becomes null again.
    val info = aiAfterClassStatus.value ?: return
    val (topSpacer, image, button) = createRefs()
    Spacer(
        modifier = Modifier
            .constrainAs(topSpacer, ParentStartTopConstraint)
            .height(dimensionResource(id = R.dimen.K))
    )
    Image(
        painter = painterResource(id = R.drawable.ai_after_class_entrance),
        contentDescription = null,
        modifier = Modifier.constrainAs(image, TopSpacerConstraint(topSpacer))
    )
    // The click uses the info captured at this composition: the ids go into a Param under the keys
    // secid, lessonid and kid, which is handed to RouterConstants.openUrl with the aiEntrance
    // address.
    JuniorAiClassroomButton(
        iconRes = R.drawable.b,
        title = stringResource(id = R.string.ai_after_class_entrance),
        onClick = {
            val param = Param()
            param.put("secid", info.secId)
            param.put("lessonid", info.lessonId)
            param.put("kid", info.kId)
            RouterConstants.openUrl(activity, info.aiEntrance, param)
        },
        modifier = Modifier.constrainAs(button, ImageConstraint(image))
    )
}
