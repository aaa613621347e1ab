/*
 * Draws a full-width title bar: an outer Box paints the background and, when immersion is on, adds
 * top padding from getNavigationBarHeight around a fixed 44dp row. In that row an optional back
 * image sits at the start and reports OnClickAction.BACK through onBackClick, the single-line
 * title is centred or start-aligned, and optional endContent sits at the end.
 * getNavigationBarHeight reads the current context and yields 0dp unless
 * ImmersionUtil.supportImmersion() returns true.
 */
package com.obvalia.compose.widget

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.compose.R
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.utils.AndroidPlatformUtil

@Composable
fun NavigationBar(
    modifier: Modifier = Modifier,
    title: String,
    titleColor: Color = Color.Black,
    titleCenter: Boolean = true,
    titleSize: TextUnit = 18.sp,
    titleFontWeight: FontWeight? = null,
    @DrawableRes backIcon: Int = R.drawable.a,
    showBack: Boolean = false,
    immersion: Boolean = true,
    backgroundColor: Color = Color.White,
    endContent: @Composable (BoxScope.() -> Unit)? = null,
    onBackClick: ((@OnClickAction Int) -> Unit)? = null,
) {
    // Background is applied before padding, so the padded top strip is also filled with
    // backgroundColor.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(
                top = if (immersion) {
                    // The value is the status bar height dimension, so the total bar height
                    // becomes 44dp plus that, e.g. 44 + 24 = 68dp.
                    getNavigationBarHeight()
                } else {
                    0.dp
                }
            ),
        contentAlignment = Alignment.Center,
    ) {

        // Every child is aligned inside this fixed 44dp row, not inside the padded outer box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentAlignment = Alignment.Center
        ) {

            // A backIcon of 0 hides the icon even when showBack is true.
            if (showBack && backIcon != 0) {
                // Remembered so the same source survives recomposition; with indication = null the
                // tap shows no ripple.
                val interactionSource = remember { MutableInteractionSource() }
                Image(
                    painter = painterResource(id = backIcon),
                    contentDescription = "back",
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp)
                        .align(Alignment.CenterStart)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                        ) {
                            // Without an onBackClick the tap is still consumed but does nothing.
                            onBackClick?.invoke(OnClickAction.BACK)
                        }
                )
            }

            // maxLines = 1 keeps long titles to a single line; textAlign only centres within the
            // text's own width, while align places the whole text.
            Text(
                text = title,
                modifier = Modifier
                    .align(
                        if (titleCenter) {
                            Alignment.Center
                        } else {
                            Alignment.CenterStart
                        }
                    )
                    .padding(start = 20.dp, end = 20.dp),
                color = titleColor,
                fontSize = titleSize,
                fontWeight = titleFontWeight,
                textAlign = TextAlign.Center,
                maxLines = 1
            )

            endContent?.let {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.align(Alignment.CenterEnd)
                ) {
                    // The lambda runs with the wrapper Box's BoxScope, so it can use align on its
                    // own children.
                    it.invoke(this)
                }
            }
        }
    }
}

@Composable
fun getNavigationBarHeight(): Dp {
    val content = LocalContext.current
    // Stays 0 when immersion is unsupported, giving 0dp.
    var height = 0f
    if (ImmersionUtil.supportImmersion()) {
        val statusBarId = AndroidPlatformUtil.getStatusBarHeightId(content)
        height += AndroidPlatformUtil.getDimensionInDp(statusBarId, content).toFloat()
    }
    return height.dp
}
