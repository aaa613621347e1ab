/*
 * Renders a full-width pill-shaped button: a colored Surface takes the caller's modifier,
 * stretches it to full width and forwards taps to the optional callback, while a filling Box
 * centers the title.
 */
package com.obvalia.compose.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.obvalia.compose.R

/**
 * The 44dp height comes only from the default modifier, so a caller passing its own modifier must
 * set a height; the 44dp corner radius then fully rounds both ends.
 */
@Composable
fun RoundedButton(
    title: String,
    modifier: Modifier = Modifier.height(44.dp),
    color: Color = colorResource(id = R.color.a),
    textColor: Color = Color.White,
    fontSize: TextUnit = TextUnit.Unspecified,
    onClick: (() -> Unit)? = null
) {
    // Click handling is attached even when onClick is null, so taps are accepted but do nothing.
    Surface(modifier = modifier
        .fillMaxWidth()
        .clickable { onClick?.invoke() },
        shape = RoundedCornerShape(44.dp),
        color = color) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = title,
                color = textColor,
                fontSize = fontSize,
                textAlign = TextAlign.Center,
            )
        }
    }
}
