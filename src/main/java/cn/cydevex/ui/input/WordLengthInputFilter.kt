/*
 * Caps the edited text at maxCount as measured by FormatUtils.calculateLength, trimming an
 * insertion to its longest prefix that still fits.
 */
package cn.cydevex.ui.input

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import com.obvalia.utils.FormatUtils

/**
 * 根据当前字符长度检测对应最大长度
 */
class WordLengthInputFilter(private val maxCount: Int) : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val destStr = dest?.replaceRange(dstart, dend, source?.subSequence(start, end) ?: "")

        if (FormatUtils.calculateLength(destStr, 2) <= maxCount) {
            return source?.subSequence(start, end) ?: ""
        }

        if (TextUtils.isEmpty(source)) {
            return ""
        }

        // Example: inserting "abcd" where "abc" first exceeds the cap stops at i=3 and keeps "ab".
        // maxOf keeps the end from falling below start.
        for (i in start..end) {
            val newFilterStr = dest?.replaceRange(dstart, dend, source?.subSequence(start, i) ?: "")
            if (FormatUtils.calculateLength(newFilterStr, 2) > maxCount) {
                return source?.subSequence(start, maxOf(start, i - 1)) ?: ""
            }
        }
        return ""
    }
}
