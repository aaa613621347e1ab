/*
 * Draws a full-screen placeholder made of an image, a text line and a pill-shaped button. A
 * ConstraintSet built apart from the composables places them, and the two sides connect only
 * through shared layout ID strings. The optional callback runs when the button is tapped.
 */
package com.obvalia.compose.widget

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintSet
import com.obvalia.compose.R

/**
 * Each string must match between a child's layoutId modifier and createRefFor; if one side changes
 * alone, that child loses its constraints.
 */
private const val LAYOUT_ID_ICON = "LAYOUT_ID_ICON"
private const val LAYOUT_ID_DEC = "LAYOUT_ID_DEC"
private const val LAYOUT_ID_BTN_TEXT = "LAYOUT_ID_BTN_TEXT"

// Icon, description and button stacked in a packed vertical chain, centered in the available space.
@Composable
fun EmptyView(
    @DrawableRes
    icon: Int,
    dec: String,
    btnText: String,
    click: (() -> Unit)? = null
) {
    ConstraintLayout(
        decoupledConstraints(),
        modifier = Modifier
            .fillMaxSize(),
    ) {
        Image(painterResource(icon), contentDescription = "Icon",
            modifier = Modifier.size(130.dp).layoutId(LAYOUT_ID_ICON))
        Text(
            dec, color = colorResource(R.color.d),
            modifier = Modifier.layoutId(LAYOUT_ID_DEC).padding(top = 12.dp, bottom = 32.dp),
            fontSize = 14.sp,
        )
        Surface(
            modifier = Modifier.layoutId(LAYOUT_ID_BTN_TEXT)
                .height(44.dp)
                .defaultMinSize(minWidth = 170.dp)
                .clickable { click?.invoke() },
            shape = CircleShape,
            color = colorResource(R.color.a),
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    btnText,
                    color = Color.Black,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                )
            }
        }
    }
}

private fun decoupledConstraints(): ConstraintSet {
    return ConstraintSet {
        val icon = createRefFor(LAYOUT_ID_ICON)
        val dec = createRefFor(LAYOUT_ID_DEC)
        val btnText = createRefFor(LAYOUT_ID_BTN_TEXT)
        // Packed style keeps the three items together and splits leftover height equally above and
        // below them, because the icon's top and the button's bottom link to the parent.
        createVerticalChain(icon, dec, btnText, chainStyle = ChainStyle.Packed)

        constrain(icon) {
            top.linkTo(parent.top)
            // Linking both start and end to the parent centers each item horizontally.
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
        constrain(dec) {
            top.linkTo(icon.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
        constrain(btnText) {
            top.linkTo(dec.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
