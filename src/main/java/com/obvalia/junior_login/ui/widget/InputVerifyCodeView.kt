/*
 * Draws a numeric verification-code input with a send button that shows a countdown. The caller
 * owns the code text through verifyCode and onVCodeChange. The caller starts a countdown by
 * switching startCountDown from false to true. Each second, a LaunchedEffect that restarts on its
 * own key lowers the count by one. The button's label, color and clickability all come from that
 * count, and a thin underline changes color with focus.
 */
package com.obvalia.junior_login.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.junior_login.R
import kotlinx.coroutines.delay

@Composable
fun InputVerifyCodeView(
    modifier: Modifier = Modifier,
    verifyCode: String = "",
    onVCodeChange: (String) -> Unit,
    startCountDown: Boolean = false,
    sendVerifyCode: () -> Unit
) {
    // Plain remember is used because focus only drives the underline color, so it does not need to
    // survive recreation.
    val isFocused = remember { mutableStateOf(false) }
    // -2 before the first send, -1 once the countdown has run out, otherwise seconds left
    val second = rememberSaveable { mutableStateOf(-2) }
    // Each decrement changes the key, so the effect relaunches and the loop ticks once per second:
    // 59, 58, …, 0, then -1, where the guard stops it.
    LaunchedEffect(key1 = second.value) {
        if (second.value >= 0) {
            delay(1000)
            second.value--
        }
    }
    // This is saved so that, after recreation, startCountDown still being true does not restart
    // the countdown. Only a false-to-true change counts, so the caller must reset the flag to
    // false before a later send can start a new countdown.
    val lastStartCountDown = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(key1 = startCountDown) {
        if (startCountDown && !lastStartCountDown.value) {
            second.value = 59
        }
        // The value is stored after the check, which is what makes the trigger respond only to a
        // change rather than to the flag staying true.
        lastStartCountDown.value = startCountDown
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(55.dp), contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 15.dp, bottom = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                val textStyle = TextStyle(
                    color = colorResource(id = R.color.j),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )
                val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                // Input is passed to onVCodeChange unfiltered; the Number keyboard is only a hint,
                // so length and digit checks are left to the caller.
                BasicTextField(
                    value = verifyCode,
                    onValueChange = onVCodeChange,
                    modifier = Modifier
                        .height(24.dp)
                        .onFocusChanged { focusState ->
                            isFocused.value = focusState.isFocused
                        }
                        .weight(1f),
                    textStyle = textStyle,
                    keyboardOptions = keyboardOptions,
                    singleLine = false,
                    maxLines = 1,
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder shows only while the field is empty. innerTextField
                            // is drawn after it, so the caret appears over the hint.
                            if (verifyCode.isEmpty()) {
                                Text(
                                    text = stringResource(id = R.string.l),
                                    color = colorResource(id = R.color.e),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                            innerTextField()
                        }
                    }
                )
                var text = ""
                // For example, second = 42 gives the R.string.G label followed by "(42)". At -1
                // the label is R.string.G alone, and at -2, before any send, it is R.string.H.
                when {
                    second.value in 0..60 -> {
                        text = stringResource(id = R.string.G) + "(${second.value})"
                    }

                    second.value == -1 -> {
                        text = stringResource(id = R.string.G)
                    }

                    second.value == -2 -> {
                        text = stringResource(id = R.string.H)
                    }
                }
                // Color d marks the running countdown; color h marks the clickable states.
                val color = if (second.value in 0..60)
                    colorResource(id = R.color.d) else colorResource(id = R.color.h)
                Box(modifier = Modifier
                    .padding(start = 5.dp, end = 5.dp)
                    .clickable(enabled = second.value < 0) {
                        sendVerifyCode()
                    }, contentAlignment = Alignment.Center) {
                    Text(text = text, color = color, fontSize = 14.sp)
                }
            }
            // The 1 dp underline uses color h when focused, the same color as the clickable
            // button, and color f otherwise.
            Spacer(
                Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(
                        if (isFocused.value)
                            colorResource(id = R.color.h) else colorResource(id = R.color.f)
                    )
            )
        }
    }
}
