/*
 * Renders a titled list of class styles as tappable pills, drawing each one's look from its
 * selected flag. Content builds a fixed header column and then a LazyColumn with one entry per
 * element of styles, in list order. A tap on a pill passes that style and the activity to the
 * activity's view model through setClassStyle. The card keeps no selection state of its own, so a
 * changed selection only shows when Content recomposes with styles whose selected flags differ.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import cn.obvalia.junior.appointment.R

/**
 * StyleCardContent define a composite view for style card
 * @param styles style list
 * @param activity the activity which the composite view will be used in
 */
internal class StyleCardContent(
    private val styles: List<ClassStyle>,
    private val activity: FavouriteClassStyleSettingActivity
) {
    /**
     * Lays out the title, a gap, then the style list; with an empty styles list only the title and
     * gap appear.
     */
    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(colorResource(R.color.b0))
                .padding(
                    horizontal = dimensionResource(R.dimen.p),
                    vertical = dimensionResource(R.dimen.t)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.Z),
                color = colorResource(R.color.l),
                fontSize = 20.sp,
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.C)))
            LazyColumn {
                // Items are built by index rather than with keys, so each entry is tied to its
                // position in styles; i is also needed below to find the last entry.
                items(styles.size) { i ->
                    val style = styles[i]
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Remembered per item so each pill keeps its own interaction source across
                        // recompositions; paired with a null indication, taps show no ripple or
                        // press feedback.
                        val interactionSource = remember { MutableInteractionSource() }
                        // Modifier order matters here: widthIn caps fillMaxWidth at the x width,
                        // the background is drawn before padding so it covers the whole pill, and
                        // clickable comes after padding, so only the area inside the padding
                        // reacts to taps.
                        Box(
                            modifier = Modifier
                                .heightIn(min = dimensionResource(R.dimen.G))
                                .widthIn(max = dimensionResource(R.dimen.x))
                                .fillMaxWidth()
                                .background(
                                    color = colorResource(
                                        id = if (style.selected) R.color.j
                                        else R.color.G
                                    ),
                                    shape = RoundedCornerShape(
                                        dimensionResource(R.dimen.p)
                                    )
                                )
                                .padding(
                                    horizontal = dimensionResource(R.dimen.p),
                                    vertical = dimensionResource(R.dimen.K)
                                )
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = {
                                        activity.mViewModel.setClassStyle(activity, style)
                                    }
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Row(
                                modifier = Modifier.wrapContentSize(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The icon and its spacer exist only for the selected style, so
                                // its name sits further right; the Row wraps its content and the
                                // Box centres it, keeping the group in the middle of the pill.
                                if (style.selected) {
                                    Image(
                                        painterResource(id = R.drawable.V),
                                        contentDescription = "icon selected"
                                    )
                                    Spacer(
                                        modifier = Modifier.width(dimensionResource(R.dimen.d))
                                    )
                                }
                                // Like the pill background, the text color switches on the same
                                // selected flag, so both change together in one recomposition.
                                Text(
                                    text = style.name,
                                    color = colorResource(
                                        id = if (style.selected) R.color.h
                                        else R.color.t
                                    ),
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                        // Gap after each entry: for three styles, i = 0 and 1 are followed by the
                        // p height and i = 2, the last, by Q, so the list ends with a different
                        // bottom space.
                        Spacer(
                            modifier = Modifier.height(
                                height = dimensionResource(
                                    id = if (i < styles.size - 1) R.dimen.p
                                    else R.dimen.Q
                                )
                            )
                        )
                    }
                }
            }
        }
    }
}
