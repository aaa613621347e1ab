/*
 * Draws a full-screen placeholder for an empty list: an image centred in the layout with a text
 * label below it. Tapping the image asks the given view model to refresh its data. The label only
 * shows a string resource and does not respond to taps.
 */
package cn.obvalia.moments.compose.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import com.obvalia.compose.data.DataListViewModel

@Composable
fun EmptyListView(dataListViewModel: DataListViewModel<Podcast>) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
    ) {
        val (icon, label) = createRefs()
        Image(
            painter = painterResource(R.drawable.t),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(icon) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    // Linking all four edges to the parent centres the image both horizontally and
                    // vertically.
                    bottom.linkTo(parent.bottom)
                }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    dataListViewModel.refresh()
                }
        )
        Text(
            stringResource(id = R.string.G),
            modifier = Modifier
                .constrainAs(label) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // The label sits 30dp below the image and is centred by linking both
                    // horizontal edges. It is not linked to the bottom, so its position follows
                    // the image.
                    top.linkTo(icon.bottom, margin = 30.dp)
                }
                .padding(
                    horizontal = dimensionResource(id = R.dimen.s),
                    vertical = 0.dp
                ),
            color = colorResource(id = R.color.e),
            fontSize = 16.sp,
        )
    }
}
