/*
 * Draws one labelled filter row: a title on the left and a fixed-width, two-option toggle on the
 * right, labelled with filterStruct.subTitle1 and subTitle2. The option whose number equals
 * state.value is drawn with a tinted background and the R.color.h text colour. A value other than
 * 1 or 2 leaves both options unhighlighted. A tap only passes 1 or 2 to callback and never changes
 * state, so the caller must update the State for the highlight to move.
 */
package cn.obvalia.junior.appointment.selectteacher.header.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.selectteacher.header.FilterStruct

/**
 * Reading state.value inside the body makes this composable recompose whenever the caller's State
 * changes.
 */
@Composable
fun GetTeacherFilter(
    title: String, filterStruct: FilterStruct, state: State<Int>, callback: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .height(dimensionResource(R.dimen.y))
            .padding(horizontal = dimensionResource(R.dimen.i), vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    )
    {
        // weight(1f) gives the title all the width the toggle does not use, which pushes the
        // toggle to the end of the row.
        Text(
            text = title, modifier = Modifier
                .weight(1f), style = TextStyle(
                fontSize = 14.sp, lineHeight = 20.sp,
                fontWeight = FontWeight(500), color = colorResource(id = R.color.p),
            )
        )

        // The 126dp width minus 3dp padding on each side leaves 120dp inside for the two option
        // boxes, whose widths come from R.dimen.M.
        Row(
            modifier = Modifier
                .width(126.dp)
                .height(30.dp)
                .background(Color.White, RoundedCornerShape(6.dp))
                .padding(3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally)
        ) {
            // remember keeps the same interaction source across recompositions, and the null
            // indication passed to clickable means a tap shows no ripple.
            val interactionSource1 = remember { MutableInteractionSource() }
            // The background is chosen on every recomposition: a fixed light tint when state.value
            // is 1, otherwise R.color.a0.
            Box(modifier = Modifier
                .height(dimensionResource(R.dimen.t))
                .width(dimensionResource(R.dimen.M))
                .clickable(interactionSource1, null)
                {
                    // Fires even when option 1 is already selected, so the caller sees repeated
                    // taps on the same option.
                    callback(1)
                }.background(
                    if (state.value == 1) Color(0xFFEAFAFE)
                    else colorResource(R.color.a0),
                    RoundedCornerShape(dimensionResource(R.dimen.F))
                ), contentAlignment = Alignment.Center)
            {
                // The text colour uses the same state.value == 1 test as the box background, so
                // the text and the box always switch together.
                Text(
                    text = filterStruct.subTitle1, style = TextStyle(
                        fontSize = 14.sp, lineHeight = 20.sp, fontWeight = FontWeight(
                            400
                        ), color = if (state.value == 1) colorResource(R.color.h)
                        else colorResource(id = R.color.l)
                    ),
                )
            }

            // The second option repeats the first one's structure, but it is tied to the value 2.
            val interactionSource2 = remember { MutableInteractionSource() }
            Box(modifier = Modifier
                .height(dimensionResource(R.dimen.t))
                .width(dimensionResource(R.dimen.M))
                .clickable(interactionSource2, null)
                {
                    // Fires even when option 2 is already selected.
                    callback(2)
                }.background(
                    if (state.value == 2) Color(0xFFEAFAFE)
                    else colorResource(R.color.a0),
                    RoundedCornerShape(dimensionResource(R.dimen.F))
                ), contentAlignment = Alignment.Center)
            {
                // Uses R.color.h when state.value is 2, otherwise R.color.l.
                Text(
                    text = filterStruct.subTitle2, style = TextStyle(
                        fontSize = 14.sp, lineHeight = 20.sp, fontWeight = FontWeight(
                            400
                        ), color = if (state.value == 2) colorResource(R.color.h)
                        else colorResource(id = R.color.l)
                    )
                )
            }
        }
    }
}
