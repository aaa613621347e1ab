/*
 * Two composable cells for a picker: a date cell showing a weekday label above the day of month,
 * and a time-slot cell showing an HH:mm label. Each reads the current selection from a Compose
 * State, compares it with its own value to choose background and text colors, and reports taps
 * through a callback without a ripple. Neither cell changes the selection itself, so the caller
 * must update the State for the highlight to move.
 */
package cn.obvalia.junior.appointment.selectteacher.header.views

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import cn.cydevex.util.GeneralTimeUtil
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.selectteacher.header.DateStruct
import com.obvalia.utils.TimeUtil

/**
 * 日期选择
 * */
@Composable
fun DateItem(context: Context,dateMills: DateStruct, selectedDate: State<DateStruct?>, callback: (DateStruct) -> Unit) {
    Column(modifier = Modifier.width(dimensionResource(R.dimen.z)).wrapContentHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {

        // The weekday number is derived from the millisecond value, then turned into localized
        // text through the given context.
        val weekValue = TimeUtil.getDayOfWeek(dateMills.dateMills)
        val week = GeneralTimeUtil.getDayOfWeekText(context,weekValue)
        val day = TimeUtil.format(dateMills.dateMills, "dd")
        Text(text = week!!, modifier = Modifier.height(dimensionResource(R.dimen.p)), style = TextStyle(color = colorResource(R.color.X), fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 20.sp))

        Spacer(Modifier.height(dimensionResource(R.dimen.j)))

        // The == comparison matches the selection by DateStruct equality rather than identity, and
        // a null selection highlights no date.
        val selectedColor = if(dateMills == selectedDate.value) colorResource(R.color.g) else colorResource(R.color.a0)

        // remember keeps one interaction source across recompositions, and indication = null means
        // taps show no visual feedback.
        val interactionSource = remember { MutableInteractionSource() }

        // Taps on a date whose selectAble is false still land on the box but never reach the
        // callback.
        Box(contentAlignment = Alignment.Center, modifier = Modifier.size(dimensionResource(R.dimen.z)).background(selectedColor, RoundedCornerShape(dimensionResource(R.dimen.j))).clickable(interactionSource = interactionSource, indication = null, onClick = { if(dateMills.selectAble) {callback(dateMills)} }),){
            // The unselectable check comes first, so a disabled date keeps the muted color even if
            // it equals the selection.
            val textColor = if(!dateMills.selectAble) colorResource(R.color.X) else if (selectedDate.value == dateMills) colorResource(R.color.b0) else colorResource(R.color.T)
            Text(text = day!!, style = TextStyle(color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, lineHeight = 20.sp))
        }
    }
}

/**
 *  时间段点选
 * */
@Composable
fun TimeSlotItem(time: Long, selectedTime: State<Long?>, callback : (Long)->Unit){
    // The time is read as milliseconds from midnight, and integer division drops the seconds:
    // 34,200,000 gives 570 minutes, so hour 9 and min 30, which formats as "09:30". Hours do not
    // wrap, so 90,000,000 gives "25:00".
    val minutes: Int = (time / 60000).toInt()
    val hour = minutes / 60
    val min = minutes % 60
    val timeText = String.format("%02d:%02d",hour,min)
    // A slot is highlighted only when the selection is non-null and equal to this slot's time.
    val backVal = if(selectedTime.value == null || selectedTime.value!=time) R.color.b0 else R.color.z

    val interactionSource = remember { MutableInteractionSource() }
    // Unlike DateItem, every tap calls the callback, including a tap on the slot that is already
    // selected.
    Box(contentAlignment = Alignment.Center, modifier = Modifier
        .fillMaxWidth()
        .height(dimensionResource(R.dimen.H))
        .background(colorResource(backVal), RoundedCornerShape(dimensionResource(R.dimen.L)))
        .clickable(interactionSource = interactionSource, indication = null, onClick = { callback(time) })){
        val textColor = if(selectedTime.value == null || selectedTime.value!=time) colorResource(R.color.X) else colorResource(R.color.h)
        Text(text = timeText, style = TextStyle(color = textColor, fontSize = 14.sp, fontWeight = FontWeight(400), textAlign = TextAlign.Center, lineHeight = 20.sp))
    }
}
