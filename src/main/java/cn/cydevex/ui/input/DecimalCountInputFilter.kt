package cn.cydevex.ui.input

import android.text.InputFilter
import android.text.Spanned

/**
 * Amount input filter: refuses an edit that would leave more than [decimalCount] digits after the
 * decimal point.
 */
class DecimalCountInputFilter(private val decimalCount: Int) : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val inserted = source?.subSequence(start, end) ?: ""
        val result = (dest ?: "").replaceRange(dstart, dend, inserted).toString()
        val dot = result.indexOf('.')
        if (dot >= 0 && result.length - dot - 1 > decimalCount) {
            return ""
        }
        // null keeps the edit as typed
        return null
    }
}
