/*
 * Composable banner that shows the device's default time zone name inside the time_zone_tip text.
 * A full-width outer strip with a background color and vertical padding centers an inner rounded
 * label.
 */
package cn.obvalia.moments.compose.view

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.sp

import cn.obvalia.moments.R

import java.util.Locale
import java.util.TimeZone

@Composable
fun TimeZone(context: Context) {
  // The outer box pads only the top and bottom, and its centered alignment keeps the label in the
  // middle horizontally.
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .wrapContentHeight()
      .background(colorResource(id = R.color.time_zone_tip_background))
      .padding(
        top = dimensionResource(id = R.dimen.time_zone_tip_padding),
        bottom = dimensionResource(id = R.dimen.time_zone_tip_bottom_padding),
      ),
    contentAlignment = Alignment.Center
  ) {
    // The inner label has a fixed height and wraps its width, so its rounded background grows with
    // the length of the text.
    Box(
      modifier = Modifier
        .height(dimensionResource(id = R.dimen.time_zone_label_height))
        .wrapContentWidth()
        .background(
          colorResource(id = R.color.time_zone_label_background),
          RoundedCornerShape(dimensionResource(id = R.dimen.time_zone_label_corner))
        )
        .padding(horizontal = dimensionResource(id = R.dimen.time_zone_tip_padding)),
      contentAlignment = Alignment.Center
    ) {
      // The time zone is read on each composition. Passing false to getDisplayName gives the
      // standard-time long name even while daylight saving is in effect, so the label in summer
      // still shows the standard-time name.
      val timeZone = TimeZone.getDefault()
      Text(
        text = String.format(
          Locale.getDefault(),
          context.getString(R.string.time_zone_tip),
          timeZone.getDisplayName(false, TimeZone.LONG)
        ), color = colorResource(id = R.color.time_zone_label_text),
        fontSize = 11.sp,
      )
    }
  }
}
