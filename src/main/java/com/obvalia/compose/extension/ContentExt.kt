package com.obvalia.compose.extension

import android.util.TypedValue
import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import com.obvalia.compose.R

@Composable
fun fontSizeResource(@DimenRes id: Int): TextUnit {
    return with(LocalContext.current) {
        // getDimension returns pixels, and dividing by density turns them into sp; e.g. 48px at
        // density 3.0 gives 16sp. An sp dimen is read as its declared value, without the system font scale.
        val typedValue = TypedValue().also { resources.getValue(id, it, true) }
        val isSp = typedValue.type == TypedValue.TYPE_DIMENSION &&
            ((typedValue.data shr TypedValue.COMPLEX_UNIT_SHIFT) and TypedValue.COMPLEX_UNIT_MASK) == TypedValue.COMPLEX_UNIT_SP
        val value = if (isSp) TypedValue.complexToFloat(typedValue.data)
        else resources.getDimension(id) / LocalDensity.current.density
        TextUnit(value, TextUnitType.Sp)
    }
}

fun getFragmentContainerIdRes(index: Int = 0): Int {
    // Any index outside 0..9 falls back to the same id as index 0.
    return when (index) {
        0 -> R.id.a
        1 -> R.id.c
        2 -> R.id.d
        3 -> R.id.e
        4 -> R.id.f
        5 -> R.id.g
        6 -> R.id.h
        7 -> R.id.i
        8 -> R.id.j
        9 -> R.id.b
        else -> R.id.a
    }
}
