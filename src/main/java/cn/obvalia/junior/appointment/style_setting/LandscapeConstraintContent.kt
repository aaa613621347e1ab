/*
 * Builds the landscape layout inside a ConstraintLayoutScope supplied by the caller. It places a
 * background image, the activity's style card, a second image tied to the card, and a column with
 * text and the hint badge tied to that image. Each element's constraint object is created inside
 * remember, keyed on the reference it depends on, so the same object is reused while that
 * reference stays the same. The scope is reset before the refs are created. The helpers hash is
 * compared before and after the build, so onHelpersChanged runs only when that hash changed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cn.obvalia.junior.appointment.style_setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import cn.obvalia.junior.appointment.R

/**
 * 横屏 ConstraintLayout 内容。
 */
internal class LandscapeConstraintContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val activity: FavouriteClassStyleSettingActivity,
    private val items: List<ClassStyle>,
    private val textColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        with(scope) {
            // The hash is read before reset so that it can be compared with the value left after
            // all children are placed.
            val helpersHashCode = helpersHashCode
            reset()
            val (topEndBg, bodyContent, itemGroup, hintTip) = createRefs()
            // This vertical guideline sits at 40% of the width from the start, so in an 800dp-wide
            // layout it is at 320dp. Only the card's constraint uses it.
            val cardBoundary = createGuidelineFromStart(0.4f)
            Image(
                painter = painterResource(id = R.drawable.T),
                contentDescription = "云朵背景",
                modifier = Modifier
                    .wrapContentSize()
                    .constrainAs(
                        topEndBg,
                        remember(bodyContent) { LandscapeCardAttachment(bodyContent) }
                    )
                    .offset(x = 20.dp)
            )
            // The card's constraint depends on the guideline, while both images depend on the
            // card's reference.
            activity.StyleCard(
                list = items,
                modifier = Modifier.constrainAs(
                    bodyContent,
                    remember(cardBoundary) { LandscapeHalfGuideAttachment(cardBoundary) }
                )
            )
            Image(
                painter = painterResource(id = R.drawable.U),
                contentDescription = "鱼图标",
                modifier = Modifier
                    .wrapContentSize()
                    .constrainAs(
                        itemGroup,
                        remember(bodyContent) { LandscapeCardTipAttachment(bodyContent) }
                    )
            )
            // This column hangs off the second image's reference, which chains it to the card
            // through that image.
            Column(
                modifier = Modifier.constrainAs(
                    hintTip,
                    remember(itemGroup) { LandscapeFishAttachment(itemGroup) }
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The text may run to three lines before it is cut off with an ellipsis.
                Text(
                    text = stringResource(R.string.Y),
                    color = textColor,
                    fontSize = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3
                )
                Spacer(modifier = Modifier.height(12.dp))
                activity.HintTipBadge()
            }
            // A different hash after building means the helper state changed during this pass, and
            // only then is the owner notified.
            if (this.helpersHashCode != helpersHashCode) {
                onHelpersChanged()
            }
        }
    }
}
