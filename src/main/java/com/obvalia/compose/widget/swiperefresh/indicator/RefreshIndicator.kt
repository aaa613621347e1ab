/*
 * Draws the header and footer for the swipe-refresh widget as a full-width, 60dp white strip with
 * a 40dp Lottie animation centered in it. Both composables take the current SmartSwipeStateFlag
 * and play the same raw animation resource, looping it, only while the flag equals REFRESHING.
 * Each state change recomposes the caller, which updates the isPlaying input.
 */
package com.obvalia.compose.widget.swiperefresh.indicator

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.obvalia.compose.R
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeStateFlag

/**
 * The footer shows the animation only when the caller puts it on screen; here the flag only
 * decides whether it moves.
 */
@Composable
fun RefreshFooter(flag: SmartSwipeStateFlag) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(Color.White), contentAlignment = Alignment.Center

    ) {
        Box(
            Modifier.size(40.dp, 40.dp),
        ) {
            // The composition loads asynchronously and is null until ready, so the first frames
            // draw nothing inside the 40dp box.
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.a)
            )
            // Progress advances only while isPlaying is true; with IterateForever it wraps back to
            // the start instead of stopping after one pass.
            val progress by animateLottieCompositionAsState(
                composition,
                iterations = LottieConstants.IterateForever,
                isPlaying = flag == SmartSwipeStateFlag.REFRESHING
            )
            LottieAnimation(
                composition = composition,
                progress = progress,
            )
        }
    }
}

/**
 * Same layout and animation as RefreshFooter, built separately, so a change to one is not applied
 * to the other.
 */
@Composable
fun RefreshHeader(flag: SmartSwipeStateFlag) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(Color.White), contentAlignment = Alignment.Center

    ) {
        Box(
            Modifier.size(40.dp, 40.dp),
        ) {
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.a)
            )
            val progress by animateLottieCompositionAsState(
                composition,
                iterations = LottieConstants.IterateForever,
                isPlaying = flag == SmartSwipeStateFlag.REFRESHING
            )
            LottieAnimation(
                composition = composition,
                progress = progress,
            )
        }
    }
}
