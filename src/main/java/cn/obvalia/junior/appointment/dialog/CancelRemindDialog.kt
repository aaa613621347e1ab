/*
 * Shows a two-button Compose reminder inside a RendaVelDialog whose text depends on how many
 * seconds have passed since createStamp, measured against a 300-second protection window. The init
 * block registers a view holder whose ComposeView content seeds a counter from withInFiveMinutes
 * and then advances it once per second until it reaches PROTECTION_DURATION_SECONDS. Each read of
 * that counter in the layout makes the title, body and confirm label recompose on every tick:
 * below 300 the protection text is shown, and from 300 on the alert text. confirmText adds a
 * remaining-seconds suffix only in the final minute, and both buttons dismiss the dialog, with
 * only the confirm button then calling confirm.
 */
package cn.obvalia.junior.appointment.dialog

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.R
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import kotlinx.coroutines.delay

/**
 * alert is the body shown once the window has elapsed, and protection is the body shown before
 * that. createStamp is subtracted from the current epoch seconds, so it is read as a seconds
 * timestamp. confirm may be null, in which case the confirm button only dismisses.
 */
class CancelRemindDialog(
    private val activity: FragmentActivity, private val alert: String,
    private val createStamp: Long, private val protection: String,
    private val confirm: (() -> Unit)? = null
) : RendaVelDialog(activity, R.layout.O) {

    /**
     * The two thresholds are tied: 240 is 300 minus 60, so the countdown suffix covers exactly the
     * last minute of the window. Changing one without the other shifts that minute or removes it.
     */
    private companion object {
        /**
         * 可以自己弹窗的起点 = 保护时长 - 60
         */
        const val COUNTDOWN_START_SECONDS = 240L

        /**
         * 保护时长 --秒
         */
        const val PROTECTION_DURATION_SECONDS = 300L

        /**
         * 秒轮询
         */
        const val TIMER_PERIOD_MS = 1000L
    }

    /**
     * Runs at construction, so the holder is registered before the dialog can be shown. The
     * setCancelAble and setCancelableOutSide calls are chained on the value that addViewHolder
     * returns.
     */
    init {
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ComposeView>(R.id.D) {
            // onGetView hands over the ComposeView bound to this holder, and all of the UI below
            // is set on it as Compose content.
            override fun onGetView(dialog: RendaVelDialog?, view: ComposeView) {
                view.setContent {
                    // remember keeps the seed across recompositions, so the clock is read only
                    // when this content first composes. After that the value changes only through
                    // the ticks below.
                    val seconds = remember {
                        mutableLongStateOf(withInFiveMinutes())
                    }
                    // Keyed on Unit, the effect starts once and is not restarted by the
                    // recompositions that each tick causes, and it stops when the content leaves
                    // composition. If the seed is already 300 or more, the loop never runs. A
                    // negative seed, where createStamp is ahead of the clock, only makes the loop
                    // run longer before it stops at 300.
                    LaunchedEffect(Unit) {
                        while (seconds.longValue < PROTECTION_DURATION_SECONDS) {
                            delay(TIMER_PERIOD_MS)
                            // Each increment is a state write that recomposes every reader. The
                            // count follows delay ticks rather than rereading the clock, so a seed
                            // of 250 reaches 300 after about 50 ticks.
                            seconds.longValue++
                        }
                    }
                    GlobalTheme {
                        // The outer full-width Box adds horizontal side padding and centres the
                        // rounded card Column inside it.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(colorResource(R.color.b))
                                .padding(
                                    horizontal = dimensionResource(R.dimen.p),
                                    vertical = 0.dp
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(
                                        color = colorResource(R.color.b0),
                                        shape = RoundedCornerShape(dimensionResource(R.dimen.f))
                                    )
                                    .padding(dimensionResource(R.dimen.i)),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Uses the same below-300 test as the body text, so the title and
                                // body switch together on the tick that reaches 300.
                                val titleText = if (seconds.longValue < PROTECTION_DURATION_SECONDS) {
                                    stringResource(R.string.Q)
                                } else {
                                    stringResource(R.string.N)
                                }

                                Text(
                                    text = titleText,
                                    color = colorResource(R.color.l),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1
                                )

                                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.i)))

                                Text(
                                    text = if (seconds.longValue < PROTECTION_DURATION_SECONDS) {
                                        protection
                                    } else {
                                        alert
                                    },
                                    color = colorResource(R.color.l),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal
                                )

                                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.v)))

                                // 按钮区域
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(
                                        dimensionResource(R.dimen.f)
                                    ),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // 取消按钮
                                    val cancelInteractionSource = remember { MutableInteractionSource() }
                                    // With indication null there is no press ripple.
                                    Box(
                                        modifier = Modifier
                                            .height(dimensionResource(R.dimen.I))
                                            .weight(1f)
                                            .background(
                                                color = colorResource(R.color.z),
                                                shape = RoundedCornerShape(dimensionResource(R.dimen.q))
                                            )
                                            .padding(
                                                horizontal = dimensionResource(R.dimen.p)
                                            )
                                            .clickable(
                                                interactionSource = cancelInteractionSource,
                                                indication = null,
                                                onClick = {
                                                    dismiss(true)
                                                }
                                            )
                                            .wrapContentHeight(Alignment.CenterVertically)
                                    ) {
                                        // This is the cancel button's label. Its Box click only
                                        // calls dismiss(true), so confirm is never invoked on this
                                        // path.
                                        Text(
                                            text = stringResource(R.string.I),
                                            color = colorResource(R.color.h),
                                            fontSize = 16.sp,
                                            textAlign = TextAlign.Center,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }

                                    // 确定按钮
                                    val confirmInteractionSource = remember { MutableInteractionSource() }
                                    // Confirm calls dismiss(true) first and then calls confirm if
                                    // one was supplied. Both buttons use weight 1f and a shared
                                    // height, so they split the row evenly.
                                    Box(
                                        modifier = Modifier
                                            .height(dimensionResource(R.dimen.I))
                                            .weight(1f)
                                            .background(
                                                color = colorResource(R.color.h),
                                                shape = RoundedCornerShape(dimensionResource(R.dimen.q))
                                            )
                                            .padding(
                                                horizontal = dimensionResource(R.dimen.p)
                                            )
                                            .clickable(
                                                interactionSource = confirmInteractionSource,
                                                indication = null,
                                                onClick = {
                                                    dismiss(true)
                                                    confirm?.invoke()
                                                }
                                            )
                                            .wrapContentHeight(Alignment.CenterVertically)
                                    ) {
                                        // Reading seconds.longValue here makes the label refresh
                                        // on each tick. For a seed of 250, it shows the confirm
                                        // string followed by (50s), then (49s), and so on.
                                        Text(
                                            text = confirmText(
                                                seconds.longValue,
                                                stringResource(R.string.U)
                                            ),
                                            color = colorResource(R.color.b0),
                                            fontSize = 16.sp,
                                            textAlign = TextAlign.Center,
                                            modifier = Modifier.fillMaxWidth()
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).setCancelAble(true).setCancelableOutSide(true)
    }

    /**
     * Appends the seconds left only when seconds is strictly between 240 and 300. At 240 the plain
     * text shows, 241 gives (59s) and 299 gives (1s). Any value of 300 or more, or at or below 240
     * including negatives, falls back to the plain text. The suffix is built by string
     * concatenation, not from a resource.
     */
    private fun confirmText(seconds: Long, confirmText: String): String {
        return if (seconds > COUNTDOWN_START_SECONDS && seconds < PROTECTION_DURATION_SECONDS) {
            "$confirmText(${PROTECTION_DURATION_SECONDS - seconds}s)"
        } else {
            confirmText
        }
    }

    /**
     * Divides the millisecond clock by 1000 with integer division, which drops the fraction, then
     * subtracts createStamp to give elapsed seconds. For example, a clock of 1,000,250,500 ms and
     * a createStamp of 1,000,000 give 250. The result is not capped, so it can exceed 300 or be
     * negative.
     */
    private fun withInFiveMinutes(): Long = System.currentTimeMillis() / 1000 - createStamp
}
