/*
 * Lists four classroom session kinds, each with a fixed VAULE code from 0 to 3.
 */
package com.obvalia.baselogic.classroom

enum class INTENSIVETYPE(val VAULE: Int) {
    CLASS(0), PREVIEW(1), REVIEW(2), REPLAY(3)
}
