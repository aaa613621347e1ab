/*
 * Draws a two-option selector for single versus fixed appointments, driven by an integer state
 * that the caller owns. Tapping an option only reports 1 or 2 through the callback. The highlight
 * changes only after the caller writes that value back into the state, which recomposes this view.
 * Any positive state also shows an arrow and a tip box under the row, pointing at the chosen
 * option and showing its hint text.
 */
package cn.obvalia.junior.appointment.selectteacher.header.views

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.obvalia.junior.appointment.R

/**
 * A state of 1 selects the first option and 2 selects the second. A state of 0 or below leaves
 * both unselected and hides the tip area.
 */
@Composable
fun GetFixAppointmentSetter(
	state: State<Int>,
	callback: (Int) -> Unit
) {
	Column(
		modifier = Modifier.fillMaxWidth(),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		// Each option has a fixed width of 165dp, so the two sit side by side from the start edge
		// instead of stretching. Their clickables pass indication = null, so a tap shows no
		// ripple.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(
					horizontal = dimensionResource(R.dimen.i),
					vertical = 0.dp
				),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top
		) {
			//start 单次预约
			Row(modifier = Modifier
				.width(165.dp)
				.height(42.dp)
				.background(
					color = if (state.value == 1) Color(0xFFEAFAFE) else colorResource(R.color.b0),
					shape = RoundedCornerShape(6.dp)
				)
				.clickable(
					interactionSource = remember { MutableInteractionSource() },
					indication = null,
					onClick = { callback(1) }
				),
				horizontalArrangement = Arrangement.Center,
				verticalAlignment = Alignment.CenterVertically
			) {
				// For state 1, this label uses R.color.h and its box takes the EAFAFE fill.
				// Otherwise both fall back to the unselected R.color.l text and the R.color.b0
				// background.
				Text(
					text = stringResource(R.string.p1),
					modifier = Modifier,
					style = TextStyle(
						color = if (state.value == 1) colorResource(R.color.h) else colorResource(R.color.l),
						fontSize = 14.sp,
						fontWeight = FontWeight.Normal,
						textAlign = TextAlign.Center,
						lineHeight = 20.sp,
					)
				)
				Spacer(
					modifier = Modifier.width(dimensionResource(R.dimen.K))
				)
				// The drawable switches between n0 and o0 on the same test as the background, so
				// the box and its marker always agree.
				Image(
					painter = painterResource(
						id = if (state.value == 1) R.drawable.n0 else R.drawable.o0
					),
					contentDescription = "单次预约，选择框"
				)
			}
			//end 单次预约
			Spacer(
				modifier = Modifier.width(dimensionResource(R.dimen.i)),
			)
			//start 固定预约
			Row(
				modifier = Modifier
					.width(165.dp)
					.height(42.dp)
					.background(
						color = if (state.value == 2) Color(0xFFEAFAFE) else colorResource(R.color.b0),
						shape = RoundedCornerShape(6.dp)
					)
					.clickable(
						interactionSource = remember { MutableInteractionSource() },
						indication = null,
						onClick = { callback(2) }
					),
				horizontalArrangement = Arrangement.Center,
				verticalAlignment = Alignment.CenterVertically
			) {
				// Mirrors the first option, with the test moved to state 2. Clicking sends 2
				// through the callback.
				Text(
					text = stringResource(R.string.d0),
					modifier = Modifier,
					style = TextStyle(
						color = if (state.value == 2) colorResource(R.color.h) else colorResource(R.color.l),
						fontSize = 14.sp,
						fontWeight = FontWeight.Normal,
						textAlign = TextAlign.Center,
						lineHeight = 20.sp
					)
				)
				Spacer(
					modifier = Modifier.width(dimensionResource(R.dimen.K)),
				)
				Image(
					painter = painterResource(
						id = if (state.value == 2) R.drawable.n0 else R.drawable.o0
					),
					contentDescription = "固定预约，选择框"
				)
			}
			//end 固定预约
		}
		// Only positive states reach this block, so a starting state of 0 keeps the layout down to
		// the option row.
		if (state.value > 0) {
			Spacer(
				modifier = Modifier.height(dimensionResource(R.dimen.L)),
			)
			//start 指示箭头
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.padding(
						horizontal = dimensionResource(R.dimen.M),
						vertical = 0.dp
					),
				horizontalArrangement = if (state.value == 1) Arrangement.Start else Arrangement.End,
				verticalAlignment = Alignment.Top
			) {
				// The arrow is tinted with b0, the tip box's own fill. The Row above puts it at
				// the start for state 1 and at the end for any other positive value, so 2 places
				// it under the second option.
				Image(
					painter = painterResource(id = R.drawable.e0),
					contentDescription = "指示箭头",
					colorFilter = ColorFilter.tint(colorResource(R.color.b0))
				)
			}
			//end 指示箭头
			//start 提示语提示框
			Box(
				modifier = Modifier
					.fillMaxWidth()
					.padding(
						horizontal = dimensionResource(R.dimen.i),
						vertical = 0.dp
					),
				contentAlignment = Alignment.TopStart
			) {
				// The outer Box uses the same R.dimen.i horizontal inset as the option row, so the
				// tip box lines up with the outer edges of both options.
				Box(
					modifier = Modifier
						.fillMaxWidth()
						.background(
							color = colorResource(R.color.b0),
							shape = RoundedCornerShape(dimensionResource(R.dimen.Q))
						)
						.padding(dimensionResource(R.dimen.d)),
					contentAlignment = Alignment.TopStart
				) {
					// Picks the hint by the same rule as the arrow: o1 for state 1, and c0 for any
					// other positive value.
					Text(
						text = stringResource(if (state.value == 1) R.string.o1 else R.string.c0),
						modifier = Modifier,
						style = TextStyle(
							color = colorResource(R.color.X),
							fontSize = 12.sp,
							fontWeight = FontWeight.Normal,
							lineHeight = 20.sp
						)
					)
				}
			}
			//end 提示语提示框
		}
	}
}
