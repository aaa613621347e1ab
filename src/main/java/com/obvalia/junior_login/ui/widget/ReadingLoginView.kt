/*
 * Draws a rounded, bordered, full-width button that sends the user to the reading login through
 * ReadingHelper. If the protocol is not yet agreed, a tap shows a dialog first. The whole view is
 * left out when ReadingHelper says the button should not show.
 */
package com.obvalia.junior_login.ui.widget

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.obvalia.baselogic.utils.ReadingHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.ui.dialog.AgreeProtocolDialog

// 未同意协议时先弹协议对话框，同意后再跳转阅读登录
@Composable
fun ReadingLoginView(
  modifier: Modifier = Modifier.height(44.dp),
  isAgreedProtocol: Boolean = false,
) {
  val context = LocalContext.current
  // Returning before Surface emits nothing, so the caller's layout gets no button at all.
  if (!ReadingHelper.showReadingLoginBtn()) {
    return
  }
  val openUrlFromOE = "://weldalor.com/applinks/junior/login"
  Surface(
    modifier = modifier
      .fillMaxWidth()
      .clickable {
        if (!isAgreedProtocol) {
          // The cast needs the composition's context to be an Activity for the dialog, or it
          // throws ClassCastException.
          val activity = (context as Activity)
          val agreeProtocolDialog = AgreeProtocolDialog(
            3,
            activity
          ) {
            // Runs from the dialog's callback, with the same target as the agreed branch.
            ReadingHelper.toReadingLogin(context, openUrlFromOE)
          }
          agreeProtocolDialog.show()
        } else {
          ReadingHelper.toReadingLogin(context, openUrlFromOE)
        }
      },
    shape = RoundedCornerShape(28.dp),
    color = colorResource(R.color.m),
    border = BorderStroke(1.dp, colorResource(R.color.b)),
  ) {

  }
}
