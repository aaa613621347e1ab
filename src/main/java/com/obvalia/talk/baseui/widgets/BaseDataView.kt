/*
 * Abstract FrameLayout that passes every value set on bindingData to the subclass's initData. The
 * observer is registered once during construction, with the hosting activity as lifecycle owner,
 * so values are delivered only while that activity is at least started.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

abstract class BaseDataView : FrameLayout {

    var bindingData: MutableLiveData<Any?> = MutableLiveData()

    init {
        // The context must be a FragmentActivity; any other context makes this cast throw during
        // construction.
        bindingData.observe(context as FragmentActivity) {
            initData(it)
        }
    }

    abstract fun initData(it: Any?)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet ,0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {

    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attributeSet, defStyleAttr, defStyleRes) {

    }
}
