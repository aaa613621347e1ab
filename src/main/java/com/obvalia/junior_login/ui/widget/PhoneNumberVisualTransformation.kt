/*
 * Groups digits for display only when the country code is "86", and leaves other codes unchanged.
 * For example, "13812345678" is shown as "138 1234 5678", and cursor offsets are mapped between
 * the raw and spaced text. Instances are equal exactly when their country codes match.
 */
package com.obvalia.junior_login.ui.widget

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PhoneNumberVisualTransformation(val countryCode: String) : VisualTransformation {

    companion object {
        const val TAG = "PhoneNumberVisualTransformation"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhoneNumberVisualTransformation) return false

        if (countryCode != other.countryCode) return false

        return true
    }

    override fun hashCode(): Int {
        return countryCode.hashCode()
    }

    override fun filter(text: AnnotatedString): TransformedText {
        if (countryCode != "86") {
            return TransformedText(text, OffsetMapping.Identity)
        }
        var index = 0
        val builder = StringBuilder()
        for (char in text.toString()) {
            // The index counts raw characters, so a space goes before the 4th and 8th ones and no
            // further spaces are added however long the input is.
            if (index == 3 || index == 7) {
                builder.append(" ")
            }
            builder.append(char)
            index++
        }
        var transformedText = builder.toString()
        return TransformedText(AnnotatedString(transformedText), object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                // Raw 8 becomes 10 ("138 1234 5"), and raw 7 becomes 8, which puts the cursor
                // before the second space.
                return if (offset > 7) {
                    offset + 2
                } else if (offset > 3) {
                    offset + 1
                } else {
                    offset
                }
            }

            override fun transformedToOriginal(offset: Int): Int {
                // Transformed 9 (after the second space) maps to 7, 8 maps to 7, and 4 maps to 3.
                return if (offset > 8) {
                    offset - 2
                } else if (offset > 3) {
                    offset - 1
                } else {
                    offset
                }
            }
        })
    }

}
