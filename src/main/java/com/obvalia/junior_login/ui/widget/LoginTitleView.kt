/*
 * Shows the login title in a classic Android TextView inside a Compose Box. A non-empty
 * environment description from DebugHelper is shown instead of the given title. The update block
 * sets the text, the colour, a size of 30 and a DebugHelper click listener on every pass.
 */
package com.obvalia.junior_login.ui.widget

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import cn.cydevex.ResourcesUtils
import com.obvalia.baselogic.utils.DebugHelper
import com.obvalia.junior_login.R

/**
 * 登录标题
 */
@Composable
fun LoginTitleView(title: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The cast throws if this composable is hosted in a context that is not an Activity.
    val activity = context as Activity
    val helper = DebugHelper(activity)
    val envDescription = helper.getEnvDescription()

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Remembering the view means the factory hands AndroidView the same TextView on every
        // recomposition.
        val textView = remember { TextView(context).apply { id = R.id.tv_login_title } }
        AndroidView(
            factory = { textView },
            update = {
                // Falls back to the debug environment description when no title is given
                if (!TextUtils.isEmpty(envDescription)) {
                    // The description takes precedence, and title is shown only when it is empty.
                    it.text = envDescription
                } else {
                    it.text = title
                }
                it.setTextColor(ResourcesUtils.getColor(textView.context, R.color.login_title_color))
                it.textSize = 30F
                helper.bindClickListener(it)
            }
        )
    }
}
