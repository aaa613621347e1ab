/*
 * Draws a single-line email field whose text is owned by the caller: the field shows `email` and
 * reports each edit through `onEmailChange`, so the caller must pass the new value back in for
 * typed text to appear. The only local state is `isFocused`, which `onFocusChanged` updates and
 * which picks the underline color. Whether `email` is empty decides two things on each
 * recomposition: the text drawn behind the field is shown only when it is empty, and the trailing
 * image that clears it is shown only when it is not.
 */
package com.obvalia.junior_login.ui.widget

import androidx.compose.foundation.Image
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.junior_login.R

/**
 * 输入邮箱
 *
 * 包含:
 * - 邮箱输入框
 * - 清空按钮
 * - 下划线
 *
 * @param modifier 修饰符
 * @param email 邮箱号
 * @param onEmailChange 邮箱变化回调
 */
@Composable
fun InputEmailView(
    modifier: Modifier = Modifier,
    email: String = "",
    onEmailChange: (String) -> Unit
) {
    // 焦点状态
    var isFocused by remember { mutableStateOf(false) }

    // 根布局
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(55.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 内容容器
        Column(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 输入区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 15.dp, bottom = 15.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 邮箱输入框
                BasicTextField(
                    value = email,
                    onValueChange = onEmailChange,
                    modifier = Modifier
                        .height(24.dp)
                        .onFocusChanged { isFocused = it.isFocused }
                        .weight(1f),
                    textStyle = TextStyle(
                        color = colorResource(id = R.color.j),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // 占位提示文字
                            if (email.isEmpty()) {
                                // This is shown only while the caller's `email` is empty, not the
                                // field's own buffer. After the first character, the caller must
                                // pass the updated value back before this disappears. It shares
                                // the Box with `innerTextField`, which is drawn after it and
                                // therefore on top.
                                Text(
                                    text = stringResource(id = R.string.h),
                                    color = colorResource(id = R.color.e),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                            // `decorationBox` must call `innerTextField` or the editable text and
                            // cursor are not drawn at all. Calling it after the `if` keeps the
                            // typed text above the conditional Text.
                            innerTextField()
                        }
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    ),
                    maxLines = 1
                )

                // 清空按钮
                if (email.isNotEmpty()) {
                    // The field uses `weight(1f)`, so this image takes only its own size plus 5.dp
                    // of padding, and the field keeps the rest of the row. Clicking sends ""
                    // through the same callback as typing. The image then hides itself once the
                    // caller passes back the empty value.
                    Image(
                        painter = painterResource(id = R.drawable.c),
                        contentDescription = "清空输入框",
                        modifier = Modifier
                            .padding(5.dp)
                            .clickable { onEmailChange("") }
                    )
                }
            }

            // 下划线, 颜色随焦点状态变化
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(
                        color = if (isFocused) {
                            // `isFocused` is true here, set by `onFocusChanged` on the field
                            // whenever it gains focus.
                            colorResource(id = R.color.h)
                        } else {
                            // Used whenever the field lacks focus, including the first
                            // composition, because `isFocused` starts as false.
                            colorResource(id = R.color.f)
                        }
                    )
            )
        }
    }
}
