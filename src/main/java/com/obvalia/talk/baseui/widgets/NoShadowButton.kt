/*
 * A Button whose every constructor sets stateListAnimator to null, dropping the state-driven
 * animation that Material themes use to raise elevation, and so the shadow, when pressed.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class NoShadowButton : Button {

    constructor(context: Context?) : super(context) {
        stateListAnimator = null
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        stateListAnimator = null
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        stateListAnimator = null
    }
}
