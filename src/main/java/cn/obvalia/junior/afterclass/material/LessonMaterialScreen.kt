/*
 * Renders a lesson material page: a themed scaffold with a top bar and body, a titled section card
 * with a single-loop switch, and one audio row per item. Each row drives the player returned by
 * VoicePlayer.getInstance(), registers a status listener under its own uri, and mirrors play
 * state, duration and position in Compose state. Rows coordinate through pendingAutoPlayIndex in
 * MaterialSection: a row's onComplete sets it to replay, to advance or to -1, the matching row
 * starts playback in a LaunchedEffect, then resets it. Because the player is shared, each row
 * checks getCurrentUrl() against its uri before reading position, seeking or pausing.
 */
package cn.obvalia.junior.afterclass.material

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.obvalia.junior.afterclass.R
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.compose.widget.ShadowView
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.baseui.utils.voice.VoicePlayerStatus
import kotlin.math.max
import kotlinx.coroutines.delay

/**
 * Wraps the page in GlobalTheme and hands the scaffold's innerPadding to LessonMaterialBody;
 * information may be null and is forwarded unchanged.
 */
@Composable
fun LessonMaterialScreen(information: LessonMaterialInformation?, onBack: () -> Unit) {
    GlobalTheme {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = { LessonMaterialTopBar(onBack = onBack) },
            containerColor = colorResource(R.color.w)
        ) { innerPadding ->
            LessonMaterialBody(
                information = information,
                paddingValues = innerPadding
            )
        }
    }
}

/**
 * Stateless switch row: the checked value and its change handler come from the caller, which in
 * MaterialSection writes isSingleLoopEnabled.
 */
@Composable
private fun LoopToggleRow(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label the space left after the switch, so the switch sits at
            // the row end.
            Text(
                text = stringResource(R.string.y),
                modifier = Modifier.weight(1f),
                color = Color(0xFF1A1A1A),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )

            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = Color(0xFF38C8F0),
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = Color(0xFFD1D5DB),
                    uncheckedBorderColor = Color.Transparent
                )
            )
        }
        HorizontalDivider(
            thickness = 1.dp,
            color = Color(0xFFEBEBEB)
        )
    }
}

/**
 * Section header plus a card listing one VoicePlayItem per audio; with an empty audios list only
 * the header, banner and loop switch show.
 */
