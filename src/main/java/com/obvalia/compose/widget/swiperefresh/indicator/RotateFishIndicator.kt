/*
 * Shows a swipe-refresh indicator: a full-width 60dp strip that, in any flag state other than
 * IDLE, displays a drawable spinning about its centre. A remembered Animatable holds the angle. A
 * LaunchedEffect keyed on the flag drives it, and the image reads the angle inside graphicsLayer,
 * so each frame updates only the layer and does not recompose.
 */
package com.obvalia.compose.widget.swiperefresh.indicator

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obvalia.compose.R
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeStateFlag

@Composable
fun RotateFishIndicator(
    flag: SmartSwipeStateFlag,
    backgroundColor: Color = Color.Transparent,
) {

    // remember keeps one Animatable across recompositions so the angle is not lost; it starts at 0
    // degrees.
    val zRotationAnimation = remember {
        Animatable(0f)
    }

    // The effect restarts whenever flag changes, cancelling the running animation. A new non-idle
    // animation starts from 0, so each loop covers a full 0 to 360 turn.
    LaunchedEffect(flag) {
        if (flag == SmartSwipeStateFlag.IDLE) {
            // Resetting on IDLE means the next non-idle state starts upright.
            zRotationAnimation.snapTo(0f)
        } else {
            zRotationAnimation.snapTo(0f)
            // This suspends until cancelled. Each 1000 ms cycle runs 0 to 360, then restarts at 0.
            // The default tween easing is not linear, so at 250 ms the angle is not exactly 90.
            zRotationAnimation.animateTo(
                targetValue = 360f,
                animationSpec = infiniteRepeatable(

                    animation = tween(durationMillis = 1000)
                )
            )
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // When IDLE, the strip still takes its 60dp height but draws only the background.
        if (flag != SmartSwipeStateFlag.IDLE) {
            Box(
                modifier = Modifier.size(40.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = R.drawable.b),
                    contentDescription = "Animate image",
                    modifier = Modifier
                        .graphicsLayer {
                            // The default transform origin is the layer centre, so the image spins
                            // in place.
                            rotationZ = zRotationAnimation.value
                        }
                )
            }
        }
    }
}
