/*
 * Draws a one-line field for a picture code beside a remotely loaded picture, over a thin line
 * whose color follows the field's focus. The field shows only the pictureCode it is given and
 * passes each edit to onCodeChange, so the caller must store the new text and pass it back, or
 * typing has no visible effect. Tapping the picture calls onImageClick when one is given. Focus is
 * the only state held here, and it only changes the line color.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.obvalia.junior_login.R

/**
 * 图片验证码输入框
 */
@Composable
fun InputPictureCodeView(
    modifier: Modifier = Modifier,
    imageUrl: String?,
    pictureCode: String = "",
    onCodeChange: (String) -> Unit,
    onImageClick: (() -> Unit)? = null
) {
    // Set by onFocusChanged on the field and read by the Spacer below; it starts false, so the
    // line uses R.color.f until the field first gains focus.
    var isFocused by remember { mutableStateOf(false) }

    // The fixed 55dp height must hold the row and the line: the row's height comes from the 35dp
    // image, not the 24dp field, so 10 + 35 + 9 padding plus the 1dp line makes 55dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(55.dp),
        contentAlignment = Alignment.TopStart
    ) {

        // Puts the input row above the line.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxHeight().fillMaxWidth()
        ) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp, bottom = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                    // weight(1f) gives the field all the width left after the 110dp image, so a
                    // long code scrolls inside the field instead of pushing the image out.
                    BasicTextField(
                        value = pictureCode,
                        onValueChange = onCodeChange,
                        modifier = Modifier
                            .height(24.dp)
                            .onFocusChanged { isFocused = it.isFocused }
                            .weight(1f),
                        textStyle = TextStyle(
                            color = colorResource(R.color.j),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        ),
                        maxLines = 1,
                        decorationBox = { innerTextField ->
                            Box(contentAlignment = Alignment.CenterStart) {
                                // The hint shows only while the caller's pictureCode is empty. It
                                // shares this Box with innerTextField, so both start at the same
                                // spot, and the hint goes away once the first character is passed
                                // back.
                                if (pictureCode.isEmpty()) {
                                    Text(
                                        text = stringResource(R.string.E),
                                        color = colorResource(R.color.e),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Normal
                                    )
                                }
                                // innerTextField must be called inside decorationBox, or the text
                                // and cursor are not drawn.
                                innerTextField()
                            }
                        }
                    )

                    // 图片区域
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = "图形验证码",
                        modifier = Modifier
                            .size(110.dp, 35.dp)
                            .clickable { onImageClick?.invoke() }
                    )
            }

            // 横线
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(
                        if (isFocused) colorResource(R.color.h) else colorResource(R.color.f)
                    )
            )
        }

    }
}