@Composable
fun MaterialSection(
    title: String,
    subtitle: String,
    materialTitle: String,
    audios: List<LessonMaterialInformation.LessonMaterialAudio>
) {
    // Read by each row's onComplete at the moment it fires, so toggling the switch mid-track
    // changes what happens when that track ends.
    var isSingleLoopEnabled by remember { mutableStateOf(false) }
    // Index of the row that should start playing on its own, -1 meaning none; set by onComplete
    // and cleared by the row through onAutoPlayStarted once play() has been called.
    var pendingAutoPlayIndex by remember { mutableIntStateOf(-1) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 15.dp)
    ) {
        Row(
            verticalAlignment = Alignment.Bottom,
            modifier = Modifier.padding(start = 20.dp)
        ) {
            Box(
                Modifier
                    .size(3.dp, 15.dp)
                    .background(
                        color = colorResource(id = R.color.b),
                        shape = RoundedCornerShape(1.5.dp)
                    )
            )
            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = title,
                color = colorResource(id = R.color.f),
                fontSize = 18.sp
            )

            Spacer(modifier = Modifier.width(4.dp))

            Text(
                text = subtitle,
                color = colorResource(id = R.color.h),
                fontSize = 13.sp
            )
        }

        ShadowView(
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                .clip(RoundedCornerShape(20.dp)),
            color = Color(0x30A4ADB4),
            elevation = 10.dp,
            cornerRadius = 20.dp
        ) {
            Column(
                Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
            ) {
                // The banner image fills the width at its own aspect ratio and the material title
                // is centred over it.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.U),
                        contentDescription = null,
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        text = materialTitle,
                        color = Color.White,
                        fontSize = 15.sp,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }

                LoopToggleRow(
                    checked = isSingleLoopEnabled,
                    onCheckedChange = { isSingleLoopEnabled = it }
                )

                Column(
                    modifier = Modifier.padding(
                        start = 30.dp,
                        top = 5.dp,
                        end = 30.dp,
                        bottom = 20.dp
                    )
                ) {
                    // index is both the row position and the value compared with
                    // pendingAutoPlayIndex, so rows are matched by position in audios, not by uri.
                    audios.forEachIndexed { index, audio ->
                        Spacer(modifier = Modifier.height(10.dp))
                        // Example with three audios and loop off: row 0 finishing sets the index
                        // to 1, row 1 recomposes with autoPlay true and starts, then
                        // onAutoPlayStarted resets it to -1; row 2 finishing sets -1, so playback
                        // stops.
                        VoicePlayItem(
                            title = audio.audioTitle,
                            uri = audio.audioUrl,
                            autoPlay = pendingAutoPlayIndex == index,
                            onAutoPlayStarted = { pendingAutoPlayIndex = -1 },
                            onComplete = {
                                // Single loop replays this item; otherwise move on to the next one, stopping after the last
                                pendingAutoPlayIndex = when {
                                    isSingleLoopEnabled -> index
                                    index < audios.lastIndex -> index + 1
                                    else -> -1
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * One audio row: title, a seek slider over a tinted track, and a play/pause icon; its state is
 * local and is rebuilt from the player when the row enters composition while the player is on its
 * uri.
 */
@Composable
private fun VoicePlayItem(
    title: String,
    uri: String,
    autoPlay: Boolean = false,
    onAutoPlayStarted: () -> Unit = {},
    onComplete: () -> Unit = {}
) {
    val context = LocalContext.current
    // Remembered once per row; every row calls getInstance(), which is why reads, seeks and pauses
    // below are gated on getCurrentUrl() matching this uri.
    val player = remember { VoicePlayer.getInstance() }
    var isPlaying by remember { mutableStateOf(false) }
    // Stays 0 until the player reports a positive duration; the slider range and the seek guard
    // both depend on that.
    var duration by remember { mutableFloatStateOf(0f) }
    var currentProgress by remember { mutableFloatStateOf(0f) }
    // True between the first onValueChange of a drag and onValueChangeFinished.
    var isDragging by remember { mutableStateOf(false) }
    // Keyed on uri so the same listener object is given to registerStatusListener and to
    // disposeVoicePlayer for that uri; a new uri gets a new listener.
    val listener = remember(uri) {
        VoicePlayer.OnStatusChangedListener { status ->
            when (status) {
                VoicePlayerStatus.kPlaying -> {
                    isPlaying = true
                    // Read on each kPlaying status and ignored when not positive, so the last
                    // known duration is kept.
                    val totalDuration = player.getDuration()
                    if (totalDuration > 0f) {
                        duration = totalDuration
                    }
                }
                VoicePlayerStatus.kPause -> {
                    isPlaying = false
                }
                // Idle and complete are handled alike: the row stops and its slider returns to 0.
                VoicePlayerStatus.kIdle, VoicePlayerStatus.kComplete -> {
                    // onComplete fires only if this row was playing, so an idle or complete status
                    // reaching a row that had paused or never played does not advance the list.
                    val wasPlaying = isPlaying
                    isPlaying = false
                    currentProgress = 0f
                    if (wasPlaying) {
                        onComplete()
                    }
                }
                else -> {}
            }
        }
    }

    // Keyed on uri: runs when the row enters composition and again when its uri changes, disposing
    // the old registration first.
    DisposableEffect(uri) {
        // Re-attach to the shared player only when it is already on this item
        if (player.getCurrentUrl() == uri) {
            player.registerStatusListener(uri, listener)
            // When re-attaching mid-playback, isPlaying follows whether getStatus() reports kPlaying. That
            // sets the pause icon and starts the progress poll straight away.
            isPlaying = player.getStatus() == VoicePlayerStatus.kPlaying
            val totalDuration = player.getDuration()
            if (totalDuration > 0f) {
                duration = totalDuration
                currentProgress = player.getCurrentPosition()
            }
        }
        // Runs when the row leaves composition or before re-running for a new uri, passing the
        // player, the uri and the same listener to disposeVoicePlayer.
        onDispose {
            disposeVoicePlayer(player, uri, listener)
        }
    }

    // Restarts whenever autoPlay flips; only the true case plays, and the false that follows
    // onAutoPlayStarted does nothing.
    LaunchedEffect(autoPlay) {
        if (autoPlay) {
            // Registers before calling play(), the same order the tap handler uses below.
            player.registerStatusListener(uri, listener)
            player.play(context, uri)
            // Clears pendingAutoPlayIndex in the parent so autoPlay turns false and later
            // recompositions do not play again.
            onAutoPlayStarted()
        }
    }

    // Polls every 500 ms while isPlaying; when isPlaying turns false the effect is cancelled, even
    // mid-delay, ending the loop.
    LaunchedEffect(isPlaying) {
        while (isPlaying) {
            delay(500)
            // Skipped while the thumb is dragged, so polling does not pull it back. Also skipped
            // when getCurrentUrl() does not equal this uri, so another item's position is not shown here.
            if (!isDragging && player.getCurrentUrl() == uri) {
                currentProgress = player.getCurrentPosition()
                val totalDuration = player.getDuration()
                if (totalDuration > 0f) {
                    duration = totalDuration
                }
            }
        }
    }

    // The title is fixed at 70 dp and cut to one ellipsized line; the remaining width holds the
    // player track.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.width(70.dp),
            color = colorResource(id = R.color.f),
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .height(30.dp)
                .background(
                    color = colorResource(id = R.color.b).copy(alpha = 0.1f),
                    shape = RoundedCornerShape(15.dp)
                ),
            contentAlignment = Alignment.CenterStart
        ) {
            // The range floor of 1 gives the slider a usable range before the duration is known:
            // duration 0 gives 0..1 with the thumb at 0, duration 95 gives 0..95.
            Slider(
                value = currentProgress,
                onValueChange = {
                    isDragging = true
                    currentProgress = it
                },
                valueRange = 0f..max(duration, 1f),
                onValueChangeFinished = {
                    isDragging = false
                    if (duration > 0f && player.getCurrentUrl() == uri) {
                        // Truncates the dragged value, so 12.7 seeks to 12; with no known duration
                        // or another uri loaded no seek happens and the thumb keeps its dragged
                        // position.
                        player.seekTo(currentProgress.toInt())
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp, end = 10.dp),
                colors = SliderDefaults.colors(
                    thumbColor = colorResource(id = R.color.b),
                    activeTrackColor = colorResource(id = R.color.b),
                    inactiveTrackColor = colorResource(id = R.color.b).copy(alpha = 0.2f)
                )
            )

            // The icon switches with isPlaying; indication = null removes the press ripple, and
            // the remembered interaction source is what this clickable overload requires.
            Image(
                painter = painterResource(id = if (isPlaying) R.drawable.W else R.drawable.V),
                contentDescription = null,
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // The pause() branch is taken only while this item is playing and getCurrentUrl() equals its
                    // uri. Any other tap re-registers this item's listener and calls play().
                    if (isPlaying && player.getCurrentUrl() == uri) {
                        player.pause()
                    } else {
                        // Logged on every tap that starts playback, but not on pause taps or on
                        // auto-play.
                        UMAnalyticsHelper.onEvent(context, "teacher_profile", "点击听录音按钮")
                        player.registerStatusListener(uri, listener)
                        player.play(context, uri)
                    }
                }
            )
        }
    }
}
