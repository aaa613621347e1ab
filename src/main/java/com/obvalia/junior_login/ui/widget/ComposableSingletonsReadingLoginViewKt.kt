/*
 * Holds one parameterless composable lambda at top level that draws an image followed by text in a
 * row, centered within a box.
 */
package com.obvalia.junior_login.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.junior_login.R

/**
 * 绘本登录标识：居中显示的图标与文字
 */
internal val lambda1: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        // Start arrangement keeps image and text packed together so the Box centers them as one
        // unit, and CenterVertically lines up their vertical centers.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed size fits the drawable into a 32 by 21 dp area whatever its own size.
            Image(
                painterResource(id = R.mipmap.a),
                contentDescription = "绘本图标",
                modifier = Modifier.size(width = 32.dp, height = 21.dp))

            // The 8 dp start padding is the only gap between image and text.
            Text(text = stringResource(id = R.string.q), modifier = Modifier.padding(start = 8.dp), color = colorResource(id = R.color.b), fontSize = 16.sp)
        }
    }
}
