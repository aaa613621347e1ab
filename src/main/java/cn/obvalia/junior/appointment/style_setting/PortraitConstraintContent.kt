/*
 * Composes the portrait screen into a ConstraintLayout scope: a top-end background image with an
 * icon tied to it, a navigation bar, a title limited to two lines, a badge from the activity and a
 * 500dp column holding the activity's StyleCard for items. Each invoke resets the scope, creates
 * fresh references and links the children through the constraint blocks. The helpers hash is read
 * before composing and compared afterwards, so onHelpersChanged runs only when this composition
 * changed the helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cn.obvalia.junior.appointment.style_setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.obvalia.compose.widget.NavigationBar
import cn.obvalia.junior.appointment.R

class PortraitConstraintContent(
    val scope: ConstraintLayoutScope,
    val onHelpersChanged: () -> Unit,
    val textColor: Color,
    val activity: FavouriteClassStyleSettingActivity,
    val items: List<ClassStyle>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        with(scope) {
            // This must be read before reset(), which restarts the scope's helper bookkeeping; the
            // check at the end compares against it.
            val helpersHashCode = scope.helpersHashCode
            reset()
            // These are created after reset(), in a fixed order, so every recomposition builds the
            // same set of references.
            val (topEndRef, iconRef) = createRefs()
            val (titleRef, badgeRef) = createRefs()
            val columnRef = createRef()

            Image(
                modifier = Modifier
                    .constrainAs(ref = topEndRef, constrainBlock = ParentTopEndConstraint)
                    .wrapContentSize(),
                contentDescription = "右上角背景",
                painter = painterResource(R.drawable.T),
                alignment = Alignment.TopEnd
            )

            // The icon's constraints take topEndRef, tying its position to the background image
            // composed just above.
            Image(
                modifier = Modifier
                    .constrainAs(
                        ref = iconRef,
                        constrainBlock = TopEndBgConstraint(topEndRef)
                    )
                    .wrapContentSize(Alignment.Center),
                contentDescription = "右上角图标",
                painter = painterResource(R.drawable.U)
            )

            // NavigationBar gets no constrainAs modifier; pressing back calls a BackPressedHandler
            // built around the activity.
            NavigationBar(
                title = stringResource(R.string.b0),
                titleColor = textColor,
                showBack = true,
                backgroundColor = Color.Transparent,
                onBackClick = BackPressedHandler(activity),
            )

            // A fixed width from R.dimen.s, together with maxLines = 2 and ellipsis, stops a long
            // title from growing past two lines.
            Text(
                text = stringResource(R.string.Y),
                modifier = Modifier
                    .constrainAs(titleRef, HintTipConstraint(badgeRef))
                    .width(dimensionResource(R.dimen.s)),
                color = textColor,
                fontSize = 24.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // The badge's constraints take columnRef, so its placement depends on the column
            // composed below.
            activity.HintTipBadge(
                modifier = Modifier.constrainAs(badgeRef, ItemGroupConstraint(columnRef))
            )

            // The height is fixed at 500dp whatever the number of items, and the 355dp card inside
            // is centred horizontally.
            Column(
                modifier = Modifier
                    .constrainAs(
                        ref = columnRef,
                        constrainBlock = TopEndIconConstraint(iconRef)
                    )
                    .fillMaxWidth()
                    .height(500.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                content = {
                    activity.StyleCard(
                        list = items,
                        modifier = Modifier
                            .width(355.dp)
                    )
                }
            )

            // Helpers created during composition require a new measurement pass
            if (scope.helpersHashCode != helpersHashCode) {
                onHelpersChanged()
            }
        }
    }
}
